package fr.m2m.hal.platform.portable.generic.calibration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LinearizationToolTest {

    @Test
    void mainPrintsItsInterpolationDemo() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            LinearizationTool.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        final String text = out.toString();
        assertTrue(text.contains("value = 2.5  Linearized: value = 9.0  + 0.0"), text);
        // past the table: its last entry and the remainder
        assertTrue(text.contains("value = 5.5  Linearized: value = 30.0  + 0.5"), text);
    }
}
