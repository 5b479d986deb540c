/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * GameScreen uses. On a Nokia phone the platform provides the real class.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Gives a DirectGraphics that draws through a MIDP 2.0 Graphics.
 */
public class DirectUtils {

    /**
     * The manipulations are done with Graphics.drawRegion; a horizontal flip is TRANS_MIRROR.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    transform = Sprite.TRANS_MIRROR;
                }
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
