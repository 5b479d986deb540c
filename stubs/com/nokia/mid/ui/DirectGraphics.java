/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * GameScreen uses. On a Nokia phone the platform provides the real interface.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with image manipulations, obtained through DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {

    /**
     * Mirrors the image left to right.
     */
    int FLIP_HORIZONTAL = 0x2000;

    /**
     * Draws the image at x, y by the anchor, mirrored when manipulation has FLIP_HORIZONTAL.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
