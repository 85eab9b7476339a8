/*
 * Integer fixed-point arithmetic with six fractional bits, so 64 stands for 1.0. toFixed and round
 * convert between whole numbers and this scale, multiply and divide rescale through long
 * intermediates, and sqrt is built on divide. sin and cos take angles in 64ths of a degree, where
 * a full turn is 23040, and mirror a 91-entry quarter table into all four quadrants; every method
 * is static and reads only constant tables.
 */
package unnamed;

public final class FixedMath {

    /**
     * e to the powers 0 to 4, scaled to 64.
     */
    private static final int[] expTable = {
        64, 173, 472, 1285, 3494
    };

    /**
     * Indexed by whole degrees 0 to 90 (91 entries) and scaled to 64, so the last entry stands for
     * 1.0.
     */
    private static final short[] sinTable = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13,
        14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 25, 26,
        27, 28, 29, 30, 31, 32, 32, 33, 34, 35, 36, 37,
        38, 39, 40, 41, 41, 42, 43, 44, 45, 46, 46, 47, 48,
        49, 49, 50, 51, 51, 52, 53, 53, 54, 54, 55, 55, 56,
        57, 57, 58, 58, 58, 59, 59, 60, 60, 60, 61, 61, 61, 62,
        62, 62, 62, 63, 63, 63, 63, 63, 63, 63, 63,
        63, 63, 64
    };

    static {
        // lookup table that is built but never used
        int[] tanTable = {0, 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27, 29, 30,
                31, 33, 34, 36, 37, 39, 40, 42, 43, 45, 47, 49, 50, 52, 54, 56, 58, 60, 62, 65, 67, 69, 72, 74, 77, 80,
                83, 86, 89, 93, 96, 100, 104, 108, 113, 117, 122, 128, 134, 140, 147, 154, 162, 171, 180, 191, 202, 216,
                230, 247, 266, 288, 314, 345, 382, 428, 486, 561, 664, 813, 1046, 1465, 2444, 7333, 33554431};
    }

    public static final int abs(int value) {
        return value >= 0 ? value : -value;
    }

    public static final int round(int value) {
        // Adds half (32) before dropping the six fraction bits, so it rounds to nearest: 96 (1.5)
        // gives 2, while 95 gives 1.
        return (value + 32 & 0xffffffc0) >> 6;
    }

    public static final int toFixed(int value) {
        return value << 6;
    }

    public static final int multiply(int first, int second) {
        // Widening first keeps the raw product from overflowing int before the shift; e.g. 128 *
        // 192 >> 6 = 384, i.e. 2 * 3 = 6.
        long wide = first;
        return (int) (wide * second >> 6);
    }

    public static final int divide(int dividend, int divisor) {
        if (divisor == 0) {
            return 0;
        }
        long quotient;
        // Pre-scales the dividend so the quotient keeps six fraction bits: 192 / 128 gives 12288 /
        // 128 = 96, i.e. 1.5; results beyond int are clamped to plus or minus Integer.MAX_VALUE.
        if ((quotient = ((long) dividend << 6) / divisor) > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (quotient < -Integer.MAX_VALUE) {
            return -Integer.MAX_VALUE;
        }
        return (int) quotient;
    }

    public static final int sqrt(int value) {
        if (value == 0) {
            return 0;
        }
        // Newton iteration that averages root and value/root, starting from the mean of value and
        // 1.0; for 256 (4.0) it goes 160, 131, 128 (2.0) and then stays there.
        int root = value + 64 >> 1;
        for (int step = 0; step < 16; step++) {
            root = root + divide(value, root) >> 1;
        }
        return root;
    }

    public static final int sin(int angle) {
        // Java's % keeps the dividend's sign, so negative angles are shifted up into 0 to 23039.
        if ((angle %= 23040) < 0) {
            angle += 23040;
        }
        if (angle <= 5760) {
            return sinTable[round(angle)];
        }
        if (angle <= 11520) {
            // The second quadrant mirrors about 90 degrees: angle 6400 rounds to 100 and reads
            // entry 80; the third and fourth quadrants negate the same lookups.
            return sinTable[180 - round(angle)];
        }
        if (angle <= 17280) {
            return -sinTable[round(angle) - 180];
        }
        return -sinTable[360 - round(angle)];
    }

    public static final int cos(int angle) {
        return sin(5760 - angle);
    }
}
