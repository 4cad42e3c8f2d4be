/**
 * Provides 16.16 fixed-point helpers. Multiply and divide widen to `long`, so intermediate
 * products keep their upper bits before being shifted back. `sine` reflects the angle into its
 * first range, sets the sign from the range it came from, and evaluates an odd polynomial in the
 * angle.
 */
public final class FixedMath
{
    public static int mulFixed(final int x, final int y) {
        return (int)((long)x * y >> 16);
    }
    
    public static int divFixed(final int x, final int y) {
        return (int)(((long)x << 32) / y >> 16);
    }
    
    // Polynomial sine approximation on a 16.16 fixed-point angle in radians
    public static int sine(int angle) {
        int sign = 1;
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
        }
        else if (angle > 205887 && angle <= 308830) {
            angle = angle - 205887;
            sign = -1;
        }
        else if (angle > 308830) {
            angle = 411774 - angle;
            sign = -1;
        }
        return sign * mulFixed(65536 + mulFixed(mulFixed(498, mulFixed(angle, angle)) - 10882, mulFixed(angle, angle)), angle);
    }
}
