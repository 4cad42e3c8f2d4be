import java.util.TimerTask;

final class RepeatingTimerTask extends TimerTask
{
    private final MenuCanvas owner;
    
    private RepeatingTimerTask(final MenuCanvas owner) {
        this.owner = owner;
    }
    
    /**
     * Each run shows the banner, slides it in and schedules a fresh task after the owner's
     * intro delay; a TimerTask instance cannot be rescheduled.
     */
    public final void run() {
        MenuCanvas.setBannerVisible(this.owner, true);
        MenuCanvas.slideBannerIn(this.owner);
        MenuCanvas.getIntroTimer(this.owner).schedule(new RepeatingTimerTask(this.owner), MenuCanvas.getIntroDelay(this.owner));
    }
    
    RepeatingTimerTask(final MenuCanvas owner, final AccessTag tag) {
        this(owner);
    }
}
