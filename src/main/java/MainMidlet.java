import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the one GameScreen and shows it.
 */
public class MainMidlet extends MIDlet {

    private GameScreen gameScreen;

    /**
     * The screen is created on the first start; a start after a pause shows that same screen.
     */
    public void startApp() {
        Display display = Display.getDisplay(this);
        if (gameScreen == null) {
            gameScreen = new GameScreen(display, this);
        }
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    /**
     * Public so that GameScreen's exit entry can call it before notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
    }
}
