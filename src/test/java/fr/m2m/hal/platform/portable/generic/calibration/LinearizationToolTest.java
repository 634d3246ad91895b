/*
 * Captures what LinearizationTool.main prints and checks two of its lines, then checks that
 * interpolate and getValueLinearized stay inside the table at its end.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LinearizationToolTest {

    @Test
    void mainPrintsItsInterpolationDemo() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        // Autoflush makes each println reach the byte buffer, and the finally block restores
        // System.out even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            LinearizationTool.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        final String text = out.toString();
        // 2.5 lies within the table, so its remainder is 0.0.
        assertTrue(text.contains("value = 2.5  Linearized: value = 9.0  + 0.0"), text);
        // past the table: its last entry and the remainder
        assertTrue(text.contains("value = 5.5  Linearized: value = 30.0  + 0.5"), text);
    }

    @Test
    void neitherAFlatTableEndNorAHalfStepReadsPastTheTable() {
        // Between x = 1 and x = 0 both y values are 3, so 0.5 gives 3.
        assertEquals(3, LinearizationTool.interpolate(new double[] { 2, 1, 0 }, new double[] { 5, 3, 3 }, 0.5));
        // 1.6 lies past the last entry, at 1.5
        final LinearizationTool halfStep = new LinearizationTool(new short[] { 0, 10, 20, 30 }, 0.5, 1);
        // 1.6 gives the last entry 30 and the remainder 1.6 - 1.5 = 0.1, compared within 1e-9
        // because the subtraction is done in doubles.
        assertArrayEquals(new double[] { 30, 0.1 }, halfStep.getValueLinearized(1.6, null), 1e-9);
    }
}
