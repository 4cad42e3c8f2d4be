/*
 * Tests the kart's per-update physics without a running game. Each test builds a fresh Bird, and
 * the static autopilot time and level are reset first. The update flags and elapsed time are fed
 * straight in, and private speed, velocity and frame are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BirdTest {
    /**
     * This is 90 whole units in 16.16 fixed point, the same format as offsetX.
     */
    private static final int LIMIT = 90 << 16;
    private Bird kart;

    private int field(String name) {
        return (Integer) Harness.get(kart, name);
    }

    @Before
    public void kart() {
        GameScreen.autoPilotTime = 0;
        GameScreen.level = 0;
        kart = new Bird(new Image[8], 176, 208);
    }

    @Test
    public void hittingTheOffsetLimitBouncesAndCostsSpeedUnlessOnAutopilot() {
        // An offset 5 units past the limit is clamped back to it. The velocity of 8000 becomes
        // -3500, speed drops from 40000 to 30000, and x lands at 88 plus the limit's 90 whole
        // units.
        Harness.set(kart, "speed", 40000);
        kart.offsetX = LIMIT + (5 << 16);
        Harness.set(kart, "velocityX", 8000);
        kart.update(false, false, false, false, 0);
        assertEquals(LIMIT, kart.offsetX);
        assertEquals(-3500, field("velocityX"));
        assertEquals(30000, field("speed"));
        assertEquals(88 + 90, kart.x);

        // On autopilot the far side clamps to one unit inside the limit instead, and speed stays
        // at 30000.
        GameScreen.autoPilotTime = 5000;
        kart.offsetX = -LIMIT - (5 << 16);
        kart.update(false, false, false, false, 0);
        assertEquals(-LIMIT + (1 << 16), kart.offsetX);
        assertEquals(30000, field("speed"));
    }

    @Test
    public void aJumpRisesOnTheJumpFrameAndLandsOnTheStandingFrame() {
        // The third flag with 10 ms and then 100 ms leaves the kart in the air, above its standing
        // y of 208.
        kart.update(false, false, true, false, 10);
        kart.update(false, false, true, false, 100);
        assertTrue(kart.isJumping());
        assertTrue(kart.y < 208);
        // The loop stops after 100 updates so that a jump that never lands fails the test and does
        // not hang it.
        for (int i = 0; i < 100 && kart.isJumping(); i++) {
            kart.update(false, false, false, false, 20);
        }
        assertFalse(kart.isJumping());
        assertEquals(2, field("frame"));
        assertEquals(208, kart.y);
    }

    @Test
    public void steeringLeansLightlyThenStronglyWithADrop() {
        // One update with the second flag gives frame 3 at y 208. A second gives frame 4 and y
        // 212. The first flag then returns the kart to frame 0.
        kart.update(false, true, false, false, 50);
        assertEquals(3, field("frame"));
        assertEquals(208, kart.y);
        kart.update(false, true, false, false, 50);
        assertEquals(4, field("frame"));
        assertEquals(212, kart.y);
        kart.update(true, false, false, false, 200);
        assertEquals(0, field("frame"));
    }

    @Test
    public void topSpeedRisesWithTheLevel() {
        // In 16.16 these are about 0.8, 0.85 and 0.9, each held for two levels.
        int[] speeds = {52428, 52428, 55705, 55705, 58982, 58982};
        for (byte level = 0; level < speeds.length; level++) {
            GameScreen.level = level;
            kart.updateMaxSpeed();
            assertEquals(speeds[level], field("maxSpeed"));
        }
    }
}
