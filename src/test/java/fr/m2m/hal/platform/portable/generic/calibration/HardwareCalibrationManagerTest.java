/*
 * Runs each portable family's hardware calibration manager on the calibration tables shipped under
 * the registry folder. It checks those tables against the ranges its STANDARD firmware's settings
 * generator needs, and linearizes gain and HT values through them. The Gekko and Iguana data
 * providers and properties are instance fields, so JUnit builds them afresh for every test method;
 * Mantis and Salamander are built inside the one test that uses them. For every family the manager
 * must be initialized before checkCalibration, and the generator it is checked against is built
 * around a CalibrationManager wrapping that same manager. Tests that need bad tables copy a
 * Calibration folder into a JUnit temporary directory, rewrite one or two files there and read the
 * numbered error lines from the HALInternalException message, so the registry itself is never
 * written.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.gekko.calibration.GekkoHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.gen1.FIRComputerGen1;
import fr.m2m.hal.platform.portable.generic.gen2.FIRComputerGen2;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.iguana.calibration.IguanaHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.iguana.controller.IguanaDataProvider;
import fr.m2m.hal.platform.portable.iguana.fw.standard.IguanaFwStandardSupport;
import fr.m2m.hal.platform.portable.iguana.fw.standard.properties.IguanaFwStandardProperties;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IguanaFwStandardSettingsBufferWriter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.PlatformMantisProperties;
import fr.m2m.hal.platform.portable.mantis.calibration.MantisHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.mantis.controller.MantisDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamanderProperties;
import fr.m2m.hal.platform.portable.salamander.calibration.SalamanderHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.salamander.controller.SalamanderDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;

/**
 * Each family's calibration manager, built as its platform builds it, on the shipped tables, the
 * settings of its STANDARD firmware and the device stand-in's EEPROM.
 */
class HardwareCalibrationManagerTest {
    /**
     * A relative path, resolved against the process working directory, so the tests only find the
     * tables when run from the directory that holds registry.
     */
    private static final File ROOT = new File("registry/PlatformPortable");
    private static final File GEKKO = new File(ROOT, "Gen1/Gekko");
    private static final File IGUANA = new File(ROOT, "Gen2/Iguana");

    /**
     * Generic so that a field initializer can construct, load and keep a properties object in one
     * expression: it loads platform.properties from the given family folder and returns the same
     * instance it was given.
     */
    private static <P extends PlatformGekkoGenericProperties> P load(final P properties, final File platform) {
        properties.load(new File(platform, "platform.properties"));
        return properties;
    }

    /**
     * Wrapped in DataProviderLogWrapper as the platform wraps its providers; the Iguana provider
     * below needs an HCMSystem as well, the Gekko one only the registry root.
     */
    private final IDataProvider gekkoDp = new DataProviderLogWrapper(new GekkoDataProvider("registry"));
    private final PlatformGekkoNormalProperties gekko = load(new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64), GEKKO);
    private final IDataProvider iguanaDp = new DataProviderLogWrapper(new IguanaDataProvider("registry", new HCMSystem()));
    private final PlatformIguanaProperties iguana = load(new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false), IGUANA);

    /** The settings generator of the Gekko STANDARD firmware, as the platform builds it. */
    private ISettingsGeneratorPortable gekkoSettings(final IHardwareCalibrationManagerExtended manager) {
        // The support gets the FWSTANDARD folder, the shared provider and properties and a
        // CalibrationManager over the manager under test, so the generator it returns reports
        // ranges from the same tables that checkCalibration then inspects.
        return new GekkoFirmwareStandardSupport(new File(GEKKO, "FWSTANDARD"), null, gekkoDp, gekko, false,
                new CalibrationManager(manager), new FIRComputerGen1(gekko)).getSettingsGenerator();
    }

    @Test
    void eachFamilyReadsChecksAndLinearizesItsShippedTables() {
        // initialize must return true before any check or linearization; checkCalibration throws
        // HALInternalException when a table falls short, so returning normally is what is asserted
        // here.
        final GekkoHardwareCalibrationManager g = new GekkoHardwareCalibrationManager(gekkoDp, gekko, new File(GEKKO, "Calibration"));
        assertTrue(g.initialize());
        g.checkCalibration(gekkoSettings(g));
        // On channel 3 the gain 12.5 and the PA HT 55 come back unchanged, while the conv HT 150.4
        // comes back as 150.
        assertEquals(12.5, g.linearizeConvAnalogicGain(3, 12.5));
        assertEquals(150, g.linearizeConvHT(3, 150.4));
        assertEquals(55, g.linearizePaHT(3, 55));
        // Index 4 for the PA HT and a conv HT of 201 on channel 0 are both refused with
        // HALInternalException instead of returning a value.
        assertThrows(HALInternalException.class, () -> g.linearizePaHT(4, 55));
        assertThrows(HALInternalException.class, () -> g.linearizeConvHT(0, 201));

        // Mantis uses a 16x64 multiplexer and, like Gekko, a FIRComputerGen1; only initialize and
        // checkCalibration are exercised for it.
        final File mantisRoot = new File(ROOT, "Gen1/Mantis");
        final IDataProvider mantisDp = new DataProviderLogWrapper(new MantisDataProvider("registry"));
        final PlatformMantisProperties mantis = load(new PlatformMantisProperties(false, EnumMuxUS.MUX_16x64), mantisRoot);
        final MantisHardwareCalibrationManager m = new MantisHardwareCalibrationManager(mantisDp, mantis, new File(mantisRoot, "Calibration"));
        assertTrue(m.initialize());
        m.checkCalibration(new MantisFwStandardSupport(new File(mantisRoot, "FWSTANDARD"), null, mantisDp, mantis, false,
                new CalibrationManager(m), new FIRComputerGen1(mantis)).getSettingsGenerator());

        final File salamanderRoot = new File(ROOT, "Gen1/Salamander");
        final IDataProvider salamanderDp = new DataProviderLogWrapper(new SalamanderDataProvider("registry", new HCMSystem()));
        // Salamander is loaded with a 64x128 multiplexer and its constructor arguments in the
        // Iguana order, mux first; its provider, like Iguana's, takes an HCMSystem.
        final PlatformSalamanderProperties salamander = load(new PlatformSalamanderProperties(EnumMuxUS.MUX_64x128, false), salamanderRoot);
        final SalamanderHardwareCalibrationManager s = new SalamanderHardwareCalibrationManager(salamanderDp, salamander,
                new File(salamanderRoot, "Calibration"));
        assertTrue(s.initialize());
        s.checkCalibration(new SalamanderFirmwareStandardSupport(new File(salamanderRoot, "FWSTANDARD"), null, salamanderDp, salamander,
                false, new CalibrationManager(s), new FIRComputerGen1(salamander)).getSettingsGenerator());

        // Iguana is the Gen2 family here: its FIRComputerGen2 takes the data provider as well as
        // the properties.
        final IguanaHardwareCalibrationManager i = new IguanaHardwareCalibrationManager(iguanaDp, iguana, new File(IGUANA, "Calibration"));
        assertTrue(i.initialize());
        i.checkCalibration(new IguanaFwStandardSupport(new File(IGUANA, "FWSTANDARD"), null, iguanaDp, iguana, false,
                new CalibrationManager(i), new FIRComputerGen2(iguanaDp, iguana)).getSettingsGenerator());
        // not legacy: the gain reaches the settings as it is, the table goes into them
        assertEquals(12.34, i.linearizeConvAnalogicGain(0, 12.34));
        // The PA HT on index 1 is likewise returned as requested, 80 for 80.
        assertEquals(80, i.linearizePaHT(1, 80));
    }

    @Test
    void gainTablesGoIntoTheSettingsAndMeasuredPAGainsBecomeATable() {
        // The mapper is built from the Iguana STANDARD groups.csv and settings.csv and the writer
        // writes into it, so each value the manager sets can be read back by parameter name and
        // index.
        final BufferMapperSupport mapper = new BufferMapperSupport(new GroupGenerator(
                new File(IGUANA, "FWSTANDARD/groups.csv"), new File(IGUANA, "FWSTANDARD/settings.csv")));
        final IguanaFwStandardProperties fw = new IguanaFwStandardProperties();
        fw.load(new File(IGUANA, "FWSTANDARD/fw.properties"), new File(IGUANA, "FWSTANDARD/fw_auto_generated.properties"));
        final IguanaFwStandardSettingsBufferWriter settings = new IguanaFwStandardSettingsBufferWriter(iguana, fw, mapper);
        // Defaults are written first; the calibration tables configured below then set their own
        // parameters over them.
        settings.initializeWithDefaultValues(1);

        final IguanaHardwareCalibrationManager manager = new IguanaHardwareCalibrationManager(iguanaDp, iguana, new File(IGUANA, "Calibration"));
        assertTrue(manager.initialize());
        // The writer implements both setter interfaces and the manager has an overload for each,
        // so each cast picks which table, conv gain or PA gain, is written.
        manager.configureLinearizationSettings((IChunkCalibrationConvSetter) settings);
        manager.configureLinearizationSettings((IChunkCalibrationPASetter) settings);
        // Conv gain entries are read at index 1 and PA gain entries at index 0; entry 21 of the
        // conv table holds 200.
        assertEquals(200, mapper.getUnsignedParam("conv_gain_value21", 1));
        // the last value fills the rest of the group; the PA table is cut at the settings' count
        assertEquals(400, mapper.getUnsignedParam("conv_gain_value128", 1));
        assertEquals(127, mapper.getUnsignedParam("pa_gain_value128", 0));

        // gains measured from 40 dB down to 0 dB equal to the requested ones: the neutral table
        final double[] measured = new double[401];
        for (int i = 0; i < measured.length; i++) {
            measured[i] = (400 - i) / 10.0;
        }
        final IHardwareCalibrationPA pa = manager.getCalibPAGain();
        // Table 0 receives the measurements with the arguments false and 10; a true return means
        // the table was accepted, and it must then equal the neutral table read from
        // paGain_neutre.csv.
        assertTrue(pa.setCalibrationTableData(0, measured, false, 10));
        assertArrayEquals(new DefaultCalibrationValuesShort(new File(IGUANA, "Calibration/paGain_neutre.csv")).getData(),
                pa.getCalibrationTableData(0));
    }

    @Test
    void tablesThatDoNotCoverTheRangesFailTheCheck(@TempDir final Path dir) throws IOException {
        // Every shipped Gekko table is copied first, so the two files rewritten below are the only
        // ones that differ from the registry.
        for (final File table : new File(GEKKO, "Calibration").listFiles()) {
            Files.copy(table.toPath(), dir.resolve(table.getName()));
        }
        // conv HT up to 150 V only; PA group 1 reaching 120 V at its end
        Files.write(dir.resolve("convHT_1-4.csv"), IntStream.rangeClosed(0, 150).mapToObj(Integer::toString).toList());
        // Only the last line of the PA group 1 table changes; the rest of its shipped values stay.
        final List<String> pa = Files.readAllLines(dir.resolve("paHTgrp_1.csv"));
        pa.set(pa.size() - 1, "120");
        Files.write(dir.resolve("paHTgrp_1.csv"), pa);

        // Reads from the temporary directory instead of the registry Calibration folder.
        final GekkoHardwareCalibrationManager manager = new GekkoHardwareCalibrationManager(gekkoDp, gekko, dir.toFile());
        assertTrue(manager.initialize());
        final String errors = assertThrows(HALInternalException.class, () -> manager.checkCalibration(gekkoSettings(manager))).getMessage();
        // Each failing table gives one line with its number, its kind and the maximum it reached:
        // 150.0 from the rewritten conv table, 120.0 from the PA group's new last line.
        assertTrue(errors.contains("#2 Calibration HT Conv #0 max value (150.0)"), errors);
        assertTrue(errors.contains("#10 Calibration HT PA #grp_1 max value (120.0)"), errors);
        // Exactly two lines, so no untouched table and no other check on the two rewritten ones
        // failed.
        assertEquals(2, errors.lines().count(), errors);
    }

    /** A table shared by several channels is checked through its own first channel, not as table 0. */
    @Test
    void eachTableOfSeveralChannelsIsChecked(@TempDir final Path dir) throws IOException {
        // Separate subfolders give each manager only its own family's tables.
        final Path gekkoTables = Files.createDirectory(dir.resolve("gekko"));
        final Path iguanaTables = Files.createDirectory(dir.resolve("iguana"));
        for (final File table : new File(GEKKO, "Calibration").listFiles()) {
            Files.copy(table.toPath(), gekkoTables.resolve(table.getName()));
        }
        for (final File table : new File(IGUANA, "Calibration").listFiles()) {
            Files.copy(table.toPath(), iguanaTables.resolve(table.getName()));
        }
        // Gekko gain of channels 3-4 up to 20 dB only; Iguana conv HT of channels 3-4 up to 100 V only
        Files.write(gekkoTables.resolve("convGain_db2db_3-4.csv"), IntStream.rangeClosed(0, 20).mapToObj(i -> "" + 10 * i).toList());
        // 101 lines, 0 to 100, reported below as 100.0.
        Files.write(iguanaTables.resolve("convHT_3-4.csv"), IntStream.rangeClosed(0, 100).mapToObj(Integer::toString).toList());

        final GekkoHardwareCalibrationManager g = new GekkoHardwareCalibrationManager(gekkoDp, gekko, gekkoTables.toFile());
        assertTrue(g.initialize());
        final String errors = assertThrows(HALInternalException.class, () -> g.checkCalibration(gekkoSettings(g))).getMessage();
        // The table of channels 3-4 is reported as #1, not as table #0.
        assertTrue(errors.contains("#14 Calibration Gain Conv #1 max value (20.0)"), errors);

        final IguanaHardwareCalibrationManager i = new IguanaHardwareCalibrationManager(iguanaDp, iguana, iguanaTables.toFile());
        assertTrue(i.initialize());
        // Built here because gekkoSettings only builds the Gekko support; its CalibrationManager
        // wraps the manager that reads the rewritten tables.
        final ISettingsGeneratorPortable settings = new IguanaFwStandardSupport(new File(IGUANA, "FWSTANDARD"), null, iguanaDp,
                iguana, false, new CalibrationManager(i), new FIRComputerGen2(iguanaDp, iguana)).getSettingsGenerator();
        final String iguanaErrors = assertThrows(HALInternalException.class, () -> i.checkCalibration(settings)).getMessage();
        // As for Gekko, the HT conv table of channels 3-4 is reported as #1, with its maximum
        // 100.0.
        assertTrue(iguanaErrors.contains("#2 Calibration HT Conv #1 max value (100.0)"), iguanaErrors);
    }
}
