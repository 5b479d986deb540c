/*
 * Starts the MIDlet from nothing and follows it from the splash, screen 6, through the loading
 * bar, screen 0, to the title. Once the title shows its first entry, each image array the loader
 * fills is checked entry by entry for nulls.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 1: the phone starts MainMidlet; the splash, the resource loading bar, the title menu.
 */
public class StartTest {

    @Test
    public void splashGivesWayToLoadingAndTitleWithEveryImage() {
        GameScreen screen = Phone.start();
        assertEquals(6, GameScreen.screenId);
        Phone.tap('0');
        Phone.await("the loading bar", () -> GameScreen.screenId == 0);
        Phone.await("the title menu", () -> GameScreen.screenId == 2);
        Phone.await("the first entry drawn", () -> "开始游戏".equals(screen.menuText));
        assertNotNull(GameScreen.titleImage);
        assertNotNull(screen.bulletImages[0]);
        // Eight monster images each in sets A and C, four in set B, four icons and ten player
        // frames.
        for (int i = 0; i < 8; i++) {
            assertNotNull(screen.monsterImagesA[i]);
            assertNotNull(screen.monsterImagesC[i]);
        }
        for (int i = 0; i < 4; i++) {
            assertNotNull(screen.monsterImagesB[i]);
            assertNotNull(screen.iconImages[i]);
        }
        for (int i = 0; i < 10; i++) {
            assertNotNull(screen.playerFrames[i]);
        }
        assertNotNull(screen.shadowImage);
        assertNotNull(screen.titleIconImage);
    }
}
