/*
 * Checks 16.16 fixed-point multiply and divide, including signs, truncation and division by zero.
 * It also checks sine at one angle in each quadrant.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {
    private static final int ONE = 1 << 16;
    /**
     * This is pi times 65536, rounded down.
     */
    private static final int PI = 205887;

    @Test
    public void multipliesAndDividesSixteenSixteenValues() {
        assertEquals(6 * ONE, FixedMath.mulFixed(2 * ONE, 3 * ONE));
        assertEquals(-3 * ONE / 2, FixedMath.mulFixed(-3 * ONE, ONE / 2));
        // One sixth is 10922.67 in these units, so the expected 10922 shows that division
        // truncates.
        assertEquals(10922, FixedMath.divFixed(ONE, 6 * ONE));
        assertEquals(-4 * ONE, FixedMath.divFixed(2 * ONE, -ONE / 2));
    }

    @Test(expected = ArithmeticException.class)
    public void divisionByZeroThrows() {
        FixedMath.divFixed(ONE, 0);
    }

    @Test
    public void sineHasTheRightValueAndSignInEachQuadrant() {
        int sixth = PI / 6;
        int half = ONE / 2;
        // A tolerance of 200 units, about 0.003, allows for the sine's approximation.
        assertEquals(half, FixedMath.sine(sixth), 200);
        assertEquals(half, FixedMath.sine(PI - sixth), 200);
        assertEquals(-half, FixedMath.sine(PI + sixth), 200);
        assertEquals(-half, FixedMath.sine(2 * PI - sixth), 200);
        assertEquals(ONE, FixedMath.sine(PI / 2), 200);
    }
}
