/*
 * Runs the race screen of a kart game as an AnimationCanvas subclass. Its update step first loads
 * every sprite set over ten frames, then runs a timed start countdown, the race itself and a short
 * game-over phase. Its paint step draws the background, track, player, HUD and two scrolling text
 * lines. Race values (lives, energy, score, time, effect caps, level and the end flags) are public
 * statics, and sprite sets are static arrays shared by every instance until releaseImages clears
 * them. Key events set left, right and up flags; each race frame passes them to the player, the
 * player's tilt moves the track, and the track's scroll moves the background.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold per-screen input, loading, countdown and banner state; static fields hold
 * images and race values shared by every GameScreen.
 */
final class GameScreen extends AnimationCanvas {
    private GameController controller;
    private Timer timer;
    /**
     * Any key press sets this false and setBannerVisible sets it true; paint and slideBannerIn
     * draw or move the banner only while it is true.
     */
    private boolean showBanner = true;
    /**
     * Milliseconds before the single RefreshTask run that the constructor schedules; getStartDelay
     * returns it.
     */
    private int startDelay = 10000;
    /**
     * Top edge of the banner in paint; slideBannerIn moves it from minus the banner height up to
     * -1, one pixel per step.
     */
    private int bannerY = 0;
    /**
     * Set in keyPressed and cleared in keyReleased; each race frame of update passes left, right
     * and up to player.update.
     */
    private boolean leftPressed, rightPressed;
    private boolean upPressed, actionPressed;
    /**
     * Counts from 10 down to 0, one step per update call. While it is above zero, update loads
     * resources, paint shows the progress bar and keyPressed ignores keys.
     */
    private int loadStep;

    private TrackRenderer track;
    private Bird player;
    private ScrollingBackground background;
    /**
     * Milliseconds since game over, capped at 2000; paint shows the end overlay once it passes
     * 500.
     */
    private long endTime;
    private static Image buttonImage;
    private static Image[] playerFrames;
    private static Image[] backgroundFrames;
    private static Image[] trackFrames;
    private static Image[] treeFrames;
    private static Image[] turnFrames;
    private static Image[] bam1Frames;
    private static Image[] bam2Frames;
    private static Image[] bam2FramesSecond;
    private static Image[] bam4Frames;
    private static Image[] stFrames;
    private static Image[] lifeFrames;
    private static Image[] energyFrames;
    private static Image[] autoFrames;
    private static Image[] clockFrames;
    private static Image[] finishFrames;
    private static Image[] checkFrames;
    private static Image smallDigits;
    private static Image bigDigits;
    private static Image energyBarBack;
    private static Image energyBarFill;
    private static Image gameOverImage;
    private static Image finishImage;
    private static Image[] boomFrames;
    private static Image[] countdownFrames;
    /**
     * Public so code outside this class can reach them; initValues sets all of these at each
     * start.
     */
    public static byte lives;
    public static int energy;
    public static int autoPilotTime;
    public static int score;
    /**
     * In milliseconds: holds the 4000 ms pre-start countdown, then the race or stage time.
     */
    public static int timeLeft;
    /**
     * The caps start from difficulty in initValues; on each cleared stage, every cap except
     * powerDownCap rises by level * difficulty.
     */
    public static int powerAddCap;
    private static int lifeAddCap;
    public static int timeAddCap;
    public static int autoPilotCap;
    public static int lifeDownCap;
    public static int powerDownCap;
    /**
     * Byte 0 and byte 1 of the Options record, read by loadOptions.
     */
    public static byte trackIndex;
    public static byte difficulty;
    /**
     * The HUD shows targetCount - level; a cleared stage with level at or above targetCount wins
     * the game.
     */
    public static byte targetCount;
    public static boolean gameOver;
    public static boolean stageCleared;
    public static boolean gameWon;
    /**
     * Starts at difficulty * 2 and shortens each stage's time limit.
     */
    public static byte level;
    /**
     * False during the countdown, when keyPressed ignores every key.
     */
    private boolean raceStarted;
    /**
     * 5 after initValues, 4 to 1 while counting down, 0 while "go" is shown, -1 once it is hidden.
     */
    private int countdown;
    /**
     * Cycles from -400 to 400 ms; the seconds display is hidden during the negative half when
     * under five seconds remain.
     */
    private int blinkTimer;
    /**
     * True only on the frame on which countdown takes a new value, and cleared on the next frame.
     */
    private boolean countdownTick;

    /**
     * Shared index into Effects and EffectColors, set by showEffect.
     */
    private static int EffectIdx;

    /**
     * Remaining milliseconds for which drawHud shows the effect label.
     */
    private static int EffectT;

    /**
     * Seven labels; index 4 is two spaces, so showing it draws no visible text.
     */
    private static String[] Effects = {
        "PowerAdd", "LifeAdd", "TimeAdd", "AutoPilot", "  ", "LifeDown", "PowerDown"};

    /**
     * One RGB color per label, in the same order as Effects.
     */
    private static final int[] EffectColors = {
        0x1D095E, 0xFF0000, 0x3D7104, 0x9E03DF, 0x069EF5, 0x000000, 0xFAFA05};

    // big digit strip: width and x offset of each glyph
    private final byte[] BigDigitWidth = new byte[]{24, 12, 26, 26, 24, 24, 24, 20, 24, 26, 8, 12};
    /**
     * The strip holds glyphs 1 to 9, then 0, then 10 and 11, back to back: glyph 1 spans 0 to 11,
     * glyph 2 starts at 0 + 12 = 12, glyph 9 ends at 180 + 26 = 206 where 0 begins, and 0 ends at
     * 206 + 24 = 230 where index 10 begins.
     */
    private final int[] BigDigitOffset = new int[]{206, 0, 12, 38, 64, 88, 112, 136, 156, 180, 230, 238};

    // small digit strip: width and x offset of each glyph
    private final byte[] SmallDigitWidth = new byte[]{12, 6, 13, 13, 12, 12, 12, 10, 12, 13, 4, 6};
    /**
     * Same order as the big strip at half size: glyph 9 ends at 90 + 13 = 103 where 0 starts, and
     * 0 ends at 115 where index 10 starts; every offset fits in a byte.
     */
    private final byte[] SmallDigitOffset = new byte[]{103, 0, 6, 19, 32, 44, 56, 68, 78, 90, 115, 119};

    // scrolling text lines
    private static int tickerHeight = 18;
    /**
     * Text moves by offset / tickerSlowdown pixels, so with tickerStep 2 it moves 2/7 of a pixel
     * per paint.
     */
    private static int tickerSlowdown = 7;
    private static int tickerStep = 2;
    private int tickerMargin = 2;
    /**
     * One-element arrays let drawTicker advance each line's offset in place between paints.
     */
    private int[] bottomTickerOffset = {0};
    private int[] topTickerOffset = {0};

    /**
     * Shows the label at index for 2000 ms; a new call replaces the current label and restarts the
     * time. The index must be 0 to 6, because drawHud reads both Effects and EffectColors with it.
     */
    public static void showEffect(int index) {
        EffectIdx = index;
        EffectT = 2000;
    }

    /**
     * Returns the screen to its loading state. Released static images are reloaded by steps 10 to
     * 4, and player, track and background are rebuilt at steps 3, 2 and 1. Options are read again,
     * so a changed track or difficulty takes effect.
     */
    public final void reset() {
        releaseImages();
        EffectT = 0;
        this.player.image = null;
        this.player.frames = null;
        this.player = null;
        this.track.release();
        this.track = null;

        this.background.tiles = null;
        this.background = null;
        // loadOptions must come before initValues, because initValues derives level and the caps
        // from difficulty.
        loadOptions();
        initValues();
        this.loadStep = 10;
        this.endTime = 0;
    }

    /**
     * Example with difficulty 2: level 4, targetCount 9, powerAddCap 4, lifeAddCap 3, timeAddCap
     * 5, autoPilotCap 3, lifeDownCap 3, powerDownCap 15.
     */
    private void initValues() {
        lives = 0x0C;
        energy = 0x64;
        autoPilotTime = 0;
        score = 0;
        // This 4000 ms feeds the pre-start countdown; update replaces it with the race time once
        // the countdown passes zero.
        timeLeft = 4000;

        level = (byte )(difficulty << 1);
        targetCount = (byte )(5 + level);
        this.countdown = (5);
        this.raceStarted = false;
        // Starting at -400 puts the blink in its hidden half first.
        this.blinkTimer = ( -400);

        powerAddCap = (2 + difficulty);
        lifeAddCap = (1 + difficulty);
        timeAddCap = (3 + difficulty);
        autoPilotCap = (1 + difficulty);
        lifeDownCap = (1 + difficulty);
        powerDownCap = (5 + difficulty * 5);

        gameWon = false;
        stageCleared = false;
        gameOver = false;
    }

    /**
     * Sets up input and countdown state, reads options and race values, picks a banner and
     * schedules one RefreshTask on this screen's own Timer, startDelay (10 s) later.
     */
    public GameScreen(GameController controller) {
        this.controller = controller;
        this.loadStep = 10;
        this.endTime = 0;
        this.raceStarted = false;
        this.countdown = 0;
        this.blinkTimer = 0;
        this.actionPressed = false;
        this.upPressed = false;
        this.rightPressed = false;
        this.leftPressed = false;
        this.countdownTick = false;
		loadOptions();
        initValues();

        // Tries banner 0 first and falls back to banner 1; KarTing.banner stays null if neither
        // loads.
        KarTing.banner = Banner.load(0);
        if (KarTing.banner == null) {
            KarTing.banner = Banner.load(1);
        }
        this.timer = new Timer();
        this.timer.schedule(new RefreshTask(this, null), this.startDelay);
    }

    // reads track and difficulty from the "Options" store, creating a default record if empty
    private static void loadOptions() {
        // A negative record count returns early and leaves trackIndex and difficulty at their
        // earlier values.
        SaveStore store = new SaveStore("Options");
        byte[] record;
        int count = store.getRecordCount();
        if (count < 0) {
            return;
        }

        if (count < 1) {
            // An empty store gets a five-byte default, giving track 0 and difficulty 0; only bytes
            // 0 and 1 are read here.
            record = new byte[]{0, 0, 0, 0, 0};
            store.addRecord(record, 0, 5);
        }

        // Reads record 1, the first record of the store.
        record = store.readRecord(1);
        trackIndex = record[0];
        difficulty = record[1];

    }

    /**
     * Each call does one of three things: one loading step, the game-over drift, or a countdown or
     * race frame driven by elapsed milliseconds.
     */
    protected final void update(long elapsed) {
        if (this.loadStep > 0) {
            // resources are loaded one step per frame, counting down from 10
            switch (this.loadStep) {
                case 1:
                    // Runs last and needs backgroundFrames from step 4.
                    this.background = new ScrollingBackground(backgroundFrames, DisplayConstants.screenWidth, trackIndex);
                    break;
                case 2:
                    // Vertical placement passed to TrackRenderer: 132 px, or 207 px on screens at
                    // least 240 px wide.
                    int trackTop = 132;

                    if (DisplayConstants.screenWidth >= 240) {
                        trackTop = 207;
                    }

                    // Needs the player built at step 3 and every frame set from steps 10 to 4;
                    // because steps count down, these are all ready here.
                    this.track = new TrackRenderer(trackFrames, treeFrames, turnFrames, bam1Frames, bam2Frames,
                            bam2FramesSecond, bam4Frames, lifeFrames, energyFrames, autoFrames, boomFrames, stFrames,
                            finishFrames, checkFrames, clockFrames, trackTop, this.player);
                    break;
                case 3:
                    // Built from playerFrames loaded at step 5; updateMaxSpeed is called once here
                    // and again after each cleared stage.
                    this.player = new Bird(playerFrames, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                    this.player.updateMaxSpeed();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Steps 10 to 4 load images; step 10 runs first.
                    try {
                        String[] paths;
                        switch (this.loadStep) {
                            case 4:
                                // Unlike the other steps, this one reloads background and trees
                                // with no null check, so a new trackIndex always gets its own
                                // scenery. Each trackIndex from 0 to 5 picks a sky (the _240
                                // variant on wide screens), a "fon" layer and a fence; only those
                                // six values fill the paths.
                                paths = new String[]{null, null, null};
                                if (trackIndex == 0) {
                                    if (DisplayConstants.screenWidth >= 240) {
                                        paths[0] = "/sky1_240.png";
                                    } else {
                                        paths[0] = "/sky1.png";
                                    }

                                    paths[1] = "/fon1.png";
                                    paths[2] = "/fence1.png";
                                } else if (trackIndex == 1) {
                                    if (DisplayConstants.screenWidth >= 240) {
                                        paths[0] = "/sky2_240.png";
                                    } else {
                                        paths[0] = "/sky2.png";
                                    }

                                    paths[1] = "/fon2.png";
                                    paths[2] = "/fence2.png";
                                } else if (trackIndex == 2) {
                                    if (DisplayConstants.screenWidth >= 240) {
                                        paths[0] = "/sky3_240.png";
                                    } else {
                                        paths[0] = "/sky3.png";
                                    }

                                    paths[1] = "/fon3.png";
                                    paths[2] = "/fence3.png";
                                } else if (trackIndex == 3) {
                                    if (DisplayConstants.screenWidth >= 240) {
                                        paths[0] = "/sky4_240.png";
                                    } else {
                                        paths[0] = "/sky4.png";
                                    }

                                    paths[1] = "/fon4.png";
                                    paths[2] = "/fence2.png";
                                } else if (trackIndex == 4) {
                                    if (DisplayConstants.screenWidth >= 240) {
                                        paths[0] = "/sky5_240.png";
                                    } else {
                                        paths[0] = "/sky5.png";
                                    }

                                    paths[1] = "/fon5.png";
                                    paths[2] = "/fence2.png";
                                } else if (trackIndex == 5) {
                                    if (DisplayConstants.screenWidth >= 240) {
                                        paths[0] = "/sky6_240.png";
                                    } else {
                                        paths[0] = "/sky6.png";
                                    }

                                    paths[1] = "/fon6.png";
                                    paths[2] = "/fence1.png";
                                }

                                backgroundFrames = this.loadImages(paths);

                                // The first four entries come in equal pairs, so loadImages reads
                                // 5 distinct files for 7 frames.
                                paths = new String[]{null, null, null, null, null, null, null};
                                if (trackIndex == 0) {
                                    paths[0] = "/tree2_1.png";
                                    paths[1] = "/tree2_1.png";
                                    paths[2] = "/tree2_2.png";
                                    paths[3] = "/tree2_2.png";
                                    paths[4] = "/tree2_3.png";
                                    paths[5] = "/tree2_4.png";
                                    paths[6] = "/tree2_5.png";
                                } else if (trackIndex == 1) {
                                    paths[0] = "/tree1_1.png";
                                    paths[1] = "/tree1_1.png";
                                    paths[2] = "/tree1_2.png";
                                    paths[3] = "/tree1_2.png";
                                    paths[4] = "/tree1_3.png";
                                    paths[5] = "/tree1_4.png";
                                    paths[6] = "/tree1_5.png";
                                } else if (trackIndex == 2) {
                                    paths[0] = "/tree3_1.png";
                                    paths[1] = "/tree3_1.png";
                                    paths[2] = "/tree3_2.png";
                                    paths[3] = "/tree3_2.png";
                                    paths[4] = "/tree3_3.png";
                                    paths[5] = "/tree3_4.png";
                                    paths[6] = "/tree3_5.png";
                                } else if (trackIndex == 3) {
                                    paths[0] = "/tree1_1.png";
                                    paths[1] = "/tree1_1.png";
                                    paths[2] = "/tree1_2.png";
                                    paths[3] = "/tree1_2.png";
                                    paths[4] = "/tree1_3.png";
                                    paths[5] = "/tree1_4.png";
                                    paths[6] = "/tree1_5.png";
                                } else if (trackIndex == 4) {
                                    paths[0] = "/tree1_1.png";
                                    paths[1] = "/tree1_1.png";
                                    paths[2] = "/tree1_2.png";
                                    paths[3] = "/tree1_2.png";
                                    paths[4] = "/tree1_3.png";
                                    paths[5] = "/tree1_4.png";
                                    paths[6] = "/tree1_5.png";
                                } else if (trackIndex == 5) {
                                    paths[0] = "/tree2_1.png";
                                    paths[1] = "/tree2_1.png";
                                    paths[2] = "/tree2_2.png";
                                    paths[3] = "/tree2_2.png";
                                    paths[4] = "/tree2_3.png";
                                    paths[5] = "/tree2_4.png";
                                    paths[6] = "/tree2_5.png";
                                }

                                treeFrames = this.loadImages(paths);
                                // Requests garbage collection after the per-track images are
                                // replaced.
                                System.gc();
                                break;
                            case 5:
                                // The player sprite set comes from the menu's selectedKart (0 to
                                // 3); it is loaded only while playerFrames is null, so a change of
                                // selection is seen only after releaseImages has cleared it.
                                if (MenuCanvas.selectedKart == 0) {
                                    paths = new String[]{"/boyl1.png", "/boyl0.png", "/boy0.png","/boyr0.png","/boyr1.png","/boy1.png","/boy2.png","/boy3.png"};
                                    if (playerFrames == null) {
                                        playerFrames = this.loadImages(paths);
                                    }
                                }
                                if (MenuCanvas.selectedKart == 1) {
                                    paths = new String[]{"/c11.png", "/c12.png", "/c13.png","/c14.png","/c15.png","/c16.png","/c17.png","/c18.png"};
                                    if (playerFrames == null) {
                                        playerFrames = this.loadImages(paths);
                                    }
                                }
                                if (MenuCanvas.selectedKart == 2) {
                                    paths = new String[]{"/c21.png", "/c22.png", "/c23.png","/c24.png","/c25.png","/c26.png","/c27.png","/c28.png"};
                                    if (playerFrames == null) {
                                        playerFrames = this.loadImages(paths);
                                    }
                                }
                                if (MenuCanvas.selectedKart == 3) {
                                    paths = new String[]{"/c31.png", "/c32.png", "/c33.png","/c34.png","/c35.png","/c36.png","/c37.png","/c38.png"};
                                    if (playerFrames == null) {
                                        playerFrames = this.loadImages(paths);
                                    }
                                }

                                // Repeated paths share one Image, so 7 frames cost 3 loads.
                                paths = new String[]{
                                        "/clock1.png", "/clock1.png", "/clock1.png", "/clock2.png",
                                        "/clock2.png", "/clock3.png", "/clock3.png"};
                                if (clockFrames == null) {
                                    clockFrames = this.loadImages(paths);
                                }

                                // 15 frames from 5 distinct files; loaded only while stFrames is
                                // null.
                                paths = new String[]{
                                        "/st_2.png", "/st_2.png", "/st_2.png", "/st_2.png",
                                        "/st_2.png", "/st_3.png", "/st_3.png", "/st_3.png",
                                        "/st_4.png", "/st_4.png", "/st_5.png", "/st_6.png",
                                        "/st_6.png", "/st_6.png", "/st_6.png"};
                                if (stFrames == null) {
                                    stFrames = this.loadImages(paths);
                                }
                                break;
                            case 6:
                                paths = new String[]{
                                        "/bam2_1.png", "/bam2_2.png", "/bam2_2.png", "/bam2_3.png",
                                        "/bam2_3.png", "/bam2_4.png", "/bam2_5.png"};
                                if (bam2FramesSecond == null) {
                                    bam2FramesSecond = this.loadImages(paths);
                                }

                                paths = new String[]{
                                        "/finish_1.png", "/finish_1.png", "/finish_1.png", "/finish_1.png",
                                        "/finish_1.png", "/finish_1.png", "/finish_2.png", "/finish_2.png",
                                        "/finish_2.png", "/finish_3.png", "/finish_3.png", "/finish_4.png",
                                        "/finish_5.png", "/finish_5.png", "/finish_5.png"};
                                if (finishFrames == null) {
                                    finishFrames = this.loadImages(paths);
                                }

                                paths = new String[]{
                                        "/check_1.png", "/check_1.png", "/check_1.png", "/check_1.png",
                                        "/check_1.png", "/check_1.png", "/check_1.png", "/check_2.png",
                                        "/check_2.png", "/check_2.png", "/check_3.png", "/check_3.png",
                                        "/check_4.png", "/check_5.png", "/check_5.png"};
                                if (checkFrames == null) {
                                    checkFrames = this.loadImages(paths);
                                }
                                break;
                            case 7:
                                paths = new String[]{"/turn1.png", "/turn2.png", "/turn2.png", "/turn3.png",
                                        "/turn3.png", "/turn4.png", "/turn5.png"};
                                if (turnFrames == null) {
                                    turnFrames = this.loadImages(paths);
                                }

                                paths = new String[]{"/bam1_1.png", "/bam1_2.png", "/bam1_2.png", "/bam1_3.png",
                                        "/bam1_3.png", "/bam1_4.png", "/bam1_5.png"};
                                if (bam1Frames == null) {
                                    bam1Frames = this.loadImages(paths);
                                }

                                paths = new String[]{"/bam2_1.png", "/bam2_2.png", "/bam2_2.png", "/bam2_3.png",
                                        "/bam2_3.png", "/bam2_4.png", "/bam2_5.png"};
                                if (bam2Frames == null) {
                                    bam2Frames = this.loadImages(paths);
                                }
                                break;
                            case 8:
                                paths = new String[]{"/energy1.png", "/energy1.png", "/energy2.png",
                                        "/energy2.png", "/energy3.png", "/energy3.png", "/energy3.png"};
                                if (energyFrames == null) {
                                    energyFrames = this.loadImages(paths);
                                }

                                paths = new String[]{"/auto1.png", "/auto1.png", "/auto2.png", "/auto2.png",
                                        "/auto2.png", "/auto3.png", "/auto3.png"};
                                if (autoFrames == null) {
                                    autoFrames = this.loadImages(paths);
                                }

                                paths = new String[]{"/boom1.png", "/boom2.png", "/boom3.png"};
                                if (boomFrames == null) {
                                    boomFrames = this.loadImages(paths);
                                }

                                // These single images are reloaded on every pass. An IOException
                                // from any of them ends step 8 at that point, and the images after
                                // it keep their earlier values.
                                bigDigits = Image.createImage("/digit_big.png");
                                smallDigits = Image.createImage("/digit.png");
                                energyBarBack = Image.createImage("/tablo0.png");
                                energyBarFill = Image.createImage("/tablo1.png");
                                gameOverImage = Image.createImage("/gover.png");
                                buttonImage = Image.createImage("/button.png");
                                finishImage = Image.createImage("/finish.png");
                                break;
                            case 9:
                                // 26 frames: two sets of 13, lettered a to m.
                                paths = new String[]{"/track1a.png", "/track1b.png", "/track1c.png",
                                        "/track1d.png", "/track1e.png", "/track1f.png", "/track1g.png",
                                        "/track1h.png", "/track1i.png", "/track1j.png", "/track1k.png",
                                        "/track1l.png", "/track1m.png", "/track2a.png", "/track2b.png",
                                        "/track2c.png", "/track2d.png", "/track2e.png", "/track2f.png",
                                        "/track2g.png", "/track2h.png", "/track2i.png", "/track2j.png",
                                        "/track2k.png", "/track2l.png", "/track2m.png"};

                                if (trackFrames == null) {
                                    trackFrames = this.loadImages(paths);
                                }
                                break;
                            case 10:
                                // Index 0 is "go" and indices 1 to 3 match countdown values 1 to 3
                                // in paint.
                                paths = new String[]{"/go.png", "/1.png", "/2.png", "/3.png"};
                                if (countdownFrames == null) {
                                    countdownFrames = this.loadImages(paths);
                                }

                                paths = new String[]{
                                        "/bam4_1.png", "/bam4_2.png", "/bam4_2.png", "/bam4_3.png",
                                        "/bam4_3.png", "/bam4_4.png", "/bam4_5.png"};
                                if (bam4Frames == null) {
                                    bam4Frames = this.loadImages(paths);
                                }

                                paths = new String[]{
                                        "/lifes1.png", "/lifes1.png", "/lifes2.png", "/lifes2.png",
                                        "/lifes3.png", "/lifes3.png", "/lifes3.png"};
                                if (lifeFrames == null) {
                                    lifeFrames = this.loadImages(paths);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {
                    }
                    // An IOException in steps 4 to 10 is dropped, and loadStep still counts down,
                    // so loading always ends after ten calls.
                    break;
                default:
                    break;
            }

            this.loadStep--;
        } else {
            // After game over the player gets no input and zero time, but the track and background
            // keep moving with the player's tilt.
            if (gameOver) {
                this.player.update(false, false, false, false, 0);
                this.track.advance(this.player.tilt);
                this.background.scroll(this.track.scroll);

                // Example with 100 ms frames: endTime reaches 600 after six frames and paint shows
                // the overlay; at 1600 it jumps to 2000 and stays, since both tests then fail.
                if (this.endTime < 2000L) {
                    this.endTime += elapsed;
                }

                if (this.endTime > 1500L && this.endTime < 2000L) {
                    this.endTime = 2000L;
                    return;
                }
            } else {
                // timeLeft counts down before the start too, and drives the countdown.
                timeLeft = (int )(timeLeft - elapsed);
                this.blinkTimer = (int )(this.blinkTimer + elapsed);
                // With 100 ms frames, the timer goes from -400 to 500, then back to -400, a cycle
                // of about 900 ms.
                if (this.blinkTimer > 400) {
                    this.blinkTimer = -400;
                }

                if (EffectT > 0) {
                    EffectT = (int )(EffectT - elapsed);
                }

                // Trace from timeLeft 4000: below 4000 countdown is 4 (no image), below 3000 it is
                // 3, below 2000 it is 2, below 1000 it is 1, and below 0 the race starts with
                // countdown 0, which shows "go".
                if (!this.raceStarted) {
                    // countdown before the start: 3, 2, 1, go
                    if (this.countdown != 0) {
                        if (timeLeft < 0) {
                            this.raceStarted = true;
                            this.countdown = 0;
                            // Race time drops 2000 ms per level: level 2 gives 56000 ms.
                            timeLeft = 60000 - level * 2000;
                            this.countdownTick = true;
                        } else if (timeLeft < 1000) {
                            // Clearing the flag and then setting it only when the value changes
                            // keeps countdownTick true for exactly one frame per number.
                            if (this.countdownTick) {
                                this.countdownTick = false;
                            }

                            if (this.countdown != 1) {
                                this.countdownTick = true;
                            }

                            this.countdown = (1);
                        } else if (timeLeft < 2000) {
                            if (this.countdownTick) {
                                this.countdownTick = false;
                            }

                            if (this.countdown != 2) {
                                this.countdownTick = true;
                            }

                            this.countdown = (2);
                        } else if (timeLeft < 3000) {
                            if (this.countdownTick) {
                                this.countdownTick = false;
                            }

                            if (this.countdown != 3) {
                                this.countdownTick = true;
                            }

                            this.countdown = (3);
                        } else if (timeLeft < 4000) {
                            this.countdown = (4);
                        }
                    }

                    // Zeroing elapsed keeps the player and the autopilot timer still during the
                    // countdown; timeLeft, blinkTimer and EffectT have already used the real
                    // elapsed time.
                    elapsed = 0L;
                } else {
                    // Hides "go" two seconds after the start: at level 0, once timeLeft falls
                    // below 58000.
                    if (this.countdown > -1) {
                        if (this.countdownTick) {
                            this.countdownTick = false;
                        }

                        if (timeLeft < 60000 - level * 2000 - 2000) {
                            this.countdown = (-1);
                        }
                    }

                    if (stageCleared) {
                        // Level only advances the win test here; the HUD's stages-left number
                        // reaches 0 when level equals targetCount.
                        if (targetCount <= level) {
                            gameWon = true;
                            gameOver = true;
                        } else {
                            this.player.updateMaxSpeed();
                            // Example with level 2 and difficulty 1: each of the five caps grows
                            // by 2, and powerDownCap keeps its value.
                            powerAddCap += level * difficulty;
                            lifeAddCap += level * difficulty;
                            timeAddCap += level * difficulty;
                            autoPilotCap += level * difficulty;
                            lifeDownCap += level * difficulty;
                            // Later stages lose 2500 ms per level, not the 2000 used for the first
                            // stage: level 3 gives 52500 ms.
                            timeLeft = (60000 - level * 2500);
                            stageCleared = false;
                        }
                    } else if (timeLeft < 0) {
                        // Running out of time ends the game with gameWon still false.
                        gameOver = true;
                    }
                }

                // Autopilot time counts down with the race and is clamped at zero, so the HUD test
                // autoPilotTime > 0 fails once it runs out.
                if (autoPilotTime > 0) {
                    autoPilotTime = (int )(autoPilotTime - elapsed);
                } else {
                    autoPilotTime = 0;
                }

                // The order matters: the track reads the tilt the player just computed, and the
                // background scrolls by the track's scroll from this frame.
                this.player.update(this.leftPressed, this.rightPressed, this.upPressed, false, (int )elapsed);
                this.track.advance(this.player.tilt);
                this.background.scroll(this.track.scroll);
            }
        }
    }

    /**
     * Draws one line that enters from the right edge and moves left inside a clip strip
     * tickerHeight high, between the side margins. The offset grows by tickerStep on each paint.
     */
    private void drawTicker(Graphics g, String text, int color, int y, int speedDivisor, int[] offset) {
        g.setFont(DisplayConstants.smallFont);
        offset[0] = tickerStep + offset[0];
        // Restarts once offset / speedDivisor passes 7 × (visible width + text width). With
        // speedDivisor 1 that happens as the text leaves on the left. Since the draw position
        // ignores speedDivisor, a value of 2 keeps the same speed but doubles the cycle, leaving
        // the line empty for as long again before the text reappears.
        if (offset[0] / speedDivisor > tickerSlowdown * (DisplayConstants.screenWidth - 2 * this.tickerMargin + DisplayConstants.smallFont.stringWidth(text))) {
            offset[0] = 0;
        }

        // The clip keeps the text inside the margins and the strip's height.
        g.setClip(this.tickerMargin, y, DisplayConstants.screenWidth - 2 * this.tickerMargin, tickerHeight);

        g.setColor(color);
        // Example on a 176 px screen: offset 70 puts the text's left edge at 176 - 2 - 10 = 164.
        g.drawString(text, DisplayConstants.screenWidth - this.tickerMargin - offset[0] / tickerSlowdown, y, Graphics.LEFT | Graphics.TOP);
        // Restores the full clip for the drawing that follows.
        g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
    }

    /**
     * During loading, paints only the progress screen. Afterwards it draws background, track,
     * player and HUD, then end overlays, countdown images and tickers, and finally the banner on
     * top in either state.
     */
    protected final void paint(Graphics g) {
        g.setFont(DisplayConstants.smallFont);
        try {
            if (this.loadStep > 0) {
                // Centers a 77 × 15 frame on screen.
                int barY = this.height - 15 >> 1;
                int barX = this.width - 77 >> 1;

                g.setClip(0, 0, this.width, this.height);
                g.setColor(0x000000);
                g.fillRect(0, 0, this.width, this.height);
                Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(font);
                g.setColor(0xffffff);
                // Percent shown is (10 - loadStep) × 10: 0% at step 10 and 90% at step 1.
                g.drawString("  Reading..." + (10 - this.loadStep) * 10 + "%", this.halfWidth, barY - font.getHeight() - 15, Graphics.HCENTER | Graphics.TOP);

                g.setColor(0xffffff);
                g.drawLine(barX, barY, barX, barY + 15);
                g.drawLine(barX, barY, barX + 77, barY);
                g.drawLine(barX + 77, barY, barX + 77, barY + 15);
                g.drawLine(barX, barY + 15, barX + 77, barY + 15);

                g.setColor(0x0000ff);
                // Fill width is (11 - loadStep) × 7 - 1: 6 px at step 10 and 69 px at step 1,
                // inside the 76 px frame.
                g.fillRect(barX + 1, barY + 1, (10 - this.loadStep + 1) * 7 - 1, 14);
                return;
            } else {
                // Back-to-front order; all three objects exist once loadStep is 0, because steps
                // 3, 2 and 1 built them.
                this.background.paint(g);
                this.track.render(g);
                this.player.draw(g);
                this.drawHud(g);
            // The overlay waits 500 ms after game over; a win shows the finish image and a loss
            // shows the game-over image with a prompt.
            if (this.endTime > 500L) {
                if (gameWon) {
                    g.drawImage(finishImage, DisplayConstants.screenWidth >> 1, DisplayConstants.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else if (gameOver) {
                    g.drawImage(gameOverImage, DisplayConstants.screenWidth >> 1, (DisplayConstants.screenHeight >> 1) - 20, Graphics.HCENTER | Graphics.VCENTER);
                    g.setColor(0x000000);
                    g.drawString("Click Key0 Continue", DisplayConstants.screenWidth >> 1, (DisplayConstants.screenHeight >> 1) + 24, Graphics.HCENTER | Graphics.TOP);
                    int buttonX = DisplayConstants.screenWidth - 27;
                    int buttonY = DisplayConstants.screenHeight - 16;
                    // second half of the button strip
                    if (buttonImage != null && g != null) {
                        g.setClip(buttonX, buttonY, 28, 14);
                        g.drawImage(buttonImage, buttonX - 28, buttonY, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                    }
                }
            }

                // countdown 0 shows go.png, 1 to 3 show the matching number image, and 4 or 5 show
                // nothing.
                if (this.countdown >= 0) {
                    if (this.countdown < 1) {
                        g.drawImage(countdownFrames[0], DisplayConstants.screenWidth >> 1, (DisplayConstants.screenHeight >> 1) - 15, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.countdown < 2) {
                        g.drawImage(countdownFrames[1], DisplayConstants.screenWidth >> 1, (DisplayConstants.screenHeight >> 1) - 15, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.countdown < 3) {
                        g.drawImage(countdownFrames[2], DisplayConstants.screenWidth >> 1, (DisplayConstants.screenHeight >> 1) - 15, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.countdown < 4) {
                        g.drawImage(countdownFrames[3], DisplayConstants.screenWidth >> 1, (DisplayConstants.screenHeight >> 1) - 15, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                // The top line restarts as soon as it leaves the screen; the bottom one, with
                // divisor 2, waits one more pass.
                this.drawTicker(g, "WelCome To KaTing Game!", 0xfff000, 2, 1, this.topTickerOffset);
                this.drawTicker(g, "2/JumpUp, 4/MoveLeft, 6/MoveRight", 0x555555, DisplayConstants.screenHeight - tickerHeight, 2, this.bottomTickerOffset);

                g.setColor(0x000000);
            }
        } catch (Exception e) {
            // Any exception while drawing, such as a missing image, is dropped and another paint
            // is requested.
            this.repaint();
        }

        // The banner is drawn outside the try block, so it shows even while loading or after a
        // drawing failure.
        if (KarTing.banner != null && showBanner) {
            g.drawImage(KarTing.banner.image, this.getWidth() / 2, bannerY, Graphics.HCENTER | Graphics.TOP);
        }

    }

    /**
     * Draws the HUD in this order: effect label, lives, energy bar, stages left, race seconds,
     * zero-padded score and autopilot indicator. Positions depend on whether the screen is at
     * least 240 px wide, and the clip is reset at the end.
     */
    private void drawHud(Graphics g) {
        if (EffectT > 0) {
            // EffectIdx indexes both Effects and EffectColors, so both arrays must keep the same
            // length and order.
            g.setColor(EffectColors[EffectIdx]);
            // The label sits at y 85 on wide screens and at y 55 otherwise.
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            if (DisplayConstants.screenWidth >= 240) {
                g.drawString(Effects[EffectIdx], this.halfWidth, 85, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(Effects[EffectIdx], this.halfWidth, 55, Graphics.HCENTER | Graphics.TOP);
            }
        }

        int x;

        // Icons step 4 px apart and are clipped 20 px wide, so they overlap: 12 lives span from x
        // 1 to x 65.
        for (x = 0; x < lives; ++x) {
            g.setClip((x << 2) + 1, 0, 20, 15);
            g.drawImage(lifeFrames[lifeFrames.length - 1], (x << 2) + 1, 0, Graphics.LEFT | Graphics.TOP);
        }

        if (DisplayConstants.screenWidth >= 240) {
            // The clip starts at the left edge of the centered bar image.
            g.setClip(DisplayConstants.screenWidth - energyBarBack.getWidth() >> 1, 25, 80, 16);
            g.drawImage(energyBarBack, this.halfWidth, 25, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.setClip(DisplayConstants.screenWidth - energyBarBack.getWidth() >> 1, 16, 80, 16);
            g.drawImage(energyBarBack, this.halfWidth, 16, Graphics.HCENTER | Graphics.TOP);
        }

        // energy bar is up to 80 px wide
        int barWidth = 8 * energy / 10;
        // Centers the fill: energy 100 gives 80 px, and energy 45 gives 36 px starting 18 px left
        // of center. The bar shrinks from both sides because only the middle of the fill image
        // passes the clip.
        x = (DisplayConstants.screenWidth >> 1) - (barWidth + 1) / 2;
        if (DisplayConstants.screenWidth >= 240) {
            g.setClip(x, 15, barWidth, 25);
            g.drawImage(energyBarFill, this.halfWidth, 25, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.setClip(x, 10, barWidth, 16);
            g.drawImage(energyBarFill, this.halfWidth, 16, Graphics.HCENTER | Graphics.TOP);
        }

        // Right-aligned 8 px from the right edge; it shows how many stages are left.
        this.drawBigDigit(g, targetCount - level, this.width - 8, 4, false);

        int centerX = DisplayConstants.screenWidth >> 1;
        // remaining seconds, blinking below 5 seconds
        if (this.raceStarted && (timeLeft >= 5000 || this.blinkTimer >= 0)) {
            // Example: timeLeft 58700 gives 58 seconds, tens 5, units 8. A tens value above 9 is
            // drawn as 0.
            int seconds = timeLeft / 1000;
            int tens;
            if ((tens = seconds / 10) > 9) {
                tens = 0;
            }

            int units = seconds - tens * 10;
            int digitY = 35;
            if (DisplayConstants.screenWidth >= 240) {
                digitY = 54;
            }

            // tens ends at centerX - 1 and units starts at centerX + 1, leaving a 2 px gap at the
            // center.
            this.drawBigDigit(g, tens, centerX - 1, digitY, false);
            this.drawBigDigit(g, units, centerX + 1, digitY, true);
        }

        // The score is padded with zeros to three digits: a score of 7 draws 0, 0, 7, and 1000 or
        // more draws all its digits with no padding. Each glyph is followed by a 1 px gap.
        String scoreText = Integer.toString(score);
        int length = scoreText.length();
        int i;
        if (DisplayConstants.screenWidth >= 240) {
            x = 184;

            for (i = 0; i < 3 - length; ++i) {
                x += this.drawSmallDigit(g, 0, x, 52) + 1;
            }

            for (i = 0; i < length; ++i) {
                // Subtracting 48, the code of '0', turns a digit character into 0 to 9.
                x += this.drawSmallDigit(g, scoreText.charAt(i) - 48, x, 52) + 1;
            }

            // The autopilot icon is shown while time remains, with a yellow line under it that
            // shrinks from both sides.
            if (autoPilotTime > 0) {
                g.setClip(190, 75, 27, 23);
                g.drawImage(autoFrames[autoFrames.length - 1], 205, 80, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                g.setColor(0xFCD001);
                // One pixel each way per whole second: 7500 ms gives i = 7, a line from 198 to
                // 212.
                i = (autoPilotTime / 1000);
                g.drawLine(205 - i, 101, i + 205, 101);
            }
        } else {
            x = 135;

            for (i = 0; i < 3 - length; ++i) {
                x += this.drawSmallDigit(g, 0, x, 22) + 1;
            }

            for (i = 0; i < length; ++i) {
                x += this.drawSmallDigit(g, scoreText.charAt(i) - 48, x, 22) + 1;
            }

            if (autoPilotTime > 0) {
                g.setClip(140, 37, 20, 15);
                g.drawImage(autoFrames[autoFrames.length - 1], 150, 37, Graphics.HCENTER | Graphics.TOP);
                g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                g.setColor(0xFCD001);
                i = (autoPilotTime / 1000);
                g.drawLine(150 - i, 54, i + 150, 54);
            }
        }

        // Leaves the full-screen clip for paint's later drawing.
        g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
    }

    /**
     * Clips to one glyph 6 px high and shifts the strip left by that glyph's offset. Example:
     * digit 3 clips 13 px at x and draws the strip at x - 19. Returns the width so callers can
     * advance x.
     */
    private int drawSmallDigit(Graphics g, int digit, int x, int y) {
        g.setClip(x, y, SmallDigitWidth[digit], 6);
        g.drawImage(smallDigits, x - SmallDigitOffset[digit], y, Graphics.LEFT | Graphics.TOP);
        return SmallDigitWidth[digit];
    }

    // fromLeft: the digit starts at x; otherwise it ends at x
    private int drawBigDigit(Graphics g, int digit, int x, int y, boolean fromLeft) {
        // Example with fromLeft false and digit 5: the clip spans x - 24 to x, and the strip is
        // drawn at x - 24 - 88, so column 88 of the strip lands at x - 24.
        if (fromLeft) {
            // Indices 10 and 11 of the big digit strip are extra glyphs beyond 0..9.
            g.setClip(x, y, BigDigitWidth[digit], 12);
            g.drawImage(bigDigits, x - BigDigitOffset[digit], y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setClip(x - BigDigitWidth[digit], y, BigDigitWidth[digit], 12);
            g.drawImage(bigDigits, x - BigDigitWidth[digit] - BigDigitOffset[digit], y, Graphics.LEFT | Graphics.TOP);
        }

        return BigDigitWidth[digit];
    }

    /**
     * Any key hides the banner. Keys are ignored while loading and before the race starts.
     * Otherwise one key leaves the screen, the arrow or number keys set a steering flag, '0'
     * restarts after a loss, '*' and '#' do nothing, and any other key opens the banner link.
     */
    protected final void keyPressed(int code) {
        this.showBanner = false;

        if (this.loadStep > 0) {
            return;
        }

        if (!this.raceStarted) {
            return;
        }

        // -7 clears every input flag before leaving, so no steering key stays held when play
        // resumes.
        if (code == -7) {
            this.actionPressed = false;
            this.upPressed = false;
            this.rightPressed = false;
            this.leftPressed = false;

            // After game over, images are released and the score is copied to
            // GameController.score. A win moves to state 14; a loss deactivates the menu and moves
            // to state 2, the same state an unfinished race pauses to.
            if (gameOver) {
                releaseImages();
                GameController.score = score;
                this.paused = true;
                if (gameWon) {
                    controller.changeState(14);
                    return;
                }
                MenuCanvas.deactivate();
                controller.changeState(2);
                return;
            }
            this.paused = true;
            controller.changeState(2);
            return;
        }

        // Left is -3 or the '4' key; right is -4 or '6'; up is -1 or '2'.
        if (code == -3 || code == '4') {
            synchronized (this) {
                this.leftPressed = true;
            }
            return;
        }

        if (code == -4 || code == '6') {
            synchronized (this) {
                this.rightPressed = true;
            }
            return;
        }

        if (code == -1 || code == '2') {
            synchronized (this) {
                this.upPressed = true;
            }
            return;
        }

        // A new GameScreen runs loadOptions and initValues, which reset the shared statics, lives
        // and score included. This screen then clears raceStarted and gameOver, so its update runs
        // the countdown again from timeLeft 4000.
        if (code == '0' && gameOver && !gameWon) {
            synchronized (this) {
                new GameScreen(this.controller);
                this.raceStarted = false;
                gameOver = false;
            }
            return;
        }

        // Handling '*' and '#' here keeps them from reaching the banner branch below, which would
        // exit the application.
        if (code == '*') {
            synchronized (this) {
            }
            return;
        }

        if (code == '#') {
            synchronized (this) {
            }
            return;
        }

        // any other key opens the banner link and exits
        if (KarTing.banner != null) {
            // A failed platformRequest is dropped, and notifyDestroyed still runs.
            try {
                KarTing.midlet.platformRequest(KarTing.banner.url);
            } catch (Exception e) {
            }

            KarTing.midlet.notifyDestroyed();
        }

    }

    protected final void keyReleased(int code) {
        // Unlike keyPressed, releases are handled during loading and the countdown too, so a flag
        // set earlier is always cleared.
        if (code == -3 || code == '4') {
            synchronized (this) {
                this.leftPressed = false;
            }
            return;
        }

        if (code == -4 || code == '6') {
            synchronized (this) {
                this.rightPressed = false;
            }
            return;
        }

        if (code == -1 || code == '2') {
            synchronized (this) {
                this.upPressed = false;
            }
            return;
        }

        if (code == '*') {
            synchronized (this) {
            }
            return;
        }

        if (code == '#') {
            synchronized (this) {
            }
        }
    }

    // consecutive equal paths share one image
    private Image[] loadImages(String[] paths) {
        // Requires a non-empty array with no null entries. On an IOException it prints a message
        // and returns the array as filled so far, with nulls from the failing entry on.
        Image[] images = new Image[paths.length];

        try {
            images[0] = Image.createImage(paths[0]);

            for(int i = 1; i < images.length; ++i) {
                // Only adjacent duplicates are shared: "a, a, b" makes two loads, but "a, b, a"
                // makes three.
                if (paths[i].equals(paths[i - 1])) {
                    images[i] = images[i - 1];
                } else {
                    images[i] = Image.createImage(paths[i]);
                }
            }

            return images;
        } catch (IOException e) {
            System.out.println("loadImages " + this.getClass().getName());
            return images;
        }
    }

    public static void releaseImages() {
        // Nulling every shared image makes the null checks in loading steps 5 to 10 reload them,
        // so a new kart selection takes effect. Garbage collection is requested at the end.
        countdownFrames = null;
        bam4Frames = null;
        lifeFrames = null;
        trackFrames = null;
        energyFrames = null;
        autoFrames = null;
        boomFrames = null;
        bigDigits = null;
        smallDigits = null;
        energyBarBack = null;
        energyBarFill = null;
        gameOverImage = null;
        finishImage = null;
        turnFrames = null;
        bam1Frames = null;
        bam2Frames = null;
        bam2FramesSecond = null;
        finishFrames = null;
        checkFrames = null;
        playerFrames = null;
        clockFrames = null;
        stFrames = null;
        backgroundFrames = null;
        treeFrames = null;
        buttonImage = null;
        System.gc();
    }

    static boolean setBannerVisible(GameScreen screen, boolean visible) {
        // Always shows the banner, whatever is passed as visible, and always returns true.
        screen.showBanner = true;
        return true;
    }

    // slides the banner in from above, waiting longer before the first step
    static void slideBannerIn(GameScreen screen) {
        // Blocks the calling thread. A 20 px banner waits 5 s before the first step and 100 ms
        // after each of the others, about 6.9 s in all. showBanner is checked only once, before
        // the loop.
        if (KarTing.banner != null && screen.showBanner) {
            boolean first = true;
            // The last position is y = -1, so the banner's top row stays above the screen.
            for (int y = -KarTing.banner.image.getHeight(); y < 0; ++y) {
                screen.bannerY = y;
                screen.repaint();

                try {
                    if (first) {
                        Thread.sleep(5000L);
                    } else {
                        Thread.sleep(100L);
                    }
                } catch (Exception e) {
                }
                first = false;
            }
        }
    }

    static int getStartDelay(GameScreen screen) {
        // The 10000 ms delay passed to the timer in the constructor.
        return screen.startDelay;
    }

    static Timer getTimer(GameScreen screen) {
        // The Timer created in the constructor, which holds the scheduled RefreshTask.
        return screen.timer;
    }
}
