package fr.m2m.hal.platform.portable.generic.calibration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.calibration.GekkoHardwareCalibrationGainConv;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.iguana.calibration.IguanaHardwareCalibrationGainConv;
import fr.m2m.hal.platform.portable.iguana.calibration.IguanaHardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.iguana.fw.standard.properties.IguanaFwStandardProperties;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IguanaFwStandardSettingsBufferWriter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

/** The calibration channels on the shipped default tables and the device stand-in's EEPROM. */
class HardwareCalibrationTest {
    private static final File GEKKO = new File("registry/PlatformPortable/Gen1/Gekko/Calibration");
    private static final File IGUANA = new File("registry/PlatformPortable/Gen2/Iguana/Calibration");

    private final IDataProvider dp = new GekkoDataProvider("registry");

    @Test
    void legacyGainFallsBackToItsDefaultsThenReadsAWrittenCalibrationBack() {
        final IHardwareCalibrationChannel gain = new GekkoHardwareCalibrationGainConv(dp, 2, GEKKO);
        assertTrue(gain.initialize());
        assertFalse(gain.hasCalibration(0));
        assertEquals(12.5, gain.linearizeValue(1, 12.5));
        assertEquals(40, gain.getMaxValue(3));

        final short[] doubled = new short[41];
        for (int i = 0; i < doubled.length; i++) {
            doubled[i] = (short) (20 * i);
        }
        try {
            assertTrue(gain.setCalibrationTableData(0, doubled, true));
            assertTrue(gain.hasCalibration(0));
            assertFalse(gain.hasCalibration(1));
            assertEquals(25, gain.linearizeValue(1, 12.5));
            assertEquals(12.5, gain.linearizeValue(2, 12.5));

            final IHardwareCalibrationChannel reread = new GekkoHardwareCalibrationGainConv(dp, 2, GEKKO);
            assertTrue(reread.initialize());
            assertArrayEquals(doubled, reread.getCalibrationTableData(0));
        } finally {
            assertTrue(gain.resetCalibrationTable(0));
        }
        assertFalse(gain.hasCalibration(0));
        assertEquals(12.5, gain.linearizeValue(0, 12.5));
    }

    @Test
    void gainTablesGoIntoTheSettingsAndAMeasuredCalibrationIsWrittenAndReadBack() {
        final File root = IGUANA.getParentFile();
        final BufferMapperSupport mapper = new BufferMapperSupport(new GroupGenerator(
                new File(root, "FWSTANDARD/groups.csv"), new File(root, "FWSTANDARD/settings.csv")));
        final PlatformIguanaProperties platform = new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false);
        platform.load(new File(root, "platform.properties"));
        final IguanaFwStandardProperties fw = new IguanaFwStandardProperties();
        fw.load(new File(root, "FWSTANDARD/fw.properties"), new File(root, "FWSTANDARD/fw_auto_generated.properties"));
        final IguanaFwStandardSettingsBufferWriter settings = new IguanaFwStandardSettingsBufferWriter(platform, fw, mapper);
        settings.initializeWithDefaultValues(1);

        final IHardwareCalibrationConv conv = new IguanaHardwareCalibrationGainConv(dp, 2, IGUANA);
        final IHardwareCalibrationPA pa = new IguanaHardwareCalibrationGainPA(dp, IGUANA);
        assertTrue(conv.initialize());
        assertTrue(pa.initialize());
        conv.configureLinearizationSettings(settings);
        pa.configureLinearizationSettings(settings);
        assertEquals(200, mapper.getUnsignedParam("conv_gain_value21", 1));
        // the last value fills the rest of the group; the PA table is cut at the settings' count
        assertEquals(400, mapper.getUnsignedParam("conv_gain_value128", 1));
        assertEquals(127, mapper.getUnsignedParam("pa_gain_value128", 0));

        // gains measured from 40 dB down to 0 dB equal to the requested ones: the neutral table
        final double[] measured = new double[401];
        for (int i = 0; i < measured.length; i++) {
            measured[i] = (400 - i) / 10.0;
        }
        try {
            assertTrue(pa.setCalibrationTableData(0, measured, true, 10));
            assertTrue(pa.hasCalibration(0));
            assertArrayEquals(new DefaultCalibrationValuesShort(new File(IGUANA, "paGain_neutre.csv")).getData(),
                    pa.getCalibrationTableData(0));
        } finally {
            assertTrue(pa.resetCalibrationTable(0));
        }
        assertFalse(pa.hasCalibration(0));
    }

    @Test
    void tensionsAreLinearizedInsideTheirTablesOnly() {
        // Iguana: two conv HT modules for four emission channels
        final IHardwareCalibrationChannel conv = new HardwareCalibrationHTConv(2, 4, IGUANA);
        assertTrue(conv.initialize());
        assertEquals(2, conv.getCalibrationTableCount());
        assertEquals(200, conv.getMaxValue(3));
        assertEquals(150, conv.linearizeValue(3, 150.4));
        assertThrows(HALInternalException.class, () -> conv.linearizeValue(0, 201));

        final IHardwareCalibrationChannel pa = new HardwareCalibrationHTPAGroup16(GEKKO);
        assertTrue(pa.initialize());
        assertEquals(100, pa.getMaxValue(3));
        // element 17 is in group 1
        assertEquals(55, pa.linearizeValue(17, 55));
        assertThrows(HALInternalException.class, () -> pa.linearizeValue(4, 55));
    }
}
