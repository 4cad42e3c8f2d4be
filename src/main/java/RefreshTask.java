import java.util.TimerTask;

/**
 * Timer task that shows and slides in the banner, then schedules a fresh copy of itself.
 */
final class RefreshTask extends TimerTask {
    private final GameScreen owner;

    private RefreshTask(GameScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        GameScreen.setBannerVisible(this.owner, true);
        GameScreen.slideBannerIn(this.owner);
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
