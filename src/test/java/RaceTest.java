/*
 * Plays one race through the running menu. It picks the second track and the third kart, waits for
 * the race screen to start, and checks that the kart steers right and left, that it jumps, that
 * energy and time run down, and that the HUD draws. It then pauses back to the menu. Because the
 * game updates on its own, each check polls with await until a field read by name reaches the
 * expected value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RaceTest {
    @Test
    public void chosenTrackAndKartRaceWithSteeringJumpingAndDrainingEnergy() {
        Harness.launch();
        Harness.menuKey(Harness.FIRE);
        // The track grid frame's x as the menu first opens, compared again after the pause.
        Object firstTrack = Harness.get(MenuCanvas.class, "trackFrameX");
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        Harness.await(() -> Harness.current() instanceof GameScreen);
        // The single RIGHT on the track grid gives track index 1, and the single DOWN on the kart
        // grid gives kart 2.
        assertEquals(1, GameScreen.trackIndex);
        assertEquals(2, MenuCanvas.selectedKart);
        GameScreen race = (GameScreen) Harness.current();
        Harness.await(() -> (Boolean) Harness.get(race, "raceStarted"));

        Bird kart = (Bird) Harness.get(race, "player");
        Object track = Harness.get(race, "track");
        int step = (Integer) Harness.get(track, "step");
        // Waits until the track has moved past the step read above, so the kart is under way
        // before it is steered.
        Harness.await(() -> (Integer) Harness.get(track, "step") > step);
        // Curves carry the kart sideways too, so it must be seen past its start while moving the
        // steered way.
        int x = kart.x;
        Harness.press('6');
        Harness.await(() -> kart.x > x && (Integer) Harness.get(kart, "velocityX") > 0);
        Harness.release('6');
        Harness.press('4');
        Harness.await(() -> kart.x < x && (Integer) Harness.get(kart, "velocityX") < 0);
        Harness.release('4');
        Harness.press('2');
        Harness.await(kart::isJumping);
        Harness.release('2');
        // Energy below 100 shows it drains during play, and timeLeft below 60000 shows the race
        // clock has counted down.
        Harness.await(() -> GameScreen.energy < 100);
        assertTrue(GameScreen.timeLeft < 60000);

        // Draws the HUD on a 176x208 off-screen image, so its drawing code runs with the race's
        // live values.
        Harness.call(race, "drawHud", Image.createImage(176, 208).getGraphics());

        // Paused, the next start finds the track grid's frame on the first track again.
        Harness.press(Harness.RIGHT_SOFT);
        Harness.await(() -> Harness.current() instanceof MenuCanvas);
        // RIGHT then FIRE in the menu reopens the track grid.
        Harness.menuKey(Harness.RIGHT);
        Harness.menuKey(Harness.FIRE);
        assertEquals(firstTrack, Harness.get(MenuCanvas.class, "trackFrameX"));
    }
}
