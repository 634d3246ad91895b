/*
 * Runs one device end to end the way a calling program would. It picks a platform from the
 * arguments and writes an identification file when none is configured. It then builds and
 * configures the platform, reads frames in visualization mode, records frames into a folder-backed
 * data entry, and reopens that entry without a device to read every frame back. The static helpers
 * all feed main: settings builds the settings set, next polls a lock method until a frame arrives,
 * print decodes a frame header, and DataEntry with FileEntry map the entry's files onto one
 * folder.
 */
import fr.m2m.hal.CaptureHALPlatformPortableBuilder;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.IPlatformBuilder;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.implementations.FIRDefault;
import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.Timeslot;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.resources.IEntry;
import fr.m2m.resources.IImpactDataEntry;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * The calling program's part, in short, on the device stand-in: builds the platform named on the
 * command line (e.g. GEKKO_EMU, IGUANA), opens its STANDARD firmware with a settings set, shows a
 * few frames, records a few into a data entry of its own and reads them back.
 * Arguments: platform [registry folder]. Without -Dhal.hwIdentification, the example identifies
 * the device as the named platform with a file in its temporary capture folder.
 */
public final class Example {

    public static void main(final String[] args) throws Exception {
        // valueOf throws IllegalArgumentException for a name that is not an EnumPlatform constant,
        // so a misspelled argument stops the run before anything is created; with no arguments the
        // platform is GEKKO_EMU and the registry is the relative folder registry.
        final EnumPlatform name = EnumPlatform.valueOf(args.length > 0 ? args[0] : "GEKKO_EMU");
        final File registry = new File(args.length > 1 ? args[1] : "registry");
        // A new temporary folder each run serves as both the capture and the emulator capture
        // folder, and it also holds the identification file and the data entry.
        final Path capture = Files.createTempDirectory("hal-capture");
        // An existing hal.hwIdentification setting is left alone; identify sets the property
        // itself, so it has to run before createPlatform, which takes MUX_AUTO from the hardware
        // identification.
        if (System.getProperty("hal.hwIdentification") == null) {
            identify(name, capture);
        }
        final IPlatformBuilder builder = new CaptureHALPlatformPortableBuilder();
        final IPlatform platform = builder.createPlatform(registry, capture.toFile(), capture.toFile(), name,
                EnumMuxUS.MUX_AUTO, Optional.empty());
        try {
            System.out.printf("%s, serial number %s, %s%n", platform.getPlatform(), platform.getSN(), platform.getMuxUS());
            // The order matters: a firmware is selected, the session is opened on it, and the
            // settings are configured before the acquisition information, which describes the
            // current settings, is read.
            platform.selectFirmware(EnumFirmwareCategory.STANDARD);
            platform.openFirmware();
            platform.configure(settings());
            final IAcquisitionInformation information = platform.getAcquisitionInformation();
            System.out.printf("Frame size %d bytes, %d salvo(es)%n", information.getFrameSize(), information.getSalvoCount());
            // Salvo indexes run from 0 to getSalvoCount() - 1; with the single-salvo settings
            // built below, this prints one line.
            for (int i = 0; i < information.getSalvoCount(); i++) {
                final ISalvoAcquisitionInformation salvo = information.getSalvoAcquisitonInformation(i);
                System.out.printf("  salvo %d: %d shot(s), PRF %.1f Hz (max %.1f), sampling %.1f MHz%n", i,
                        salvo.getShotCount(), salvo.getCurrentPRFShot(), salvo.getPRFShotMax(), salvo.getSamplingFrequency());
            }

            final IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
            // Each visualization lock is paired with an unlock. The frame id is read while the
            // frame is still locked: Java evaluates print's arguments left to right, so next has
            // already taken the lock.
            engine.start(EAcquisitionMode.VISUALIZATION);
            for (int i = 0; i < 5; i++) {
                print("visualization", next(engine::lockVisualizationData), engine.getVisualizationLockedFrameId());
                engine.unlockVisualizationData();
            }
            engine.stop();

            engine.start(EAcquisitionMode.RECORDING);
            for (int i = 0; i < 5; i++) {
                print("recorded", next(engine::lockLosslessFrame), engine.getLosslessLockedFrameId());
                // The frame is marked while it is locked and before the unlock, because
                // unlockLosslessFrame is what sends a marked frame to the acquisition file; after
                // the loop, five frames are marked.
                engine.markLosslessLockedFrameIdToRecording();
                engine.unlockLosslessFrame();
            }
            engine.stop();
            final DataEntry entry = new DataEntry(Files.createDirectories(capture.resolve("entry")));
            // The recording is already stopped. saveAcquisitionFile writes through DataEntry, so
            // data.bin and any peak files end up in capture/entry.
            engine.saveAcquisitionFile(entry);
            platform.closeFirmware();

            // The review-only frame services need no device session, so the firmware is already
            // closed. No platform properties are given (null), and try-with-resources closes the
            // access because openDataEntry leaves closing to the caller.
            try (IFrameAccess access = builder.createPlatformForReviewOnly(name).openDataEntry(entry, null)) {
                System.out.printf("Data entry %s: %d frames%n", entry.folder, access.getAvailableFrameCount());
                for (int i = 0; i < access.getAvailableFrameCount(); i++) {
                    // The loop index is mapped to a frame id, and the id is what getFrameSize and
                    // readFrame take.
                    final int frameId = access.getAvailableFrameId(i);
                    // The frame size is narrowed to int, so one frame must fit in 2^31 - 1 bytes.
                    final ByteBuffer frame = access.allocateBuffer((int) access.getFrameInfo().getFrameSize(frameId));
                    access.readFrame(frameId, frame);
                    // The lambda acts as the IFrame that print needs. duplicate leaves the shared
                    // buffer's position and limit untouched, and the view spans position to
                    // position + size (16 and 8 give bytes 16 to 23). order restores the frame's
                    // byte order because duplicate and slice return big-endian buffers.
                    print("read back", (position, size) -> frame.duplicate().position((int) position).limit((int) position + size)
                            .slice().order(frame.order()), frameId);
                }
            }
        } finally {
            // Runs even when any step above throws, so the platform is ended on every path out of
            // main.
            platform.dispose();
        }
    }

    /** The identification file a device of this platform would have. */
    private static void identify(final EnumPlatform name, final Path folder) throws IOException {
        // GEKKO_EMU becomes GEKKO; a name without _EMU, such as IGUANA, is kept as it is.
        final String family = name.name().replace("_EMU", "");
        // MANTIS gets MUX_16x64, GEKKO gets MUX_64x64, and every other family gets MUX_64x128.
        final String mux = family.equals("MANTIS") ? "MUX_16x64" : family.equals("GEKKO") ? "MUX_64x64" : "MUX_64x128";
        final Path file = folder.resolve("hwIdentification.properties");
        // Files.writeString creates the file or overwrites an existing one; every revision is
        // written as 0.
        Files.writeString(file, "Platform=" + family + "\nMuxUS=" + mux
                + "\nCPURevision=0\nOSRevision=0\nPlatformRevision=0\nTemperatureCutSensorRevision=0\n");
        // Setting the property names this file as the identification, and it also makes main's
        // check see the property as set on any later run inside the same JVM.
        System.setProperty("hal.hwIdentification", file.toString());
    }

    /** One phased-array salvo (one element, one timeslot) with a peak gate, triggered at 25 Hz. */
    private static FullSettingsDataGeneric settings() {
        // Emission and reception both map channel 0 to 0 and are phased-array, and the single
        // timeslot gives that element zero emission and reception delays.
        final TransducerEmission emission = new TransducerEmission();
        emission.channelsMapping.put(0, 0);
        emission.isPhasedArray = true;
        emission.pulseTension = 20;
        emission.pulseWidth = 100;
        emission.centralFrequency = 5;
        final TransducerReception reception = new TransducerReception();
        reception.channelsMapping.put(0, 0);
        reception.isPhasedArray = true;
        reception.samplingFrequency = 100;
        final Timeslot timeslot = new Timeslot();
        timeslot.emissionDelays.put(0, 0d);
        timeslot.receptionDelays.put(0, 0d);
        final Gate gate = new Gate();
        gate.isPeakEnabled = true;
        gate.threshold = 50;
        gate.thresholdType = IGate.EThresholdType.ABSOLUTE;
        gate.peakDetectionMode = IGate.EPeakDetectionMode.PEAK_MAX;
        gate.setDelay(0, 0);
        gate.setDepth(0, 5);
        final Salvo salvo = new Salvo();
        salvo.transducerEmission = emission;
        salvo.transducerReception = reception;
        salvo.timeslots.add(timeslot);
        salvo.gates.add(gate);
        salvo.fir = new FIRDefault();
        salvo.prf = 0.001;
        salvo.samplingDepth = 5;
        salvo.setBeamBalancingGains(List.of(0d));
        final FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
        settings.salvoes.add(salvo);
        // The anonymous trigger is a timer for both acquisition and visualization, with inhibition
        // off and a coder step of 1.
        settings.trigger = new ITrigger() {
            @Override
            public ETriggerType getType() {
                return ETriggerType.TIMER;
            }

            @Override
            public double getTimerFrequency() {
                return 25;
            }

            @Override
            public double getVisualizationTimerFrequency() {
                return 25;
            }

            @Override
            public boolean isInhibActive() {
                return false;
            }

            @Override
            public int getCoderStep() {
                return 1;
            }
        };
        return settings;
    }

    /** Polls the engine for up to five seconds. */
    private static IFrame next(final Supplier<IFrame> lock) throws InterruptedException {
        // Up to 1000 tries 5 ms apart gives about five seconds of sleeping, plus the time the lock
        // calls take.
        for (int i = 0; i < 1000; i++) {
            final IFrame frame = lock.get();
            // A null frame needs no unlock, since the lock is already released, so the loop simply
            // tries again.
            if (frame != null) {
                return frame;
            }
            Thread.sleep(5);
        }
        // Reached after the last try; main's finally block still disposes the platform.
        throw new IllegalStateException("No frame");
    }

    private static void print(final String what, final IFrame frame, final int frameId) {
        // The header is characterized from a view of the frame's first getHeaderSize(13) bytes.
        // The coder block is then located by the address and size that header reports, and coder
        // values 0 to 4 are taken from it.
        final IHeaderCharacteristics header = FrameCharacterizer
                .characterizeHeader(frame.getBufferView(0, FrameCharacterizer.getHeaderSize(13)));
        final ByteBuffer coders = frame.getBufferView(header.getCoderDataAddress(), header.getCoderDataSize());
        final StringBuilder values = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            values.append(' ').append(header.extractCoderValue(coders, i));
        }
        System.out.printf("%s frame %d: settings %d.%d, coders%s%n", what, frameId, header.getSettingsMajorId(),
                header.getSettingsMinorId(), values);
    }

    /** The example's data entry: a folder holding the frames file and the peak files. */
    private static final class DataEntry implements IImpactDataEntry {
        private final Path folder;

        DataEntry(final Path folder) {
            this.folder = folder;
        }

        @Override
        public IEntry getDataEntry() {
            // Each call returns a new FileEntry on folder/data.bin; the file does not have to
            // exist yet.
            return new FileEntry(folder.resolve("data.bin"));
        }

        @Override
        public IEntry getDataPeaksEntry(final int salvoId, final int dataId) {
            // There is one file per salvo and data id; for example, salvo 0 with data 2 gives
            // data_peaks_0_2.bin.
            return new FileEntry(folder.resolve("data_peaks_" + salvoId + "_" + dataId + ".bin"));
        }
    }

    /**
     * Maps the IEntry operations onto one path fixed at construction, using java.nio.file.
     */
    private static final class FileEntry implements IEntry {
        private final Path file;

        FileEntry(final Path file) {
            this.file = file;
        }

        @Override
        public SeekableByteChannel readBinary() throws IOException {
            // Opens the file for reading only; a missing file makes this throw
            // NoSuchFileException.
            return Files.newByteChannel(file);
        }

        @Override
        public WritableByteChannel createBinary() throws IOException {
            // Creates the file or truncates an existing one, so each write replaces the earlier
            // content.
            return Files.newByteChannel(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        }

        @Override
        public boolean exists() {
            return Files.exists(file);
        }

        @Override
        public boolean delete() {
            // File.delete returns false instead of throwing when the file is absent or cannot be
            // removed.
            return file.toFile().delete();
        }
    }
}
