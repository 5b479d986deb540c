/*
 * Calls GameScreen's rule methods from the test thread and checks their numbers: the score cap,
 * enemy slot use, horizontal speed, each stage's top row and what a drop gives. Tests that change
 * fields directly go back to the title first, so no game frame runs alongside them; the others
 * start a game and let the loop apply the rule.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules the jobs rest on: score, enemy slots, movement and bonus kinds.
 */
public class RulesTest {

    private static GameScreen screen;

    @BeforeClass
    public static void startToTitle() {
        screen = Phone.title();
    }

    @Test
    public void scoreClampsAndHighScoreKeepsTheMaximum() {
        Phone.toTitle(screen);
        GameScreen.highScore = 0;
        // 99999950 + 100 would be 100000050, so the score stops at 99999999 and the high score
        // follows it; a lower score afterwards leaves the high score unchanged.
        GameScreen.score = 99999950;
        screen.addScore(100);
        assertEquals(99999999, GameScreen.score);
        assertEquals(99999999, GameScreen.highScore);
        GameScreen.score = 10;
        screen.addScore(5);
        assertEquals(15, GameScreen.score);
        assertEquals(99999999, GameScreen.highScore);
    }

    @Test
    public void spawnsSkipTakenAndPendingSlotsAndANewGameFreesThem() {
        Phone.toTitle(screen);
        screen.resetGame();
        // Slot 0 holds a pending drop, so the first spawn lands in slot 1; 18 more fill slots 2 to
        // 19, and the next enemy finds no slot.
        screen.enemyBonusKind[0] = 1;
        screen.spawnEnemy(1, 100, 70, 0, 0, 0);
        assertEquals("a pending drop keeps its slot", 1, Phone.slotOf(screen, 1));
        for (int i = 0; i < 18; i++) {
            screen.spawnEnemy(2, 100, 70, 0, 0, 0);
        }
        screen.spawnEnemy(3, 100, 70, 0, 0, 0);
        assertEquals("a full table drops the spawn", -1, Phone.slotOf(screen, 3));
        screen.resetGame();
        screen.spawnEnemy(3, 100, 70, 0, 0, 0);
        assertEquals("a new game frees every slot", 0, Phone.slotOf(screen, 3));
    }

    @Test
    public void movementAcceleratesToSixAndReversingSnapsToThree() {
        Phone.toTitle(screen);
        GameScreen.playerX = 50;
        GameScreen.playerVelX = 0;
        // Speed starts at 3 and grows by 1 a step up to 6; reversing sets the velocity straight to
        // -3.
        int[] steps = {3, 4, 5, 6, 6};
        for (int i = 0; i < steps.length; i++) {
            int x = GameScreen.playerX;
            screen.movePlayerHorizontal(1);
            assertEquals(steps[i], GameScreen.playerX - x);
        }
        screen.movePlayerHorizontal(-1);
        assertEquals(-3, GameScreen.playerVelX);
    }

    @Test
    public void stagesTwoAndThreeHaveTheirOwnTopOfTheBand() {
        Phone.newGame(screen);
        GameScreen.stageNumber = 3;
        Phone.press('2');
        Phone.await("stage 3's top", () -> GameScreen.playerY == 52);
        Phone.gameFrames(screen, 2);
        assertEquals(52, GameScreen.playerY);
        GameScreen.stageNumber = 2;
        Phone.await("stage 2's top", () -> GameScreen.playerY == 64);
        Phone.gameFrames(screen, 2);
        assertEquals(64, GameScreen.playerY);
        Phone.release('2');
    }

    /**
     * Puts a drop of the given kind on the player's own spot in slot 19 and waits for the game
     * loop to pick it up.
     */
    private static void pickUp(int kind, int hearts) {
        GameScreen.playerHearts = hearts;
        screen.enemyBonusKind[19] = kind;
        screen.bonusX[19] = GameScreen.playerX;
        screen.bonusY[19] = GameScreen.playerY;
        screen.bonusActive[19] = true;
        Phone.await("the pickup", () -> !screen.bonusActive[19]);
    }

    @Test
    public void healingFillsToTenOrPaysAndKindFourPays() {
        Phone.newGame(screen);
        // With 10 hearts a kind 1 drop pays 700 instead of healing; from 8 hearts it fills to 10;
        // kind 4 adds 800, making 1500, and leaves hearts alone.
        pickUp(1, 10);
        assertEquals("full hearts pay 700", 700, GameScreen.score);
        assertEquals(10, GameScreen.playerHearts);
        pickUp(1, 8);
        assertEquals("from 7 to 9 fills to 10", 10, GameScreen.playerHearts);
        assertEquals(700, GameScreen.score);
        pickUp(4, 6);
        assertEquals("kind 4 pays 800", 1500, GameScreen.score);
        assertEquals(6, GameScreen.playerHearts);
    }
}
