/*
 * Walks the title menu, the help pages and the about page with the keypad, reading the shown entry
 * from menuText. The screen is started once and put back on the title before each test with no
 * game running, so the menu always opens on its first entry.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Jobs 2, 3 and 4: the title menu, help and about.
 */
public class MenuTest {

    private static GameScreen screen;

    @BeforeClass
    public static void startToTitle() {
        screen = Phone.title();
    }

    @Before
    public void backOnTitle() {
        Phone.toTitle(screen);
    }

    /**
     * Polls until menuText holds the given entry, since the menu is redrawn on the game's own
     * thread.
     */
    private static void awaitEntry(String entry) {
        Phone.await("the entry " + entry, () -> entry.equals(screen.menuText));
    }

    @Test
    public void titleMenuCyclesWithWrapAndPicks() {
        // Four entries in a ring: 4 or LEFT steps back and 6 or RIGHT forward, so from the first
        // entry 4 wraps to the exit entry and 6 wraps back; the left soft key picks, like 5.
        awaitEntry("开始游戏");
        Phone.tap('4');
        awaitEntry("退出游戏");
        Phone.tap('6');
        awaitEntry("开始游戏");
        Phone.tap(Phone.RIGHT);
        awaitEntry("游戏帮助");
        Phone.tap('6');
        awaitEntry("关于游戏");
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("the about page", () -> GameScreen.screenId == 5);

        // a game left running puts the resume entry first, and the cycle has five entries
        screen.gameInProgress = true;
        screen.setScreen(2);
        awaitEntry("返回游戏");
        Phone.tap(Phone.LEFT);
        awaitEntry("退出游戏");
        Phone.tap('6');
        awaitEntry("返回游戏");
    }

    @Test
    public void helpPagesWrapAndRightSoftKeyGoesBack() {
        Phone.tap('6');
        awaitEntry("游戏帮助");
        Phone.tap('5');
        Phone.await("the help screen", () -> GameScreen.screenId == 10);
        assertEquals(0, GameScreen.helpPage);
        // The left soft key turns the help page, wrapping from the third back to the first.
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("help page 2", () -> GameScreen.helpPage == 1);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("help page 3", () -> GameScreen.helpPage == 2);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("help page 1 again", () -> GameScreen.helpPage == 0);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("the title", () -> GameScreen.screenId == 2);
    }

    @Test
    public void aboutPageAndRightSoftKeyGoesBack() {
        Phone.tap('4');
        awaitEntry("退出游戏");
        Phone.tap('4');
        awaitEntry("关于游戏");
        Phone.tap('5');
        Phone.await("the about page", () -> GameScreen.screenId == 5);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("the title", () -> GameScreen.screenId == 2);
    }
}
