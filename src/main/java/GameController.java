/*
 * Drives a game's screens as a state machine and keeps a best score and a five-entry high-score
 * table in a record store. The constructor loads the saved scores, start() fetches the Display and
 * re-enters the current state, and changeState() builds or reuses the screen for each state, shows
 * it and starts a thread on it. Subclasses supply every screen through the create methods. The
 * static state, score and lastEntry fields are shared: state 14 passes score to HighScores, and
 * ScoreEntryBox writes lastEntry. States 9 and 10 save the scores before exiting or showing the
 * game-over screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public abstract class GameController {
    protected MIDlet midlet;

    /**
     * Static, so a single menu instance is shared by every controller; release() clears it.
     */
    private static MenuCanvas rootScreen;

    private AnimationCanvas splashScreen;
    private AnimationCanvas scoreScreen;
    private AnimationCanvas gameScreen;
    private Display display;
    /**
     * Last state passed to changeState(); start() re-enters it, so starting again after release()
     * rebuilds the current screen.
     */
    public static int state;
    private Thread splashThread;
    private Thread gameThread;
    private Thread scoreThread;
    private Thread rootThread;
    /**
     * Snapshot of bestScore taken when a game starts in state 3; saveProgress() lifts bestScore
     * back up to it if bestScore has fallen below.
     */
    private static int savedBest = 0;
    /**
     * Score of the game in progress, zeroed at each new game and inserted into the table by
     * saveProgress().
     */
    public static int score = 0;
    public static int lastEntry = 0;
    /**
     * Kept in descending order by the insertion in saveProgress(), and stored as record 2 with
     * four big-endian bytes per entry.
     */
    private int[] highScores = new int[]{0, 0, 0, 0, 0};
    /**
     * Starts at 1 and is overwritten from record 1 when the store already holds records.
     */
    private int bestScore;
    private String storeName;

    public GameController(MIDlet midlet) {
        this.midlet = midlet;
        this.rootScreen = null;
        this.splashScreen = null;
        this.scoreScreen = null;
        this.gameScreen = null;
        this.display = null;
        // State 2 is the root menu; the MIDlet moves to state 1 before start(), so a launch
        // plays the splash first.
        this.state = 2;
        this.splashThread = null;
        this.gameThread = null;
        this.scoreThread = null;
        this.rootThread = null;
        this.bestScore = 1;
        // getClass() gives the runtime subclass, so each concrete game gets its own record store
        // named after its class.
        this.storeName = super.getClass().getName();
        // Must run after the defaults above are set, because an empty store is seeded with them.
        this.loadProgress();
    }

    public final void exit() {
        this.midlet.notifyDestroyed();
    }

    private void saveProgress() {
        // Keeps bestScore at least as high as the snapshot taken when the game began.
        if (this.bestScore < this.savedBest) {
            this.bestScore = this.savedBest;
        }

        // insert the current score into the sorted table, dropping the lowest entry
        int n;
        // Stops at the first entry below the score, so a tie goes after the equal entries; for
        // [50, 40, 30, 20, 10] and a score of 35, n ends at 2.
        for (n = 0; n < this.highScores.length && this.highScores[n] >= this.score; ++n) {
            ;
        }

        int carried = this.score;
        // Shifts the tail down one place: with n = 2 the table becomes [50, 40, 35, 30, 20] and 10
        // falls off. A score not above the last entry leaves n at 5 and changes nothing.
        for (; n < this.highScores.length; ++n) {
            int previous = this.highScores[n];
            this.highScores[n] = carried;
            carried = previous;
        }

        try {
            // Both buffers hold big-endian values, high byte first; 300 is written as 0, 0, 1, 44.
            byte[] bestScore = new byte[4];
            byte[] scores = new byte[20];
            bestScore[0] = (byte) (this.bestScore >> 24);
            bestScore[1] = (byte) (this.bestScore >> 16 & 255);
            bestScore[2] = (byte) (this.bestScore >> 8 & 255);
            bestScore[3] = (byte) this.bestScore;
            scores[0] = (byte) (this.highScores[0] >> 24);
            scores[1] = (byte) (this.highScores[0] >> 16 & 255);
            scores[2] = (byte) (this.highScores[0] >> 8 & 255);
            scores[3] = (byte) this.highScores[0];
            scores[4] = (byte) (this.highScores[1] >> 24);
            scores[5] = (byte) (this.highScores[1] >> 16 & 255);
            scores[6] = (byte) (this.highScores[1] >> 8 & 255);
            scores[7] = (byte) this.highScores[1];
            scores[8] = (byte) (this.highScores[2] >> 24);
            scores[9] = (byte) (this.highScores[2] >> 16 & 255);
            scores[10] = (byte) (this.highScores[2] >> 8 & 255);
            scores[11] = (byte) this.highScores[2];
            scores[12] = (byte) (this.highScores[3] >> 24);
            scores[13] = (byte) (this.highScores[3] >> 16 & 255);
            scores[14] = (byte) (this.highScores[3] >> 8 & 255);
            scores[15] = (byte) this.highScores[3];
            scores[16] = (byte) (this.highScores[4] >> 24);
            scores[17] = (byte) (this.highScores[4] >> 16 & 255);
            scores[18] = (byte) (this.highScores[4] >> 8 & 255);
            scores[19] = (byte) this.highScores[4];
            // setRecord needs records 1 and 2 to exist; loadProgress() creates them from the
            // constructor when the store is empty.
            RecordStore recordStore = RecordStore.openRecordStore(this.storeName, true);
            recordStore.setRecord(1, bestScore, 0, 4);
            recordStore.setRecord(2, scores, 0, 20);
            recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }
    }

    private void loadProgress() {
        try {
            // The buffers start out holding the current defaults, so an empty store is seeded with
            // them; otherwise getRecord overwrites them.
            byte[] bestScore = new byte[]{(byte) ((this.bestScore & -16777216) >> 24), (byte) (this.bestScore >>> 16
                    & 255), (byte) (this.bestScore >>> 8 & 255), (byte) this.bestScore};
            byte[] scores = new byte[]{(byte) ((this.highScores[0] & -16777216) >> 24), (byte) (this.highScores[0] >>>
                    16 & 255), (byte) (this.highScores[0] >>> 8 & 255), (byte) this.highScores[0], (byte) ((this.highScores[1]
                    & -16777216) >> 24), (byte) (this.highScores[1] >>> 16 & 255), (byte) (this.highScores[1] >>> 8 & 255),
                    (byte) this.highScores[1], (byte) ((this.highScores[2] & -16777216) >> 24), (byte) (this.highScores[2]
                    >>> 16 & 255), (byte) (this.highScores[2] >>> 8 & 255), (byte) this.highScores[2], (byte) ((this.highScores[3]
                    & -16777216) >> 24), (byte) (this.highScores[3] >>> 16 & 255), (byte) (this.highScores[3] >>> 8 & 255),
                    (byte) this.highScores[3], (byte) ((this.highScores[4] & -16777216) >> 24), (byte) (this.highScores[4]
                    >>> 16 & 255), (byte) (this.highScores[4] >>> 8 & 255), (byte) this.highScores[4]};
            RecordStore recordStore = RecordStore.openRecordStore(this.storeName, true);
            // Records 1 and 2 are read whenever the store holds any record at all.
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, bestScore, 0);
                recordStore.getRecord(2, scores, 0);
                // Reassembles the four bytes high first; masking with 255 turns a byte such as -1
                // into 255 before shifting, so no sign bits spill into the higher bytes.
                this.bestScore = (255 & bestScore[0]) << 24 | (255 & bestScore[1]) << 16 | (255 & bestScore[2]) << 8 |
                        255 & bestScore[3];

                for (int i = 0; i < 5; ++i) {
                    // Entry i occupies bytes 4i to 4i + 3, so entry 2 is read from bytes 8 to 11.
                    this.highScores[i] = (255 & scores[0 + (i << 2)]) << 24 | (255 & scores[1 + (i << 2)]) << 16 |
                            (255 & scores[2 + (i << 2)]) << 8 | 255 & scores[3 + (i << 2)];
                }
            } else {
                // In a new store these two adds get IDs 1 and 2 in this order, the IDs that
                // saveProgress() and the read above use.
                recordStore.addRecord(bestScore, 0, 4);
                recordStore.addRecord(scores, 0, 20);
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public final void start() {
        // The Display is fetched only when missing, so a start() after release() obtains it again.
        if (this.display == null) {
            this.display = Display.getDisplay(this.midlet);
        }

        this.changeState(this.state);
    }

    public final void release() {
        // Drops every screen and thread reference and clears the current displayable; a later
        // start() rebuilds from the stored state.
        this.splashThread = null;
        this.gameThread = null;
        this.scoreThread = null;
        this.rootThread = null;
        this.rootScreen = null;
        this.gameScreen = null;
        this.scoreScreen = null;
        this.splashScreen = null;
        this.display = null;
        Display.getDisplay(this.midlet).setCurrent(null);
    }

    public final void showScreen(Displayable displayable) {
        // Needs start() to have set display first; before that, or after release(), display is
        // null.
        this.display.setCurrent(displayable);
    }

    public final void changeState(int state) {
        // Stored before the switch, so even values the switch ignores are kept and re-entered by
        // start().
        this.state = state;
        switch (state) {
            case 1:
                this.splashScreen = this.createSplashScreen();
                this.showScreen(this.splashScreen);
                this.splashThread = new Thread(this.splashScreen);
                this.splashThread.start();
                return;
            case 2:
                break;
            case 3:
                this.rootThread = null;
                MenuCanvas.activate();
                // Clears the shared score and snapshots the best score for saveProgress() to
                // compare against.
                this.score = 0;
                this.savedBest = this.bestScore;
                System.gc();
                // The game screen and its thread are built once and reused; later visits only
                // reset and resume it.
                if (this.gameScreen == null) {
                    this.gameScreen = this.createGameScreen();
                    this.gameThread = new Thread(this.gameScreen);
                    this.gameThread.start();
                    this.showScreen(this.gameScreen);
                    this.gameScreen.resume();
                } else {
                    this.gameScreen.reset();
                    this.showScreen(this.gameScreen);
                    this.gameScreen.resume();
                }
                return;
            case 4:
                // Does nothing if the game screen was never built or was dropped after a game
                // ended.
                if (this.gameScreen != null) {
                    this.rootThread = null;
                    this.showScreen(this.gameScreen);
                    this.gameScreen.resume();
                }
                return;
            case 7:
                this.rootThread = null;
                this.scoreScreen = this.createScoreScreen();
                this.showScreen(this.scoreScreen);
                this.scoreThread = new Thread(this.scoreScreen);
                this.scoreThread.start();
                return;
            case 9:
                // Scores are saved before the MIDlet is destroyed.
                this.saveProgress();
                this.midlet.notifyDestroyed();
                return;
            case 10:
                MenuCanvas.deactivate();
                // Saves the finished game's score before the game-over screen is shown.
                this.saveProgress();
                // The game-over screen reuses the splash fields, so a later visit to state 2 or 12
                // releases it together with the splash screen.
                this.splashScreen = this.createGameOverScreen();
                this.showScreen(this.splashScreen);
                this.splashThread = new Thread(this.splashScreen);
                this.splashThread.start();
                return;
            case 11:
                // This is the state ScoreEntryBox switches to once a name has been entered.
                this.scoreScreen = this.createNewScoreScreen();
                this.showScreen(this.scoreScreen);
                this.scoreThread = new Thread(this.scoreScreen);
                this.scoreThread.start();
                return;
            case 12:
                // Deactivates the menu only when one exists, then falls through to the shared
                // root-menu code below the switch.
                if (rootScreen != null) {
                    MenuCanvas.deactivate();
                }
                break;
            case 14:
                // checkScore receives the finished game's score; the next screen is chosen by
                // HighScores.
                new HighScores(this).checkScore(this.score);
                return;
            default:
                return;
        }

        // states 2 and 12 return to the root menu
        if (this.rootScreen == null) {
            this.rootScreen = this.createRootScreen();
            this.showScreen(this.rootScreen);
            this.rootThread = new Thread(this.rootScreen);
            this.rootThread.start();
        } else {
            // Reusing the menu needs its levels and screen state reset, plus a fresh thread,
            // because a Thread cannot be started twice. The track grid's frame goes back with its
            // counters to the first cell.
            MenuCanvas.trackFrameX -= MenuCanvas.trackColumn * MenuCanvas.trackStepX;
            // With trackRow 2 and trackStepY 15, trackFrameY drops by 30.
            MenuCanvas.trackFrameY -= MenuCanvas.trackRow * MenuCanvas.trackStepY;
            MenuCanvas.trackColumn = 0;
            MenuCanvas.trackRow = 0;
            MenuCanvas.screenState = 0;
            this.rootThread = new Thread(this.rootScreen);
            this.rootThread.start();
            if (!MenuCanvas.running) {
                MenuCanvas.running = true;
            }
        }

        // After a game ends, won or lost, the game screen is dropped so the next state 3 builds a
        // new one.
        if (GameScreen.gameOver) {
            this.gameThread = null;
            this.gameScreen = null;
            System.gc();
        } else if (GameScreen.gameWon) {
            this.gameThread = null;
            this.gameScreen = null;
            System.gc();
        }

        // Splash and score screens are rebuilt on every visit, so their references are released
        // here before the menu is shown.
        this.splashThread = null;
        this.scoreThread = null;
        this.scoreScreen = null;
        this.splashScreen = null;
        this.showScreen(this.rootScreen);
    }

    public abstract MenuCanvas createRootScreen();

    public abstract AnimationCanvas createSplashScreen();

    public abstract AnimationCanvas createGameOverScreen();

    public abstract AnimationCanvas createScoreScreen();

    public abstract AnimationCanvas createNewScoreScreen();

    public abstract AnimationCanvas createGameScreen();
}
