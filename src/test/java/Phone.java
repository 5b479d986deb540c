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
    static final int RIGHT = -4;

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

    /** Waits, by a bounded poll, until the game has run n frames (spawnCycle steps once a frame). */
    static void gameFrames(GameScreen screen, int n) {
        for (int i = 0; i < n; i++) {
            final int cycle = screen.spawnCycle;
            await("a game frame", () -> screen.spawnCycle != cycle);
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
        toTitle(screen);
        tap('5');
        await("stage 1 to start", () -> GameScreen.screenId == 8);
    }

    /** Back on the title menu with no game running, once the frame under way has ended. */
    static void toTitle(GameScreen screen) {
        screen.gameInProgress = false;
        screen.setScreen(2);
        frames(2);
    }

    /** The first enemy slot that holds this type, or -1. */
    static int slotOf(GameScreen screen, int type) {
        for (int i = 0; i < 20; i++) {
            if (screen.enemyType[i] == type) {
                return i;
            }
        }
        return -1;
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

    /** Whether the painted pixel at x, y has the colour, give or take the host's rounding. */
    static boolean shows(int[] rgb, int x, int y, int colour) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb[y * 128 + x] >> shift & 0xff) - (colour >> shift & 0xff)) > 4) {
                return false;
            }
        }
        return true;
    }
}
