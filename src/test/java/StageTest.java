import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/**
 * Job 14: stage 1's boss, stage 2's distance and stage 3's final boss, to the ending and back.
 */
public class StageTest {

    private static void killBoss(GameScreen screen, int type) {
        screen.enemyCount = 1;
        screen.spawnEnemy(type, 60, GameScreen.playerY, 0, 0, 0);
        int slot = Phone.slotOf(screen, type);
        // a boss in front of the player, left with two shots' worth of hit points
        screen.enemyHp[slot] = 2;
        Phone.press('5');
        Phone.await("the boss's death", () -> !screen.enemyAlive[slot]);
        Phone.release('5');
    }

    @Test
    public void bossesAndDistanceLeadThroughTheStagesToTheEnding() throws Exception {
        GameScreen screen = Phone.title();
        Phone.newGame(screen);
        killBoss(screen, 7);
        Phone.await("stage 1 cleared", () -> GameScreen.screenId == 15);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("stage 2", () -> GameScreen.screenId == 8 && GameScreen.stageNumber == 2);

        // stage 2 ends by distance; the walk there is cut short by moving its map near the end
        Field map = GameScreen.class.getDeclaredField("mapData");
        map.setAccessible(true);
        ((MapData) map.get(screen)).scrollX = -1404;
        Phone.press('6');
        Phone.await("stage 2 cleared", () -> GameScreen.screenId == 15);
        Phone.release('6');
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("stage 3", () -> GameScreen.screenId == 8 && GameScreen.stageNumber == 3);

        killBoss(screen, 8);
        Phone.await("the ending", () -> GameScreen.screenId == 9);
        assertFalse(screen.gameInProgress);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.await("the title", () -> GameScreen.screenId == 2);
    }
}
