/*
 * Builds, for one hardware family, the platform objects its firmware supports need, read from a
 * registry directory under the working directory. Every family but IGUANA uses Gen1 flash and FIR
 * classes. support creates the firmware support for a family and category pair and passes this
 * object as its settings ajuster, whose linearizations are identities except for an adjustable
 * conventional gain offset. sendAndStreamOneFrame drives the data provider through one
 * acquisition. The static factories build conventional, TFM, generic and ATFM settings used across
 * the tests.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;
import fr.m2m.hal.platform.portable.generic.PlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptor;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorGen1;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorGen2;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorServiceGen1;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorServiceGen2;
import fr.m2m.hal.platform.portable.generic.controller.ISlotInfo;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.gen1.FIRComputerGen1;
import fr.m2m.hal.platform.portable.generic.gen2.FIRComputerGen2;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.iguana.controller.IguanaDataProvider;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.IguanaFwAutoTestSupport;
import fr.m2m.hal.platform.portable.iguana.fw.standard.IguanaFwStandardSupport;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.IguanaFwTFMSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.platform.portable.mantis.PlatformMantisProperties;
import fr.m2m.hal.platform.portable.mantis.controller.MantisDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.MantisFwTFMSupport;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamanderProperties;
import fr.m2m.hal.platform.portable.salamander.controller.SalamanderDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.SalamanderFwATFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;
import fr.m2m.hal.settings.data.implementations.FIRDefault;
import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.Timeslot;
import fr.m2m.hal.settings.data.implementations.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The platform-side objects one family's platform builds for its firmware supports (properties,
 * device data provider, flash table, FIR computer, settings ajuster), the supports as the platform
 * builds them, and settings sets built from the data model.
 */
public final class SupportFixture implements ISettingsAjuster {

    /**
     * Selects the properties, data provider and generation in the constructor, and the support
     * class and category index later.
     */
    private final EnumPlatform family;
    /**
     * For example GEKKO gives registry/PlatformPortable/Gen1/Gekko, and IGUANA gives
     * .../Gen2/Iguana.
     */
    private final File platformRoot;
    private final PlatformGekkoGenericProperties properties;
    private final IDataProvider dataProvider;
    private final FlashDescriptor flash;
    /** No calibration mode is used here, which alone reads the calibration manager. */
    private final ICalibrationManager calibrationManager = null;
    /**
     * The Gen1 computer is built from the properties; the Gen2 computer is built from the data
     * provider and the Iguana properties.
     */
    private final IFIRComputer firComputer;
    /** Added to each conventional analog gain by the ajuster, as a calibration table may do. */
    public double convGainOffset;

    public SupportFixture(final EnumPlatform family) {
        this.family = family;
        // Resolved against the working directory, so tests must run from where the registry folder
        // is found.
        final String registry = new File("registry").getAbsolutePath();
        final boolean gen1 = family != EnumPlatform.IGUANA;
        platformRoot = new File(registry, "PlatformPortable/" + (gen1 ? "Gen1/" : "Gen2/") + name(family));
        // The default branch handles IGUANA and any other constant, which all get Iguana
        // properties and data provider.
        switch (family) {
            case GEKKO:
                properties = new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64);
                dataProvider = new GekkoDataProvider(registry);
                break;
            case MANTIS:
                properties = new PlatformMantisProperties(false, EnumMuxUS.MUX_16x64);
                dataProvider = new MantisDataProvider(registry);
                break;
            case SALAMANDER:
                properties = new PlatformSalamanderProperties(EnumMuxUS.MUX_64x64, false);
                dataProvider = new SalamanderDataProvider(registry, new HCMSystem());
                break;
            default:
                properties = new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false);
                dataProvider = new IguanaDataProvider(registry, new HCMSystem());
        }
        // Loaded after construction, so the properties are only complete from here on.
        properties.load(new File(platformRoot, "platform.properties"));
        if (gen1) {
            flash = new FlashDescriptorGen1();
            // The flash table is loaded through the data provider built above.
            flash.load(new FlashDescriptorServiceGen1(dataProvider));
            firComputer = new FIRComputerGen1((PlatformGenericPropertiesGen1) properties);
        } else {
            flash = new FlashDescriptorGen2();
            flash.load(new FlashDescriptorServiceGen2(dataProvider));
            firComputer = new FIRComputerGen2(dataProvider, (PlatformIguanaProperties) properties);
        }
    }

    private static String name(final EnumPlatform family) {
        // Turns the constant into the folder name: GEKKO becomes "Gekko".
        final String name = family.name().toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The support of a category, as the family's platform builds it.
     */
    public IFirmwareGenericSupport support(final EnumFirmwareCategory category) {
        // The category folder sits under the platform root, for example FWATFM.
        final File root = new File(platformRoot, "FW" + category.name());
        // Null for IGUANA, whose supports take the Iguana properties instead.
        final PlatformGenericPropertiesGen1 gen1 = family != EnumPlatform.IGUANA ? (PlatformGenericPropertiesGen1) properties : null;
        // The switch key joins family and category, so any pair not listed, such as MANTIS/ATFM,
        // throws. The ATFM supports take no calibration manager.
        switch (family.name() + "/" + category.name()) {
            case "GEKKO/STANDARD":
                return new GekkoFirmwareStandardSupport(root, this, dataProvider, gen1, false, calibrationManager, firComputer);
            case "GEKKO/TFM":
                return new GekkoNormalFwTFMSupport(root, this, dataProvider, gen1, false, calibrationManager, firComputer);
            case "GEKKO/ATFM":
                return new GekkoFwATFMSupport(root, this, dataProvider, gen1, false, firComputer);
            case "MANTIS/STANDARD":
                return new MantisFwStandardSupport(root, this, dataProvider, gen1, false, calibrationManager, firComputer);
            case "MANTIS/TFM":
                return new MantisFwTFMSupport(root, this, dataProvider, gen1, false, calibrationManager, firComputer);
            case "SALAMANDER/STANDARD":
                return new SalamanderFirmwareStandardSupport(root, this, dataProvider, gen1, false, calibrationManager, firComputer);
            case "SALAMANDER/TFM":
                return new SalamanderFwTFMSupport(root, this, dataProvider, gen1, false, calibrationManager, firComputer);
            case "SALAMANDER/ATFM":
                return new SalamanderFwATFMSupport(root, this, dataProvider, gen1, false, firComputer);
            case "IGUANA/STANDARD":
                return new IguanaFwStandardSupport(root, this, dataProvider, (PlatformIguanaProperties) properties, false, calibrationManager, firComputer);
            case "IGUANA/TFM":
                return new IguanaFwTFMSupport(root, this, dataProvider, (PlatformIguanaProperties) properties, false, calibrationManager, firComputer);
            case "IGUANA/AUTOTEST":
                // The autotest support is built while the hardware identification is switched to
                // an Iguana.
                return identifiedAsIguana(() -> new IguanaFwAutoTestSupport(root, dataProvider, (PlatformIguanaProperties) properties, false));
            default:
                throw new IllegalArgumentException(family + " has no " + category);
        }
    }

    /**
     * Builds while the hardware identification names an Iguana, as on the device.
     */
    private static IFirmwareGenericSupport identifiedAsIguana(final Supplier<IFirmwareGenericSupport> build) {
        // Saved so that finally can restore it whatever the build does.
        final String shipped = System.getProperty(HwIdentification.FILE_PROPERTY);
        try {
            final Path iguana = Files.createTempFile("hwIdentification", ".properties");
            // The file is removed when the JVM exits.
            iguana.toFile().deleteOnExit();
            Files.writeString(iguana, "Platform=IGUANA\nPlatformRevision=0\n");
            System.setProperty(HwIdentification.FILE_PROPERTY, iguana.toString());
            // The identification is released before the build so that it is read from the new
            // file, and released again after the build so that the next reader uses the restored
            // one.
            HwIdentification.get().release();
            return build.get();
        } catch (final IOException e) {
            // A failure to write the file is rethrown as an unchecked exception, so callers need
            // no throws clause.
            throw new UncheckedIOException(e);
        } finally {
            HwIdentification.get().release();
            System.setProperty(HwIdentification.FILE_PROPERTY, shipped);
        }
    }

    /**
     * Flash category index of a firmware category, as the family's platform gives it.
     */
    private int categoryIndex(final EnumFirmwareCategory category) {
        // AUTOTEST maps to 0, ATFM to 1 and STANDARD to 2. Other categories, such as TFM, map to 3
        // on MANTIS and to 4 on the other families.
        switch (category) {
            case AUTOTEST:
                return 0;
            case ATFM:
                return 1;
            case STANDARD:
                return 2;
            default:
                return family == EnumPlatform.MANTIS ? 3 : 4;
        }
    }

    /**
     * Opens the session on the flash slot of the support's firmware (found from its version and
     * timestamp), sends the settings with these ids, and streams one frame; returns that frame.
     */
    public ByteBuffer sendAndStreamOneFrame(final EnumFirmwareCategory category, final IFirmwareGenericSupport support,
            final short majorId, final short minorId) throws InterruptedException {
        // The autotest firmware is looked up in the AutoTest group and all others in Applicative,
        // matched on category index, version and timestamp.
        final ISlotInfo slot = flash.getSlot(category == EnumFirmwareCategory.AUTOTEST ? IDataProvider.FwGroup.AutoTest
                : IDataProvider.FwGroup.Applicative, categoryIndex(category), support.getProperties().getFwVersion(),
                support.getProperties().getFwTimestamp());
        // The session must be open before the settings are sent and the stream begins.
        dataProvider.openSession(slot.getFwGroup(), slot.getFwSlotIdx());
        final ISettingsGeneratorPortable generator = support.getSettingsGenerator();
        // The frame size comes from the generator's current acquisition information, so the
        // support must already be configured.
        final int frameSize = generator.getAcquisitionInformation().getFrameFwSize();
        final ByteBuffer ring = NativeMethods.BufferAllocate(frameSize, true).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // The settings are sent before streaming, so the streamed frame is acquired with them.
            generator.updateSettings(majorId, minorId);
            assertTrue(dataProvider.beginStream(ring));
            assertTrue(dataProvider.startAcquisition());
            // Polls up to 200 times every 5 ms, about one second, until a full frame is streamed.
            // After a timeout it copies whatever the ring holds.
            for (int i = 0; i < 200 && dataProvider.updateStream(0) < frameSize; i++) {
                Thread.sleep(5);
            }
            final ByteBuffer frame = ByteBuffer.allocate(frameSize).order(ByteOrder.LITTLE_ENDIAN);
            // The duplicate is rewound so the copy starts at index 0 without moving the ring. The
            // returned buffer's position is left at its end, so readers must use absolute indexes
            // or rewind it first.
            frame.put(ring.duplicate().rewind());
            return frame;
        } finally {
            // Runs even when an assertion fails, stopping, ending and closing in the reverse of
            // the start order before the native buffer is freed.
            dataProvider.stopAcquisition();
            dataProvider.endStream();
            dataProvider.closeSession();
            NativeMethods.BufferRelease(ring);
        }
    }

    // The platform's settings ajuster applies the family's hardware calibration, whose shipped
    // default tables are identities.

    @Override
    public double linearizePaHT(final int group, final double tension) {
        return tension;
    }

    @Override
    public double linearizeConvHT(final int index, final double tension) {
        return tension;
    }

    @Override
    public double linearizeConvAnalogicGain(final int electronicChannel, final double gain) {
        // The only non-identity linearization: with convGainOffset 3, a gain of 10 becomes 13.
        return gain + convGainOffset;
    }

    /**
     * No calibration chunk is written, since the tables are identities.
     */
    @Override
    public void configureLinearizationPASettings(final IChunkCalibrationPASetter setter) {
    }

    @Override
    public void configureLinearizationConvSettings(final IChunkCalibrationConvSetter setter) {
    }

    // Settings sets

    public static final ITrigger TIMER_50_HZ = new ITrigger() {
        @Override
        public ETriggerType getType() {
            return ETriggerType.TIMER;
        }

        @Override
        public double getTimerFrequency() {
            // The acquisition trigger runs at 50 Hz and display at 25 Hz, with no inhibit and a
            // coder step of 1.
            return 50;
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

    /**
     * One salvo of timeslots emitting and receiving on channels 0 to channelCount-1 at 100 MHz,
     * PRF in kHz, window and gate of depth µs with a signal output at decimation 1.
     */
    public static Salvo salvo(final boolean phasedArray, final int channelCount, final int timeslotCount, final double depth,
            final double prfKHz, final double pulseWidthNs) {
        final Salvo salvo = new Salvo();
        salvo.fir = new FIRDefault();
        salvo.samplingDepth = depth;
        // Converts kHz to MHz, so 1 kHz is stored as 0.001.
        salvo.prf = prfKHz / 1000;
        final TransducerEmission emission = new TransducerEmission();
        final TransducerReception reception = new TransducerReception();
        for (int channel = 0; channel < channelCount; channel++) {
            // Emission and reception map each channel to itself, and both sides use the same
            // channels.
            emission.channelsMapping.put(channel, channel);
            reception.channelsMapping.put(channel, channel);
        }
        emission.isPhasedArray = phasedArray;
        // Fixed values shared by every salvo built here: central frequency 5, pulse tension 50 and
        // sampling frequency 100.
        emission.centralFrequency = 5;
        emission.pulseTension = 50;
        emission.pulseWidth = pulseWidthNs;
        reception.isPhasedArray = phasedArray;
        reception.samplingFrequency = 100;
        salvo.transducerEmission = emission;
        salvo.transducerReception = reception;
        for (int i = 0; i < timeslotCount; i++) {
            final Timeslot timeslot = new Timeslot();
            for (int channel = 0; channel < channelCount; channel++) {
                // Every timeslot has zero emission and reception delays on every channel.
                timeslot.emissionDelays.put(channel, 0d);
                timeslot.receptionDelays.put(channel, 0d);
            }
            salvo.timeslots.add(timeslot);
        }
        // One zero balancing gain per timeslot, so the list length matches the timeslot count.
        salvo.setBeamBalancingGains(Collections.nCopies(timeslotCount, 0d));
        final Gate gate = new Gate();
        // Enables signal output 1 on the single gate.
        gate.signalEnabled.add(1);
        for (int i = 0; i < timeslotCount; i++) {
            // The gate gets delay 0 and the full window depth for each timeslot index.
            gate.setDelay(i, 0);
            gate.setDepth(i, depth);
        }
        salvo.gates.add(gate);
        return salvo;
    }

    /**
     * A TFM salvo whose timeslot i fires element i and receives on every element (channels 0 to
     * elementCount-1), over a 4 x 4 ToF grid (25 x 25 pixels) of 5 µs shared by all elements.
     */
    public static SalvoTFM tfmSalvo(final int elementCount, final double depth, final double prfKHz, final boolean boost) {
        // Zero timeslots are used, since only the FIR, PRF and transducers are reused, with a 100
        // ns pulse.
        final Salvo conventional = salvo(true, elementCount, 0, depth, prfKHz, 100);
        final SalvoTFM salvo = new SalvoTFM();
        salvo.fir = conventional.fir;
        salvo.samplingDepth = depth;
        salvo.prf = conventional.prf;
        salvo.transducerEmission = conventional.transducerEmission;
        salvo.transducerReception = conventional.transducerReception;
        salvo.isBoostEnabled = boost;
        salvo.isTOFERIdentical = true;
        salvo.isPixelDataEnabled = true;
        salvo.tofXCount = 4;
        salvo.tofYCount = 4;
        salvo.pixelXCount = 25;
        salvo.pixelYCount = 25;
        // 16 doubles for the 4 x 4 grid, each set to 5.
        salvo.tof = ByteBuffer.allocate(16 * Double.BYTES);
        while (salvo.tof.hasRemaining()) {
            salvo.tof.putDouble(5);
        }
        for (int element = 0; element < elementCount; element++) {
            final TimeslotTFM timeslot = new TimeslotTFM();
            timeslot.emissionDelays.put(element, 0d);
            // Each timeslot receives on every element and uses ToF grid 0 for each.
            for (int channel = 0; channel < elementCount; channel++) {
                timeslot.receptionDelays.put(channel, 0d);
                timeslot.receptionTofGridIndices.put(channel, 0);
            }
            salvo.timeslots.add(timeslot);
        }
        return salvo;
    }

    public static FullSettingsDataGeneric generic(final ISalvoBase... salvoes) {
        final FullSettingsDataGeneric settings = new FullSettingsDataGeneric();
        // Every generic set uses the 50 Hz timer, with the salvoes in the order given.
        settings.trigger = TIMER_50_HZ;
        settings.salvoes.addAll(List.of(salvoes));
        return settings;
    }

    /** ATFM settings (no data-model implementation exists beside the agregator). */
    public record ATFM(ITransducerEmission getTransducerEmission, ITransducerReception getTransducerReception,
            ITransducerCalibration getTransducerCalibration, ITrigger getTrigger, ICoder getCoder, ICoderSimu getCoderSimu,
            double getPRF, double getSamplingDelay, double getSamplingDepth, double getAnalogicGainOnElementaryChannel,
            double getFirstNumericGainOnSum, double getSecondNumericGainOnSum, double getNumericGainOnSumOfProfil)
            implements IFullSettingsDataATFM {
    }

    /**
     * Phased array with identity mapping and zero balancing gain on every channel; the active
     * channels are those passed in.
     */
    private record Calibration(Set<Integer> getActiveChannels) implements ITransducerCalibration {
        @Override
        public boolean isPhasedArray() {
            return true;
        }

        @Override
        public int getChannelMapping(final int channel) {
            return channel;
        }

        @Override
        public double getBalancingGain(final int channel) {
            return 0;
        }
    }

    /**
     * ATFM on channels 0 to channelCount-1 at 100 MHz, window of depth µs, PRF in kHz.
     */
    public static ATFM atfm(final int channelCount, final double depth, final double prfKHz) {
        // One timeslot and a 100 ns pulse. The coder maps every input to null, there is no coder
        // simulation, and the sampling delay is 0, analog gain 10 and numeric gains 0. For
        // example, atfm(16, 20, 1) has a PRF of 0.001 and a 20 µs depth.
        final Salvo salvo = salvo(true, channelCount, 1, depth, prfKHz, 100);
        return new ATFM(salvo.transducerEmission, salvo.transducerReception, new Calibration(salvo.transducerEmission.getActiveChannels()),
                TIMER_50_HZ, input -> null, null, salvo.prf, 0, depth, 10, 0, 0, 0);
    }
}
