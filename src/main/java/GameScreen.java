import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: screen management, input, enemies, allies, bullets and bonuses.
 */
public class GameScreen extends FullCanvas implements Runnable, CommandListener {

    /**
     * Screen ids held in screenId and matched by the switches in paint, updateState, handleInput
     * and updateSoftKeyLabels. The values leave gaps, and some of those switches also list bare
     * numbers that none of these constants use, so adding a screen means choosing an id that none
     * of those switches already treats specially.
     */
    private static final byte SCREEN_LOADING_RES = 0, SCREEN_LOADING_GAME = 7;
    private static final byte SCREEN_INIT = 1, SCREEN_TITLE = 2;
    private static final byte SCREEN_GAME = 8, SCREEN_END_GAME = 9;
    private static final byte SCREEN_STAGE_CLEAR = 15;
    private static final byte SCREEN_HELP = 10, SCREEN_ABOUT = 5;
    private static final byte SCREEN_SPLASH = 6;
    /**
     * Key codes that keyPressed compares against for the two soft keys; a match sets leftSoftKey
     * or rightSoftKey, which handleInput acts on once and then clears before returning.
     */
    private final int KEY_SOFT1 = -6;
    private final int KEY_SOFT2 = -7;

    /**
     * Sprites loaded from /z00.png to /z07.png during resource loading; drawEnemy uses them for
     * enemy types 1 and 5, with index 0 idle, 1 and 2 walking, 3 and 4 attacking, 5 and 6 hurt,
     * drawn 9 px below enemyY.
     */
    public Image[] monsterImagesA = new Image[8];
    /**
     * Four frames for enemy types 2, 3, 4 and 6, loaded from /z30.png to /z33.png: 0 idle, 1
     * walking, 2 attacking, 3 hurt, drawn 11 px below enemyY.
     */
    public Image[] monsterImagesB = new Image[4];
    /**
     * Frames for enemy types 7 and 8, loaded from /z40.png to /z47.png; drawEnemy uses indices 0
     * to 6 and draws them at enemyY with no vertical offset, unlike the other two sets.
     */
    public Image[] monsterImagesC = new Image[8];
    /**
     * Set by beginWave from the wave time table for the current stage and index, and forced back
     * to 0 by the game paint on every frame while scrollActive is true.
     */
    public int timeLeft;
    /**
     * Per-stage wave tables indexed by -mapData.scrollX / screenWidth. Index 0 is never reached by
     * a wave, because the first stop comes after 32 steps of 4 px, at a scroll of 128, which gives
     * index 1.
     */
    public int[] waveTimeA = {0, 35, 40, 40, 45, 45, 50, 50, 60};
    public int[] waveTimeB = {0, 35, 40, 45, 45, 45, 50, 50, 60};
    public int[] waveTimeC = {0, 35, 40, 45, 45, 45, 50, 50, 60};
    public boolean chargeFull;
    public boolean chargeReleased;
    public int chargeCount;
    public boolean chargingFlag;
    public int progressCount;
    public int mapOffset;
    /**
     * Enemy counts loaded into enemyCount by beginWave. Each entry equals the number of spawnEnemy
     * calls in the group that the same index picks from beginWave's table; for example stage 1
     * index 8 picks group 10, which spawns nine enemies, and the entry is 9. Scrolling resumes
     * only when enemyCount returns to 0, so a count above its group's size keeps the map from
     * moving on, and changing a group means changing its count here.
     */
    public int[] waveEnemyCountA = {0, 3, 4, 4, 4, 4, 5, 5, 9};
    public int[] waveEnemyCountB = {0, 3, 4, 5, 4, 4, 5, 5, 5, 0};
    public int[] waveEnemyCountC = {0, 3, 3, 4, 5, 5, 5, 4, 9, 0};
    /**
     * Only index 0 is loaded, from /1.png, and drawn; drawGround repeats it twelve times along the
     * map. Leaving the game for the title sets it to null and resuming loads it again.
     */
    public Image[] tileImages = new Image[6];
    /**
     * Loaded once, together with the player frames, on the last step of resource loading.
     */
    public Image shadowImage;
    /**
     * Lives left; the death branch of updateState spends one per respawn only while it is above 1,
     * and resetStage sets it to 1.
     */
    public int lifeCount;
    /**
     * Extra damage added to the base of 1 for each bullet hit; resetStage sets it to 1, giving 2
     * hp per hit.
     */
    public int damageBonus;
    public int[] enemyValues = new int[20];
    /**
     * Filled when a bullet kills the enemy in the same slot, recording the score that kill gave
     * and where the enemy stood.
     */
    public boolean[] enemyDead = new boolean[20];
    public int[] enemyDeathScore = new int[20];
    public int[] enemyDeathX = new int[20];
    public int[] enemyDeathY = new int[20];
    public int[] enemyTimers = new int[20];
    /**
     * Score pop-up slots sharing the bonus slot index; a pickup that turns into points fills the
     * entry at that bonus's position with the points it gave.
     */
    public boolean[] popupActive = new boolean[20];
    public int[] popupScore = new int[20];
    public int[] popupX = new int[20];
    public int[] popupY = new int[20];
    /**
     * Ally arrays, 20 slots each. spawnAlly fills the first slot whose type and kind are both 0,
     * and the bonus arrays reuse the same index, so an ally in slot a drops its bonus into bonus
     * slot a.
     */
    public int[] allyType = new int[20];
    public boolean[] allyAlive = new boolean[20];
    public int[] allyPhase = new int[20];
    public int[] allyWidth = new int[20];
    public int[] allyHeight = new int[20];
    public int[] allyFadeCount = new int[20];
    public int[] allyCounter = new int[20];
    public int[] allyHp = new int[20];
    public int[] allyScore = new int[20];
    public int[] allyX = new int[20];
    public int[] allyY = new int[20];
    /**
     * What an ally drops when first shot: 0 nothing, 2 a speed bonus, 3 speed or 500 points once
     * speed is at its cap, 5 500 points. The pickup code reads it through the shared slot index
     * and clears it on pickup.
     */
    public int[] allyKind = new int[20];
    /**
     * 0 untouched, 2 hit and fading; drawAllyFade clears allyAlive after 20 paints in state 2, and
     * bullets pass through an ally once it is in state 2.
     */
    public int[] allyState = new int[20];
    public boolean firstRun;
    public Image[] extraImages = new Image[100];
    /**
     * Player animation state read by drawPlayer: 0 idle, 1 walking, 2 attacking, 3 hit, and 5,
     * which blocks movement in handleInput. Releasing any direction key returns it to 0, which can
     * cut a walk or attack short.
     */
    public int playerState;
    /**
     * Loaded from /p0.png to /p9.png: 0 standing, 1 and 2 walking, 4 to 6 attacking, 7 and 8 hit,
     * 9 lying down after death.
     */
    public Image[] playerFrames = new Image[10];
    /**
     * Set when a type 8 enemy dies; once the stage-clear delay ends it sends the game to the end
     * screen instead of the stage-clear screen.
     */
    public boolean finalBossFlag;
    /**
     * True while the map may scroll. It goes false when the scroll reaches a multiple of
     * screenWidth and a wave begins, and updateEnemies sets it again once enemyCount is 0.
     */
    public boolean scrollActive;
    /** Set by each 4 px scroll step and cleared by the next update, which spawns allies once. */
    public boolean mapScrolled;
    /**
     * Living enemies of the current wave; beginWave sets it from the count table and each kill by
     * a bullet lowers it by one.
     */
    public int enemyCount;
    /**
     * Holds the scroll offset scrollX, which is 0 at stage start and only goes down, in 4 px
     * steps, so -scrollX is the distance travelled.
     */
    private MapData mapData;
    /**
     * A horizontal strip of digit glyphs 8 px wide, 0 to 9 from the left, cut out one digit at a
     * time by drawScoreDigits.
     */
    public Image numberImage;
    /**
     * Chooses whether the player is drawn before or after the enemies that share the player's row
     * in the game paint.
     */
    public boolean playerBelowEnemy;
    /**
     * Facing flags; resetStage sets facingRight, and handleInput swaps the two when the opposite
     * direction is pressed. drawPlayer and drawBullets mirror their images while facingLeft is
     * set.
     */
    public boolean facingLeft;
    public boolean facingRight;
    public int[] allyMarks = new int[20];
    /**
     * Only indices 0 to 3 are loaded: 2 is the HUD backdrop, 0 the HUD icon, 1 a heart, 3 the
     * bonus pickup.
     */
    public Image[] iconImages = new Image[7];
    public boolean stageReady;
    public boolean stageVisible;
    /**
     * Set by key 0 and cleared on its release, and also cleared by handleInput on every frame
     * while the game is not over.
     */
    public boolean zeroKeyHeld;
    public boolean clearFlag;
    public int introStep;
    public boolean introShown;
    /**
     * Bonus pickup slots, indexed the same as enemy and ally slots. A kill or an ally hit in slot
     * i places its bonus in slot i, and the pickup decides its effect from enemyBonusKind[i] and
     * allyKind[i].
     */
    public boolean[] bonusActive = new boolean[20];
    public int[] bonusX = new int[20];
    public int[] bonusY = new int[20];
    public int[] stageStats = new int[20];
    public boolean[] enemyFlags = new boolean[20];
    /**
     * Step 0 to 10 of the bonus hop in updateState; pickup sets it back to 0.
     */
    public int[] bonusStep = new int[20];
    public int[] enemySteps = new int[20];
    /**
     * Bonus an enemy drops when killed: 0 none, 1 hearts, 4 800 points. A non-zero value also
     * keeps spawnEnemy from reusing the slot until the bonus is picked up or scrolls off.
     */
    public int[] enemyBonusKind = new int[20];
    /**
     * Enemy animation state: 0 idle, 1 walking, 2 attacking, 3 hurt, 4 dead. State 2 is what hurts
     * the player in updateState, and states 3 and 4 stop movement in updateEnemies; drawEnemy
     * returns 2 and 3 to 0 when their frames end.
     */
    public int[] enemyAnim = new int[20];
    public int[] keyStates = new int[4];
    public boolean soundFlag = false;
    public boolean vibrateFlag = false;
    public int[] particleX = new int[30];
    public int[] particleY = new int[30];
    public int introTimer;
    public int[] rankScores = new int[5];
    public int[] rankLevels = new int[5];
    /**
     * Frame counters for drawPlayer's loops: 1 walking right, 0 walking left, 2 attacking and
     * state 5 in both directions, 9 hit facing right, 8 hit facing left.
     */
    public int[] playerFrameCount = new int[10];
    public boolean bossAppeared;
    public int waitCount = 0;
    /**
     * Set by the right soft key in the game and by showNotify and hideNotify; while true,
     * updateState skips the game update and the game paint shows only the pause band.
     */
    public boolean paused = false;
    /**
     * Toggled on every title paint, so the selection arrows show on alternate frames.
     */
    public boolean blinkFlag;
    /**
     * Frame counter advanced by run after each update and input pass. The splash uses it as its
     * timer, keyPressed jumps it forward to skip splash images, resetStage sets it to 0, and its
     * parity paces heart loss and the dead player's blinking.
     */
    private int tick = 0;
    /**
     * Splash images; the loading and title screens set them to null, and the splash loads them
     * again lazily if it paints again.
     */
    private Image netImage;
    private Image spImage;
    private Font splashFont;
    /**
     * True after leaving a running game for the title; the title menu then gains a resume entry at
     * index 0 and every other entry moves down one place.
     */
    public boolean gameInProgress;
    public boolean firstShow = true;
    public boolean gameOverFlag = false;
    public boolean respawned = true;
    public int[] stageValues = new int[20];
    public int[] enemyShotTimer = new int[20];
    /**
     * Per-slot frame counters for drawEnemy. Set A shares its walk, attack and hurt counters
     * between both facings, while set B keeps separate walk counters and set C separate hurt
     * counters for each facing.
     */
    public int[] enemyWalkFrame = new int[20];
    public int[] enemyAttackFrame = new int[20];
    public int[] enemyJumpFrame = new int[20];
    public int[] enemyHurtFrame = new int[20];
    public int[] enemyDieFrame = new int[20];
    public int[] enemyWalkFrameB = new int[20];
    public int[] enemyWalkFrameBRight = new int[20];
    public int[] enemyAttackFrameB = new int[20];
    public int[] enemyHurtFrameB = new int[20];
    public int[] enemyIdleFrame = new int[20];
    public int[] enemyHurtFrameC = new int[20];
    public int[] enemyHurtFrameCRight = new int[20];
    public int[] enemyShotCount = new int[20];
    public int[] enemyTargetX = new int[20];
    public int[] enemyTargetY = new int[20];
    public int[] enemySpeed = new int[20];
    public int[] enemyDelay = new int[20];
    public int[] enemyLevel = new int[20];
    public int[] enemyArmor = new int[20];
    public int[] enemyPhase = new int[20];
    public byte playerLevelByte = 1;
    public byte stageByte = 0;
    public boolean soundEnabled = false;
    public boolean loadedFlag;
    /**
     * Raised by one per speed pickup while it is 3 or less, so it stops at 4; a kind 3 pickup at 4
     * gives 500 points instead.
     */
    public int playerSpeed;
    public boolean vibrationEnabled = false;
    public MainMidlet midlet;
    public Display display;
    public Thread thread;
    public Random random;
    public int screenWidth;
    public int screenHeight;
    /**
     * Default font height, used to place the soft key labels on the bottom row and to space the
     * help lines.
     */
    public final int lineHeight = Font.getDefaultFont().getHeight();
    /**
     * Half of screenWidth; it is final, so the constructor must assign screenWidth before
     * computing it.
     */
    public final int centerX;
    /**
     * Static, like many fields below, so screen and game state belong to the class rather than to
     * one canvas instance; the game starts on the splash screen.
     */
    public static int screenId = SCREEN_SPLASH;
    /**
     * Minimum milliseconds between frames in run. setScreen resets it to 100 and raises it to 150
     * for the game unless unlockFlags[1] is set.
     */
    public static int frameDelayMs = 100;
    /**
     * Step counter for the two loading screens, advanced once per frame by updateState and reset
     * to 0 by setScreen; both loading bars are drawn from it.
     */
    public static int loadProgress = 0;
    /**
     * Bit set of held keys: 0x40000 up, 0x1000000 down, 0x100000 left, 0x400000 right, 0x200000
     * fire, and 0x20000, 0x80000, 0x800000 and 0x2000000 for keys 1, 3, 7 and 9. Each press clears
     * its opposite's bit (2 and 8, 4 and 6, 1 and 9, 3 and 7), so presses never leave opposite
     * directions set together.
     */
    public static int keyMask = 0;
    public static int gameAction = 0;
    /**
     * Edge flags set by keyPressed. handleInput acts on them and clears most within the same call,
     * although during the game its keyMask pass sets the direction flags again for the next frame.
     */
    public static boolean leftSoftKey = false;
    public static boolean rightSoftKey = false;
    public static boolean fireHeld = false;
    public static boolean upHeld = false;
    public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static int introCount = 0;
    public static int titleCounter = 0;
    public static int stageClearTimer = 0;
    /**
     * Selected menu entry; setScreen resets it to 0 and the title paint shows only the entry it
     * selects.
     */
    public static int menuIndex = 0;
    public static int helpSource = 0;
    public static String[] helpLines = null;
    public InputStream inputStream;
    /**
     * Soft key labels chosen by updateSoftKeyLabels and drawn by paint on top of every screen.
     */
    public static String softKeyText1 = "";
    public static String softKeyText2 = "";
    public RecordStore recordStore;
    public static int savedSlot = 0;
    public static Image titleImage;
    public Image[] bulletImages = new Image[1];
    /**
     * While false, fire still starts the attack animation but builds no charge.
     */
    public static boolean canFire = true;
    /**
     * Counts frames after hearts reach 0; on the 11th such frame the player respawns or the game
     * ends.
     */
    public static int deathTimer = 0;
    /**
     * Player position in screen pixels; the map moves under the player rather than the player
     * moving through world coordinates.
     */
    public static int playerX;
    public static int playerY;
    /**
     * Current velocity; movePlayerHorizontal and movePlayerVertical keep its size between 3 and 6,
     * and it is kept when keys are released.
     */
    public static int playerVelX;
    public static int playerVelY;
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames of immunity left, set to 10 on respawn; damage checks need it below 1, and drawPlayer
     * skips odd values so the player blinks.
     */
    public static int invincibleTimer = 0;
    public static int stageTimer;
    /**
     * Bullet slots; spawnBullet fills the first inactive one and the game update moves and retires
     * them.
     */
    public boolean[] bulletActive = new boolean[30];
    public int[] bulletKind = new int[30];
    public int[] bulletX = new int[30];
    public int[] bulletY = new int[30];
    public int[] bulletVelX = new int[30];
    public int[] bulletVelY = new int[30];
    /**
     * Cycles 14 down to 1, one step per game frame.
     */
    public int spawnCycle;
    /**
     * Enemy type by slot, 0 for a free slot. A killed enemy keeps its type for 20 frames while
     * enemyAge counts up, so its slot is not free until updateEnemies clears the type.
     */
    public int[] enemyType = new int[20];
    public boolean[] enemyAlive = new boolean[20];
    public int[] enemyHp = new int[20];
    public int[] enemyX = new int[20];
    public int[] enemyY = new int[20];
    public int[] enemyWidth = new int[20];
    public int[] enemyHeight = new int[20];
    /**
     * For types 1 to 7 the side the enemy entered from (0 right, 1 left), chosen in spawnEnemy
     * from its start x; for types 9 and 10 a frame counter.
     */
    public int[] enemyPattern = new int[20];
    /**
     * Frames spent attacking in phase 1 and then in the retreat of phase 2.
     */
    public int[] enemyCounter = new int[20];
    /**
     * Frames since death; updateEnemies frees the slot when it reaches 20.
     */
    public int[] enemyAge = new int[20];
    public int[] enemyScore = new int[20];
    /**
     * 0 draws the enemy mirrored and walks it left toward the player, 1 draws it unmirrored and
     * walks it right.
     */
    public int[] enemyFacing = new int[20];
    /**
     * Effect slots for moving hazards such as the shots of type 9 enemies; they hurt the player on
     * contact and are retired once off screen.
     */
    public boolean[] effectActive = new boolean[30];
    public int[] effectType = new int[30];
    public int[] effectX = new int[30];
    public int[] effectY = new int[30];
    public int[] effectVelX = new int[30];
    public int[] effectVelY = new int[30];
    public int[] effectTimer = new int[30];
    public static int[] stageRecords = new int[5];
    public static int bossCount = 0;
    public static boolean[] unlockFlags = new boolean[3];
    public static int startLevel = 1;
    /**
     * Stage 1 to 5; nextStage wraps 5 back to 1.
     */
    public static int stageNumber = 1;
    /**
     * Capped at 99999999 by addScore, although the HUD shows only the last six digits.
     */
    public static int score = 0;
    public static int highScore = 0;
    public static int comboCount = 0;
    public static int bonusCount = 0;
    public static int hitCount = 0;
    public static int killCount = 0;
    public static int difficultyLevel = 1;
    /**
     * Player health, at most 10; the HUD draws one icon per heart.
     */
    public static int playerHearts;
    /**
     * Set by a type 7 or 8 kill or by stage 2's distance check; updateState then counts
     * stageClearTimer to 20 before leaving the game screen.
     */
    public static boolean bossDefeated = false;
    /**
     * Set when the last life is lost; updateState then counts gameOverTimer to 50 and returns to
     * the title.
     */
    public static boolean gameOver = false;
    public static int fadeCount = 0;
    public static int missCount = 0;
    public static int stageIntroTimer = 0;
    public static int flashTimer = 0;
    public static int gameOverTimer = 0;
    /**
     * Help page 0 to 2, stepped by the left soft key and reset to 0 by setScreen.
     */
    public static int helpPage = 0;
    public static int pauseCount = 0;
    public static int[] lastScores = new int[2];
    public String menuText = "";
    public Image titleIconImage;

    public GameScreen(Display display, MainMidlet midlet) {
        // The map object exists from construction on; loadMap replaces it only for stage 1, and
        // every other stage keeps using this one.
        mapData = new MapData("1.map");
        firstShow = true;
        scrollActive = true;
        // The game always lays itself out for 128 by 128 whatever the real canvas size; every
        // position in the class is computed from these two values.
        screenWidth = 128;
        screenHeight = 128;
        stageValues[0] = 0;
        firstRun = true;
        introShown = false;
        introStep = 0;
        introTimer = 0;
        // This starting score is replaced by 0 when resetGame starts a game.
        score = 15000;
        loadedFlag = false;
        this.display = null;
        thread = null;
        random = new Random();
        // centerX is final and depends on screenWidth, so it must come after the size is set or it
        // would be 0.
        centerX = screenWidth / 2;
        inputStream = null;
        recordStore = null;
        this.midlet = midlet;
        this.display = display;
        playerSpeed = 1;
        // The loop thread starts before the constructor finishes, so updateState, handleInput and
        // repaint requests may run before the soft key labels below are set.
        thread = new Thread(this);
        thread.start();
        updateSoftKeyLabels();
    }

    public void paint(Graphics g) {
        // Draws the current screen, then the soft key labels over it. Some cases also change
        // state: the splash switches screens, the title toggles blinkFlag, and the game screen
        // advances ally fades, player and enemy animations and the player's shots.
        switch (screenId) {
            case SCREEN_LOADING_RES:
                if (netImage != null) {
                    netImage = null;
                }
                if (spImage != null) {
                    spImage = null;
                }
                // The splash images are dropped just before this, so the collection can reclaim
                // them while the monster and icon images load.
                System.gc();
                // The bar sits 58 px below a centred 48 px band, 98 px from the top at 128 px
                // height, with the label 8 px under it.
                g.drawString("载入中", screenWidth / 2, ((screenHeight - 48) / 2) + 48 + 10 + 8, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x00808080);
                g.drawRect((screenWidth - 100) / 2, ((screenHeight - 48) / 2) + 48 + 10, 100, 6);
                g.setColor(0xffffff);
                g.setColor(0x0000d903);
                // Width grows with loadProgress from step 6 as (loadProgress - 6) * 99 / 16 + 1,
                // so step 14 gives 8 * 99 / 16 + 1 = 50 px. Below step 6 the width is negative and
                // fillRect draws nothing.
                g.fillRect((screenWidth - 100) / 2 + 1, ((screenHeight - 48) / 2) + 48 + 11, (loadProgress - 6) * 99 / 16 + 1, 4);
                g.setColor(0xffffff);
                break;

            case SCREEN_TITLE: // Menu
                if (netImage != null) {
                    netImage = null;
                    System.gc();
                }
                if (spImage != null) {
                    spImage = null;
                    System.gc();
                }
                // Title images load lazily because starting or resuming a game sets them to null;
                // coming back to the title loads them again here.
                try {
                    if (titleImage == null) {
                        titleImage = Image.createImage("/title.png");
                    }
                    if (titleIconImage == null) {
                        titleIconImage = Image.createImage("/imgjt.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // Only the entry at menuIndex is drawn, 110 px from the top. These labels must
                // stay in the same order as the menuIndex cases in handleInput, and both lists
                // change with gameInProgress.
                g.drawImage(titleImage, screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                if (!gameInProgress) {
                    switch (menuIndex) {
                        case 0:
                            menuText = "开始游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 1:
                            menuText = "游戏帮助";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            menuText = "关于游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                            menuText = "退出游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        default:
                            break;
                    }
                } else { // a game is running: offer to resume it
                    switch (menuIndex) {
                        case 0:
                            menuText = "返回游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 1:
                            menuText = "开始游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            menuText = "游戏帮助";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                            menuText = "关于游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 4:
                            menuText = "退出游戏";
                            g.setColor(0x00fbd970);
                            g.drawString(menuText, screenWidth / 2, screenHeight - 34 + 16, Graphics.TOP | Graphics.HCENTER);
                            break;
                        default:
                            break;
                    }
                }
                blinkFlag = !blinkFlag;
                if (blinkFlag) {
                    // With a 53 px label centred, the arrows sit at x 24 and x 95, y 112. The clip
                    // is 8 by 13, so the left arrow shows the first 8 px of titleIconImage, while
                    // the right one draws the image 8 px further left so the clip shows its second
                    // 8 px glyph.
                    g.setClip(((screenWidth - 53) / 2) - 8 - 1 - 4, screenHeight - 30 - 4 + 18, 8, 13);
                    g.drawImage(titleIconImage, ((screenWidth - 53) / 2) - 8 - 1 - 4, screenHeight - 30 - 4 + 18, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setClip(((screenWidth - 53) / 2) + 53 + 1 + 4, screenHeight - 30 - 4 + 18, 8, 13);
                    g.drawImage(titleIconImage, ((screenWidth - 53) / 2) + 53 + 1 + 4 - 8, screenHeight - 30 - 4 + 18, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                break;

            case SCREEN_ABOUT: { // about
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                g.setColor(255, 255, 255);

                g.drawString("关于", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);

                g.drawString("示例软件", 4, 20, 0);
                g.drawString("开发工作室", 4, 36, 0);
                g.drawString("www.studio.example", 4, 52, 0);
                g.drawString("客服电话及邮箱", 4, 68, 0);
                g.drawString("000-00000000", 4, 84, 0);
                g.drawString("service@studio.example", 4, 100, 0);
                break;
            }

            // Splash timing: tick 0 to 19 shows the first image and 20 to 39 the second, and
            // keyPressed jumps tick to 20 or 40 to skip ahead.
            case SCREEN_SPLASH:
                try {
                    if (netImage == null) {
                        netImage = Image.createImage("/net.png");
                    }
                    if (spImage == null) {
                        spImage = Image.createImage("/sp.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                splashFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(splashFont);
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (tick < 20) {
                    g.setColor(255, 0, 0);
                    g.drawImage(netImage, (screenWidth - netImage.getWidth()) / 2, (screenHeight - netImage.getHeight()) / 2, 0);
                    break;
                }
                if (tick < 40) {
                    g.setColor(255, 0, 0);
                    g.drawImage(spImage, (screenWidth - spImage.getWidth()) / 2, (screenHeight - spImage.getHeight()) / 2, 0);
                    break;
                }
                // At tick 40 or 41 the first paint switches to resource loading; only if no paint
                // falls in those two ticks does a later paint go straight to the title.
                if (tick < 42) {
                    setScreen(SCREEN_LOADING_RES);
                    break;
                }
                netImage = null;
                spImage = null;
                System.gc();
                setScreen(SCREEN_TITLE);
                break;

            case SCREEN_LOADING_GAME:
                // Title and splash images are dropped before the game assets load, so the
                // System.gc call that follows can reclaim their memory.
                if (titleImage != null) {
                    titleImage = null;
                }
                if (titleIconImage != null) {
                    titleIconImage = null;
                }
                if (netImage != null) {
                    netImage = null;
                }
                if (spImage != null) {
                    spImage = null;
                }
                System.gc();
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);

                g.setColor(0);
                g.drawString("载入中", screenWidth / 2, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0x00808080);
                g.drawRect(screenWidth / 2 - 50, ((screenHeight - 48) / 2) + 48 + 10, 101, 6);
                g.setColor(0xffffff);
                g.setColor(0x0000d903);
                // Width is loadProgress * 99 / 23. updateState leaves this screen at step 23, so
                // the widest drawn bar is 22 * 99 / 23 = 94 px, and step 11 gives 47 px.
                g.fillRect(screenWidth / 2 - 50 + 1, ((screenHeight - 48) / 2) + 48 + 11, loadProgress * 99 / 23, 4);
                g.setColor(0xffffff);
                break;

            case SCREEN_GAME: {
                // A paused game skips the whole scene and draws only the pause band further down.
                if (!paused) {
                    // mapOffset mirrors the map scroll once per paint for anything that reads the
                    // offset outside the map object.
                    mapOffset = mapData.scrollX;
                    // drawAllyFade runs here, inside paint, so ally fades advance once per paint
                    // rather than once per update.
                    drawAllyFade(g);
                    // Drawing order gives depth: ground first, then bonuses, then sprites row by
                    // row, then the HUD and bullets on top.
                    drawGround(g);
                    drawBonuses(g);
                    // While scrolling there is no wave, so the wave time is held at 0; beginWave
                    // sets it again when the next wave starts.
                    if (scrollActive) {
                        timeLeft = 0;
                    }

                    // depth sorting: draw row by row, player before or after the enemies
                    for (int row = 0; row < screenHeight; row++) {
                        // Sprites are drawn one row at a time in order of y, so lower sprites
                        // overlap higher ones. Anything whose y lies outside 0-127 is never drawn.
                        // playerBelowEnemy decides whether the player is drawn before or after the
                        // enemies on the same row.
                        if (!playerBelowEnemy) {
                            for (int e = 0; e < 20; e++) {
                                if (enemyType[e] != 0 && enemyY[e] == row) {
                                    drawEnemy(e, g);
                                }
                            }
                            // For stages 1 to 3, handleInput keeps playerY between the stage's top
                            // line and 97, so the player always matches exactly one row and is
                            // drawn once.
                            if (playerY == row) {
                                drawPlayer(g);
                            }
                        } else {
                            if (playerY == row) {
                                drawPlayer(g);
                            }
                            for (int e = 0; e < 20; e++) {
                                if (enemyType[e] != 0 && enemyY[e] == row) {
                                    drawEnemy(e, g);
                                }
                            }
                        }
                    }

                    // The HUD and bullets come after all sprites, so they are never covered by the
                    // player or an enemy.
                    drawHud(g);
                    drawBullets(g);

                    // Drawn twice, 1 px apart, for a grey shadow under white text; the game-over
                    // banner takes priority over the stage intro banner.
                    if (gameOver) {
                        g.setColor(0x00808080);
                        g.drawString("游戏结束", screenWidth / 2, screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0xffffff);
                        g.drawString("游戏结束", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    // The stage intro banner shows while stageIntroTimer, set to 15 by resetStage,
                    // counts down in updateState.
                    if (stageIntroTimer > 0) {
                        g.setColor(255, 255, 255);
                        g.drawString("第" + stageNumber + "关开始", screenWidth / 2, screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    if (bossDefeated) {
                    }
                    break;
                }
                // Pause band: 20 px of black across the middle with the resume hint; the scene
                // itself is not redrawn while paused.
                g.setColor(0, 0, 0);
                g.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                g.setColor(0x00ffffff);
                g.drawString("暂停右软键返回", screenWidth / 2, screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
                break;
            }

            case SCREEN_END_GAME:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                g.setColor(0x00808080);
                g.drawString("所有任务完成！", screenWidth / 2, screenHeight / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.drawString("所有任务完成！", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                break;

            case SCREEN_HELP: { // Help
                g.setColor(0);
                g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                g.setColor(255, 255, 255);
                // Three pages of seven lines each, chosen by helpPage; every row needs seven
                // entries because the loop below reads indices 0 to 6.
                final String[][] s = new String[][]{
                    {"控制方法", "2或上：向上移动", "4或左：向左移动", "6或右：向右移动", "8或下：向下移动", "5或确认：攻击", ""},
                    {"游戏简介", "尼尔阿米亚大陆被", "魔族入侵，你是拯", "救世界的英雄！现", "在出发前去拯救世", "界吧！捍卫光明和", ""},
                    {"荣誉，就看你的了", "。小心操作祝您好", "运！", "", "", "", ""}};
                for (int i = 0; i < 7; i++) {
                    g.setColor(0xffffff);
                    // Lines are lineHeight + 2 px apart, starting 2 px from the top and left
                    // edges.
                    g.drawString(s[helpPage][i], 2, (lineHeight + 2) * i + 2, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            case SCREEN_STAGE_CLEAR:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
                g.setColor(255);
                g.drawString("任务完成", screenWidth / 2, screenHeight / 2 - 8, Graphics.TOP | Graphics.HCENTER);
                g.drawString("进入下一关", screenWidth / 2, screenHeight / 2 + 8, Graphics.TOP | Graphics.HCENTER);
                break;

            default:
                break;
        }

        // The labels are drawn after every screen, the left one at x 0 and the right one at x 98
        // (128 - 30), both on the bottom text row.
        g.setColor(0x00ffffff);
        g.drawString(softKeyText1, 0, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString(softKeyText2, screenWidth - 30, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    public void run() {
        // start of 0 makes the first pass run at once, since the elapsed time is then the whole
        // clock value.
        long start = 0L;

        while (true) {
            // Between frames the loop spins, yielding to other threads instead of sleeping.
            Thread.yield();

            // Any exception in a frame is caught and dropped, so the loop keeps running and a
            // failing step simply repeats on later frames.
            try {
                // A frame runs only when frameDelayMs has passed since the last one began, so a
                // slow frame delays the next one instead of queueing extra frames.
                if (System.currentTimeMillis() - start >= frameDelayMs) {
                    start = System.currentTimeMillis();

                    // Update comes before input, so a press read by handleInput affects the next
                    // frame's update, while handleInput's own movement already shows in this
                    // frame's repaint.
                    updateState();

                    handleInput();

                    // tick advances after both passes; repaint only asks for a paint, which runs
                    // later and reads the state left here.
                    tick++;
                    repaint();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Commands are ignored; all input arrives through keyPressed and keyReleased.
     */
    public void commandAction(Command command, Displayable displayable) {
    }

    public void updateState() {
        // Advances the current screen by one frame: loading screens load images step by step, the
        // intro screen counts down, and the game screen runs the whole simulation.
        switch (screenId) {
            case SCREEN_LOADING_RES:
                // Step 0 only advances the counter. Steps 1 to 21 load bullets, the three monster
                // sets and icons 0 to 3; each image is created only while its entry is null, so
                // all of them load on step 1 and later steps find nothing to do.
                try {
                    if (loadProgress != 0) {
                        if (loadProgress >= 1 && loadProgress < 22) {
                            for (int i = 0; i < bulletImages.length; i++) {
                                if (bulletImages[i] == null) {
                                    bulletImages[i] = Image.createImage("/tshot0" + i + ".png");
                                }
                            }
                            for (int i = 0; i < monsterImagesA.length; i++) {
                                if (monsterImagesA[i] == null) {
                                    monsterImagesA[i] = Image.createImage("/z0" + i + ".png");
                                }
                            }
                            for (int i = 0; i < monsterImagesB.length; i++) {
                                if (monsterImagesB[i] == null) {
                                    monsterImagesB[i] = Image.createImage("/z3" + i + ".png");
                                }
                            }
                            for (int i = 0; i < monsterImagesC.length; i++) {
                                if (monsterImagesC[i] == null) {
                                    monsterImagesC[i] = Image.createImage("/z4" + i + ".png");
                                }
                            }
                            for (int i = 0; i < 4; i++) {
                                if (iconImages[i] == null) {
                                    iconImages[i] = Image.createImage("/icon" + i + ".png");
                                }
                            }
                        } else {
                            // From step 22 the player frames and shadow load, then the title
                            // starts; setScreen resets loadProgress and the increment below still
                            // runs after it, leaving the counter at 1.
                            for (int i = 0; i < playerFrames.length; i++) {
                                if (playerFrames[i] == null) {
                                    playerFrames[i] = Image.createImage("/p" + i + ".png");
                                }
                            }
                            if (shadowImage == null) {
                                shadowImage = Image.createImage("/shade.png");
                            }
                            setScreen(SCREEN_TITLE);
                        }
                    }
                    // The increment sits inside the try, so a failed image load skips it and the
                    // same step runs again next frame.
                    loadProgress++;
                    break;
                } catch (Exception e) {
                    break;
                }

            case SCREEN_INIT:
                introCount++;
                // The intro screen gives way to the title after 20 frames.
                if (introCount >= 20) {
                    setScreen(SCREEN_TITLE);
                }
                break;

            case SCREEN_LOADING_GAME:
                try {
                    // Steps 1 to 22 make sure the digit strip and the ground tile are loaded;
                    // stages 2 and 3 drop tile 0 and load the same file again, and stages 4 and 5
                    // load nothing new. Step 23 starts the game, and setScreen then sets the
                    // game's frame delay.
                    if (loadProgress != 0) {
                        if (loadProgress >= 1 && loadProgress < 23) {
                            if (numberImage == null) {
                                numberImage = Image.createImage("/number.png");
                            }
                            if (stageNumber == 1) {
                                if (tileImages[0] == null) {
                                    tileImages[0] = Image.createImage("/1.png");
                                }
                            } else if (stageNumber == 2) {
                                if (tileImages[0] != null) {
                                    tileImages[0] = null;
                                    System.gc();
                                }
                                if (tileImages[0] == null) {
                                    tileImages[0] = Image.createImage("/1.png");
                                }
                            } else if (stageNumber == 3) {
                                if (tileImages[0] != null) {
                                    tileImages[0] = null;
                                    System.gc();
                                }
                                if (tileImages[0] == null) {
                                    tileImages[0] = Image.createImage("/1.png");
                                }
                            }
                        } else {
                            setScreen(SCREEN_GAME);
                        }
                    }
                    loadProgress++;
                    break;
                } catch (Exception e) {
                    break;
                }

            case SCREEN_GAME:
                // Order of one game frame: scripted ally entries, death and timers, bullets
                // against enemies and allies, bonus pickup and hop, effects, enemy AI and cleanup,
                // damage to the player, then the stage-clear or game-over countdown.
                if (!paused) {
                    // Ally appearances are tied to exact scroll distances. The map scrolls in 4 px
                    // steps, so each value must be a multiple of 4 to ever match, and an ally
                    // enters only on the update after the step that reaches it. Allies enter at
                    // the right edge, 63 px from the top (128 - 65).
                    if (mapScrolled && -mapData.scrollX == 200) {
                        // The arguments are spawnAlly(type, x, y, kind, state). Kind 2 here drops
                        // a speed bonus when shot, while the kind 0 allies below drop nothing,
                        // because the hit code only places a bonus for a non-zero kind.
                        spawnAlly(1, screenWidth, screenHeight - 65, 2, 0);
                    }
                    if (mapScrolled && -mapData.scrollX == 300) {
                        spawnAlly(1, screenWidth, screenHeight - 65, 0, 0);
                    }
                    if (mapScrolled && -mapData.scrollX == 700) {
                        spawnAlly(1, screenWidth, screenHeight - 65, 3, 0);
                    }
                    if (mapScrolled && -mapData.scrollX == 1200) {
                        spawnAlly(1, screenWidth, screenHeight - 65, 0, 0);
                    }
                    if (mapScrolled && -mapData.scrollX == 1600) {
                        spawnAlly(1, screenWidth, screenHeight - 65, 3, 0);
                    }
                    mapScrolled = false;
                    // Stage 2 ends on distance alone: the scroll stops for a wave at 1408, a
                    // multiple of 128 that is still below 1409, so the first step after that wave,
                    // at 1412, counts as the boss kill.
                    if (stageNumber == 2 && -mapData.scrollX >= 1409) {
                        bossDefeated = true;
                    }
                    // chargeReleased is set when fire is let go with a full charge; while it stays
                    // true the charging flag is turned off on every frame.
                    if (chargeReleased) {
                        chargingFlag = false;
                    }

                    // After 11 frames at 0 hearts the player respawns in place with 10 hearts,
                    // zero velocity and 10 frames of immunity if more than one life is left.
                    // lifeCount is only ever set to 1 and lowered, so the else branch runs on the
                    // first death.
                    if (playerHearts <= 0) { // die
                        deathTimer++;
                        if (deathTimer > 10) {
                            deathTimer = 0;
                            if (lifeCount > 1) {
                                lifeCount--;
                                playerVelX = 0;
                                playerVelY = 0;
                                invincibleTimer = 10;
                                playerHearts = 10;
                                respawned = true;
                            } else {
                                gameOver = true;
                                gameOverFlag = true;
                            }
                        }
                    }
                    // All three timers count down by one per game frame and stop at 0.
                    if (invincibleTimer > 0) {
                        invincibleTimer--;
                    }
                    if (stageIntroTimer > 0) {
                        stageIntroTimer--;
                    }
                    if (flashTimer > 0) {
                        flashTimer--;
                    }

                    // bullets move twice per frame
                    for (int pass = 0; pass < 2; pass++) {
                        for (int b = 0; b < 30; b++) {
                            if (bulletActive[b]) {
                                bulletX[b] += bulletVelX[b];
                                bulletY[b] += bulletVelY[b];
                                // Bullets retire 50 px past the left edge, 40 past the right,
                                // above the top or 10 below the bottom.
                                if (bulletX[b] < -50) {
                                    bulletActive[b] = false;
                                }
                                if (bulletX[b] > screenWidth + 40) {
                                    bulletActive[b] = false;
                                }
                                if (bulletY[b] < 0) {
                                    bulletActive[b] = false;
                                }
                                if (bulletY[b] > screenHeight + 10) {
                                    bulletActive[b] = false;
                                }
                                // Hit box sizes indexed by bulletKind; the player's shots from
                                // drawPlayer are kind 0, 28 by 40.
                                int[] bulletWidths = {28, 28, 28, 28, 72};
                                int[] bulletHeights = {40, 40, 46, 46, 38};
                                // collision with enemies
                                for (int e = 0; e < 20; e++) {
                                    // A hit needs x overlap between the 28 px bullet and the
                                    // enemy, and the bullet's top strictly between enemyY and
                                    // enemyY + height - 13. For a type 1 enemy at y 64 with height
                                    // 51, bullet y must lie from 65 to 101; the player's shot
                                    // starts 6 px below playerY.
                                    if (enemyType[e] != 0 && enemyAlive[e] && bulletX[b] < enemyX[e] + enemyWidth[e]
                                            && bulletX[b] + bulletWidths[bulletKind[b]] > enemyX[e]
                                            && bulletY[b] + 13 < enemyHeight[e] + enemyY[e] && bulletY[b] > enemyY[e]) {
                                        // The bullet is turned off but the loop goes on, so every
                                        // enemy it overlaps in this half-step takes the hit.
                                        bulletActive[b] = false;
                                        // Each hit removes damageBonus + 1 hit points.
                                        // resetStage sets the bonus to 1, so a type-1 enemy
                                        // (4 hp) falls to two hits and a type-7 enemy (100 hp) to
                                        // fifty.
                                        enemyHp[e] -= damageBonus + 1;
                                        if (enemyHp[e] > 0) {
                                            // Hurt state 3 halts the enemy's movement in
                                            // updateEnemies until drawEnemy finishes the hurt
                                            // frames and sets it back to 0.
                                            enemyAnim[e] = 3;
                                        } else if (enemyHp[e] <= 0) {
                                            enemyAnim[e] = 4;
                                            // The drop goes into the bonus slot with the enemy's
                                            // index, 10 px right of and 7 px below the enemy.
                                            if (enemyBonusKind[e] != 0) {
                                                bonusActive[e] = true;
                                                bonusX[e] = enemyX[e] + 10;
                                                bonusY[e] = enemyY[e] + 7;
                                            }
                                            // Each kill lowers enemyCount; when it reaches 0
                                            // updateEnemies turns scrolling back on. The type
                                            // stays set so the body can fade for 20 frames.
                                            enemyCount--;
                                            enemyAlive[e] = false;
                                            addScore(enemyScore[e]);
                                            enemyDead[e] = true;
                                            enemyDeathScore[e] = enemyScore[e];
                                            enemyDeathX[e] = enemyX[e];
                                            enemyDeathY[e] = enemyY[e];
                                            // Types 7 and 8 end the stage; type 8 also sets
                                            // finalBossFlag so the end screen follows instead of
                                            // stage clear.
                                            if (enemyType[e] == 7) {
                                                bossDefeated = true;
                                            }
                                            if (enemyType[e] == 8) {
                                                bossDefeated = true;
                                                finalBossFlag = true;
                                            }
                                        }
                                    }
                                }
                                // collision with allies
                                for (int a = 0; a < 20; a++) {
                                    // Allies are hit through a fixed 30 by 30 box starting 5 px
                                    // below allyY, tested against the point 40 px below the
                                    // bullet's top. For an ally at y 63, a bullet with y from 29
                                    // to 57 and x strictly between allyX and allyX + 30 hits it.
                                    if (allyState[a] != 2 && allyAlive[a] && bulletX[b] < allyX[a] + 30 && bulletX[b] > allyX[a]
                                            && bulletY[b] + 40 < allyY[a] + 5 + 30 && bulletY[b] + 40 > allyY[a] + 5) {
                                        bulletActive[b] = false;
                                        // Only the first hit on an untouched ally with a non-zero
                                        // kind places a bonus at the ally's position; every hit
                                        // then sets state 2, which starts the fade.
                                        if (allyState[a] == 0 && allyKind[a] != 0) {
                                            allyState[a] = 1;
                                            bonusActive[a] = true;
                                            bonusX[a] = allyX[a];
                                            bonusY[a] = allyY[a];
                                        }
                                        allyState[a] = 2;
                                    }
                                }
                            }
                        }
                    }

                    // bonus pickup
                    for (int i = 0; i < 20; i++) {
                        if (bonusActive[i] && bonusX[i] < playerX + 23 && bonusX[i] + 19 > playerX
                                && bonusY[i] < playerY + 25 && bonusY[i] + 9 > playerY) {
                            bonusActive[i] = false;
                            // Heart bonus: at 10 hearts it becomes 700 points, at 7 to 9 it fills
                            // up to 10, and below 7 it adds 3, so 5 hearts become 8.
                            if (enemyBonusKind[i] == 1) {
                                if (playerHearts >= 10) {
                                    addScore(700);
                                    popupActive[i] = true;
                                    popupScore[i] = 700;
                                    popupX[i] = bonusX[i];
                                    popupY[i] = bonusY[i];
                                } else if (playerHearts >= 7) {
                                    playerHearts = 10;
                                } else {
                                    playerHearts += 3;
                                }
                            }
                            // Speed pickups raise playerSpeed while it is 3 or less, so it settles
                            // at 4.
                            if (allyKind[i] == 2 && playerSpeed <= 3) {
                                playerSpeed++;
                            }
                            if (allyKind[i] == 3) {
                                if (playerSpeed <= 3) {
                                    playerSpeed++;
                                } else {
                                    addScore(500);
                                    popupActive[i] = true;
                                    popupScore[i] = 500;
                                    popupX[i] = bonusX[i];
                                    popupY[i] = bonusY[i];
                                }
                            }
                            // An enemy bonus of kind 4 gives 800 points; because of the else, an
                            // ally kind 5 in the same slot scores only when the enemy kind there
                            // is not 4.
                            if (enemyBonusKind[i] == 4) {
                                addScore(800);
                                popupActive[i] = true;
                                popupScore[i] = 800;
                                popupX[i] = bonusX[i];
                                popupY[i] = bonusY[i];
                            } else if (allyKind[i] == 5) {
                                addScore(500);
                                popupActive[i] = true;
                                popupScore[i] = 500;
                                popupX[i] = bonusX[i];
                                popupY[i] = bonusY[i];
                            }
                            // Both kinds are cleared so spawnEnemy and spawnAlly can reuse the
                            // slot, since their free-slot tests include the kind.
                            bonusActive[i] = false;
                            bonusStep[i] = 0;
                            enemyBonusKind[i] = 0;
                            allyKind[i] = 0;
                        }
                    }

                    // bonus jump animation
                    for (int i = 0; i < 20; i++) {
                        // Only ally bonuses other than kinds 1 and 4 hop: up 1 px, up 25, then
                        // down 5 px on each of eight frames, ending 14 px below where they
                        // started; step 10 ends the motion.
                        if (bonusActive[i] && allyKind[i] != 0 && allyKind[i] != 1 && allyKind[i] != 4) {
                            switch (bonusStep[i]) {
                                case 0:
                                    bonusY[i]--;
                                    bonusStep[i] = 1;
                                    break;
                                case 1:
                                    bonusY[i] -= 25;
                                    bonusStep[i] = 2;
                                    break;
                                case 2:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 3;
                                    break;
                                case 3:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 4;
                                    break;
                                case 4:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 5;
                                    break;
                                case 5:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 6;
                                    break;
                                case 6:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 7;
                                    break;
                                case 7:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 8;
                                    break;
                                case 8:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 9;
                                    break;
                                case 9:
                                    bonusY[i] += 5;
                                    bonusStep[i] = 10;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    for (int i = 0; i < 10; i++) {
                        if (playerY + 29 > enemyY[i] + enemyHeight[i]) {
                            playerBelowEnemy = true;
                        } else {
                            playerBelowEnemy = false;
                        }
                    }

                    // effects
                    for (int i = 0; i < 30; i++) {
                        if (effectActive[i]) {
                            // Types 0, 1 and 3 to 9 move by their velocity each frame; type 2 and
                            // any other type stay where spawned.
                            switch (effectType[i]) {
                                case 0:
                                    effectX[i] += effectVelX[i];
                                    effectY[i] += effectVelY[i];
                                    break;
                                case 1:
                                    effectX[i] += effectVelX[i];
                                    effectY[i] += effectVelY[i];
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    effectX[i] += effectVelX[i];
                                    effectY[i] += effectVelY[i];
                                    break;
                                default:
                                    break;
                            }
                            // Effects retire 40 px past the left or top edge, 20 past the right
                            // and 30 below the bottom.
                            if (effectX[i] <= -40) {
                                effectActive[i] = false;
                            }
                            if (effectX[i] >= screenWidth + 20) {
                                effectActive[i] = false;
                            }
                            if (effectY[i] <= -40) {
                                effectActive[i] = false;
                            }
                            if (effectY[i] >= screenHeight + 30) {
                                effectActive[i] = false;
                            }
                        }
                    }

                    // Enemy AI runs after the bullets, so an enemy killed this frame begins its
                    // fade on the same frame; cleanup then frees allies and bonuses that scrolled
                    // off.
                    updateEnemies();
                    cleanupEntities();

                    // player hit by enemies and effects
                    if (playerHearts > 0) {
                        for (int i = 0; i < 10; i++) {
                            // An enemy hurts only while its animation is 2 and its box overlaps
                            // the player's 29 by 7 px strip starting 9 px below playerY. Hearts
                            // drop on even ticks only, so an enemy that keeps attacking for 4
                            // frames removes 2 hearts. Only enemy slots 0 to 9 are checked.
                            if (invincibleTimer < 1 && enemyAnim[i] == 2 && playerX < enemyX[i] + enemyWidth[i] && playerX + 29 > enemyX[i]
                                    && playerY + 9 < enemyY[i] + enemyHeight[i] && playerY + 9 + 7 > enemyY[i]) {
                                playerState = 3;
                                if (tick % 2 == 0) {
                                    playerHearts--;
                                }
                            }
                        }
                        // Effect sizes indexed by effectType; half of each size is used for the
                        // overlap, against a 20 by 7 px strip of the player. A hit removes the
                        // effect, so each effect costs at most one heart.
                        int[] effectWidths = {4, 22, 7, 16, 29, 4, 6, 4, 8, 4, 4, 6};
                        int[] effectHeights = {4, 22, 2, 7, 16, 4, 6, 4, 8, 4, 4, 6};
                        for (int i = 0; i < 30; i++) {
                            if (invincibleTimer < 1 && effectActive[i] && playerX < effectX[i] + effectWidths[effectType[i]] / 2 && playerX + 20 > effectX[i]
                                    && playerY + 9 < effectY[i] + effectHeights[effectType[i]] / 2 && playerY + 9 + 7 > effectY[i]) {
                                effectActive[i] = false;
                                playerState = 3;
                                if (tick % 2 == 0) {
                                    playerHearts--;
                                }
                            }
                        }
                    }

                    spawnCycle--;
                    if (spawnCycle <= 0) {
                        spawnCycle = 14;
                    }
                    if (!gameOver) {
                        // Without a boss kill the frame ends here. After one, stageClearTimer
                        // counts 20 frames, at least 3 s at the 150 ms game pace, before the
                        // stage-clear screen, or the end screen if finalBossFlag is set.
                        if (!bossDefeated) {
                            break;
                        }
                        // boss defeated -> advance
                        stageClearTimer++;
                        if (stageClearTimer >= 20) {
                            if (stageNumber == 1 || stageNumber == 2 || stageNumber == 3) {
                            }
                            System.gc();
                            if (finalBossFlag) {
                                // Clearing gameInProgress before the end screen keeps the title
                                // from offering to resume a finished game.
                                gameInProgress = false;
                                setScreen(SCREEN_END_GAME);
                                break;
                            }
                            setScreen(SCREEN_STAGE_CLEAR);
                        }
                        break;
                    }
                    // Game over returns to the title after 50 frames, at least 7.5 s at the 150 ms
                    // game pace, and clears gameInProgress so the title offers no resume.
                    gameOverTimer++;
                    if (gameOverTimer >= 50) {
                        gameInProgress = false;
                        setScreen(SCREEN_TITLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts the enemy wave for the screen the scroll has just reached. handleInput calls it after
     * setting scrollActive false, with -scrollX an exact multiple of screenWidth; that multiple
     * indexes the stage's group, count and time tables, so scroll 384 gives index 3, which in
     * stage 1 is group 5 with 4 enemies and 40 time.
     */
    public void beginWave() {
        int[] waves;
        switch (stageNumber) {
            case 1:
                waves = new int[]{0, 1, 3, 5, 6, 7, 8, 9, 10, 0, 0};
                break;
            case 2:
                waves = new int[]{0, 2, 6, 13, 7, 5, 9, 11, 12, 0};
                break;
            case 3:
                waves = new int[]{0, 1, 2, 6, 11, 8, 9, 5, 14, 0};
                break;
            case 4:
                waves = new int[0];
                break;
            case 5:
                waves = new int[0];
                break;
            default:
                waves = null;
                break;
        }

        // The guard always passes when called from handleInput, which clears scrollActive just
        // before the call.
        if (!scrollActive) {
            spawnWaveGroup(waves[-mapData.scrollX / screenWidth]);
            if (stageNumber == 1) {
                enemyCount = waveEnemyCountA[-mapData.scrollX / screenWidth];
                timeLeft = waveTimeA[-mapData.scrollX / screenWidth];
            } else if (stageNumber == 2) {
                enemyCount = waveEnemyCountB[-mapData.scrollX / screenWidth];
                timeLeft = waveTimeB[-mapData.scrollX / screenWidth];
            } else if (stageNumber == 3) {
                enemyCount = waveEnemyCountC[-mapData.scrollX / screenWidth];
                timeLeft = waveTimeC[-mapData.scrollX / screenWidth];
            }
        }
    }

    /**
     * Moves to the next stage, wrapping 5 to 1, and resets the stage state; score and speed carry
     * over because only resetGame clears them.
     */
    public void nextStage() {
        stageNumber++;
        if (stageNumber > 5) {
            stageNumber = 1;
        }
        resetStage();
    }

    /**
     * Adds points with a ceiling of 99999999 and raises highScore to match whenever it is passed.
     */
    public void addScore(int points) {
        score += points;
        if (score > 99999999) {
            score = 99999999;
        }
        if (highScore < score) {
            highScore = score;
        }
    }

    /**
     * Takes the first inactive slot of 30; when all are active the shot is dropped.
     */
    public void spawnBullet(int kind, int velX, int velY, int x, int y) {
        for (int i = 0; i < 30; i++) {
            if (!bulletActive[i]) {
                bulletActive[i] = true;
                bulletKind[i] = kind;
                bulletX[i] = x;
                bulletY[i] = y;
                bulletVelX[i] = velX;
                bulletVelY[i] = velY;
                return;
            }
        }
    }

    /**
     * Same first-free scheme as spawnBullet, also starting the effect's timer at 0.
     */
    public void spawnEffect(int type, int x, int y, int velX, int velY) {
        for (int i = 0; i < 30; i++) {
            if (!effectActive[i]) {
                effectActive[i] = true;
                effectType[i] = type;
                effectX[i] = x;
                effectY[i] = y;
                effectVelX[i] = velX;
                effectVelY[i] = velY;
                effectTimer[i] = 0;
                return;
            }
        }
    }

    /**
     * Spawns one wave group through spawnEnemy(type, x, y, bonusKind, anim, facing). x at or right
     * of 64 enters from the right, x at or below 0 from the left, and far-off x values delay
     * arrival: a type 1 at 128 + 1000 walking 2 px a frame needs 532 frames to reach the centre.
     * Each group's spawn count must match the count tables.
     */
    public void spawnWaveGroup(int id) {
        switch (id) {
            case 1:
                // The first enemy carries bonus kind 4 (800 points) and the third bonus kind 1
                // (hearts).
                spawnEnemy(1, screenWidth + 15, 120, 4, 0, 0);
                spawnEnemy(5, -50, screenHeight / 2 + 10, 0, 0, 1);
                spawnEnemy(4, screenWidth + 20, screenHeight - 50, 1, 0, 0);
                break;
            case 2:
                spawnEnemy(1, screenWidth + 15, screenHeight - 30, 0, 0, 0);
                spawnEnemy(1, -190, screenHeight / 2 + 30, 0, 0, 1);
                spawnEnemy(2, -60, screenHeight / 2 - 25, 0, 0, 1);
                break;
            case 3:
                spawnEnemy(2, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(2, -60, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(3, screenWidth + 190, screenHeight / 2, 0, 0, 0);
                spawnEnemy(3, -230, screenHeight / 2 + 25, 0, 0, 1);
                break;
            case 4:
                spawnEnemy(2, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(2, -30, screenHeight / 2 + 15, 0, 0, 1);
                spawnEnemy(5, -150, screenHeight / 2 + 10, 0, 0, 1);
                spawnEnemy(5, -140, screenHeight / 2 + 5, 0, 0, 1);
                break;
            case 5:
                spawnEnemy(2, screenWidth + 30, screenHeight / 2, 0, 0, 0);
                spawnEnemy(2, screenWidth + 20, screenHeight / 2 + 10, 1, 0, 0);
                spawnEnemy(1, -100, screenHeight / 2 + 10, 0, 0, 1);
                spawnEnemy(1, -40, screenHeight / 2 + 45, 0, 0, 1);
                break;
            case 6:
                spawnEnemy(3, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(3, -30, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(5, -150, screenHeight / 2 + 10, 0, 0, 1);
                spawnEnemy(5, -140, screenHeight / 2 + 45, 0, 0, 1);
                break;
            case 7:
                spawnEnemy(4, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(4, -30, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(2, screenWidth + 155, 120, 4, 0, 0);
                spawnEnemy(1, -190, screenHeight / 2 + 40, 0, 0, 1);
                break;
            case 8:
                spawnEnemy(4, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(5, -150, screenHeight / 2 + 20, 1, 0, 1);
                spawnEnemy(5, -140, screenHeight / 2 + 45, 0, 0, 1);
                spawnEnemy(3, screenWidth + 20, screenHeight / 2, 0, 0, 0);
                spawnEnemy(3, -30, screenHeight / 2 + 25, 0, 0, 1);
                break;
            case 9:
                spawnEnemy(3, screenWidth + 20, screenHeight / 2, 0, 0, 0);
                spawnEnemy(3, -30, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(5, screenWidth + 20, screenHeight / 2 + 15, 4, 0, 0);
                spawnEnemy(5, -30, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(2, screenWidth + 180, 120, 0, 0, 0);
                break;
            case 10:
                // Boss group: the type 7 here has 100 hp, 50 hits at the starting damage, and ends
                // stage 1 when killed, while the escorts start far off screen so they arrive over
                // time.
                spawnEnemy(7, screenWidth + 20, screenHeight / 2, 0, 0, 0);
                spawnEnemy(4, screenWidth + 500, screenHeight / 2, 1, 0, 0);
                spawnEnemy(4, -500, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(1, screenWidth + 1000, 120, 4, 0, 0);
                spawnEnemy(1, -1000, screenHeight / 2 + 40, 0, 0, 1);
                spawnEnemy(5, -1070, screenHeight / 2 + 10, 1, 0, 1);
                spawnEnemy(5, -1040, screenHeight / 2 + 45, 0, 0, 1);
                spawnEnemy(3, screenWidth + 2000, screenHeight / 2 - 9, 0, 0, 0);
                spawnEnemy(3, -2000, screenHeight / 2 + 35, 0, 0, 1);
                break;
            case 11:
                spawnEnemy(2, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(4, -150, screenHeight / 2, 1, 0, 1);
                spawnEnemy(4, -140, screenHeight / 2 - 45, 4, 0, 1);
                spawnEnemy(3, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(3, -30, screenHeight / 2 + 25, 0, 0, 1);
                break;
            case 12:
                spawnEnemy(4, screenWidth + 100, screenHeight / 2, 1, 0, 0);
                spawnEnemy(4, -100, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(1, screenWidth + 300, 120, 0, 0, 0);
                spawnEnemy(1, -300, screenHeight / 2 + 30, 0, 0, 1);
                spawnEnemy(5, -400, screenHeight / 2 + 10, 0, 0, 1);
                break;
            case 13:
                spawnEnemy(4, screenWidth + 20, screenHeight / 2, 1, 0, 0);
                spawnEnemy(5, -150, screenHeight / 2, 1, 0, 1);
                spawnEnemy(5, -140, screenHeight / 2 - 45, 0, 0, 1);
                spawnEnemy(3, screenWidth + 20, screenHeight / 2, 0, 0, 0);
                spawnEnemy(3, -30, screenHeight / 2 + 25, 0, 0, 1);
                break;
            case 14:
                // Same layout as group 10 but led by a type 8 with 20 hp, whose death sets
                // finalBossFlag and leads to the end screen.
                spawnEnemy(8, screenWidth + 20, screenHeight / 2, 0, 0, 0);
                spawnEnemy(4, screenWidth + 500, screenHeight / 2, 1, 0, 0);
                spawnEnemy(4, -500, screenHeight / 2 + 25, 0, 0, 1);
                spawnEnemy(1, screenWidth + 1000, 120, 4, 0, 0);
                spawnEnemy(1, -1000, screenHeight / 2 + 30, 0, 0, 1);
                spawnEnemy(5, -1070, screenHeight / 2 + 10, 1, 0, 1);
                spawnEnemy(5, -1040, screenHeight / 2 - 45, 0, 0, 1);
                spawnEnemy(3, screenWidth + 2000, screenHeight / 2 - 9, 0, 0, 0);
                spawnEnemy(3, -2000, screenHeight / 2 + 35, 0, 0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the first slot whose type and bonus kind are both 0, using per-type tables for size,
     * score and hp; with no free slot nothing is spawned. A type 1 gets 70 by 51 px, 100 points
     * and 4 hp.
     */
    public void spawnEnemy(int type, int x, int y, int bonusKind, int anim, int facing) {
        int[] widths = {0, 70, 61, 61, 51, 60, 24, 54, 73, 88, 200, 22, 100, 65, 103};
        int[] heights = {0, 51, 48, 49, 26, 43, 24, 54, 29, 88, 52, 95, 27, 62, 42, 58};
        int[] scores = {0, 100, 200, 300, 300, 400, 400, 400, 500, 500, 1000, 1000, 10000, 10000, 10000};
        int[] hitPoints = {0, 4, 5, 5, 6, 6, 8, 100, 20, 1000, 15, 15, 300, 300, 300};
        for (int i = 0; i < 20; i++) {
            if (enemyType[i] != 0 || enemyBonusKind[i] != 0) {
                continue;
            }
            enemyType[i] = type;
            enemyAlive[i] = true;
            enemyAge[i] = 0;
            enemyWidth[i] = widths[type];
            enemyHeight[i] = heights[type];
            enemyPattern[i] = 0;
            enemyCounter[i] = 0;
            enemyPhase[i] = 0;
            enemyHp[i] = 1;
            enemyScore[i] = scores[type];
            enemyX[i] = x;
            enemyY[i] = y;
            enemyHp[i] = hitPoints[type];
            enemyBonusKind[i] = bonusKind;
            enemyAnim[i] = anim;
            enemyFacing[i] = facing;
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // Types 1 to 7 pick their entry pattern from the start x: 64 or more walks in
                    // from the right, 0 or less from the left, and anything between keeps pattern
                    // 0 and phase 0.
                    if (enemyX[i] >= screenWidth / 2) {
                        enemyPattern[i] = 0;
                        enemyPhase[i] = 0;
                        break;
                    }
                    if (enemyX[i] <= 0) {
                        enemyPattern[i] = 1;
                        enemyPhase[i] = 0;
                    }
                    break;
                default:
                    break;
            }
            // Only one slot is filled per call.
            break;
        }
    }

    /**
     * Fills the first slot whose type and kind are both 0, like spawnEnemy, taking size, score and
     * hp from per-type tables; a type 1 ally gets 30 by 70 px and 5 hp.
     */
    public void spawnAlly(int type, int x, int y, int kind, int state) {
        int[] widths = {0, 30, 43, 45, 97, 75, 26, 26, 73, 100, 200, 22, 100, 65, 103};
        int[] heights = {0, 70, 48, 25, 45, 54, 29, 29, 29, 41, 52, 95, 27, 62, 42, 58};
        int[] scores = {0, 100, 200, 300, 300, 400, 400, 400, 500, 500, 1000, 1000, 10000, 10000, 10000};
        int[] hitPoints = {0, 5, 2, 2, 4, 3, 3, 3, 10, 1000, 15, 15, 300, 300, 300};
        for (int i = 0; i < 20; i++) {
            if (allyType[i] != 0 || allyKind[i] != 0) {
                continue;
            }
            allyType[i] = type;
            allyAlive[i] = true;
            allyPhase[i] = 0;
            allyWidth[i] = widths[type];
            allyHeight[i] = heights[type];
            allyFadeCount[i] = 0;
            allyCounter[i] = 0;
            allyHp[i] = 1;
            allyScore[i] = scores[type];
            allyX[i] = x;
            allyY[i] = y;
            allyHp[i] = hitPoints[type];
            allyKind[i] = kind;
            allyState[i] = state;
            break;
        }
    }

    /**
     * Turns flags and keyMask into actions once per frame, after updateState. Right movement and
     * scrolling come first, then at most one soft key (which returns at once), fire, menu
     * navigation, and finally the keyMask pass that moves and clamps the player on the game
     * screen.
     */
    public void handleInput() {
        // rightHeld is set by keyPressed and again by the keyMask pass at the end of each game
        // frame, then cleared lower down, so holding right moves or scrolls once per frame.
        if (rightHeld && playerState != 5) {
            if (facingLeft) {
                facingRight = true;
                facingLeft = false;
            } else if (playerState == 0) {
                playerState = 1;
            }
            // scroll the map while the player pushes past the middle
            if (scrollActive && playerX >= screenWidth / 2 - 30) {
                mapData.scrollX -= 4;
                mapScrolled = true;
                for (int i = 0; i < 20; i++) {
                    if (bonusActive[i]) {
                        bonusX[i] -= 4;
                    }
                    if (allyAlive[i]) {
                        allyX[i] -= 4;
                    }
                }
                // Starting from 0, the 32nd step makes the scroll 128, which stops scrolling and
                // starts wave index 1.
                if (-mapData.scrollX % screenWidth == 0) {
                    scrollActive = false;
                    beginWave();
                }
            } else {
                // Below x 34, or while a wave holds the scroll, the player walks right instead.
                movePlayerHorizontal(3);
            }
        }
        if (leftHeld && playerState != 5) {
            if (facingRight) {
                facingRight = false;
                facingLeft = true;
            } else if (playerState == 0) {
                playerState = 1;
            }
        }
        // Up or down only switch an idle player to walking here; vertical motion happens in the
        // keyMask pass.
        if ((upHeld | downHeld) && playerState != 5 && playerState == 0) {
            playerState = 1;
        }

        // Left soft key: choose on menus, leave the game for the title, turn help pages, or go on
        // after stage clear. The flag is cleared and the method returns, so nothing else, movement
        // included, is processed this frame.
        if (leftSoftKey) {
            switch (screenId) {
                case SCREEN_TITLE:
                    if (!gameInProgress) {
                        // Menu without a running game: 0 new game, 1 help, 2 about, 3 exit; these
                        // must match the labels drawn in paint.
                        switch (menuIndex) {
                            case 0:
                                if (titleImage != null) {
                                    titleImage = null;
                                }
                                if (titleIconImage != null) {
                                    titleIconImage = null;
                                }
                                if (netImage != null) {
                                    netImage = null;
                                }
                                if (spImage != null) {
                                    spImage = null;
                                }
                                System.gc();
                                // A new game resets all state, loads the stage map and goes
                                // through the loading screen, which loads the tile and digit
                                // images.
                                resetGame();
                                loadMap();
                                setScreen(SCREEN_LOADING_GAME);
                                break;
                            case 1:
                                helpSource = 3;
                                setScreen(SCREEN_HELP);
                                break;
                            case 2:
                                setScreen(SCREEN_ABOUT);
                                break;
                            case 3:
                                try {
                                    // Exit asks the midlet to shut down; any exception from it is
                                    // caught and the menu stays.
                                    midlet.destroyApp(false);
                                    midlet.notifyDestroyed();
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    // Menu with a running game: 0 resume, 1 new game, 2 help, 3 about, 4 exit.
                    switch (menuIndex) {
                        case 0:
                            if (titleImage != null) {
                                titleImage = null;
                            }
                            if (titleIconImage != null) {
                                titleIconImage = null;
                            }
                            if (netImage != null) {
                                netImage = null;
                            }
                            if (spImage != null) {
                                spImage = null;
                            }
                            System.gc();
                            try {
                                // Resume loads again the ground tile that leaving the game dropped
                                // and goes straight back to the game, keeping every other piece of
                                // state.
                                tileImages[0] = Image.createImage("/1.png");
                            } catch (Exception e) {
                            }
                            setScreen(SCREEN_GAME);
                            break;
                        case 1:
                            if (titleImage != null) {
                                titleImage = null;
                            }
                            if (titleIconImage != null) {
                                titleIconImage = null;
                            }
                            if (netImage != null) {
                                netImage = null;
                            }
                            if (spImage != null) {
                                spImage = null;
                            }
                            System.gc();
                            resetGame();
                            loadMap();
                            setScreen(SCREEN_LOADING_GAME);
                            break;
                        case 2:
                            helpSource = 3;
                            setScreen(SCREEN_HELP);
                            break;
                        case 3:
                            setScreen(SCREEN_ABOUT);
                            break;
                        case 4:
                            try {
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case SCREEN_GAME:
                    // Leaving is refused after game over. The tile image is dropped before the
                    // title loads its images, and gameInProgress makes the title offer a resume
                    // entry.
                    if (!gameOver) {
                        if (paused) {
                            paused = false;
                        }
                        gameInProgress = true;
                        tileImages[0] = null;
                        System.gc();
                        setScreen(SCREEN_TITLE);
                    }
                    break;
                case SCREEN_END_GAME:
                    if (paused) {
                        paused = false;
                    }
                    gameInProgress = false;
                    setScreen(SCREEN_TITLE);
                    break;
                case SCREEN_HELP:
                    // Pages step 0, 1, 2 and back to 0.
                    if (helpPage <= 1) {
                        helpPage++;
                        break;
                    }
                    if (helpPage == 2) {
                        helpPage = 0;
                    }
                    break;
                case SCREEN_STAGE_CLEAR:
                    // Advance the stage and prepare its map before the loading screen, which moves
                    // on to the game at step 23.
                    nextStage();
                    loadMap();
                    setScreen(SCREEN_LOADING_GAME);
                    break;
                default:
                    break;
            }
            leftSoftKey = false;
            return;
        }

        // Right soft key: back to the title from help and about, or a pause toggle during play
        // unless the game is over.
        if (rightSoftKey) {
            switch (screenId) {
                case 4:
                case SCREEN_ABOUT:
                    setScreen(SCREEN_TITLE);
                    break;
                case SCREEN_GAME:
                    if (!gameOver) {
                        paused = !paused;
                    }
                    break;
                case SCREEN_HELP:
                    setScreen(SCREEN_TITLE);
                    break;
                case 16:
                case 17:
                    setScreen(SCREEN_HELP);
                    break;
                default:
                    break;
            }
            rightSoftKey = false;
            return;
        }

        // Fire acts like the left soft key on the title and end screens; in the game it starts the
        // attack animation, and drawPlayer spawns the shot.
        if (fireHeld) {
            switch (screenId) {
                case SCREEN_TITLE:
                    if (!gameInProgress) {
                        switch (menuIndex) {
                            case 0:
                                resetGame();
                                loadMap();
                                setScreen(SCREEN_LOADING_GAME);
                                break;
                            case 1:
                                helpSource = 3;
                                setScreen(SCREEN_HELP);
                                break;
                            case 2:
                                setScreen(SCREEN_ABOUT);
                                break;
                            case 3:
                                try {
                                    midlet.destroyApp(false);
                                    midlet.notifyDestroyed();
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    switch (menuIndex) {
                        case 0:
                            if (titleImage != null) {
                                titleImage = null;
                            }
                            if (titleIconImage != null) {
                                titleIconImage = null;
                            }
                            if (netImage != null) {
                                netImage = null;
                            }
                            if (spImage != null) {
                                spImage = null;
                            }
                            System.gc();
                            try {
                                tileImages[0] = Image.createImage("/1.png");
                            } catch (Exception e) {
                            }
                            setScreen(SCREEN_GAME);
                            break;
                        case 1:
                            resetGame();
                            loadMap();
                            setScreen(SCREEN_LOADING_GAME);
                            break;
                        case 2:
                            helpSource = 3;
                            setScreen(SCREEN_HELP);
                            break;
                        case 3:
                            setScreen(SCREEN_ABOUT);
                            break;
                        case 4:
                            try {
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                case SCREEN_GAME:
                    // State 2 is set on every frame fire stays held, so when drawPlayer's
                    // four-paint attack ends the next one starts at once.
                    playerState = 2;
                    if (!canFire) {
                        break;
                    }
                    chargingFlag = true;
                    // Charge builds by one per frame of holding and stops at 15, which marks it
                    // full.
                    chargeCount++;
                    if (chargeCount >= 15) {
                        chargeCount = 15;
                        chargeFull = true;
                    }
                    break;
                case SCREEN_END_GAME:
                    if (paused) {
                        paused = false;
                    }
                    gameInProgress = false;
                    setScreen(SCREEN_TITLE);
                    break;
                default:
                    break;
            }
            // Outside the game the flag is cleared so one press makes one choice; in the game it
            // stays set until the key is released.
            if (screenId != SCREEN_GAME) {
                fireHeld = false;
            }
        }
        // When fire is not held the charge stops; a full charge is turned into chargeReleased and
        // the counter starts again from 0.
        if (!fireHeld) {
            chargingFlag = false;
            if (chargeFull) {
                chargingFlag = false;
                chargeFull = false;
                chargeCount = 0;
                chargeReleased = true;
            }
        }

        // Up and down step menuIndex only on the screens listed here; the title menu uses left and
        // right instead.
        if (upHeld) {
            switch (screenId) {
                case 3:
                    if (menuIndex > 0) {
                        menuIndex--;
                    }
                    break;
                case 4:
                case SCREEN_END_GAME:
                    if (menuIndex > 0) {
                        menuIndex--;
                    }
                    break;
                default:
                    break;
            }
            upHeld = false;
        }
        if (downHeld) {
            switch (screenId) {
                case 3:
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    break;
                case 4:
                    if (menuIndex == 2) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    break;
                case SCREEN_END_GAME:
                    if (menuIndex == 2) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                    break;
                default:
                    break;
            }
            downHeld = false;
        }
        // Left and right cycle the title menu with wrap-around: without a game the ends 0 and 3
        // meet, with one 0 and 4 meet.
        if (leftHeld) {
            switch (screenId) {
                case SCREEN_TITLE:
                    if (!gameInProgress) {
                        if (menuIndex == 0) {
                            menuIndex = 3;
                            break;
                        }
                        if (menuIndex > -1) {
                            menuIndex--;
                        }
                        break;
                    }
                    if (menuIndex == 0) {
                        menuIndex = 4;
                        break;
                    }
                    if (menuIndex > -1) {
                        menuIndex--;
                    }
                    break;
                case SCREEN_STAGE_CLEAR:
                    if (menuIndex == 0) {
                        menuIndex = 4;
                        break;
                    }
                    if (menuIndex > -1) {
                        menuIndex--;
                    }
                    break;
                default:
                    break;
            }
            leftHeld = false;
        }
        if (rightHeld) {
            switch (screenId) {
                case SCREEN_TITLE:
                    if (!gameInProgress) {
                        if (menuIndex == 3) {
                            menuIndex = 0;
                            break;
                        }
                        if (menuIndex < 5) {
                            menuIndex++;
                        }
                        break;
                    }
                    if (menuIndex == 4) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 5) {
                        menuIndex++;
                    }
                    break;
                case SCREEN_STAGE_CLEAR:
                    if (menuIndex == 4) {
                        menuIndex = 0;
                        break;
                    }
                    if (menuIndex < 5) {
                        menuIndex++;
                    }
                    break;
                default:
                    break;
            }
            rightHeld = false;
        }

        switch (screenId) {
            case SCREEN_GAME:
                // held keys are turned back into movement each frame; 1 and 3 block movement
                if (playerHearts > 0 && playerState != 5 && 0 == (keyMask & 0x20000) && 0 == (keyMask & 0x80000)) {
                    if (0 != (keyMask & 0x800000)) {
                        movePlayerHorizontal(-3);
                        movePlayerVertical(3);
                    } else if (0 != (keyMask & 0x2000000)) {
                        // Only the sign of the argument matters, so 2 moves the same as 3.
                        movePlayerHorizontal(2);
                        movePlayerVertical(2);
                    } else {
                        if (0 != (keyMask & 0x40000)) {
                            movePlayerVertical(-3);
                            upHeld = true;
                        }
                        if (0 != (keyMask & 0x100000)) {
                            movePlayerHorizontal(-3);
                            leftHeld = true;
                        }
                        if (0 != (keyMask & 0x400000)) {
                            rightHeld = true;
                        }
                        if (0 != (keyMask & 0x1000000)) {
                            movePlayerVertical(3);
                            downHeld = true;
                        }
                    }
                }
                // Clamp to x 0 to 103 (128 - 25) and to y from the stage's top line (61, 64 or 52
                // for stages 1 to 3) down to 97 (128 - 31).
                if (playerX < 0) {
                    playerX = 0;
                }
                if (playerX > screenWidth - 25) {
                    playerX = screenWidth - 25;
                }
                if (stageNumber == 1 && playerY < 61) {
                    playerY = 61;
                } else if (stageNumber == 2 && playerY < 64) {
                    playerY = 64;
                } else if (stageNumber == 3 && playerY < 52) {
                    playerY = 52;
                }
                if (playerY >= screenHeight - 31) {
                    playerY = screenHeight - 31;
                }
                break;
            default:
                break;
        }
        // Key 0's flag lasts only until the next frame while the game is running.
        if (zeroKeyHeld && !gameOver) {
            zeroKeyHeld = false;
        }
    }

    /**
     * Moves the player one step with acceleration: a new or reversed direction starts at 3 px, and
     * each further call the same way adds 1 up to 6. Holding left from rest moves 3, 4, 5, then 6
     * px a frame. The velocity is kept after release, so a later press the same way starts at the
     * old speed, while the position changes only during calls.
     */
    public void movePlayerHorizontal(int dir) {
        if (dir < 0) {
            if (playerVelX >= 0) {
                playerVelX = -3;
            } else if (playerVelX > -6) {
                playerVelX--;
            }
        }
        if (dir > 0) {
            if (playerVelX <= 0) {
                playerVelX = 3;
            } else if (playerVelX < 6) {
                playerVelX++;
            }
        }
        playerX += playerVelX;
    }

    /**
     * Same rule as movePlayerHorizontal, for playerY: start at 3 px, gain 1 per call up to 6, back
     * to 3 on reversal.
     */
    public void movePlayerVertical(int dir) {
        if (dir < 0) {
            if (playerVelY >= 0) {
                playerVelY = -3;
            } else if (playerVelY > -6) {
                playerVelY--;
            }
        }
        if (dir > 0) {
            if (playerVelY <= 0) {
                playerVelY = 3;
            } else if (playerVelY < 6) {
                playerVelY++;
            }
        }
        playerY += playerVelY;
    }

    /**
     * Clears the whole-game state (stage 1, score 0, 10 hearts, speed 1, no final boss) and then
     * the stage state through resetStage.
     */
    public void resetGame() {
        stageNumber = 1;
        score = 0;
        comboCount = 0;
        finalBossFlag = false;
        clearFlag = false;
        playerHearts = 10;
        bonusCount = 0;
        playerLevelByte = 3;
        playerSpeed = 1;
        stageStats[0] = 0;
        respawned = true;
        gameOverFlag = false;
        resetStage();
    }

    /**
     * Returns the world to the start of a stage. The map goes back to 0 with scrolling on, and the
     * player to (2, 64) with 10 hearts and one life. All bullets, effects, allies and enemies are
     * cleared, and the intro banner gets 15 frames. The damage bonus returns to 1 (2 hp per
     * hit), and tick restarts at 0.
     */
    public void resetStage() {
        enemyCount = 0;
        playerBelowEnemy = true;
        // Scroll 0 puts the wave index back at its start, so the next stop is at 128 with index 1.
        mapData.scrollX = 0;
        progressCount = 0;
        scrollActive = true;
        missCount = 0;
        facingRight = true;
        facingLeft = false;
        damageBonus = 1;
        stageReady = true;
        stageVisible = true;
        blinkFlag = false;
        lifeCount = 1;
        playerHearts = 10;
        gameOver = false;
        bossDefeated = false;
        canFire = true;
        loadedFlag = false;
        deathTimer = 0;
        playerX = 2;
        playerY = screenHeight / 2;
        playerVelX = 0;
        playerVelY = 0;
        cameraX = 0;
        cameraY = 0;
        bossAppeared = false;
        tick = 0;
        for (int i = 0; i < 20; i++) {
            bonusActive[i] = false;
        }
        for (int i = 0; i < 20; i++) {
            allyAlive[i] = false;
        }
        missCount = 0;
        bossCount = 0;
        fadeCount = 0;
        stageClearTimer = 0;
        stageTimer = 0;
        stageIntroTimer = 15;
        flashTimer = 0;
        gameOverTimer = 0;
        hitCount = 0;
        killCount = 0;
        for (int i = 0; i < 30; i++) {
            bulletActive[i] = false;
        }
        for (int i = 0; i < 30; i++) {
            effectActive[i] = false;
        }
        // Kinds are cleared with the types because spawnAlly and spawnEnemy only reuse slots where
        // both are 0.
        for (int i = 0; i < 20; i++) {
            allyAlive[i] = false;
            allyType[i] = 0;
            allyPhase[i] = 0;
            allyHp[i] = 0;
            allyKind[i] = 0;
        }
        spawnCycle = 0;
        // Enemy slots are freed the same way; their hp, position and frame counters keep old
        // values until spawnEnemy or drawEnemy overwrite them.
        for (int i = 0; i < 20; i++) {
            enemyType[i] = 0;
            enemyAlive[i] = false;
            enemyAge[i] = 0;
            enemyBonusKind[i] = 0;
        }
    }

    /**
     * Switches screens and resets shared per-screen state: menu selection, loading step, frame
     * delay and a per-screen counter. It then updates the soft key labels, so callers need no
     * further setup.
     */
    public void setScreen(int id) {
        screenId = id;
        menuIndex = 0;
        loadProgress = 0;
        frameDelayMs = 100;
        switch (id) {
            case SCREEN_INIT:
                introCount = 0;
                break;
            case SCREEN_TITLE:
                titleCounter = 0;
                System.gc();
                break;
            case SCREEN_GAME:
                // The game runs at 150 ms per frame unless unlockFlags[1] is set.
                if (unlockFlags[1]) {
                    frameDelayMs = 100;
                    break;
                }
                frameDelayMs = 150;
                break;
            case SCREEN_HELP:
                helpPage = 0;
                break;
            default:
                break;
        }
        updateSoftKeyLabels();
    }

    /**
     * Records key presses for handleInput: soft keys and digit keys set flags and keyMask bits
     * directly, and other keys go through getGameAction for the arrow and fire mappings.
     */
    public void keyPressed(int keyCode) {
        // any key skips the current splash image
        if (screenId == SCREEN_SPLASH) {
            if (tick < 20) {
                tick = 20;
            } else if (tick < 40) {
                tick = 40;
            }
        }

        switch (keyCode) {
            case KEY_SOFT2:
                rightSoftKey = true;
                break;
            case KEY_SOFT1:
                leftSoftKey = true;
                break;
            case Canvas.KEY_POUND:
                // # and * only set bits.
                keyMask |= 8;
                break;
            case Canvas.KEY_STAR:
                keyMask |= 0x400;
                break;
            case Canvas.KEY_NUM0:
                zeroKeyHeld = true;
                break;
            case Canvas.KEY_NUM1:
                keyMask |= 0x20000;
                keyMask &= ~0x2000000;
                break;
            case Canvas.KEY_NUM2: // up
                keyMask |= 0x40000;
                keyMask &= ~0x1000000;
                upHeld = true;
                break;
            case Canvas.KEY_NUM3:
                keyMask |= 0x80000;
                keyMask &= ~0x800000;
                break;
            case Canvas.KEY_NUM4: // left
                keyMask |= 0x100000;
                keyMask &= ~0x400000;
                leftHeld = true;
                break;
            case Canvas.KEY_NUM5: // fire
                keyMask |= 0x200000;
                fireHeld = true;
                break;
            case Canvas.KEY_NUM6: // right
                keyMask |= 0x400000;
                keyMask &= ~0x100000;
                rightHeld = true;
                break;
            case Canvas.KEY_NUM7:
                keyMask |= 0x800000;
                keyMask &= ~0x80000;
                break;
            case Canvas.KEY_NUM8: // down
                keyMask |= 0x1000000;
                keyMask &= ~0x40000;
                downHeld = true;
                break;
            case Canvas.KEY_NUM9:
                keyMask |= 0x2000000;
                keyMask &= ~0x20000;
                break;
            default:
                try {
                    // getGameAction maps keys such as a joystick to UP, DOWN, LEFT, RIGHT and
                    // FIRE, which set the same bits and flags as 2, 8, 4, 6 and 5.
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                }
                switch (gameAction) {
                    case Canvas.UP:
                        keyMask |= 0x40000;
                        keyMask &= ~0x1000000;
                        upHeld = true;
                        break;
                    case Canvas.LEFT:
                        keyMask |= 0x100000;
                        keyMask &= ~0x400000;
                        leftHeld = true;
                        break;
                    case Canvas.RIGHT:
                        keyMask |= 0x400000;
                        keyMask &= ~0x100000;
                        rightHeld = true;
                        break;
                    case Canvas.DOWN:
                        keyMask |= 0x1000000;
                        keyMask &= ~0x40000;
                        downHeld = true;
                        break;
                    case Canvas.FIRE:
                        keyMask |= 0x200000;
                        fireHeld = true;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Clears what keyPressed set. Releasing a direction also returns playerState to 0, and
     * releasing fire resets chargeCount.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                keyMask &= ~8;
                break;
            case Canvas.KEY_STAR:
                keyMask &= ~0x400;
                break;
            case Canvas.KEY_NUM0:
                keyMask &= ~0x10000;
                zeroKeyHeld = false;
                break;
            case Canvas.KEY_NUM1:
                keyMask &= ~0x20000;
                break;
            case Canvas.KEY_NUM2: // up
                keyMask &= ~0x40000;
                upHeld = false;
                playerState = 0;
                break;
            case Canvas.KEY_NUM3:
                keyMask &= ~0x80000;
                break;
            case Canvas.KEY_NUM4: // left
                keyMask &= ~0x100000;
                leftHeld = false;
                playerState = 0;
                break;
            case Canvas.KEY_NUM5:
                keyMask &= ~0x200000;
                fireHeld = false;
                chargeCount = 0;
                break;
            case Canvas.KEY_NUM6: // right
                keyMask &= ~0x400000;
                rightHeld = false;
                playerState = 0;
                break;
            case Canvas.KEY_NUM7:
                keyMask &= ~0x800000;
                break;
            case Canvas.KEY_NUM8: // down
                keyMask &= ~0x1000000;
                downHeld = false;
                playerState = 0;
                break;
            case Canvas.KEY_NUM9:
                keyMask &= ~0x2000000;
                break;
            default:
                try {
                    // If getGameAction throws, every held bit is dropped.
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                    keyMask = 0;
                }
                switch (gameAction) {
                    case Canvas.UP:
                        keyMask &= ~0x40000;
                        upHeld = false;
                        playerState = 0;
                        break;
                    case Canvas.LEFT:
                        keyMask &= ~0x100000;
                        leftHeld = false;
                        playerState = 0;
                        break;
                    case Canvas.RIGHT:
                        keyMask &= ~0x400000;
                        rightHeld = false;
                        playerState = 0;
                        break;
                    case Canvas.DOWN:
                        keyMask &= ~0x1000000;
                        downHeld = false;
                        playerState = 0;
                        break;
                    case Canvas.FIRE:
                        keyMask &= ~0x200000;
                        fireHeld = false;
                        chargeCount = 0;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Picks the label texts for the current screenId; the game screen has none, and help gets its
     * own left and right labels.
     */
    public void updateSoftKeyLabels() {
        switch (screenId) {
            case 3:
            case 4:
            case SCREEN_SPLASH:
            case SCREEN_END_GAME:
                softKeyText1 = "选择";
                break;
            case SCREEN_GAME:
                softKeyText1 = "";
                break;
            case SCREEN_HELP:
                softKeyText1 = "翻页";
                break;
            case 13:
            case 14:
            case 16:
            case 17:
                softKeyText1 = "";
                break;
            // Stage clear leaves the left label as it was.
            case SCREEN_STAGE_CLEAR:
                break;
            case 18:
            case 19:
            case 20:
                softKeyText1 = "后退";
                break;
            default:
                softKeyText1 = "";
                break;
        }

        switch (screenId) {
            case 3:
            case 4:
            case SCREEN_ABOUT:
            case SCREEN_HELP:
            case 16:
            case 17:
                softKeyText2 = "后退";
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                softKeyText2 = "确定";
                break;
            default:
                softKeyText2 = "";
                break;
        }
    }

    /**
     * Draws the player and advances its animation one step per paint. Facing chooses plain or
     * mirrored frames, odd invincibleTimer values skip drawing so the player blinks, and after
     * death frame 9 is drawn 10 px lower on even ticks.
     */
    private void drawPlayer(Graphics g) {
        if (playerHearts > 0) {
            // blink while invincible
            if ((invincibleTimer & 1) == 0) {
                if (facingRight) {
                    if (playerState == 0) {
                        g.drawImage(playerFrames[0], playerX, playerY, 0);
                    } else if (playerState == 5) {
                        playerFrameCount[2]++;
                        if (playerFrameCount[2] < 2) {
                            g.drawImage(playerFrames[5], playerX, playerY, 0);
                        } else if (playerFrameCount[2] < 3) {
                            g.drawImage(playerFrames[6], playerX + 5, playerY, 0);
                        } else {
                            playerFrameCount[2] = 0;
                            g.drawImage(playerFrames[5], playerX, playerY, 0);
                        }
                    } else if (playerState == 1) {
                        // Walking cycles frames 1, 0, 2, 0 over four paints.
                        playerFrameCount[1]++;
                        if (playerFrameCount[1] < 2) {
                            g.drawImage(playerFrames[1], playerX, playerY, 0);
                        } else if (playerFrameCount[1] < 3) {
                            g.drawImage(playerFrames[0], playerX, playerY, 0);
                        } else if (playerFrameCount[1] < 4) {
                            g.drawImage(playerFrames[2], playerX, playerY, 0);
                        } else {
                            g.drawImage(playerFrames[0], playerX, playerY, 0);
                            playerFrameCount[1] = 0;
                        }
                    } else if (playerState == 2) {
                        // Attack: frame 4, then 5 with the shot, then 6, then back to frame 0 and
                        // state 0. The shot starts 17 px right and 6 px down and moves 8 px per
                        // half-step, so shots spawn only when paint runs.
                        playerFrameCount[2]++;
                        if (playerFrameCount[2] < 2) {
                            g.drawImage(playerFrames[4], playerX, playerY, 0);
                        } else if (playerFrameCount[2] < 3) {
                            g.drawImage(playerFrames[5], playerX, playerY, 0);
                            spawnBullet(0, 8, 0, playerX + 17, playerY + 6);
                        } else if (playerFrameCount[2] < 4) {
                            g.drawImage(playerFrames[6], playerX, playerY, 0);
                        } else {
                            g.drawImage(playerFrames[0], playerX, playerY, 0);
                            playerFrameCount[2] = 0;
                            playerState = 0;
                        }
                    } else if (playerState == 3) {
                        // Hit: frames 7, 8, 7, then a 4 px knock-back against the facing and a
                        // return to state 0.
                        playerFrameCount[9]++;
                        if (playerFrameCount[9] < 2) {
                            g.drawImage(playerFrames[7], playerX, playerY, 0);
                        } else if (playerFrameCount[9] < 3) {
                            g.drawImage(playerFrames[8], playerX, playerY, 0);
                        } else if (playerFrameCount[9] < 4) {
                            g.drawImage(playerFrames[7], playerX, playerY, 0);
                            playerX -= 4;
                            playerState = 0;
                            playerFrameCount[9] = 0;
                        }
                    }
                } else if (facingLeft) {
                    if (playerState == 0) {
                        drawImageMirrored(g, playerFrames[0], playerX, playerY, 0);
                    } else if (playerState == 5) {
                        playerFrameCount[2]++;
                        if (playerFrameCount[2] < 2) {
                            drawImageMirrored(g, playerFrames[5], playerX, playerY, 0);
                        } else if (playerFrameCount[2] < 3) {
                            drawImageMirrored(g, playerFrames[6], playerX, playerY, 0);
                        } else {
                            playerFrameCount[2] = 0;
                            drawImageMirrored(g, playerFrames[5], playerX, playerY, 0);
                        }
                    } else if (playerState == 1) {
                        playerFrameCount[0]++;
                        if (playerFrameCount[0] < 2) {
                            drawImageMirrored(g, playerFrames[1], playerX, playerY, 0);
                        } else if (playerFrameCount[0] < 3) {
                            drawImageMirrored(g, playerFrames[0], playerX, playerY, 0);
                        } else if (playerFrameCount[0] < 4) {
                            drawImageMirrored(g, playerFrames[2], playerX, playerY, 0);
                        } else {
                            drawImageMirrored(g, playerFrames[0], playerX, playerY, 0);
                            playerFrameCount[0] = 0;
                        }
                    } else if (playerState == 2) {
                        playerFrameCount[2]++;
                        if (playerFrameCount[2] < 2) {
                            drawImageMirrored(g, playerFrames[4], playerX, playerY, 0);
                        } else if (playerFrameCount[2] < 3) {
                            drawImageMirrored(g, playerFrames[5], playerX, playerY, 0);
                            // Facing left the shot starts 7 px left of the player and moves left.
                            spawnBullet(0, -8, 0, playerX - 7, playerY + 6);
                        } else if (playerFrameCount[2] < 4) {
                            drawImageMirrored(g, playerFrames[6], playerX, playerY, 0);
                        } else {
                            drawImageMirrored(g, playerFrames[0], playerX, playerY, 0);
                            playerFrameCount[2] = 0;
                            playerState = 0;
                        }
                    } else if (playerState == 3) {
                        playerFrameCount[8]++;
                        if (playerFrameCount[8] < 2) {
                            drawImageMirrored(g, playerFrames[7], playerX, playerY, 0);
                        } else if (playerFrameCount[8] < 3) {
                            drawImageMirrored(g, playerFrames[8], playerX, playerY, 0);
                        } else if (playerFrameCount[8] < 4) {
                            drawImageMirrored(g, playerFrames[7], playerX, playerY, 0);
                            playerFrameCount[8] = 0;
                            playerX += 4;
                            playerState = 0;
                        }
                    }
                }
            }
        } else if (tick % 2 == 0) {
            // dead player lying on the ground, blinking
            if (facingRight) {
                g.drawImage(playerFrames[9], playerX, playerY + 10, 0);
            } else if (facingLeft) {
                drawImageMirrored(g, playerFrames[9], playerX, playerY + 10, 0);
            }
        }
    }

    /**
     * Draws one living enemy with the sprite set for its type, mirrored when enemyFacing is 0, and
     * steps its animation counters. Attack and hurt sequences end by setting enemyAnim back to 0,
     * which is how hurt enemies resume moving and attack windows close.
     */
    private void drawEnemy(int i, Graphics g) {
        if (enemyType[i] != 0 && enemyAlive[i]) {
            switch (enemyType[i]) {
                case 1:
                case 5:
                    if (enemyFacing[i] == 0) {
                        if (enemyAnim[i] == 0) {
                            drawImageMirrored(g, monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            break;
                        }
                        if (enemyAnim[i] == 1) {
                            enemyWalkFrame[i]++;
                            if (enemyWalkFrame[i] < 3) {
                                drawImageMirrored(g, monsterImagesA[1], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 5) {
                                drawImageMirrored(g, monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 7) {
                                drawImageMirrored(g, monsterImagesA[2], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            enemyWalkFrame[i] = 0;
                            break;
                        }
                        // Attack lasts 5 paints: frame 3 twice, frame 4 twice, then idle.
                        if (enemyAnim[i] == 2) {
                            enemyAttackFrame[i]++;
                            if (enemyAttackFrame[i] < 3) {
                                drawImageMirrored(g, monsterImagesA[3], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyAttackFrame[i] < 5) {
                                drawImageMirrored(g, monsterImagesA[4], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            enemyAttackFrame[i] = 0;
                            enemyAnim[i] = 0;
                            break;
                        }
                        // Hurt lasts 4 paints (frames 5, 6, 5, then 0), which is how long the hit
                        // enemy stands still.
                        if (enemyAnim[i] == 3) {
                            enemyHurtFrame[i]++;
                            if (enemyHurtFrame[i] < 2) {
                                drawImageMirrored(g, monsterImagesA[5], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyHurtFrame[i] < 3) {
                                drawImageMirrored(g, monsterImagesA[6], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyHurtFrame[i] < 4) {
                                drawImageMirrored(g, monsterImagesA[5], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            enemyHurtFrame[i] = 0;
                            enemyAnim[i] = 0;
                        }
                        break;
                    }
                    if (enemyFacing[i] == 1) {
                        if (enemyAnim[i] == 0) {
                            g.drawImage(monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            break;
                        }
                        if (enemyAnim[i] == 1) {
                            enemyWalkFrame[i]++;
                            if (enemyWalkFrame[i] < 3) {
                                g.drawImage(monsterImagesA[1], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 5) {
                                g.drawImage(monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 7) {
                                g.drawImage(monsterImagesA[2], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            g.drawImage(monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            enemyWalkFrame[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 2) {
                            enemyAttackFrame[i]++;
                            if (enemyAttackFrame[i] < 3) {
                                g.drawImage(monsterImagesA[3], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyAttackFrame[i] < 5) {
                                g.drawImage(monsterImagesA[4], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            g.drawImage(monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            enemyAttackFrame[i] = 0;
                            enemyAnim[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 3) {
                            enemyHurtFrame[i]++;
                            if (enemyHurtFrame[i] < 2) {
                                g.drawImage(monsterImagesA[5], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyHurtFrame[i] < 3) {
                                g.drawImage(monsterImagesA[6], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            if (enemyHurtFrame[i] < 4) {
                                g.drawImage(monsterImagesA[5], enemyX[i], enemyY[i] + 9, 0);
                                break;
                            }
                            g.drawImage(monsterImagesA[0], enemyX[i], enemyY[i] + 9, 0);
                            enemyHurtFrame[i] = 0;
                            enemyAnim[i] = 0;
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                    if (enemyFacing[i] == 0) {
                        if (enemyAnim[i] == 0) {
                            drawImageMirrored(g, monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            break;
                        }
                        if (enemyAnim[i] == 1) {
                            enemyWalkFrameB[i]++;
                            if (enemyWalkFrameB[i] < 2) {
                                drawImageMirrored(g, monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            if (enemyWalkFrameB[i] < 4) {
                                drawImageMirrored(g, monsterImagesB[1], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            enemyWalkFrameB[i] = 0;
                            break;
                        }
                        // For set B facing 0, attack shows frame 2 for three paints and ends on
                        // the fourth.
                        if (enemyAnim[i] == 2) {
                            enemyAttackFrameB[i]++;
                            if (enemyAttackFrameB[i] < 4) {
                                drawImageMirrored(g, monsterImagesB[2], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            enemyAttackFrameB[i] = 0;
                            enemyAnim[i] = 0;
                            break;
                        }
                        // Set B hurt lasts 2 paints.
                        if (enemyAnim[i] == 3) {
                            enemyHurtFrameB[i]++;
                            if (enemyHurtFrameB[i] < 2) {
                                drawImageMirrored(g, monsterImagesB[3], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            enemyHurtFrameB[i] = 0;
                            enemyAnim[i] = 0;
                        }
                        break;
                    }
                    if (enemyFacing[i] == 1) {
                        if (enemyAnim[i] == 0) {
                            g.drawImage(monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            break;
                        }
                        if (enemyAnim[i] == 1) {
                            enemyWalkFrameBRight[i]++;
                            if (enemyWalkFrameBRight[i] < 2) {
                                g.drawImage(monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            if (enemyWalkFrameBRight[i] < 4) {
                                g.drawImage(monsterImagesB[1], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            g.drawImage(monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            enemyWalkFrameBRight[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 2) {
                            enemyAttackFrameB[i]++;
                            if (enemyAttackFrameB[i] < 2) {
                                g.drawImage(monsterImagesB[2], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            g.drawImage(monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            enemyAttackFrameB[i] = 0;
                            enemyAnim[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 3) {
                            enemyHurtFrameB[i]++;
                            if (enemyHurtFrameB[i] < 2) {
                                g.drawImage(monsterImagesB[3], enemyX[i], enemyY[i] + 11, 0);
                                break;
                            }
                            g.drawImage(monsterImagesB[0], enemyX[i], enemyY[i] + 11, 0);
                            enemyHurtFrameB[i] = 0;
                            enemyAnim[i] = 0;
                        }
                    }
                    break;
                case 7:
                case 8:
                    if (enemyFacing[i] == 0) {
                        if (enemyAnim[i] == 0) {
                            drawImageMirrored(g, monsterImagesC[0], enemyX[i], enemyY[i], 0);
                            break;
                        }
                        // Set C walks on a slower 13-paint cycle: frames 0, 1 and 2 for four
                        // paints each, then 0.
                        if (enemyAnim[i] == 1) {
                            enemyWalkFrame[i]++;
                            if (enemyWalkFrame[i] < 5) {
                                drawImageMirrored(g, monsterImagesC[0], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 9) {
                                drawImageMirrored(g, monsterImagesC[1], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 13) {
                                drawImageMirrored(g, monsterImagesC[2], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesC[0], enemyX[i], enemyY[i], 0);
                            enemyWalkFrame[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 2) {
                            enemyAttackFrame[i]++;
                            if (enemyAttackFrame[i] < 3) {
                                drawImageMirrored(g, monsterImagesC[3], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyAttackFrame[i] < 5) {
                                drawImageMirrored(g, monsterImagesC[4], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesC[0], enemyX[i], enemyY[i], 0);
                            enemyAttackFrame[i] = 0;
                            enemyAnim[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 3) {
                            enemyHurtFrameC[i]++;
                            if (enemyHurtFrameC[i] < 2) {
                                drawImageMirrored(g, monsterImagesC[5], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyHurtFrameC[i] < 4) {
                                drawImageMirrored(g, monsterImagesC[6], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            drawImageMirrored(g, monsterImagesC[5], enemyX[i], enemyY[i], 0);
                            enemyHurtFrameC[i] = 0;
                            enemyAnim[i] = 0;
                        }
                        break;
                    }
                    if (enemyFacing[i] == 1) {
                        if (enemyAnim[i] == 0) {
                            g.drawImage(monsterImagesC[0], enemyX[i], enemyY[i], 0);
                            break;
                        }
                        if (enemyAnim[i] == 1) {
                            enemyWalkFrame[i]++;
                            if (enemyWalkFrame[i] < 5) {
                                g.drawImage(monsterImagesC[0], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 9) {
                                g.drawImage(monsterImagesC[1], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyWalkFrame[i] < 13) {
                                g.drawImage(monsterImagesC[2], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            g.drawImage(monsterImagesC[0], enemyX[i], enemyY[i], 0);
                            enemyWalkFrame[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 2) {
                            enemyAttackFrame[i]++;
                            if (enemyAttackFrame[i] < 3) {
                                g.drawImage(monsterImagesC[3], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyAttackFrame[i] < 5) {
                                g.drawImage(monsterImagesC[4], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            g.drawImage(monsterImagesC[0], enemyX[i], enemyY[i], 0);
                            enemyAttackFrame[i] = 0;
                            enemyAnim[i] = 0;
                            break;
                        }
                        if (enemyAnim[i] == 3) {
                            enemyHurtFrameCRight[i]++;
                            if (enemyHurtFrameCRight[i] < 2) {
                                g.drawImage(monsterImagesC[5], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            if (enemyHurtFrameCRight[i] < 4) {
                                g.drawImage(monsterImagesC[6], enemyX[i], enemyY[i], 0);
                                break;
                            }
                            g.drawImage(monsterImagesC[5], enemyX[i], enemyY[i], 0);
                            enemyHurtFrameCRight[i] = 0;
                            enemyAnim[i] = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws active bullets of kinds 0 to 3 with the single bullet image, mirrored while the player
     * faces left.
     */
    private void drawBullets(Graphics g) {
        for (int i = 0; i < 30; i++) {
            if (bulletActive[i]) {
                switch (bulletKind[i]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (facingLeft) {
                            drawImageMirrored(g, bulletImages[0], bulletX[i], bulletY[i], 0);
                            break;
                        }
                        if (facingRight) {
                            g.drawImage(bulletImages[0], bulletX[i], bulletY[i], 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every active bonus uses icon 3, whatever its kind.
     */
    private void drawBonuses(Graphics g) {
        for (int i = 0; i < 20; i++) {
            if (bonusActive[i]) {
                g.drawImage(iconImages[3], bonusX[i], bonusY[i], 0);
            }
        }
    }

    /**
     * HUD: backdrop, icon, one heart icon per heart starting at x 21, and a six-digit score from x
     * 80 (128 - 48) to the right edge.
     */
    private void drawHud(Graphics g) {
        g.drawImage(iconImages[2], 0, 0, 0);
        g.drawImage(iconImages[0], 19, 10 - iconImages[1].getHeight() - 2, 0);
        // one heart per life point
        for (int i = 0; i < playerHearts; i++) {
            g.drawImage(iconImages[1], 21 + iconImages[1].getWidth() * i, 10 - iconImages[1].getHeight(), 0);
        }
        drawScoreDigits(g, numberImage, score, screenWidth - 48, 0, 8, 8);
    }

    /**
     * Runs one frame of AI for enemy slots 0 to 9. Dead enemies age and are freed after 20 frames.
     * Living types 1 to 8 follow three phases: 0 walks in until past the centre, 1 chases and
     * attacks when close, 2 waits and retreats, then back to 1. Types 9 and 10 follow a fixed path
     * instead.
     */
    private void updateEnemies() {
        // An empty wave lets the map scroll again.
        if (enemyCount == 0) {
            scrollActive = true;
        }
        for (int i = 0; i < 10; i++) {
            if (enemyType[i] != 0 && !enemyAlive[i]) {
                // dead enemy: fade out, type 2 falls a little
                enemyAge[i]++;
                // At age 20 the type goes to 0; spawnEnemy can reuse the slot only once its bonus
                // kind is also 0.
                if (enemyAge[i] >= 20) {
                    enemyType[i] = 0;
                }
                // A dead type 2 drops 7 px on ages 1 and 2, 14 px in all.
                if (enemyType[i] == 2 && enemyAge[i] < 3) {
                    enemyY[i] += 7;
                }
            } else {
                switch (enemyType[i]) {
                    case 1:
                        // Hurt (3) and dead (4) animations stop all movement for the frame;
                        // continue and break both end this slot's update.
                        if (enemyPattern[i] == 0 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    // Phase 0 from the right: 2 px left each frame, stopping at x
                                    // 64 or less.
                                    enemyAnim[i] = 1;
                                    enemyX[i] -= 2;
                                    if (enemyX[i] <= screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    continue;
                                case 1:
                                    // Phase 1: attack when in range (facing 0: x within 20 px of
                                    // the player and y within 5), otherwise walk 1 px toward the
                                    // player, turning once past it. After 8 attacking frames,
                                    // counter above 7, the enemy enters phase 2 with its counter
                                    // at 8.
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        // Facing right, reach is measured from 55 px into the
                                        // enemy: the distance from x + 55 to playerX must be under
                                        // 10.
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    // Vertical tracking always moves 1 px, down when level with
                                    // the player, so the enemy sways by 1 px around the player's
                                    // row.
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        continue;
                                    }
                                    enemyY[i]++;
                                    continue;
                                case 2:
                                    // Phase 2 with the counter starting at 9: idle to 29 (21
                                    // frames), 1 px left per frame to 49, 1 px down per frame to
                                    // 79, then counter 0 and phase 1, a retreat of 20 px left and
                                    // 30 px down.
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        continue;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Pattern 1 mirrors pattern 0 for enemies entering from the left: 2 px
                        // right each frame until past x 64.
                        if (enemyPattern[i] == 1 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] += 2;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    break;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        break;
                                    }
                                    enemyY[i]++;
                                    break;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        break;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 6:
                        // Types 2, 3 and 6 enter from the right at 4 px a frame.
                        if (enemyPattern[i] == 0 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] -= 4;
                                    if (enemyX[i] <= screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    continue;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        continue;
                                    }
                                    enemyY[i]++;
                                    continue;
                                // Their retreat is shorter and faster: idle to 19, then 4 px left
                                // a frame to 34 (60 px), then 4 px down to 49 (60 px); facing 1
                                // uses 3 px steps, 45 px each way.
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 20) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 35) {
                                            enemyAnim[i] = 1;
                                            enemyX[i] -= 4;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyY[i] += 4;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        continue;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 20) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 35) {
                                            enemyAnim[i] = 1;
                                            enemyX[i] -= 3;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyY[i] += 3;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        if (enemyPattern[i] == 1 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] += 2;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    break;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                // Coming from the left, these types chase 3 px
                                                // sideways and 2 px vertically per frame.
                                                enemyX[i] -= 3;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i] += 3;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i] -= 2;
                                        break;
                                    }
                                    enemyY[i] += 2;
                                    break;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        break;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:
                        if (enemyPattern[i] == 0 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] -= 2;
                                    if (enemyX[i] <= screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    continue;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        continue;
                                    }
                                    enemyY[i]++;
                                    continue;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        continue;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        if (enemyPattern[i] == 1 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] += 2;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    break;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        break;
                                    }
                                    enemyY[i]++;
                                    break;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        break;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 5:
                        if (enemyPattern[i] == 0 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] -= 2;
                                    if (enemyX[i] <= screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    continue;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        // Type 5 facing right attacks from further away, within 25
                                        // px instead of 10.
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 25 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        continue;
                                    }
                                    enemyY[i]++;
                                    continue;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        continue;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        if (enemyPattern[i] == 1 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] += 2;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    break;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        break;
                                    }
                                    enemyY[i]++;
                                    break;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        break;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        if (enemyPattern[i] == 0 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] -= 2;
                                    if (enemyX[i] <= screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    continue;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 7) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        continue;
                                    }
                                    enemyY[i]++;
                                    continue;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        continue;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            continue;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            continue;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        if (enemyPattern[i] == 1 && enemyAnim[i] != 4 && enemyAnim[i] != 3) {
                            switch (enemyPhase[i]) {
                                case 0:
                                    enemyAnim[i] = 1;
                                    enemyX[i] += 2;
                                    if (enemyX[i] > screenWidth / 2) {
                                        enemyPhase[i] = 1;
                                        enemyAnim[i] = 0;
                                    }
                                    break;
                                case 1:
                                    if (enemyFacing[i] == 0) {
                                        if (Math.abs(enemyX[i] - playerX) < 20 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            // Types 7 and 8 entering from the left attack for 9
                                            // frames before retreating.
                                            if (enemyCounter[i] > 8) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] < playerX) {
                                                enemyFacing[i] = 1;
                                            } else {
                                                enemyX[i]--;
                                            }
                                        }
                                    } else if (enemyFacing[i] == 1) {
                                        if (Math.abs(enemyX[i] + 55 - playerX) < 10 && Math.abs(enemyY[i] - playerY) < 5) {
                                            enemyAnim[i] = 2;
                                            enemyCounter[i]++;
                                            if (enemyCounter[i] > 8) {
                                                enemyPhase[i] = 2;
                                            }
                                        } else {
                                            enemyAnim[i] = 1;
                                            if (enemyX[i] > playerX) {
                                                enemyFacing[i] = 0;
                                            } else {
                                                enemyX[i]++;
                                            }
                                        }
                                    }
                                    if (enemyY[i] > playerY) {
                                        enemyY[i]--;
                                        break;
                                    }
                                    enemyY[i]++;
                                    break;
                                case 2:
                                    if (enemyFacing[i] == 0) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                        break;
                                    }
                                    if (enemyFacing[i] == 1) {
                                        enemyCounter[i]++;
                                        if (enemyCounter[i] < 30) {
                                            enemyAnim[i] = 0;
                                            break;
                                        }
                                        if (enemyCounter[i] < 50) {
                                            enemyAnim[i] = 1;
                                            enemyX[i]--;
                                            break;
                                        }
                                        if (enemyCounter[i] < 80) {
                                            enemyAnim[i] = 1;
                                            enemyY[i]++;
                                            break;
                                        }
                                        enemyCounter[i] = 0;
                                        enemyPhase[i] = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 9:
                        // patrols a rectangle and fires every 10 frames
                        switch (enemyPhase[i]) {
                            case 0:
                                enemyX[i]--;
                                if (enemyX[i] <= screenWidth / 2) {
                                    enemyPhase[i] = 1;
                                }
                                break;
                            case 1:
                                enemyY[i]--;
                                if (enemyY[i] <= 100) {
                                    enemyPhase[i] = 2;
                                }
                                break;
                            case 2:
                                enemyY[i]++;
                                if (enemyY[i] >= screenHeight - 60) {
                                    enemyPhase[i] = 3;
                                }
                                break;
                            case 3:
                                enemyX[i]++;
                                if (enemyX[i] > screenWidth - 40) {
                                    enemyPhase[i] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        enemyPattern[i]++;
                        // Every tenth frame it fires effect 0 from 17 px below its top, moving 5
                        // px left per frame.
                        if (enemyPattern[i] % 10 == 0) {
                            spawnEffect(0, enemyX[i], enemyY[i] + 17, -5, 0);
                        }
                        break;
                    case 10:
                        // Type 10 follows the same path; its counter goes back to 0 once it
                        // reaches 1500.
                        switch (enemyPhase[i]) {
                            case 0:
                                enemyX[i]--;
                                if (enemyX[i] <= screenWidth / 2) {
                                    enemyPhase[i] = 1;
                                }
                                break;
                            case 1:
                                enemyY[i]--;
                                if (enemyY[i] <= 100) {
                                    enemyPhase[i] = 2;
                                }
                                break;
                            case 2:
                                enemyY[i]++;
                                if (enemyY[i] >= screenHeight - 60) {
                                    enemyPhase[i] = 3;
                                }
                                break;
                            case 3:
                                enemyX[i]++;
                                if (enemyX[i] > screenWidth - 40) {
                                    enemyPhase[i] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        enemyPattern[i]++;
                        if (enemyPattern[i] < 300 || enemyPattern[i] < 1500) {
                            break;
                        }
                        enemyPattern[i] = 0;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws an image flipped left to right through the DirectGraphics extension, at the same
     * anchor position a plain drawImage would use.
     */
    private void drawImageMirrored(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * Draws value as six digits, hundred-thousands first. Each digit clips one cell and draws the
     * whole strip shifted left by digit * width, so score 12345 at x 80 shows 0, 1, 2, 3, 4, 5,
     * and the 3 in the cell at x 104 comes from the strip drawn at x 80. Higher digits are not
     * shown, and the clip is reset after each cell so later drawing is not cut.
     */
    private void drawScoreDigits(Graphics g, Image digits, int value, int startX, int startY, int width, int height) {
        // each digit is clipped out of a strip of 0-9 glyphs
        int digitValue = value / 100000 % 10;
        g.setClip(startX, startY, width, height);
        g.drawImage(digits, startX - digitValue * width, startY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        digitValue = value / 10000 % 10;
        g.setClip(startX + width, startY, width, height);
        g.drawImage(digits, startX + width - digitValue * width, startY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        digitValue = value / 1000 % 10;
        g.setClip(startX + width * 2, startY, width, height);
        g.drawImage(digits, startX + width * 2 - digitValue * width, startY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        digitValue = value / 100 % 10;
        g.setClip(startX + width * 3, startY, width, height);
        g.drawImage(digits, startX + width * 3 - digitValue * width, startY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        digitValue = value / 10 % 10;
        g.setClip(startX + width * 4, startY, width, height);
        g.drawImage(digits, startX + width * 4 - digitValue * width, startY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        digitValue = value % 10;
        g.setClip(startX + width * 5, startY, width, height);
        g.drawImage(digits, startX + width * 5 - digitValue * width, startY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Counts the fade of hit allies in slots 0 to 9 once per paint and clears allyAlive after 20
     * paints; allyType stays set, so the slot is not reused before resetStage.
     */
    private void drawAllyFade(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (allyAlive[i] && allyState[i] != 0 && allyState[i] == 2) {
                allyFadeCount[i]++;
                if (allyFadeCount[i] >= 20) {
                    allyAlive[i] = false;
                }
            }
        }
    }

    /**
     * Frees living allies with a kind once they scroll past x -42, and bonuses past x -40 together
     * with their enemy bonus kind, so spawnEnemy can reuse the slot.
     */
    private void cleanupEntities() {
        for (int i = 0; i < 20; i++) {
            if (allyAlive[i] && allyType[i] != 0 && allyKind[i] != 0 && allyX[i] <= -42) {
                allyType[i] = 0;
                allyKind[i] = 0;
                allyAlive[i] = false;
            }
            if (bonusActive[i] && bonusX[i] <= -40) {
                bonusActive[i] = false;
                enemyBonusKind[i] = 0;
            }
        }
    }

    /**
     * Builds a new map only for stage 1; other stages keep the current map object, whose scroll
     * resetStage has already set to 0.
     */
    private void loadMap() {
        if (stageNumber == 1) {
            mapData = new MapData(stageNumber + ".map");
        } else if (stageNumber == 2 || stageNumber == 3) {
        }
    }

    /**
     * Draws the ground tile twelve times, 128 px apart, starting at scrollX and anchored to the
     * bottom edge; at scroll -200 the copies start at -200, -72 and 56.
     */
    private void drawGround(Graphics g) {
        for (int i = 0; i < 12; i++) {
            g.drawImage(tileImages[0], mapData.scrollX + i * screenWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Becoming visible again pauses a running game and drops all held keys, so a key whose release
     * was missed while hidden does not stay held.
     */
    public void showNotify() {
        if (screenId == SCREEN_GAME && !gameOver) {
            paused = true;
        }
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        keyMask = 0;
    }

    /**
     * Hiding does the same, so the game is already paused when the player comes back to it.
     */
    public void hideNotify() {
        if (screenId == SCREEN_GAME && !gameOver) {
            paused = true;
        }
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        downHeld = false;
        keyMask = 0;
    }
}
