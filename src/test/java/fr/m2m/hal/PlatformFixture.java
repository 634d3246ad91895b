/*
 * Static helpers the platform tests share. identifyAs writes a properties file, points the
 * HwIdentification system property at it and calls HwIdentification.get().release(); close does
 * the same with the saved value. create builds through CaptureHALPlatformPortableBuilder, with
 * capture and emulator folders under the test folder, and open then selects, opens and configures
 * with settings(category). await polls a lock every 5 ms for up to 5 s and fails the test rather
 * than hang.
 */
package fr.m2m.hal;

import static org.junit.jupiter.api.Assertions.fail;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.implementations.FIRDefault;
import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.Timeslot;
import fr.m2m.hal.settings.data.implementations.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataAutotest;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * What the tests share: a platform built on the device stand-in from the shipped registry, as a
 * device of its family identifies itself, settings for each firmware category, and bounded waits
 * for frames.
 */
public final class PlatformFixture {

    /**
     * Relative path, resolved against the JVM's working directory.
     */
    public static final File REGISTRY = new File("registry");
    /**
     * The upper bound for await: 5 s, well inside the 60 s that the test class allows.
     */
    private static final long TIMEOUT_MS = 5000;

    /**
     * No instances; every member is static.
     */
    private PlatformFixture() {
    }

    /** The mux each family is identified with. */
    public static EnumMuxUS mux(final EnumPlatform family) {
        // MANTIS gives 16x64, SALAMANDER and IGUANA give 64x128, and every other value, GEKKO
        // included, gives 64x64.
        switch (family) {
        case MANTIS:
            return EnumMuxUS.MUX_16x64;
        case SALAMANDER:
        case IGUANA:
            return EnumMuxUS.MUX_64x128;
        default:
            return EnumMuxUS.MUX_64x64;
        }
    }

    /** Makes HwIdentification read a device of this family (GEKKO, MANTIS, SALAMANDER or IGUANA). */
    public static void identifyAs(final EnumPlatform family, final Path dir) throws IOException {
        // The file name is fixed, so a second call in the same folder overwrites the first
        // identification.
        final Path file = dir.resolve("hwIdentification.properties");
        // Every revision is written as 0; the first test expects this to show as CPU revision A
        // and a touch screen.
        Files.writeString(file, "Platform=" + family + "\nMuxUS=" + mux(family)
                + "\nCPURevision=0\nOSRevision=0\nPlatformRevision=0\nTemperatureCutSensorRevision=0\n");
        // The property is set first and release called afterwards, so the identification read next
        // comes from this file.
        System.setProperty(HwIdentification.FILE_PROPERTY, file.toString());
        HwIdentification.get().release();
    }

    /** Builds a platform through the builder, its working folders in dir, identified as its family. */
    public static IPlatform create(final EnumPlatform platform, final EnumMuxUS mux, final Path dir) throws IOException {
        return create(REGISTRY, platform, mux, dir);
    }

    /** The same on another registry. */
    public static IPlatform create(final File registry, final EnumPlatform platform, final EnumMuxUS mux, final Path dir) throws IOException {
        // Strips _EMU, so an emulated value identifies as its family: GEKKO_EMU writes
        // Platform=GEKKO, while GEKKO passes through unchanged.
        identifyAs(EnumPlatform.valueOf(platform.name().replace("_EMU", "")), dir);
        // createDirectories accepts folders that already exist, so two creates in one test share
        // the capture and emulator folders.
        return new CaptureHALPlatformPortableBuilder().createPlatform(registry, Files.createDirectories(dir.resolve("capture")).toFile(),
                Files.createDirectories(dir.resolve("emulator")).toFile(), platform, mux, Optional.empty());
    }

    /** Copies the shipped registry to dir/registry, for a test that changes its files; returns the copy. */
    public static Path copyRegistry(final Path dir) throws IOException {
        // Files.walk lists the root first, so the copy's own folder exists before anything inside
        // it; copying a folder creates it empty. Without a replace option, the copy throws if a
        // target already exists.
        final Path copy = dir.resolve("registry");
        // try-with-resources closes the walk's open directory handles.
        try (Stream<Path> files = Files.walk(REGISTRY.toPath())) {
            for (final Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(REGISTRY.toPath().relativize(file)));
            }
        }
        return copy;
    }

    /** Stops and closes what is left running, then disposes; the tests' identification is restored. */
    public static void close(final IPlatform platform, final String hwIdentification) {
        // A null platform, whether construction failed or the test disposed it, skips straight to
        // restoring the identification.
        if (platform != null) {
            final IPlatformAcquisitionEngine engine = platform.getAcquisitionEngine();
            if (engine.isStarted()) {
                engine.stop();
            }
            // Deleted on every call, once the engine is stopped, whether or not a recording was
            // made.
            engine.deleteAcquisitionFile();
            if (platform.isFirmwareOpened()) {
                platform.closeFirmware();
            }
            platform.dispose();
        }
        // Restores the value the caller saved, followed by the same release as in identifyAs.
        System.setProperty(HwIdentification.FILE_PROPERTY, hwIdentification);
        HwIdentification.get().release();
    }

    /** Selects, opens and configures a firmware. */
    public static void open(final IPlatform platform, final EnumFirmwareCategory category) {
        // Called in this order: select, open, then configure with settings built fresh for the
        // category.
        platform.selectFirmware(category);
        platform.openFirmware();
        platform.configure(settings(category));
    }

    public static IFrame visualizationFrame(final IAcquisitionEngine engine) {
        // The frame stays locked on return; the tests unlock it themselves with
        // unlockVisualizationData.
        return await(engine::lockVisualizationData);
    }

    public static IFrame losslessFrame(final IAcquisitionEngine engine) {
        // The frame stays locked on return; the tests unlock it with unlockLosslessFrame.
        return await(engine::lockLosslessFrame);
    }

    /** Polls until a frame is locked, or fails after the timeout. */
    public static IFrame await(final Supplier<IFrame> lock) {
        // The deadline is computed once; a null from the lock means no frame yet, so the loop
        // polls again.
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            final IFrame frame = lock.get();
            if (frame != null) {
                return frame;
            }
            // 5 ms between polls gives at most about 1000 tries within the 5 s.
            sleep(5);
        }
        // fail is generic and always throws, so returning its value ends the method without a
        // dummy frame.
        return fail("no frame within " + TIMEOUT_MS + " ms");
    }

    public static void sleep(final long ms) {
        try {
            Thread.sleep(ms);
        } catch (final InterruptedException e) {
            // An interruption is rethrown unchecked, so the callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The header of a locked frame: its id, settings ids and coders. */
    public static IHeaderCharacteristics header(final IFrame frame) {
        // A view from offset 0 covering the header size that FrameCharacterizer gives for 13,
        // parsed into the frame id, settings ids and coder layout.
        return FrameCharacterizer.characterizeHeader(frame.getBufferView(0, FrameCharacterizer.getHeaderSize(13)));
    }

    /** A coder value a locked frame carries. */
    public static int coder(final IFrame frame, final int coder) {
        // Two views of the same frame: the header locates the coder block, then extractCoderValue
        // reads the entry numbered coder from it.
        final IHeaderCharacteristics header = header(frame);
        return header.extractCoderValue(frame.getBufferView(header.getCoderDataAddress(), header.getCoderDataSize()), coder);
    }

    public static ITrigger timer(final double frequency) {
        // Timer trigger with the same frequency for acquisition and visualisation, no inhibit and
        // a coder step of 1; the settings below use 25 Hz.
        return new ITrigger() {
            @Override
            public ETriggerType getType() {
                return ETriggerType.TIMER;
            }

            @Override
            public double getTimerFrequency() {
                return frequency;
            }

            @Override
            public double getVisualizationTimerFrequency() {
                return frequency;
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
    }

    /**
     * Maps channel i to electronic channel i for the first channels channels; for example 2 gives
     * 0 to 0 and 1 to 1.
     */
    private static TransducerEmission emission(final int channels) {
        final TransducerEmission emission = new TransducerEmission();
        for (int i = 0; i < channels; i++) {
            emission.channelsMapping.put(i, i);
        }
        // A phased array pulsing with a 100 ns width at 20 V.
        emission.isPhasedArray = true;
        emission.pulseWidth = 100;
        emission.pulseTension = 20;
        emission.centralFrequency = 5;
        return emission;
    }

    /**
     * The same identity mapping on the reception side.
     */
    private static TransducerReception reception(final int channels) {
        final TransducerReception reception = new TransducerReception();
        for (int i = 0; i < channels; i++) {
            reception.channelsMapping.put(i, i);
        }
        reception.isPhasedArray = true;
        // Sampling at 100 MHz.
        reception.samplingFrequency = 100;
        return reception;
    }

    /**
     * Peak-enabled gate with an absolute threshold of 50 and max-peak detection; start and length
     * go to index 0 of the delay and depth setters.
     */
    public static Gate gate(final double start, final double length) {
        final Gate gate = new Gate();
        gate.isPeakEnabled = true;
        gate.threshold = 50;
        gate.thresholdType = IGate.EThresholdType.ABSOLUTE;
        gate.peakDetectionMode = IGate.EPeakDetectionMode.PEAK_MAX;
        gate.setDelay(0, start);
        gate.setDepth(0, length);
        return gate;
    }

    /** A one-salvo settings set of the category: a PA salvo with a gate, a 3x5 TOF TFM salvo, ATFM or autotest. */
    public static IFullSettingsData settings(final EnumFirmwareCategory category) {
        // Autotest gets the defaults and ATFM its own flat settings; every other category,
        // STANDARD and TFM among them, gets a generic set with a 25 Hz timer and one salvo, which
        // for TFM is tfmSalvo.
        switch (category) {
        case AUTOTEST:
            return new FullSettingsDataAutotest();
        case ATFM:
            return atfm();
        default:
            final FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
            settings.trigger = timer(25);
            settings.salvoes.add(category == EnumFirmwareCategory.TFM ? tfmSalvo() : salvo());
            return settings;
        }
    }

    /**
     * One-channel conventional salvo at a PRF of 0.001 MHz (1 kHz), with a 5 µs sampling depth and
     * a single timeslot at zero delays.
     */
    private static Salvo salvo() {
        final Salvo salvo = new Salvo();
        salvo.fir = new FIRDefault();
        salvo.prf = 0.001;
        salvo.samplingDepth = 5;
        // One beam balancing gain for the single timeslot.
        salvo.setBeamBalancingGains(List.of(0d));
        salvo.transducerEmission = emission(1);
        salvo.transducerReception = reception(1);
        final Timeslot timeslot = new Timeslot();
        timeslot.emissionDelays.put(0, 0d);
        timeslot.receptionDelays.put(0, 0d);
        salvo.timeslots.add(timeslot);
        // One gate from 0 over 5 µs, covering the whole sampling depth.
        salvo.gates.add(gate(0, 5));
        return salvo;
    }

    /** 3 x 5 TOF give 17 x 33 pixels on every family; one TOF grid per channel. */
    private static SalvoTFM tfmSalvo() {
        final SalvoTFM salvo = new SalvoTFM();
        salvo.fir = new FIRDefault();
        salvo.prf = 0.001;
        salvo.samplingDepth = 5;
        salvo.tofXCount = 3;
        salvo.tofYCount = 5;
        salvo.pixelXCount = 17;
        salvo.pixelYCount = 33;
        // Room for 2 x 3 x 5 = 30 doubles, 240 bytes: one 3 x 5 grid per channel, matching grid
        // indices 0 and 1 below.
        salvo.tof = ByteBuffer.allocate(2 * 3 * 5 * Double.BYTES);
        // Fills all 30 slots with 1e-6.
        while (salvo.tof.hasRemaining()) {
            salvo.tof.putDouble(1e-6);
        }
        salvo.isPixelDataEnabled = true;
        salvo.isTOFERIdentical = true;
        // Two gains, one per timeslot.
        salvo.setBeamBalancingGains(List.of(0d, 0d));
        salvo.transducerEmission = emission(2);
        salvo.transducerReception = reception(2);
        // One timeslot per emission channel e: it fires e alone and points emission at grid e, and
        // it receives on both channels, reception channel r using grid r.
        for (int e = 0; e < 2; e++) {
            final TimeslotTFM timeslot = new TimeslotTFM();
            timeslot.emissionDelays.put(e, 0d);
            timeslot.emissionTofGridIndex = e;
            for (int r = 0; r < 2; r++) {
                timeslot.receptionDelays.put(r, 0d);
                timeslot.receptionTofGridIndices.put(r, r);
            }
            salvo.timeslots.add(timeslot);
        }
        return salvo;
    }

    /**
     * Emission and reception are built once and returned on every call, while the calibration,
     * trigger and coder are new objects on each call.
     */
    private static IFullSettingsDataATFM atfm() {
        final TransducerEmission emission = emission(1);
        final TransducerReception reception = reception(1);
        return new IFullSettingsDataATFM() {
            @Override
            public ITransducerEmission getTransducerEmission() {
                return emission;
            }

            @Override
            public ITransducerReception getTransducerReception() {
                return reception;
            }

            @Override
            public ITransducerCalibration getTransducerCalibration() {
                // Calibration of channel 0 only, with an identity mapping and a zero balancing
                // gain.
                return new ITransducerCalibration() {
                    @Override
                    public boolean isPhasedArray() {
                        return true;
                    }

                    @Override
                    public Set<Integer> getActiveChannels() {
                        return Set.of(0);
                    }

                    @Override
                    public int getChannelMapping(final int channel) {
                        return channel;
                    }

                    @Override
                    public double getBalancingGain(final int channel) {
                        return 0;
                    }
                };
            }

            @Override
            public ITrigger getTrigger() {
                return timer(25);
            }

            @Override
            public ICoder getCoder() {
                // A lambda returning null is accepted here, so ICoder has a single abstract
                // method.
                return input -> null;
            }

            @Override
            public ICoderSimu getCoderSimu() {
                // No coder simulation, which the interface allows.
                return null;
            }

            @Override
            public double getPRF() {
                return 100;
            }

            @Override
            public double getSamplingDelay() {
                return 0;
            }

            @Override
            public double getSamplingDepth() {
                return 5;
            }

            @Override
            public double getAnalogicGainOnElementaryChannel() {
                return 0;
            }

            @Override
            public double getFirstNumericGainOnSum() {
                return 0;
            }

            @Override
            public double getSecondNumericGainOnSum() {
                return 0;
            }

            @Override
            public double getNumericGainOnSumOfProfil() {
                return 0;
            }
        };
    }
}
