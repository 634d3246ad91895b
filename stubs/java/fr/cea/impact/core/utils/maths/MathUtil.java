// Stand-in for outside code: the math helpers of the host application's core library
// (fr.cea.impact.core.utils.maths), written from the HAL's calls.
package fr.cea.impact.core.utils.maths;

import java.util.stream.IntStream;

public class MathUtil {

    /** 0, 1, ..., n - 1, for enhanced for loops. */
    public static Iterable<Integer> count(final int n) {
        return () -> IntStream.range(0, n).iterator();
    }

    /** 0 when a and b are within epsilon of each other, else the sign of a - b. */
    public static int compare(final double a, final double b, final double epsilon) {
        return Math.abs(a - b) <= epsilon ? 0 : Double.compare(a, b);
    }

    public static double clamp(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }
}
