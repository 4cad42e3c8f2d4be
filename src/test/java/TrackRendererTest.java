/*
 * Tests TrackRenderer on its own, with a Bird kart and blank 16x16 sprites. GameScreen's race
 * state is static, so it is reset before every test. advance(SEGMENT) moves the track by one
 * segment. meet plants one packed tile on the collision row and renders a frame, which applies
 * that tile's effect. The tests cover mirrored drawing, energy drain, stage wrap, pickups, hazards
 * and jumps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrackRendererTest {
    /**
     * 160 shifted left 16 bits; the drain and wrap tests count each advance by this as one
     * segment.
     */
    private static final int SEGMENT = 160 << 16;
    /**
     * Lane bits sit in the tile's low bits and are ORed with a type bit such as 0x1000 or 0x10000;
     * the side test uses lane 0x2.
     */
    private static final int MIDDLE_LANE = 0x4;
    private static Graphics screen;
    private Bird kart;
    private TrackRenderer track;

    @BeforeClass
    public static void device() {
        Harness.device();
        screen = Image.createImage(176, 208).getGraphics();
    }

    /**
     * Blank sprites in the counts the constructors are given: 8 for the kart and 26 per track
     * sprite set.
     */
    private static Image[] images(int count) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = Image.createImage(16, 16);
        }
        return images;
    }

    @Before
    public void race() {
        // Static fields keep their values between tests, so every value a test asserts on is reset
        // here.
        GameScreen.trackIndex = 0;
        GameScreen.difficulty = 0;
        GameScreen.level = 0;
        GameScreen.stageCleared = false;
        GameScreen.gameOver = false;
        GameScreen.energy = 100;
        GameScreen.lives = 5;
        GameScreen.score = 0;
        GameScreen.autoPilotTime = 0;
        GameScreen.timeLeft = 1000;
        GameScreen.timeAddCap = 3;
        GameScreen.autoPilotCap = 4;
        GameScreen.powerAddCap = 5;
        GameScreen.lifeDownCap = 6;
        GameScreen.powerDownCap = 10;
        kart = new Bird(images(8), 176, 208);
        Image[] sprites = images(26);
        track = new TrackRenderer(sprites, sprites, sprites, sprites, sprites, sprites, sprites, sprites,
                sprites, sprites, sprites, sprites, sprites, sprites, sprites, 132, kart);
    }

    /** Puts one packed tile on the row the kart collides with, at x, and renders a frame. */
    private void meet(int tile, int x) {
        // Setting lastPosition to -1 lets each meet count as a new row; a plain second render on
        // the same row applies nothing again.
        Harness.set(track, "tiles", new int[] {tile});
        Harness.set(track, "tileCursor", 0);
        Harness.set(track, "bits", 0x40000000);
        Harness.set(track, "lastPosition", -1);
        kart.x = x;
        track.render(screen);
    }

    @Test
    public void aMirroredImageIsPlacedByItsAnchor() {
        int[] red = new int[16 * 16];
        Arrays.fill(red, 0xFFFF0000);
        Image image = Image.createRGBImage(red, 16, 16, false);
        Image canvas = Image.createImage(100, 100);
        Graphics g = canvas.getGraphics();
        // A BOTTOM|RIGHT anchor at 40,40 puts the 16x16 image at 24..39, and a TOP|HCENTER anchor
        // at 80,60 puts it at x 72..87, y 60..75; the inside and outside points test those edges.
        Harness.call(TrackRenderer.class, "drawMirrored", g, image, 40, 40, Graphics.BOTTOM | Graphics.RIGHT, 8192);
        Harness.call(TrackRenderer.class, "drawMirrored", g, image, 80, 60, Graphics.TOP | Graphics.HCENTER, 8192);
        int[] pixel = new int[1];
        int[][] inside = {{24, 24}, {39, 39}, {72, 60}, {87, 75}};
        int[][] outside = {{40, 40}, {23, 23}, {71, 60}, {88, 60}};
        for (int[] at : inside) {
            canvas.getRGB(pixel, 0, 1, at[0], at[1], 1, 1);
            assertEquals(0xFFFF0000, pixel[0]);
        }
        for (int[] at : outside) {
            canvas.getRGB(pixel, 0, 1, at[0], at[1], 1, 1);
            assertNotEquals(0xFFFF0000, pixel[0]);
        }
    }

    @Test
    public void energyDrainsEveryFourthSegmentAndStopsTheKartAtZero() {
        // Starting from 2, two segments change nothing and the third takes 1; four more reach 0,
        // and the kart stops accelerating.
        GameScreen.energy = 2;
        track.advance(SEGMENT);
        track.advance(SEGMENT);
        assertEquals(2, GameScreen.energy);
        track.advance(SEGMENT);
        assertEquals(1, GameScreen.energy);
        for (int i = 0; i < 4; i++) {
            track.advance(SEGMENT);
        }
        assertEquals(0, GameScreen.energy);
        assertFalse((Boolean) Harness.get(kart, "accelerating"));
    }

    @Test
    public void theTrackWrapsAfterTwoHundredFortySegmentsIntoTheNextStage() {
        // 239 segments leave the stage open; the 240th clears it, raises the level to 1 and wraps
        // the step back to 1.
        for (int i = 0; i < 239; i++) {
            track.advance(SEGMENT);
        }
        assertFalse(GameScreen.stageCleared);
        track.advance(SEGMENT);
        assertTrue(GameScreen.stageCleared);
        assertEquals(1, GameScreen.level);
        assertEquals(1, Harness.get(track, "step"));
    }

    @Test
    public void pickupsAddLifePowerAutopilotAndTimeOncePerRow() {
        // A life tile raises lives from 5 to 6 and the score to 3; the extra render on the same
        // row adds nothing.
        meet(0x10000 | MIDDLE_LANE, 88);
        track.render(screen);
        assertEquals(6, GameScreen.lives);
        assertEquals(3, GameScreen.score);
        // At 12 lives, a life tile adds no more.
        GameScreen.lives = 12;
        meet(0x10000 | MIDDLE_LANE, 88);
        assertEquals(12, GameScreen.lives);

        // A power tile refills energy from 0 to 100 and starts the kart accelerating again.
        GameScreen.energy = 0;
        kart.setAccelerating(false);
        meet(0x20000 | MIDDLE_LANE, 88);
        assertEquals(100, GameScreen.energy);
        assertTrue((Boolean) Harness.get(kart, "accelerating"));

        // A time tile takes timeLeft from 1000 to 2000.
        meet(0x80000 | MIDDLE_LANE, 88);
        assertEquals(2000, GameScreen.timeLeft);

        meet(0x40000 | MIDDLE_LANE, 88);
        assertEquals(10000, GameScreen.autoPilotTime);
        assertEquals(3 + 3 + 5 + 6 + 4, GameScreen.score);
        // With autopilot time still set, the 0x1000 tile that costs a life in the next test leaves
        // lives at 12.
        meet(0x1000 | MIDDLE_LANE, 88);
        assertEquals(12, GameScreen.lives);
    }

    @Test
    public void hazardsCostALifeAndEnergyAndTheLastLifeEndsTheGame() {
        // At speed 40000, the hazard takes one life and 10 energy and cuts speed to 10000.
        Harness.set(kart, "speed", 40000);
        meet(0x1000 | MIDDLE_LANE, 88);
        assertEquals(4, GameScreen.lives);
        assertEquals(90, GameScreen.energy);
        assertEquals(10000, Harness.get(kart, "speed"));
        // The same kind of hazard meets a kart at x 0, away from the middle lane, and lives stay
        // 4.
        meet(0x4000 | MIDDLE_LANE, 0);
        assertEquals(4, GameScreen.lives);

        // A hazard with no lives left ends the game, leaves lives at 0 and empties energy.
        GameScreen.lives = 0;
        meet(0x8000 | MIDDLE_LANE, 88);
        assertTrue(GameScreen.gameOver);
        assertEquals(0, GameScreen.lives);
        assertEquals(0, GameScreen.energy);
    }

    @Test
    public void aJumpClearsTheShortTilesButNotTheTallSideOnes() {
        // One update with the third flag set and one without puts the kart into a jump.
        kart.update(false, false, true, false, 10);
        kart.update(false, false, false, false, 50);
        assertTrue(kart.isJumping());
        meet(0x1000 | MIDDLE_LANE, 88);
        assertEquals(5, GameScreen.lives);
        // A 0x8000 tile in lane 0x2 at x 30 still costs a life during the jump.
        meet(0x8000 | 0x2, 30);
        assertEquals(4, GameScreen.lives);
    }
}
