package unnamed;

/**
 * Whole-number trigonometry for the movement code: sines scaled by 1000.
 */
final class MathUtil {

    private MathUtil() {
    }

    /** The sine of an angle in degrees, times 1000 (sin(45) is 707). */
    static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 1000);
    }
}
