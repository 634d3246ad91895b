/*
 * Checks the TFM tools of three platform families against their shipped firmware properties. It
 * covers how an area in millimetres and a resolution become TOF and pixel counts spread over one,
 * two or four banks, and how a small area is enlarged to a minimum pixel count. It also covers how
 * a requested gain is divided between the digital scale factor and post-processing. Each tools
 * object is built on properties loaded from its family's FWTFM folder, with null as the second
 * argument.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.fw.tools.tfm.ITFMDigitalGains;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.tools.GekkoFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.properties.AGenericFwProperties;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.properties.IguanaFwTFMProperties;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.tools.IguanaFwTFMTools;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.properties.MantisFwTFMProperties;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;

/** TFM tools over the shipped TFM firmware properties (1024 TOF, scale factors 65535 / 4096). */
class AGekkoGenericFwTFMToolsTest {

    /**
     * Loads the fw.properties and fw_auto_generated.properties of a family's FWTFM folder into the
     * given object and returns it, so the call can sit in a field initializer.
     */
    private static <P extends AGenericFwProperties> P load(final P properties, final String family) {
        final File dir = new File("registry/PlatformPortable/" + family + "/FWTFM");
        properties.load(new File(dir, "fw.properties"), new File(dir, "fw_auto_generated.properties"));
        return properties;
    }

    /**
     * Field initializers run once per test method, because JUnit creates a new instance for each
     * one by default.
     */
    private final IGekkoFwTFMProperties gekkoProperties = load(new GekkoFwTFMProperties(), "Gen1/Gekko");
    private final GekkoFwTFMTools gekko = new GekkoFwTFMTools(gekkoProperties, null);

    @Test
    void twoBankAreaKeepsEachBankWithinHalfTheTofTable() {
        // Square pixels over 10 x 10 mm at the reference TOF count: 32 TOF in X, 30 in Z split 15 + 16.
        final ITFMAreaPropertiesInternal area = (ITFMAreaPropertiesInternal) gekko.computeTFMAreaProperties(10, 10, 1.0);
        assertEquals(32, area.getTofX());
        assertEquals(15, area.getTofZa());
        assertEquals(16, area.getTofZb());
        assertEquals(249, area.getPixelX());
        assertEquals(113 + 121 - 1, area.getPixelZ());
        assertTrue(area.isValid());

        // A small area is enlarged to the minimum pixel count (smallest resolution factor 0.25).
        assertEquals(121 * 121, gekko.computeTFMPixelCountMin());
        final ITFMAreaProperties optimized = gekko.computeTFMAreaOptimizedProperties(10, 10, 0.5);
        // Only the product of the two sides is pinned to the minimum, not each side separately.
        assertEquals(121 * 121, optimized.getPixelX() * optimized.getPixelZ());
    }

    @Test
    void singleAreaUsesTheWholeTofTable() {
        final MantisFwTFMTools mantis = new MantisFwTFMTools(load(new MantisFwTFMProperties(), "Gen1/Mantis"), null);
        final ITFMAreaProperties area = mantis.computeTFMAreaProperties(10, 10, 2.0);
        assertEquals(32, area.getTofX());
        // 32 x 32 = 1024 TOF fill the whole table exactly.
        assertEquals(32, area.getTofZ());
        assertEquals(249, area.getPixelZ());
        assertTrue(area.isValid());
        // 32 x 33 = 1056 TOF go past the 1024-entry table, so isValid is false.
        assertFalse(new TFMAreaProperties(32, 33, 249, 257, 1024).isValid());
    }

    /** 40 x 10 mm at 0.1 mm: 400 points in X give 51 TOF, 100 in Z give 14. */
    @Test
    void anOptimizedAreaKeepsItsXAndZSizesApart() {
        final MantisFwTFMTools mantis = new MantisFwTFMTools(load(new MantisFwTFMProperties(), "Gen1/Mantis"), null);
        // Gekko gets the same X count as Mantis, since X is computed apart from Z.
        assertEquals(51, gekko.computeTFMAreaOptimizedProperties(40, 10, 0.1).getTofX());
        final ITFMAreaProperties area = mantis.computeTFMAreaOptimizedProperties(40, 10, 0.1);
        assertEquals(51, area.getTofX());
        assertEquals(14, area.getTofZ());
    }

    /** The four Iguana areas share a row with the next, so 10 rows take 3 + 4 + 3 + 3 - 3. */
    @Test
    void fourAreasCoverEveryTofRow() {
        final IguanaFwTFMTools iguana = new IguanaFwTFMTools(load(new IguanaFwTFMProperties(), "Gen2/Iguana"), null);
        final ITFMx4AreaPropertiesInternal area = iguana.computeTFMAreaProperties(8, 10, 4096);
        // With four areas there are three shared boundaries, and each one is counted in both of
        // its neighbours.
        assertEquals(10, area.getTofZa() + area.getTofZb() + area.getTofZc() + area.getTofZd() - 3);
    }

    @Test
    void digitalGainTakesTheTotalUpToTheScaleFactorRangeAndLeavesTheRestToPostProcessing() {
        // Largest gain the scale factor can give: 20 log10(65535 / 4096), about 24.08 dB.
        final double digitalMax = 20 * Math.log10(65535 / 4096.0);
        // 6 + 4 = 10 dB is below the digital maximum, so all of it goes to the scale factor.
        ITFMDigitalGains gains = gekko.computeTFMDigitalGains(0, 6, 4, false, false);
        assertEquals(10, gains.getScaleAdjustGain(), 1e-9);
        assertEquals(0, gains.getPostProcessingGain(), 1e-9);

        // 20 + 10 = 30 dB is over the maximum, so the scale factor is capped and 30 - 24.08 = 5.92
        // dB go to post-processing.
        gains = gekko.computeTFMDigitalGains(0, 20, 10, false, false);
        assertEquals(digitalMax, gains.getScaleAdjustGain(), 1e-9);
        assertEquals(30 - digitalMax, gains.getPostProcessingGain(), 1e-9);

        // The scale factor never goes below 0 dB, so a total of -5 dB is carried entirely by
        // post-processing.
        gains = gekko.computeTFMDigitalGains(0, -5, 0, false, false);
        assertEquals(0, gains.getScaleAdjustGain(), 1e-9);
        assertEquals(-5, gains.getPostProcessingGain(), 1e-9);

        // Linear mode: fixed digital gain 2 dB under the maximum, 12 dB analog with the boost.
        gains = gekko.computeTFMDigitalGains(0, 6, 4, true, true);
        assertEquals(digitalMax - 2, gains.getScaleAdjustGain(), 1e-9);
        // Neither part equals the requested 10 dB total once both flags are set.
        assertEquals(12, gains.getPostProcessingGain(), 1e-9);
    }
}
