import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs MainMidlet in MicroEmulator's headless host and presses the phone's keys, as the keypad
 * does. The game runs in real time on its own thread, so states are awaited with a bounded poll.
 */
final class Phone {

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int LEFT = -3;

    interface Condition {
        boolean holds();
    }

    private Phone() {
    }

    /** Starts MainMidlet in the headless host and returns the screen it shows. */
    static GameScreen start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
        await("the MIDlet shows its game screen", () -> current() instanceof GameScreen);
        return (GameScreen) current();
    }

    /** Starts MainMidlet and skips the splash with a key, up to the title menu. */
    static GameScreen title() {
        GameScreen screen = start();
        tap('0');
        tap('0');
        await("the title menu", () -> GameScreen.screenId == 2);
        return screen;
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        MIDlet midlet = midlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Presses a key and holds it for two frames, long enough for the game to read it. */
    static void tap(int keyCode) {
        press(keyCode);
        frames(2);
        release(keyCode);
    }

    /** Lets about n frames of the game go by. */
    static void frames(int n) {
        try {
            Thread.sleep((long) n * GameScreen.frameDelayMs + 20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Polls every 20 ms until the condition holds; fails after 20 s. */
    static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** From the title or the game, starts a new game through the menu and waits for stage 1. */
    static void newGame(GameScreen screen) {
        screen.gameInProgress = false;
        screen.setScreen(2);
        tap('5');
        await("stage 1 to start", () -> GameScreen.screenId == 8);
    }

    /** Paints the current screen into a 128 x 128 image and returns its pixels, row by row. */
    static int[] paint(GameScreen screen) {
        Image image = Image.createImage(128, 128);
        Graphics g = image.getGraphics();
        screen.paint(g);
        int[] rgb = new int[128 * 128];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    /** The colour at x, y of painted pixels, without alpha. */
    static int at(int[] rgb, int x, int y) {
        return rgb[y * 128 + x] & 0xffffff;
    }
}
