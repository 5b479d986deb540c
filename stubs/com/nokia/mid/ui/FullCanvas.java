/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * GameScreen uses. On a Nokia phone the platform provides the real class.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole screen, so the soft keys reach keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
