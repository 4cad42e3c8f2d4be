import java.util.TimerTask;

/**
 * Timer task that shows and advances the logo, then schedules a fresh copy of itself.
 */
final class RefreshTask extends TimerTask {
    private final GameScreen owner;

    private RefreshTask(GameScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        GameScreen.setLogoVisible(this.owner, true);
        GameScreen.animateLogo(this.owner);
        // A TimerTask cannot be scheduled again once it has run, so a new instance is made for
        // each tick.
        GameScreen.getTimer(this.owner).schedule(
                new RefreshTask(this.owner),
                GameScreen.getStartDelay(this.owner));
    }

    RefreshTask(GameScreen owner, AccessTag tag) {
        this(owner);
    }
}
