import org.junit.Test;

/**
 * Job 5: the exit entry ends the MIDlet through the host.
 */
public class ExitTest {

    @Test
    public void exitEntryEndsTheMidlet() {
        GameScreen screen = Phone.title();
        Phone.tap('4');
        Phone.await("the exit entry", () -> "退出游戏".equals(screen.menuText));
        Phone.tap('5');
        Phone.await("the host to drop MainMidlet", () -> !(Phone.midlet() instanceof MainMidlet));
    }
}
