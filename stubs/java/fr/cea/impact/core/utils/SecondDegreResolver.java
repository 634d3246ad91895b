// Stand-in for outside code: the quadratic equation solver of the host application's core
// library (fr.cea.impact.core.utils), written from the HAL's calls.
package fr.cea.impact.core.utils;

/** Real roots of a*x^2 + b*x + c = 0 (a != 0). */
public class SecondDegreResolver {
    private final int countOfRealSolution;
    private final double x1;
    private final double x2;

    public SecondDegreResolver(final double a, final double b, final double c) {
        final double delta = b * b - 4 * a * c;
        if (delta > 0) {
            final double sqrtDelta = Math.sqrt(delta);
            countOfRealSolution = 2;
            x1 = (-b - sqrtDelta) / (2 * a);
            x2 = (-b + sqrtDelta) / (2 * a);
        } else if (delta == 0) {
            countOfRealSolution = 1;
            x1 = -b / (2 * a);
            x2 = x1;
        } else {
            countOfRealSolution = 0;
            x1 = Double.NaN;
            x2 = Double.NaN;
        }
    }

    public int getCountOfRealSolution() {
        return countOfRealSolution;
    }

    public double getX1() {
        return x1;
    }

    public double getX2() {
        return x2;
    }
}
