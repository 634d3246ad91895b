/*
 * JUnit 5 tests that drive, end to end, the platform returned by
 * CaptureHALPlatformPortableBuilder, with PlatformFixture writing the identification file,
 * building platforms and waiting for frames. Each test stores its platform in the platform field,
 * so the after-each hook can stop, close and dispose it, and restore the identification property,
 * even when an assertion fails midway. Every test gets a fresh temporary folder, and @Timeout cuts
 * it off after 60 seconds.
 */
package fr.m2m.hal;

import static fr.m2m.hal.PlatformFixture.header;
import static fr.m2m.hal.PlatformFixture.losslessFrame;
import static fr.m2m.hal.PlatformFixture.visualizationFrame;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.cea.impact.util.VersionTools;
import fr.m2m.hal.access.FileDataEntry;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IHardwareRevision.Revision;
import fr.m2m.hal.platform.IPlatformProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Each job once, through the platform the builder returns, on the device stand-in.
 */
@Timeout(60)
class CaptureHALPlatformPortableBuilderTest {

    /**
     * Read once at class load, before identifyAs overwrites the system property, so that close can
     * put back the value the test run started with.
     */
    private static final String HW_IDENTIFICATION = System.getProperty(HwIdentification.FILE_PROPERTY);

    /**
     * JUnit creates this folder for each test and deletes it afterwards; the identification file,
     * working folders, data entries and exports all go under it.
     */
    @TempDir
    Path dir;

    /**
     * Set as soon as a test has a platform, so the hook can release it; it stays null when
     * construction throws.
     */
    private IPlatform platform;

    @AfterEach
    void close() {
        // Runs whether the test passed or failed; it skips the platform when null but always
        // restores the identification.
        PlatformFixture.close(platform, HW_IDENTIFICATION);
    }

    /** AUTO builds the identified family; every firmware of it opens, configures and streams. */
    @ParameterizedTest
    @EnumSource(value = EnumPlatform.class, names = { "GEKKO", "MANTIS", "SALAMANDER", "IGUANA" })
    void everyFirmwareOfAFamily(final EnumPlatform family) throws Exception {
        // Writes an identification for this family into dir and points HwIdentification at it, so
        // that AUTO below resolves to this family.
        PlatformFixture.identifyAs(family, dir);
        // Unlike PlatformFixture.create, this passes dir itself as the capture folder and null for
        // the emulator folder; AUTO and MUX_AUTO leave the family and the mux to the
        // identification just written.
        platform = new CaptureHALPlatformPortableBuilder().createPlatform(PlatformFixture.REGISTRY, dir.toFile(),
                null, EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO, Optional.empty());
        assertEquals(family, platform.getPlatform());
        // The mux must be the one identifyAs wrote; for example MANTIS gives MUX_16x64 and IGUANA
        // MUX_64x128.
        assertEquals(PlatformFixture.mux(family), platform.getMuxUS());
        assertTrue(platform.isSwVersionIdCompatible(VersionTools.getSoftwareVersionId("4.0.4 b3")));
        // a real board identified with revisions 0: CPU revision A and a touch screen
        final IPlatformProperties properties = platform.getProperties();
        assertEquals(Revision.A, properties.getCPUProperties().getRevision());
        assertTrue(properties.getTouchScreenProperties().hasTouchScreen());
        // With channel 0 this forms the emission pair checked below: checkAperture must return
        // true exactly when this count equals getCountOfPAChannelMax.
        final int emissionMax = properties.getCountOfPAChannelEmissionMax();
        final IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
        // Walks every category but skips those the platform lacks, so each family tests only its
        // own firmwares.
        for (final EnumFirmwareCategory category : EnumFirmwareCategory.values()) {
            if (!platform.isFirmwareAvailable(category)) {
                continue;
            }
            // Select, open and configure, using the fixture's one-salvo settings for this
            // category.
            PlatformFixture.open(platform, category);
            assertTrue(platform.isFirmwareOpened());
            assertEquals(category, platform.getFirmwareCategory());
            assertNotNull(platform.getFirmwareProperties());
            // two emission channels one mux apart collide unless the mux serves every channel
            assertEquals(emissionMax == properties.getCountOfPAChannelMax(),
                    platform.getFirmwareTools().getPlatformTools().checkAperture(Set.of(0, emissionMax), Set.of(0)));
            // asFwTFMTools is only called for TFM, where a 10 by 10 area with 1.0 must come out
            // valid.
            if (category == EnumFirmwareCategory.TFM) {
                assertTrue(platform.getFirmwareTools().asFwTFMTools().computeTFMAreaProperties(10, 10, 1.0).isValid());
            }
            assertTrue(platform.getAcquisitionInformation().getFrameSize() > 0);
            // Visualisation mode: the id in the locked frame's own header must equal the id the
            // engine reports for that same lock.
            engine.start(EAcquisitionMode.VISUALIZATION);
            final IFrame frame = visualizationFrame(engine);
            assertEquals(engine.getVisualizationLockedFrameId(), header(frame).getFrameId());
            assertNotNull(engine.getVisualizationLockedFrameInfo());
            assertNotNull(engine.getVisualizationLockedFrameExtractor());
            if (category == EnumFirmwareCategory.AUTOTEST) {
                // the results of the device's self-tests, one line per described test
                platform.exportVisualizationDataWithInfo(dir.toFile());
                assertTrue(Files.readString(dir.resolve("autotest_results.csv")).contains("NOT_RUN"));
            }
            // Unlock, stop, close and unselect in this order, so that each pass of the loop leaves
            // nothing open for the next category.
            engine.unlockVisualizationData();
            engine.stop();
            platform.closeFirmware();
            platform.unselectFirmware();
            assertFalse(platform.isFirmwareOpened());
            // Once unselected, a frame size is still computed from a category and its settings
            // alone; autotest is not checked this way.
            if (category != EnumFirmwareCategory.AUTOTEST) {
                assertTrue(platform.getAcquisitionInformation(category, PlatformFixture.settings(category)).getFrameSize() > 0);
            }
        }
        // IGUANA has one IO group, where setting output 2 of group 0 high reads back as input 2
        // high; the other families have none.
        final IIOManager io = platform.getIOManager();
        if (family == EnumPlatform.IGUANA) {
            assertEquals(1, io.getIOGroupCount());
            io.setIOOutputState(0, 2, true);
            assertTrue(io.getIOInputState(0, 2));
        } else {
            assertEquals(0, io.getIOGroupCount());
        }
    }

    @Test
    void emulatedPlatformInvalidMuxAndReviewOnly() throws Exception {
        // create strips _EMU to write a SALAMANDER identification, then builds the emulated
        // platform with an explicit 32x128 mux.
        platform = PlatformFixture.create(EnumPlatform.SALAMANDER_EMU, EnumMuxUS.MUX_32x128, dir);
        assertEquals(EnumPlatform.SALAMANDER_EMU, platform.getPlatform());
        final IPlatformProperties properties = platform.getProperties();
        assertFalse(properties.getTouchScreenProperties().hasTouchScreen());
        // The emulated platform reports revision B and no touch screen, unlike the identified
        // boards of the first test.
        assertEquals(Revision.B, properties.getCPUProperties().getRevision());
        platform.dispose();
        // Cleared after dispose so that the after-each hook does not dispose it a second time.
        platform = null;
        // MANTIS_EMU with MUX_64x64 must throw HALException; MANTIS is identified with MUX_16x64.
        assertThrows(HALException.class, () -> PlatformFixture.create(EnumPlatform.MANTIS_EMU, EnumMuxUS.MUX_64x64, dir));
        final IPlatformBuilder builder = new CaptureHALPlatformPortableBuilder();
        // Review-only creation returns null for AUTO, but returns an object for a named emulated
        // platform.
        assertNull(builder.createPlatformForReviewOnly(EnumPlatform.AUTO));
        assertNotNull(builder.createPlatformForReviewOnly(EnumPlatform.IGUANA_EMU));
    }

    /** Marked lossless frames are recorded, saved into the caller's data entry, and read back. */
    @Test
    void recordSaveReadBackAndDelete() throws Exception {
        platform = PlatformFixture.create(EnumPlatform.GEKKO_EMU, EnumMuxUS.MUX_64x64, dir);
        PlatformFixture.open(platform, EnumFirmwareCategory.STANDARD);
        final IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
        // Recording mode, with peak recording started inside it and stopped before the engine
        // stops.
        engine.start(EAcquisitionMode.RECORDING);
        engine.startPeakRecording();
        final List<Integer> recorded = new ArrayList<>();
        // Three lossless frames are locked; the second (i == 1) is left unmarked, so recorded
        // holds only the ids of the first and third.
        for (int i = 0; i < 3; i++) {
            losslessFrame(engine);
            assertNotNull(engine.getLosslessLockedFrameInfo());
            assertNotNull(engine.getLosslessLockedFrameExtractor());
            if (i != 1) {
                // Marked and read while the frame is still locked, before the unlock just below.
                engine.markLosslessLockedFrameIdToRecording();
                recorded.add(engine.getLosslessLockedFrameId());
            }
            engine.unlockLosslessFrame();
        }
        engine.stopPeakRecording();
        engine.stop();
        // The caller's data entry at dir/data.bin receives the marked frames on save.
        final FileDataEntry entry = new FileDataEntry(dir.resolve("data.bin"));
        engine.saveAcquisitionFile(entry);
        // Saving leaves the engine with no current mode.
        assertNull(engine.getCurrentMode());
        // Read back through a separate review-only GEKKO platform: exactly the two marked ids, in
        // recording order.
        try (IFrameAccess access = new CaptureHALPlatformPortableBuilder().createPlatformForReviewOnly(EnumPlatform.GEKKO)
                .openDataEntry(entry, null)) {
            assertEquals(recorded, List.of(access.getAvailableFrameId(0), access.getAvailableFrameId(1)));
            assertEquals(2, access.getAvailableFrameCount());
        }
        // The live platform opens the same entry and sees the same two frames.
        try (IFrameAccess access = platform.openDataEntry(entry, null)) {
            assertEquals(2, access.getAvailableFrameCount());
        }
        // A fresh recording with one marked frame; after deleteAcquisitionFile,
        // acquisitionFileExists must be false and there must be no current mode.
        engine.start(EAcquisitionMode.RECORDING);
        losslessFrame(engine);
        engine.markLosslessLockedFrameIdToRecording();
        engine.unlockLosslessFrame();
        engine.stop();
        engine.deleteAcquisitionFile();
        assertFalse(engine.acquisitionFileExists());
        assertNull(engine.getCurrentMode());
    }

    @Test
    void codersMonitoringAndDisplayBuffers() throws Exception {
        platform = PlatformFixture.create(EnumPlatform.GEKKO_EMU, EnumMuxUS.MUX_64x64, dir);
        PlatformFixture.open(platform, EnumFirmwareCategory.STANDARD);
        // Trace: start at {1,2,3,4,5}; coder 0 set to 42; coder 1 plus 3 gives 5; coder 2 minus 1
        // gives 2; coders 3 and 4 are untouched, hence {42,5,2,4,5}.
        platform.setCoderValues(new int[] { 1, 2, 3, 4, 5 });
        platform.setCoderValue(0, 42);
        assertTrue(platform.incrementCoderValue(1, 3));
        assertTrue(platform.decrementCoderValue(2, 1));
        assertArrayEquals(new int[] { 42, 5, 2, 4, 5 }, platform.getCoderValues(null));
        // Resetting coder 1 takes it from 5 back to 0.
        assertTrue(platform.resetCoder(1));
        assertEquals(0, platform.getCoderValue(1));

        // Probe monitoring is started and stopped; the stop must leave a file in dir whose name
        // starts with hw_probe_monitoring_.
        platform.startHardwareMonitoring(dir.toFile(), 500);
        assertTrue(platform.isHardwareMonitoringRunning());
        platform.stopHardwareMonitoring();
        try (var files = Files.list(dir)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("hw_probe_monitoring_")));
        }
        final File performanceLog = dir.resolve("performance").toFile();
        // Performance logs go under dir/performance, among them HM_StreamLossless.log, which is
        // checked below.
        platform.startHardwarePerformanceMonitoring(performanceLog, 10);
        final IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
        engine.start(EAcquisitionMode.VISUALIZATION);
        // the frames carry the coder values; the stream figures cover windows of two seconds
        final long end = System.currentTimeMillis() + 2500;
        int frameId = -1;
        // Runs for at least 2.5 s and until at least one frame has been seen, so a full two-second
        // window has passed and frameId holds the last frame displayed.
        while (System.currentTimeMillis() < end || frameId < 0) {
            final IFrame frame = visualizationFrame(engine);
            // Coder 0 was set to 42 above, so every streamed frame must carry 42.
            assertEquals(42, PlatformFixture.coder(frame, 0));
            frameId = engine.getVisualizationLockedFrameId();
            engine.unlockVisualizationData();
        }
        // The frame rate is read while monitoring still runs, before the stop.
        assertTrue(platform.getPerformanceData().getFwStreamFrameRate() > 0);
        platform.stopHardwarePerformanceMonitoring();
        assertTrue(Files.readAllLines(performanceLog.toPath().resolve("HM_StreamLossless.log")).size() > 2);

        // the last displayed frame is exported, and shown again after an import until the stop
        final File buffers = dir.resolve("buffers").toFile();
        platform.exportAllBuffers(buffers);
        platform.importAllBuffers(buffers);
        // A short pause after the import; the next lock must return the id of the last frame seen
        // in the loop.
        PlatformFixture.sleep(100);
        visualizationFrame(engine);
        assertEquals(frameId, engine.getVisualizationLockedFrameId());
        // Exported while that frame is still locked, then unlocked; the export must contain a
        // non-empty displayFrame#locked.bin.
        platform.exportVisualizationDataWithInfo(buffers);
        engine.unlockVisualizationData();
        assertTrue(new File(buffers, "displayFrame#locked.bin").length() > 0);
        // resetAllCoders must bring coder 0 down from 42 to 0.
        platform.resetAllCoders();
        assertEquals(0, platform.getCoderValue(0));
    }
}
