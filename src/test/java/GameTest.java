/*
 * Drives whole games through the emulated keypad and checks the results in GameScreen's fields and
 * in painted pixels. Each test first goes back to the title and starts a new game through the
 * menu, because the one screen and GameScreen's static fields carry over from test to test. Waits
 * go through Phone.await, since the game runs on its own thread. gameFrames then lets whole frames
 * pass, so that a state is seen to hold and not just to be passed through.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6 to 13, each from a new game started through the title menu.
 */
public class GameTest {

    /**
     * Colours probed in painted pixels; Phone.shows accepts each channel within 4 of these values.
     */
    private static final int GROUND = 0x806040;
    private static final int PLAYER = 0x2266ff;
    private static final int HEART = 0xff6699;
    private static final int DROP = 0x22cc44;

    /**
     * Started once for the class and shared by every test, so each test resets through Phone
     * before it acts.
     */
    private static GameScreen screen;

    @BeforeClass
    public static void startToTitle() {
        screen = Phone.title();
    }

    @Test
    public void newGameLoadsAndDrawsStageOne() {
        Phone.toTitle(screen);
        Phone.tap('5');
        Phone.await("the game loading bar", () -> GameScreen.screenId == 7);
        Phone.await("stage 1", () -> GameScreen.screenId == 8);
        assertEquals(1, GameScreen.stageNumber);
        assertEquals(10, GameScreen.playerHearts);
        assertEquals(0, GameScreen.score);
        assertTrue("the stage banner shows", GameScreen.stageIntroTimer > 0);
        int[] rgb = Phone.paint(screen);
        assertTrue("ground", Phone.shows(rgb, 110, 120, GROUND));
        assertTrue("player", Phone.shows(rgb, GameScreen.playerX + 10, GameScreen.playerY + 10, PLAYER));
        // The tenth heart's probe x works out as 21 + 5 * 9 + 2 = 68, at y 7.
        assertTrue("tenth heart", Phone.shows(rgb, 21 + 5 * 9 + 2, 7, HEART));
        assertTrue("score", Phone.shows(rgb, 100, 4, 0xffffff));
    }

    @Test
    public void keysMoveThePlayerInsideTheBand() {
        Phone.newGame(screen);
        Phone.press('8');
        // Holding 8 walks down to 97, the band's bottom; holding 2 stops at 61, stage 1's top, and
        // two more frames show it stays there.
        Phone.await("the bottom of the band", () -> GameScreen.playerY == 97);
        Phone.release('8');
        Phone.press('2');
        Phone.await("the top of stage 1's band", () -> GameScreen.playerY == 61);
        Phone.gameFrames(screen, 2);
        assertEquals(61, GameScreen.playerY);
        Phone.release('2');
        Phone.press('9');
        Phone.await("down and right", () -> GameScreen.playerY == 97 && GameScreen.playerX > 20);
        Phone.release('9');
        Phone.press('7');
        Phone.await("down and left to the edge", () -> GameScreen.playerX == 0);
        Phone.release('7');
        // While 1 is held the player does not move, so pressing 2 as well leaves playerY at 97
        // after three frames.
        Phone.press('1');
        Phone.press('2');
        Phone.gameFrames(screen, 3);
        assertEquals("1 holds the player", 97, GameScreen.playerY);
        Phone.release('2');
        Phone.release('1');
    }

    @Test
    public void pushingRightScrollsUntilEachScreenStartsAWave() {
        Phone.newGame(screen);
        Phone.press('6');
        // One screen is 128 px of scroll; there the wave of types 1, 5 and 4 appears and the
        // scroll stops at -128.
        Phone.await("one screen scrolled", () -> screen.mapOffset == -128);
        Phone.gameFrames(screen, 3);
        assertEquals("the wave stops the scroll", -128, screen.mapOffset);
        assertFalse(screen.scrollActive);
        assertEquals(3, screen.enemyCount);
        assertTrue(Phone.slotOf(screen, 1) >= 0 && Phone.slotOf(screen, 5) >= 0 && Phone.slotOf(screen, 4) >= 0);
        // the wave killed, the scroll goes on
        screen.enemyCount = 0;
        // Zeroing enemyCount counts as the wave's death; the scroll then runs on to -200, where
        // one ally appears, and it stays there after 6 is released.
        Phone.await("the scroll to an ally's distance", () -> screen.mapOffset == -200);
        Phone.release('6');
        Phone.gameFrames(screen, 4);
        assertEquals("stopped at the ally's distance", -200, screen.mapOffset);
        int allies = 0;
        for (int i = 0; i < 20; i++) {
            if (screen.allyType[i] != 0) {
                allies++;
            }
        }
        assertEquals("one ally for one distance", 1, allies);
    }

    @Test
    public void shotsTakeHitPointsAndAKillScoresAndDrops() {
        Phone.newGame(screen);
        screen.enemyCount = 1;
        // One type 1 enemy in the player's row at x 60, with enemyCount set to match, so that its
        // death brings the count to 0.
        screen.spawnEnemy(1, 60, GameScreen.playerY, 4, 0, 0);
        int slot = Phone.slotOf(screen, 1);
        Phone.press('5');
        // Holding 5 fires; the first hit leaves hp 2, and the kill scores 100 and leaves a drop 10
        // px right of where the enemy died.
        Phone.await("a first hit", () -> screen.enemyHp[slot] == 2);
        Phone.await("the kill", () -> !screen.enemyAlive[slot]);
        Phone.release('5');
        assertEquals(0, screen.enemyHp[slot]);
        assertEquals(100, GameScreen.score);
        assertEquals(0, screen.enemyCount);
        assertTrue(screen.bonusActive[slot]);
        assertEquals(screen.enemyDeathX[slot] + 10, screen.bonusX[slot]);
    }

    @Test
    public void walkingOverADropHealsAndDropsAreDrawn() {
        Phone.newGame(screen);
        GameScreen.playerHearts = 5;
        // Slot 5's drop is set by hand to kind 1 and must paint in DROP at x 65, 5 px inside its
        // left edge; walking right onto it heals 5 hearts to 8 and clears its kind.
        screen.enemyBonusKind[5] = 1;
        screen.bonusX[5] = 60;
        screen.bonusY[5] = GameScreen.playerY + 6;
        screen.bonusActive[5] = true;
        assertTrue("the drop", Phone.shows(Phone.paint(screen), 65, GameScreen.playerY + 10, DROP));
        Phone.press('6');
        Phone.await("the pickup", () -> !screen.bonusActive[5]);
        Phone.release('6');
        assertEquals(8, GameScreen.playerHearts);
        assertEquals(0, screen.enemyBonusKind[5]);
    }

    @Test
    public void attacksCostHeartsUntilTheGameEnds() {
        Phone.newGame(screen);
        GameScreen.playerHearts = 3;
        // An enemy 10 px to the player's right overlaps it; from 3 hearts the contact drains to
        // game over and back to the title, with no game left to resume.
        screen.spawnEnemy(1, GameScreen.playerX + 10, GameScreen.playerY, 0, 0, 0);
        Phone.await("a heart lost", () -> GameScreen.playerHearts < 3);
        Phone.await("game over", () -> GameScreen.gameOver);
        Phone.await("the title", () -> GameScreen.screenId == 2);
        assertFalse(screen.gameInProgress);
        Phone.await("the menu without resume", () -> "开始游戏".equals(screen.menuText));
    }

    @Test
    public void rightSoftKeyAndHidingPause() {
        Phone.newGame(screen);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("pause", () -> screen.paused);
        // spawnCycle steps once per game frame, so an unchanged value after four frames' sleep
        // shows that the pause holds the game loop.
        int cycle = screen.spawnCycle;
        Phone.frames(4);
        assertEquals("no frame runs while paused", cycle, screen.spawnCycle);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("unpause", () -> !screen.paused);
        Phone.gameFrames(screen, 1);

        Display display = Display.getDisplay(Phone.midlet());
        // Showing another screen pauses the game; showing the game again keeps the pause until the
        // right soft key.
        display.setCurrent(new Form("call"));
        Phone.await("pause on hiding", () -> screen.paused);
        display.setCurrent(screen);
        Phone.await("the game shown again", () -> Phone.current() == screen);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.await("unpause", () -> !screen.paused);
    }

    @Test
    public void leftSoftKeyLeavesAndResumeGoesOn() {
        Phone.newGame(screen);
        Phone.press('6');
        Phone.await("some scroll", () -> screen.mapOffset <= -20);
        Phone.release('6');
        Phone.gameFrames(screen, 2);
        // Scroll and x are read after two more frames, once the player has stopped, so the resumed
        // game can be compared with them.
        int offset = screen.mapOffset;
        int x = GameScreen.playerX;
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("the title", () -> GameScreen.screenId == 2);
        assertTrue(screen.gameInProgress);
        // Leaving for the title keeps the game running but drops the first tile image; resuming
        // through 5 restores scroll and position and loads the tile again.
        assertNull(screen.tileImages[0]);
        Phone.await("the resume entry", () -> "返回游戏".equals(screen.menuText));
        Phone.tap('5');
        Phone.await("the game again", () -> GameScreen.screenId == 8);
        Phone.gameFrames(screen, 2);
        assertEquals(offset, screen.mapOffset);
        assertEquals(x, GameScreen.playerX);
        assertNotNull(screen.tileImages[0]);
    }
}
