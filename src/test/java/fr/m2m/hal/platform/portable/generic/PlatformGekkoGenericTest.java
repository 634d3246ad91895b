/*
 * Drives the acquisition engine of a GEKKO_EMU platform through start, pause, resume, stop, save
 * and reconfigure, and checks which frames each mode hands out and what a saved recording holds.
 * Each test gets its own temporary directory and a platform opened by the fixture with STANDARD
 * firmware settings. Tests that must steer the device swap in the platform built by
 * instrumented(), whose data provider and system hooks read the volatile fields the test writes
 * from its own thread. Helpers lock, mark and unlock lossless frames, save and read back the
 * recording, and wait for automatic stops. close() always closes whichever platform the field
 * holds last.
 */
package fr.m2m.hal.platform.portable.generic;

import static fr.m2m.hal.PlatformFixture.header;
import static fr.m2m.hal.PlatformFixture.losslessFrame;
import static fr.m2m.hal.PlatformFixture.visualizationFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.cea.impact.core.KeyboardShortcuts;
import fr.hcm.client.HCMSystem;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.PlatformFixture;
import fr.m2m.hal.access.FileDataEntry;
import fr.m2m.hal.access.V13Frames;
import fr.m2m.hal.access.frame.v13.HeaderAddressesV13;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the acquisition engine, on an emulated Gekko.
 */
@Timeout(60)
class PlatformGekkoGenericTest {

    /**
     * Read once per class and handed to every fixture close, including the one instrumented()
     * makes before replacing the platform.
     */
    private static final String HW_IDENTIFICATION = System.getProperty(HwIdentification.FILE_PROPERTY);

    /**
     * A fresh directory per test: the platform's root, the save target and the hardware monitoring
     * log directory.
     */
    @TempDir
    Path dir;

    /** checkStream answers -1 this many more times. */
    private volatile int streamErrors;
    /**
     * Both start huge, so the memory and disk checks pass until a test lowers them; freeMemoryKiB
     * is returned as the available physical memory, freeStorage as the storage free space.
     */
    private volatile long freeMemoryKiB = Long.MAX_VALUE / 2;
    private volatile long freeStorage = Long.MAX_VALUE / 2;
    /** The pause input of the device. */
    private volatile boolean devicePaused;
    /** Whether the device fills each frame's data block with V13Frames' peak slot. */
    private volatile boolean peaks;
    /** The last startStopTimer call to the device. */
    private volatile Boolean timer;

    /**
     * Replaced by open(), and by tests that build their own platform, so close() acts on the last
     * one assigned.
     */
    private IPlatform platform;
    private IPlatformAcquisitionEngine engine;

    @BeforeEach
    void open() throws Exception {
        // Every test starts with an opened and configured platform, so the engine can start at
        // once.
        open(PlatformFixture.create(EnumPlatform.GEKKO_EMU, EnumMuxUS.MUX_64x64, dir));
    }

    private void open(final IPlatform platform) {
        // Assigned before opening, so close() still reaches this platform if opening throws.
        this.platform = platform;
        PlatformFixture.open(platform, EnumFirmwareCategory.STANDARD);
        engine = platform.getAcquisitionEngine();
    }

    /** A real Gekko whose stream checks, free memory, free storage, pause input and peaks the test sets. */
    private IPlatform instrumented() {
        // The platform open() made for this test is closed before its replacement is built on the
        // same directory.
        PlatformFixture.close(platform, HW_IDENTIFICATION);
        // Memory is reported through the HCMSystem override, and storage through the
        // getStorageFreeSpace override below.
        return new PlatformGekko(PlatformFixture.REGISTRY, dir.toFile(), EnumMuxUS.MUX_64x64, false, new HCMSystem() {
            @Override
            public long getAvailablePhysicalMemorySize() {
                return freeMemoryKiB;
            }
        }) {
            @Override
            public IDataProvider createDataProvider() {
                // Rooted at the platform's HAL root, like a normal provider; each override changes
                // one input and otherwise defers to the superclass.
                return new GekkoDataProvider(getHalRootFile().getAbsolutePath()) {
                    // ring is the stream buffer of the current stream; read and filled are byte
                    // counts from its start, and their remainder by the capacity gives offsets
                    // into the ring.
                    private ByteBuffer ring;
                    /** Bytes consumed and bytes given a peak slot, since the stream began. */
                    private long read;
                    private long filled;

                    @Override
                    public boolean beginStream(final ByteBuffer out) {
                        ring = out;
                        // Both counts restart with every stream, because offsets are taken from
                        // the start of the buffer passed here.
                        read = filled = 0;
                        return super.beginStream(out);
                    }

                    @Override
                    public int updateStream(final int consumed) {
                        final int available = super.updateStream(consumed);
                        read += consumed;
                        // Peak slots are written for every frame up to the end of the bytes now
                        // available. Example with 300-byte frames: read 0, available 600 writes
                        // frames at 0 and 300 (filled 600); then consumed 300, available 600 gives
                        // read 300 and a limit of 900, so one more frame is written at 600.
                        while (peaks && filled < read + available) {
                            filled += writePeakSlot(ring, (int) (filled % ring.capacity()));
                        }
                        return available;
                    }

                    @Override
                    public int checkStream() {
                        // Post-decrement: with streamErrors at 1, one call returns -1 and the
                        // count drops to 0; from then on it stays at or below zero and the
                        // superclass answers.
                        return streamErrors-- > 0 ? -1 : super.checkStream();
                    }

                    @Override
                    public boolean isAcquisitionPaused() {
                        return devicePaused;
                    }

                    @Override
                    public boolean startStopTimer(final boolean enable) {
                        // Recorded before delegating, so the test sees the request even if the
                        // superclass call fails.
                        timer = enable;
                        return super.startStopTimer(enable);
                    }
                };
            }

            @Override
            public long getStorageFreeSpace() {
                return freeStorage;
            }
        };
    }

    /** Fills the data block of the frame at offset frame, which ends where the auto-test slot starts (no software block); returns the frame size. */
    private static int writePeakSlot(final ByteBuffer ring, final int frame) {
        // All addresses in the header are offsets from the frame's start. Example: frame at 4096,
        // shot offset 512, auto-test offset 2560 gives a slot at 4608 of 2048 bytes.
        final HeaderAddressesV13 header = new HeaderAddressesV13();
        final int slot = frame + ring.getInt(frame + header.getAddrSlotShotAddr());
        final int size = frame + ring.getInt(frame + header.getAddrSlotFwAutoTestAddr()) - slot;
        // A duplicate with native order, so the shared ring's own position, limit and byte order
        // are left untouched.
        V13Frames.peakSlot(ring.duplicate().order(ByteOrder.nativeOrder()).position(slot).limit(slot + size));
        // The shot size field is set to the slot just filled, so readers of the frame take the
        // whole slot as shot data.
        ring.putInt(frame + header.getAddrSlotShotSize(), size);
        // The frame size from the header is what the caller adds to filled to reach the next
        // frame.
        return ring.getInt(frame + header.getAddrFrameSize());
    }

    @AfterEach
    void close() {
        PlatformFixture.close(platform, HW_IDENTIFICATION);
    }

    private void reconfigure() {
        // Applying the full STANDARD settings again raises the major settings id that frames
        // carry: 0 after open(), 1 after one reconfigure.
        platform.configure(PlatformFixture.settings(EnumFirmwareCategory.STANDARD));
    }

    /** Locks and marks count lossless frames; returns their ids. */
    private List<Integer> record(final int count) {
        // Each id is read while the frame is still locked and after it is marked, so the returned
        // ids are exactly the frames put into the recording, in order.
        final Integer[] ids = new Integer[count];
        for (int i = 0; i < count; i++) {
            losslessFrame(engine);
            engine.markLosslessLockedFrameIdToRecording();
            ids[i] = engine.getLosslessLockedFrameId();
            engine.unlockLosslessFrame();
        }
        return List.of(ids);
    }

    /** Saves the recording; returns the ids of the frames it holds. */
    private List<Integer> savedFrameIds() throws IOException {
        // Every caller saves to the same file name once per test; the saved entry is then reopened
        // to list the frames it holds.
        final FileDataEntry entry = new FileDataEntry(dir.resolve("saved.bin"));
        engine.saveAcquisitionFile(entry);
        try (IFrameAccess access = platform.openDataEntry(entry, null)) {
            final Integer[] ids = new Integer[access.getAvailableFrameCount()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = access.getAvailableFrameId(i);
            }
            return List.of(ids);
        }
    }

    /** Waits until a lock returns null because the engine stopped itself. */
    private void awaitAutostop() {
        // The loop keeps locking frames, because the engine needs them handed out to reach its
        // stop; 5 s is the limit before the asserts fail.
        final long end = System.currentTimeMillis() + 5000;
        while (!engine.isRecordStoppedAutomatically() && System.currentTimeMillis() < end) {
            if (engine.lockLosslessFrame() != null) {
                engine.unlockLosslessFrame();
            }
            PlatformFixture.sleep(5);
        }
        assertTrue(engine.isRecordStoppedAutomatically());
        assertFalse(engine.isStarted());
    }

    @Test
    void aFrameOfOlderSettingsIsDropped() {
        // Waits for a frame taken under the settings from open(), so one is pending when the
        // settings change.
        engine.start(EAcquisitionMode.VISUALIZATION);
        while (!engine.hasDataReady()) {
            PlatformFixture.sleep(5);
        }
        engine.pause();
        reconfigure();
        // The pending frame is still reported ready, but the lock refuses it because its settings
        // are older than the current ones.
        assertTrue(engine.hasDataReady());
        assertNull(engine.lockVisualizationData());
        engine.resume();
        final IFrame frame = visualizationFrame(engine);
        // After the reconfigure, only frames of major id 1 are handed out.
        assertEquals(1, header(frame).getSettingsMajorId());
        engine.unlockVisualizationData();
    }

    @Test
    void pauseAndResumeInVisualization() {
        engine.start(EAcquisitionMode.VISUALIZATION);
        visualizationFrame(engine);
        engine.unlockVisualizationData();
        engine.pause();
        // A second pause while paused is an error, as is a second resume below.
        assertThrows(HALException.class, engine::pause);
        // One frame may already be in flight at the time of the pause, so it is taken if present;
        // after 150 ms no new one may come.
        if (engine.lockVisualizationData() != null) {
            engine.unlockVisualizationData();
        }
        PlatformFixture.sleep(150);
        assertNull(engine.lockVisualizationData());
        engine.resume();
        assertFalse(engine.isPaused());
        assertThrows(HALException.class, engine::resume);
        visualizationFrame(engine);
        engine.unlockVisualizationData();
        // A trigger must still be accepted once visualization has resumed.
        assertTrue(engine.doOneTrigger());
    }

    /** A paused recording records nothing but keeps the display going. */
    @Test
    void pauseAndResumeInRecording() throws IOException {
        // Starting in RECORDING_PAUSED reports paused from the start, yet the visualization frames
        // still flow.
        engine.start(EAcquisitionMode.RECORDING_PAUSED);
        assertTrue(engine.isPaused());
        // the time coder stands still until the recording resumes
        final int time = PlatformFixture.coder(visualizationFrame(engine), 3);
        engine.unlockVisualizationData();
        PlatformFixture.sleep(150);
        assertEquals(time, PlatformFixture.coder(visualizationFrame(engine), 3));
        engine.unlockVisualizationData();
        assertNull(engine.lockLosslessFrame());
        engine.resume();
        // Resuming a RECORDING_PAUSED start turns the mode into plain RECORDING.
        assertEquals(EAcquisitionMode.RECORDING, engine.getCurrentMode());
        final List<Integer> beforePause = record(2);
        engine.pause();
        // Lossless frames already in flight at the pause are drained first; only after that may no
        // new ones come.
        PlatformFixture.sleep(100);
        while (engine.lockLosslessFrame() != null) {
            engine.unlockLosslessFrame();
        }
        PlatformFixture.sleep(150);
        assertNull(engine.lockLosslessFrame());
        visualizationFrame(engine);
        engine.unlockVisualizationData();
        engine.resume();
        final List<Integer> afterResume = record(1);
        engine.stop();
        // Only the marked frames are saved, across the pause, in the order they were marked.
        assertEquals(List.of(beforePause.get(0), beforePause.get(1), afterResume.get(0)), savedFrameIds());
    }

    @Test
    void aSnapshotStopsAfterOneMarkedFrame() throws IOException {
        engine.start(EAcquisitionMode.RECORDING_SNAPSHOT);
        final List<Integer> ids = record(1);
        awaitAutostop();
        // A pause after the automatic stop must not throw, and the recording is still saved with
        // its single frame.
        engine.pause();
        assertEquals(ids, savedFrameIds());
    }

    @Test
    void anAutoStopConditionStopsTheRecording() throws IOException {
        final AtomicInteger locks = new AtomicInteger();
        // The condition counts its own calls and turns true on the fourth, so the three frames
        // recorded come before the stop.
        engine.configureAutoStopCondition(() -> locks.incrementAndGet() > 3);
        engine.start(EAcquisitionMode.RECORDING);
        record(3);
        awaitAutostop();
        assertEquals(3, savedFrameIds().size());
        // a new configuration drops the condition
        engine.configureAutoStopCondition(() -> true);
        reconfigure();
        engine.start(EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS);
        losslessFrame(engine);
        engine.unlockLosslessFrame();
        assertTrue(engine.isStarted());
    }

    @Test
    void aStoppedRecordingIsContinuedByTheNextStart() throws IOException {
        engine.start(EAcquisitionMode.RECORDING);
        final List<Integer> first = record(2);
        engine.stop();
        // stop keeps the mode, and the second start appends to the same recording instead of
        // replacing it.
        assertEquals(EAcquisitionMode.RECORDING, engine.getCurrentMode());
        engine.start(EAcquisitionMode.RECORDING);
        final List<Integer> second = record(1);
        engine.stop();
        assertEquals(List.of(first.get(0), first.get(1), second.get(0)), savedFrameIds());
    }

    /** Ctrl+Shift+T, the platform's shortcut, starts the device's coder timer; with Alt too, it stops it. */
    @Test
    void shortcutsStartAndStopTheCoderTimer() {
        open(instrumented());
        // timer is written by the device override, so these asserts see what the shortcut asked of
        // the device.
        KeyboardShortcuts.pressKey(true, true, false, KeyEvent.VK_T);
        assertEquals(true, timer);
        KeyboardShortcuts.pressKey(true, true, true, KeyEvent.VK_T);
        assertEquals(false, timer);
    }

    /** The probes are sampled at the period asked, which names the log file. */
    @Test
    void probeMonitoringFollowsItsPeriod() throws IOException {
        // A 50 ms period over 300 ms gives about six samples; more than three lines leaves room
        // for start-up delay.
        platform.startHardwareMonitoring(dir.toFile(), 50);
        PlatformFixture.sleep(300);
        platform.stopHardwareMonitoring();
        try (var files = Files.list(dir)) {
            final Path log = files.filter(f -> f.getFileName().toString().endsWith("_period_50ms.csv")).findFirst().orElseThrow();
            assertTrue(Files.readAllLines(log).size() > 3);
        }
    }

    /** A save refused for a null or existing entry keeps the recording for the next save. */
    @Test
    void aRefusedSaveKeepsTheRecording() throws IOException {
        engine.start(EAcquisitionMode.RECORDING);
        final List<Integer> ids = record(2);
        engine.stop();
        // An existing directory and a null entry are both refused, and neither refusal drops the
        // recording.
        assertThrows(HALException.class, () -> engine.saveAcquisitionFile(new FileDataEntry(dir)));
        assertThrows(HALException.class, () -> engine.saveAcquisitionFile(null));
        assertEquals(ids, savedFrameIds());
    }

    /** With the FIFO capped at 3 frames, the frames that come while the program takes none are dropped. */
    @Test
    void theFifoCapDropsFrames() {
        // The cap is set before start; the 500 ms wait with no locks lets far more than three
        // frames arrive.
        engine.setFifoMaxFrameCount(3);
        engine.start(EAcquisitionMode.RECORDING);
        PlatformFixture.sleep(500);
        final List<Integer> ids = record(8);
        // Eight frames in a row would span 7 ids; a larger span proves frames were dropped, for
        // example ids 0 to 2 then 10 onward.
        assertTrue(ids.get(7) - ids.get(0) > 7, ids.toString());
    }

    /** A start refused with no firmware selected, or before any configure, leaves the engine stopped. */
    @Test
    void aRefusedStartLeavesTheEngineStopped() throws IOException {
        // A platform that was created but never opened has no firmware selected.
        PlatformFixture.close(platform, HW_IDENTIFICATION);
        platform = PlatformFixture.create(EnumPlatform.GEKKO_EMU, EnumMuxUS.MUX_64x64, dir);
        engine = platform.getAcquisitionEngine();
        assertThrows(HALException.class, () -> engine.start(EAcquisitionMode.VISUALIZATION));
        assertFalse(engine.isStarted());
        platform.selectFirmware(EnumFirmwareCategory.STANDARD);
        platform.openFirmware();
        // With firmware open but nothing configured, the start fails and no mode is set.
        assertThrows(RuntimeException.class, () -> engine.start(EAcquisitionMode.VISUALIZATION));
        assertNull(engine.getCurrentMode());
        reconfigure();
        engine.start(EAcquisitionMode.VISUALIZATION);
        visualizationFrame(engine);
        engine.unlockVisualizationData();
    }

    /** A minor change keeps the frames' major settings id, a gate change restarts the engine on a new one, except while recording, where it is refused and changes nothing. */
    @Test
    void partialChanges() {
        engine.start(EAcquisitionMode.VISUALIZATION);
        platform.configurePartial(new IPartialSettingsPRF() {
            @Override
            public int getSalvoIdx() {
                return 0;
            }

            @Override
            public double getPRF() {
                return 50;
            }
        });
        IFrame frame = visualizationFrame(engine);
        // Frames taken under the earlier minor id may still be queued, so they are skipped until
        // minor id 1 arrives.
        while (header(frame).getSettingsMinorId() != 1) {
            engine.unlockVisualizationData();
            frame = visualizationFrame(engine);
        }
        assertEquals(0, header(frame).getSettingsMajorId());
        engine.unlockVisualizationData();
        final IPartialSettingsGates gates = new IPartialSettingsGates() {
            @Override
            public int getSalvoIdx() {
                return 0;
            }

            @Override
            public List<IGate> getGates() {
                return List.of(PlatformFixture.gate(1, 3));
            }
        };
        // A gate change raises the major id to 1 and the engine keeps running.
        platform.configurePartial(List.of(gates));
        assertTrue(engine.isStarted());
        assertEquals(1, header(visualizationFrame(engine)).getSettingsMajorId());
        engine.unlockVisualizationData();
        final IPartialSettingsDataStreamEnabled fmc = new IPartialSettingsDataStreamEnabled() {
            @Override
            public int getSalvoIdx() {
                return 0;
            }

            @Override
            public boolean isFMCEnabled() {
                return true;
            }
        };
        // Both configurePartial overloads, single change and list, refuse the FMC change.
        assertThrows(HALUnsupportedOperationException.class, () -> platform.configurePartial(fmc));
        assertThrows(HALUnsupportedOperationException.class, () -> platform.configurePartial(List.of(fmc)));
        // the refused change is not numbered, so frames of the current settings are still handed out
        assertEquals(1, header(visualizationFrame(engine)).getSettingsMajorId());
        engine.unlockVisualizationData();
        engine.stop();
        engine.start(EAcquisitionMode.RECORDING);
        // While recording, a gate change is refused by both overloads with an internal error
        // instead of restarting the engine.
        assertThrows(HALInternalException.class, () -> platform.configurePartial(gates));
        assertThrows(HALInternalException.class, () -> platform.configurePartial(List.of(gates)));
        // the recording goes on with its settings
        assertEquals(1, header(losslessFrame(engine)).getSettingsMajorId());
    }

    @Test
    void streamErrorMemoryAndDiskStatuses() {
        // Needs the instrumented provider, whose stream check and free memory the test controls.
        open(instrumented());
        engine.start(EAcquisitionMode.RECORDING);
        assertEquals(EAcquisitionStatus.NO_ERROR, engine.checkAcquisitionStatus());
        // one failed check is recovered, two are not
        streamErrors = 1;
        assertEquals(EAcquisitionStatus.NO_ERROR, engine.checkAcquisitionStatus());
        streamErrors = 2;
        assertEquals(EAcquisitionStatus.LOSSLESS_STREAM_ERROR, engine.checkAcquisitionStatus());
        // 1024 KiB of free memory is low enough to report a full memory, and raising it back
        // clears the status.
        freeMemoryKiB = 1024;
        assertEquals(EAcquisitionStatus.MEMORY_FULL, engine.checkAcquisitionStatus());
        freeMemoryKiB = Long.MAX_VALUE / 2;
        assertEquals(EAcquisitionStatus.NO_ERROR, engine.checkAcquisitionStatus());
        engine.stop();
        // The recording so far is dropped so the disk check below counts only the new frames.
        engine.deleteAcquisitionFile();
        // room for two frames: the recording stops once they are written
        freeStorage = 5 * platform.getAcquisitionInformation().getFrameSize() / 2;
        engine.start(EAcquisitionMode.RECORDING);
        record(2);
        final long end = System.currentTimeMillis() + 5000;
        EAcquisitionStatus status;
        // The disk check may lag the writes, so the status is polled for up to 5 s.
        while ((status = engine.checkAcquisitionStatus()) == EAcquisitionStatus.NO_ERROR && System.currentTimeMillis() < end) {
            PlatformFixture.sleep(5);
        }
        assertEquals(EAcquisitionStatus.DISK_FULL, status);
        assertTrue(engine.isRecordStoppedAutomatically());
    }

    /** Each marked frame's peak of gate 1 (start 1 us) lands in the data entry's peak file, after a 20-byte header. */
    @Test
    void recordingWithPeaks() throws IOException {
        // Set before the platform is built, so the provider writes peak slots from the first
        // stream on.
        peaks = true;
        open(instrumented());
        final FullSettingsDataGeneric settings = (FullSettingsDataGeneric) PlatformFixture.settings(EnumFirmwareCategory.STANDARD);
        final Gate gate = PlatformFixture.gate(1, 3);
        // The recorded peak is read from gate 1 of salvo 0, so that gate replaces the first one in
        // the settings.
        gate.id = 1;
        ((Salvo) settings.salvoes.get(0)).gates.set(0, gate);
        platform.configure(settings);
        engine.start(EAcquisitionMode.RECORDING);
        // Peak recording is started only after the engine is started, and stopped before it.
        engine.startPeakRecording();
        record(2);
        engine.stopPeakRecording();
        engine.stop();
        final FileDataEntry entry = new FileDataEntry(dir.resolve("saved.bin"));
        engine.saveAcquisitionFile(entry);
        final ByteBuffer file = ByteBuffer.wrap(entry.getDataPeaksEntry(0, 1).bytes()).order(ByteOrder.nativeOrder());
        final IGekkoGenericFwGenericProperties amplitudes = platform.getFirmwareProperties().asFwGenericProperties();
        // A 20-byte header (two ints, then the minimum, maximum and reference amplitudes as
        // floats), then 8 bytes per marked frame: a time and a value.
        assertEquals(20 + 2 * 8, file.limit());
        assertEquals(2, file.getInt());
        assertEquals(1, file.getInt());
        assertEquals((float) amplitudes.getConvAmplitudeMinValue(), file.getFloat());
        assertEquals((float) amplitudes.getConvAmplitudeMaxValue(), file.getFloat());
        assertEquals((float) amplitudes.getConvAmplitudeRefValue(), file.getFloat());
        for (int frame = 0; frame < 2; frame++) {
            // gate start + peak sample index / sampling frequency (100 MHz)
            assertEquals(1 + V13Frames.PEAK_INDEX / 100f, file.getFloat(), 1e-6);
            assertEquals(V13Frames.PEAK_VALUE, file.getFloat());
        }
    }

    /** The device's pause input pauses and resumes the engine, each reported once. */
    @Test
    void externalEvents() {
        open(instrumented());
        // External events are enabled before start, so the device's pause input is watched from
        // the first frame.
        engine.enableExternalAcquisitionEvents(true);
        engine.start(EAcquisitionMode.RECORDING);
        assertEquals(IAcquisitionEngine.EAcquisitionEvent.NoEvent, engine.getExternalAcquisitionEvent());
        devicePaused = true;
        // Each change of the input is reported once, then NoEvent until the next change.
        assertEquals(IAcquisitionEngine.EAcquisitionEvent.PauseEvent, engine.getExternalAcquisitionEvent());
        assertTrue(engine.isPaused());
        assertEquals(IAcquisitionEngine.EAcquisitionEvent.NoEvent, engine.getExternalAcquisitionEvent());
        // the program's own pause, following the event, is taken as done
        engine.pause();
        devicePaused = false;
        assertEquals(IAcquisitionEngine.EAcquisitionEvent.ResumeEvent, engine.getExternalAcquisitionEvent());
        assertFalse(engine.isPaused());
        // A frame can be recorded after the external resume, so the recording really goes on.
        record(1);
    }
}
