import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GifDecoderTest {
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    /**
     * A cleared pixel reads back as opaque black, not as transparent.
     */
    private static final int CLEAR = 0xFF000000;

    /**
     * A 2 x 2 GIF: red/blue global table; frame 1 fills the canvas red, blue, blue, red and is
     * left in place; frame 2 paints the top right pixel red.
     */
    private static final int[] TWO_FRAMES = {
        'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x80, 0, 0,
        0xFF, 0, 0, 0, 0, 0xFF,
        0x21, 0xF9, 4, 0x04, 10, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x44, 0x02, 0x05, 0,
        0x2C, 1, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
        0x3B};

    /**
     * The canvas filled red, blue, blue, red; then a 2 x 2 frame at 1, 1, mostly off the canvas,
     * to be cleared (disposal 2); then the top left pixel red, left in place.
     */
    private static final int[] CLEARED_OFF_CANVAS = {
        'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x80, 0, 0,
        0xFF, 0, 0, 0, 0, 0xFF,
        0x21, 0xF9, 4, 0x04, 0, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x44, 0x02, 0x05, 0,
        0x21, 0xF9, 4, 0x08, 0, 0, 0, 0,
        0x2C, 1, 0, 1, 0, 2, 0, 2, 0, 0, 2, 3, 0x44, 0x02, 0x05, 0,
        0x21, 0xF9, 4, 0x04, 0, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
        0x3B};

    /**
     * Bytes are listed as ints so values above 0x7F need no cast, and each is narrowed here.
     */
    private static DataInputStream stream(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    private static int[] pixels(Image frame) {
        int[] argb = new int[4];
        // A scan length of 2 gives row order: top left, top right, bottom left, bottom right.
        frame.getRGB(argb, 0, 2, 0, 0, 2, 2);
        return argb;
    }

    @BeforeClass
    public static void device() {
        Harness.device();
    }

    @Test
    public void decodesEachFrameOverThePreviousOne() {
        GifDecoder decoder = new GifDecoder();
        // Status 0 means the whole stream decoded.
        assertEquals(0, decoder.decode(stream(TWO_FRAMES)));
        assertEquals(2, decoder.getFrameCount());
        assertArrayEquals(new int[] {RED, BLUE, BLUE, RED}, pixels(decoder.getFrame(0)));
        assertArrayEquals(new int[] {RED, RED, BLUE, RED}, pixels(decoder.getFrame(1)));
        // Asking for a frame past the last one gives null.
        assertNull(decoder.getFrame(2));
    }

    @Test
    public void aClearedFrameStaysOnTheCanvasAndTheNextStreamStartsBlank() {
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.decode(stream(CLEARED_OFF_CANVAS)));
        // Only the cleared frame's one pixel on the canvas, bottom right, goes black; the third
        // frame repaints a pixel that was already red.
        assertArrayEquals(new int[] {RED, BLUE, BLUE, CLEAR}, pixels(decoder.getFrame(2)));
        // The top right pixel alone, red.
        assertEquals(0, decoder.decode(stream(new int[] {
            'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
            0x2C, 1, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0, 0x3B})));
        // The earlier stream's canvas is not carried over; every pixel the frame leaves untouched
        // is black.
        assertArrayEquals(new int[] {CLEAR, RED, CLEAR, CLEAR}, pixels(decoder.getFrame(0)));
    }

    @Test
    public void badDataGivesStatusOneAndANullStreamStatusTwo() {
        GifDecoder decoder = new GifDecoder();
        // A wrong signature gives status 1.
        assertEquals(1, decoder.decode(stream(new int[] {'P', 'N', 'G', 0, 0, 0})));
        // A transparent frame with no color table at all.
        assertEquals(1, decoder.decode(stream(new int[] {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, 0x21, 0xF9, 4, 0x01, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0, 0x3B})));
        // A minimum code size of 13 bits.
        assertEquals(1, decoder.decode(stream(new int[] {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 13, 2, 0x44, 0x01, 0, 0x3B})));
        // A null stream gives status 2, and no frames are kept.
        assertEquals(2, decoder.decode(null));
        assertEquals(0, decoder.getFrameCount());
    }
}
