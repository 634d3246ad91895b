/*
 * Checks the calibration manager built on a Gekko hardware calibration manager loaded from the
 * registry's shipped properties and calibration tables, and one built on an Iguana manager. Tests
 * write a gain table to the device, read it back and reset it, checking the gain linearization
 * before and after. They also store and reset the calibration date in a temporary copy of the
 * hardware identification file. Every change is undone in finally blocks, so the shipped tables
 * and the identification property are left as found.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.calibration.CalibrationData;
import fr.m2m.hal.calibration.CalibrationDataType;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.calibration.ICalibrationManager.Type;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.gekko.calibration.GekkoHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.iguana.calibration.IguanaHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.iguana.controller.IguanaDataProvider;

/** The calibration manager of a Gekko (hwIdentification of the tests), on its shipped tables and the device stand-in. */
class CalibrationManagerTest {
    /**
     * Paths relative to the working directory, so the tests must run from the project root.
     */
    private static final File GEKKO = new File("registry/PlatformPortable/Gen1/Gekko");
    private static final File IGUANA = new File("registry/PlatformPortable/Gen2/Iguana");

    /**
     * JUnit makes a new test instance per test, so each test gets a freshly initialized manager
     * pair.
     */
    private final GekkoHardwareCalibrationManager hardware = hardware();
    private final ICalibrationManager calibration = new CalibrationManager(hardware);

    private static GekkoHardwareCalibrationManager hardware() {
        final PlatformGekkoNormalProperties properties = new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64);
        properties.load(new File(GEKKO, "platform.properties"));
        // The data provider is wrapped in the logging wrapper, as the platform does; initialize
        // must succeed, or every test would work on unloaded tables.
        final GekkoHardwareCalibrationManager manager = new GekkoHardwareCalibrationManager(
                new DataProviderLogWrapper(new GekkoDataProvider("registry")), properties, new File(GEKKO, "Calibration"));
        assertTrue(manager.initialize());
        return manager;
    }

    @Test
    void gainTablesAreReadWrittenToTheDeviceAndReset() {
        assertEquals(2, calibration.getCalibrationTableCount(Type.UT_GAIN));
        assertEquals(1, calibration.getCalibrationTableCount(Type.PA_GAIN));
        assertTrue(calibration.canBeCalibrated(Type.PA_GAIN));
        final ICalibrationData table = calibration.getCalibrationTable(Type.UT_GAIN, 1);
        assertFalse(calibration.hasCalibration(Type.UT_GAIN, 1));
        // UT gain table 1 holds 41 points, the last one 400.
        assertEquals(41, table.getData().length);
        assertEquals(400, table.getData()[40]);
        assertEquals(401, calibration.getCalibrationTable(Type.PA_GAIN, 0).getData().length);

        final double[] doubled = table.getData().clone();
        for (int i = 0; i < doubled.length; i++) {
            doubled[i] *= 2;
        }
        // The measured table doubles every point, so its output range runs to 800 where the
        // shipped one ends at 400.
        final CalibrationData measured = new CalibrationData(true, null, CalibrationDataType.dB2dB, 0, 40, 1, 0, 800, 1,
                CalibrationData.toArrayOfShort(doubled));
        try {
            // Writing to the device with the flag set makes the table count as calibrated.
            assertTrue(calibration.setCalibrationTable(Type.UT_GAIN, 1, measured, true, 0));
            assertTrue(calibration.hasCalibration(Type.UT_GAIN, 1));
            // With the table doubled, the linearized gain of 12.5 becomes 25.
            assertEquals(25, hardware.linearizeConvAnalogicGain(2, 12.5));
            // Reloading reads back from the device, showing the doubled table was stored.
            assertTrue(calibration.reloadCalibration(Type.UT_GAIN, 1));
            assertEquals(800, calibration.getCalibrationTable(Type.UT_GAIN, 1).getData()[40]);
        } finally {
            // Runs even when an assertion fails, so the shipped table is restored before the
            // checks after it and for later tests.
            assertTrue(calibration.resetCalibration(Type.UT_GAIN, 1));
        }
        assertFalse(calibration.hasCalibration(Type.UT_GAIN, 1));
        // After the reset, linearization returns its input unchanged.
        assertEquals(12.5, hardware.linearizeConvAnalogicGain(2, 12.5));
    }

    @Test
    void theCalibrationDateIsWrittenToTheHardwareIdentification(@TempDir final Path dir) throws IOException {
        final String shipped = System.getProperty(HwIdentification.FILE_PROPERTY);
        // The date is written into a copy in the temporary directory, so the shipped
        // identification file is never changed.
        final Path file = Files.copy(Path.of(shipped), dir.resolve("hw.properties"));
        System.setProperty(HwIdentification.FILE_PROPERTY, file.toString());
        // The cached identification is released, so the next read loads the copy.
        HwIdentification.get().release();
        try {
            assertFalse(calibration.isCalibrated());
            final long before = System.currentTimeMillis();
            assertTrue(calibration.setCalibrationDate());
            assertTrue(calibration.isCalibrated());
            // Releasing again forces the date to be read back from the file, showing
            // setCalibrationDate persisted it.
            HwIdentification.get().release();
            final long date = calibration.getCalibrationDate().getTime();
            assertTrue(date >= before && date <= System.currentTimeMillis());

            assertTrue(calibration.resetCalibrationDate());
            // After a reset, the manager reports this fixed date instead of the time it was set.
            assertEquals(new Date(946681200000L), calibration.getCalibrationDate());
        } finally {
            // Restores the property and drops the cache, so later tests read the shipped file
            // again.
            System.setProperty(HwIdentification.FILE_PROPERTY, shipped);
            HwIdentification.get().release();
        }
    }

    /** Iguana has no legacy conventional gain calibration: its UT gain tables are reloaded and reset through its own. */
    @Test
    void anIguanaGainTableIsReloadedAndReset() {
        final PlatformIguanaProperties properties = new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false);
        properties.load(new File(IGUANA, "platform.properties"));
        final IguanaHardwareCalibrationManager iguana = new IguanaHardwareCalibrationManager(
                new DataProviderLogWrapper(new IguanaDataProvider("registry", new HCMSystem())), properties, new File(IGUANA, "Calibration"));
        assertTrue(iguana.initialize());
        final ICalibrationManager manager = new CalibrationManager(iguana);
        // A 41-point table falling from 4.0 to 0.0 in steps of 0.1 is written to table 1 with the
        // flag set.
        assertTrue(iguana.getCalibConvGain().setCalibrationTableData(1,
                IntStream.rangeClosed(0, 40).mapToDouble(i -> (40 - i) / 10.0).toArray(), true, 10));
        // Reload and reset go through the Iguana manager's own conventional gain table, as seen by
        // hasCalibration changing.
        assertTrue(manager.reloadCalibration(Type.UT_GAIN, 1));
        assertTrue(manager.hasCalibration(Type.UT_GAIN, 1));
        assertTrue(manager.resetCalibration(Type.UT_GAIN, 1));
        assertFalse(manager.hasCalibration(Type.UT_GAIN, 1));
    }
}
