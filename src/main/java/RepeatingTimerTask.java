import java.util.TimerTask;

final class RepeatingTimerTask extends TimerTask
{
    private final MenuCanvas owner;
    
    private RepeatingTimerTask(final MenuCanvas owner) {
        this.owner = owner;
    }
    
    /**
     * Each run shows the logo, advances its scroll and schedules a fresh task after the owner's
     * intro delay; a TimerTask instance cannot be rescheduled.
     */
    public final void run() {
        MenuCanvas.setLogoVisible(this.owner, true);
        MenuCanvas.runLogoScroll(this.owner);
        MenuCanvas.getIntroTimer(this.owner).schedule(new RepeatingTimerTask(this.owner), MenuCanvas.getIntroDelay(this.owner));
    }
    
    RepeatingTimerTask(final MenuCanvas owner, final AccessTag tag) {
        this(owner);
    }
}
