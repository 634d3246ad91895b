/*
 * Builds the firmware settings for salvoes that mix TFM and generic acquisitions, on top of the
 * generic settings generator, and keeps a firmware time-of-flight (ToF) buffer alongside the
 * setter's parameter buffer. configure wraps boosted TFM salvoes in an emission decimator and
 * checks the FMC rules before handing the settings to the parent. configureSalvoes walks the
 * salvoes in list order with a TimeslotCursor that carries timeslot, frame and ToF offsets from
 * one salvo to the next. It sends TFM salvoes to configureTFMSalvo and generic ones to
 * configureGenericSalvo. The shared tfmTOF buffer is filled there, sent by updateSettings and read
 * back by the export methods, so configureSalvoes has to run before those.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tfm.settings.decimation.FullSettingsDataGenericSalvoAgregator;
import fr.m2m.hal.fw.tfm.settings.decimation.SalvoTFMEmissionDecimator;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMDigitalGains;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.ITFMAreaPropertiesInternal;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.FIRDefault;
import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Subclasses fix the setter and platform property types. Generic salvoes are handled by inherited
 * code such as configureGenericSalvo and the parent's initializeGain, while this class adds the
 * TFM timeslot path, the ToF buffer and the single-gate FMC stream.
 */
public abstract class GekkoGenericFwTFMSettingsGenerator<SettingsBufferWriter extends IGenericFwTFMSettingsBufferWriter, PlatformProperties extends IPlatformProperties> extends GekkoGenericFwGenericSettingsGenerator<SettingsBufferWriter, IGekkoFwTFMProperties, PlatformProperties> {

    /**
     * Direct buffer that holds one firmware ToF block per TFM salvo, back to back in salvo order.
     * It stays null until configureSalvoes allocates it, and it is replaced on each call.
     */
    private ByteBuffer tfmTOF = null;

    /**
     * Supplies the ToF layout conversion, the TFM digital gain computation and the ToF CSV export
     * used below.
     */
    private final IFwTFMTools fwTools;
    public IFwTFMTools getFwTFMTools() {
        return fwTools;
    }

    /**
     * The parent takes the shared arguments in its own order; only fwTools is kept here.
     */
    public GekkoGenericFwTFMSettingsGenerator(PlatformProperties pform, IGekkoFwTFMProperties prop, ISettingsAjuster ajuster, IPlatformTools tools, IFwTFMTools fwTools, IDataProvider dp, IAcquisitionInformationGenerator aiGen, SettingsBufferWriter buff, ICalibrationManager sp, IFIRComputer fireng) {
        super(aiGen, buff, prop, pform, ajuster, tools, dp, sp, fireng);
        this.fwTools = fwTools;
    }

    /**
     * Two maximum gate resolutions, 65536 and 2048, returned as they are by getMaxGateResolutions.
     */
    private static int[] maxGateResolutions = new int[] { 65536, 2048 };
    @Override
    public int[] getMaxGateResolutions() {
        return maxGateResolutions;
    }

    @Override
    public void updateSettings(short hardwareType, short interfaceVersion) {
        // The settings id is written first so that it is part of the buffer pushed next.
        getSetter().set_staticParam_settings_id(hardwareType, interfaceVersion);
        // Sends the whole setter buffer from offset 0 to its capacity, plus the whole ToF buffer.
        // The ToF length is 0 while tfmTOF is still null, that is, before any configureSalvoes
        // call.
        getDataProvider().updateSettings(getSetter().getBuff(), 0, getSetter().getBuff().capacity(), tfmTOF, 0, tfmTOF != null ? tfmTOF.capacity() : 0);
    }

    @Override
    public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData settings) {
        // The cast throws ClassCastException for settings that are not IFullSettingsDataGeneric.
        IFullSettingsDataGeneric settingsGeneric = (IFullSettingsDataGeneric)settings;

        // Uses the same decimator wrapping as configure, so the reported information matches what
        // configure programs for boosted salvoes.
        IFullSettingsDataGeneric settingsGenericAgregator = createSettingsWithEmissionDecimator(settingsGeneric);

        return getAcquisitionInformationGenerator().getAcquisitionInformation(settingsGenericAgregator);
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData settingsData) {
        // Overlays one partial change on the current settings inside an aggregator, so the current
        // settings object is not modified.
        FullSettingsDataGenericAgregator settingsGenericAgregator = new FullSettingsDataGenericAgregator(getCurrentSettings());
        settingsGenericAgregator.setPartialSettings(settingsData);
        return getAcquisitionInformationGenerator().getAcquisitionInformation(settingsGenericAgregator);
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> settingsList) {
        // Applies the partial settings to one aggregator in list order; an empty list gives the
        // information for the current settings unchanged.
        FullSettingsDataGenericAgregator settingsGenericAgregator = new FullSettingsDataGenericAgregator(getCurrentSettings());
        for (IPartialSettingsGeneratorData settingsData : settingsList) {
            settingsGenericAgregator.setPartialSettings(settingsData);
        }
        return getAcquisitionInformationGenerator().getAcquisitionInformation(settingsGenericAgregator);
    }

    @Override
    public IAcquisitionInformationEx getAcquisitionInformation() {
        // Goes through the full-settings overload, so boosted TFM salvoes are decimated here too.
        return getAcquisitionInformation(getCurrentSettings());
    }

    /**
     * Returns a view of the settings whose salvo list keeps the original order, with only boosted
     * TFM salvoes replaced by a decimating wrapper. Other TFM salvoes, generic salvoes and invalid
     * salvoes pass through as the same objects.
     */
    public static IFullSettingsDataGeneric createSettingsWithEmissionDecimator(IFullSettingsDataGeneric settings) {
        List<ISalvoBase> salvosAdjust = new ArrayList<>();
        for (ISalvoBase salvo : settings.getSalvoes()) {
            if (salvo instanceof ISalvoTFM) {
                ISalvoTFM salvoTFM = (ISalvoTFM)salvo;

                if (salvoTFM.isBoostEnabled()) {
                    // The decimator is built with a factor argument of 4 for every boosted salvo.
                    salvosAdjust.add(new SalvoTFMEmissionDecimator(salvoTFM, 4));
                }
                else {
                    salvosAdjust.add(salvoTFM);
                }
            } else if (salvo instanceof ISalvo) {
                salvosAdjust.add(salvo);
            } else if ((salvo instanceof ISalvoInvalid)) {
            	salvosAdjust.add(salvo);
            } else {
                // Any salvo that is none of ISalvoTFM, ISalvo or ISalvoInvalid stops the whole
                // conversion.
                throw new HALSettingsGeneratorDataInvalidException("Unknown salvo type");
            }
        }
        FullSettingsDataGenericSalvoAgregator settingsGenericSalvoAgregator = new FullSettingsDataGenericSalvoAgregator(settings, salvosAdjust);
        return settingsGenericSalvoAgregator;
    }

    @Override
    public void configure(IFullSettingsData settings) {
        IFullSettingsDataGeneric settingsGeneric = (IFullSettingsDataGeneric)settings;

        // The wrapping comes first so that the FMC check and the parent configuration both see the
        // decimated salvoes.
        IFullSettingsDataGeneric settingsGenericAgregator = createSettingsWithEmissionDecimator(settingsGeneric);

        // FMC Object
        checkFMCConstraints(settingsGenericAgregator);

        // The parent receives the wrapper, not the caller's settings object.
        super.configure(settingsGenericAgregator);
    }

    /**
     * Throws when any TFM salvo has FMC enabled and either there is more than one salvo or some
     * salvo's FIR mode is not FIR_OFF. For example, a single FMC salvo with FIR_OFF passes, while
     * the same salvo next to a second salvo is rejected.
     */
    public void checkFMCConstraints(IFullSettingsDataGeneric settings) {
        boolean atLeastOneFMCSalvo = false;
        boolean atLeastOneNoFIRSalvo = false;
        for (ISalvoBase salvo : settings.getSalvoes()) {
            // Despite its name, this flag becomes true as soon as any salvo, TFM or generic, has a
            // FIR mode other than FIR_OFF.
            atLeastOneNoFIRSalvo |= salvo.getFIR().getFIRMode() != EFIRMode.FIR_OFF ;
            if (salvo instanceof ISalvoTFM) {
                ISalvoTFM salvoTFM = (ISalvoTFM)salvo;
                atLeastOneFMCSalvo |= salvoTFM.isFMCEnabled();
            }
        }

		if (atLeastOneFMCSalvo)
		{
			// The salvo count includes generic and invalid salvoes as well as TFM ones.
			if (atLeastOneNoFIRSalvo || settings.getSalvoes().size() > 1)
				throw new HALException("With FMC data block enabled, only one salvo and fir disabled is allowed");
		}
    }

    /**
     * Start offset of the first TFM salvo's ToF block; configureSalvoes seeds the cursor's
     * offsetTofE with it.
     */
    public int getBlockTOFOffset() {
        return 0;
    }

    @Override
    public void configureSalvoes(IFullSettingsDataGeneric settings) {
        // Only TFM salvoes are counted for the image quantity and for the ToF buffer size.
        int tfmSalvoCount = settings.getSalvoes().stream().filter(s -> s instanceof ISalvoTFM).collect(Collectors.toList()).size();
        getSetter().set_staticParam_tfm_img_qty(tfmSalvoCount);

        // Alloc TFM TOF (one ToF per salvo)
        int tfmTOFSize_OneTOFSalvo = 2 * getFwProperties().getTFMTofFwCountMax() * 2 * getPlatormProperties().getCountOfPAChannelMax();
        // One ToF block per TFM salvo. For example, with a firmware ToF maximum of 64 and 64 PA
        // channels, each block is 2*64*2*64 = 16384 and two TFM salvoes give 32768. With no TFM
        // salvo the buffer is allocated empty.
        this.tfmTOF = ByteBuffer.allocateDirect(tfmTOFSize_OneTOFSalvo * tfmSalvoCount);

        // Create civaSettings
        boolean atLeastOneGenericSalvo = !settings.getSalvoes().stream().filter((s) -> s instanceof ISalvo).collect(Collectors.toList()).isEmpty();

        // The cursor starts at zero except for the ToF offset; each configure call returns an
        // updated cursor that the next salvo continues from.
        TimeslotCursor currentTimeslotIndex = new TimeslotCursor();
        currentTimeslotIndex.offsetTofE = getBlockTOFOffset();
        for (int i = 0; i < settings.getSalvoes().size(); ++i) {
            ISalvoBase salvoBase = settings.getSalvoes().get(i);

            if (salvoBase instanceof ISalvoTFM) {
                ISalvoTFM salvoTFM = (ISalvoTFM)salvoBase;

                // Whether any generic salvo is present changes the TOFD mode flag written into
                // every TFM timeslot.
                currentTimeslotIndex = configureTFMSalvo(salvoTFM, i, currentTimeslotIndex, settings, atLeastOneGenericSalvo);

                // Moves the next TFM salvo's ToF offset past this salvo's block, by the same size
                // used for the allocation, so it matches where the next put lands in tfmTOF.
                currentTimeslotIndex.offsetTofE += tfmTOFSize_OneTOFSalvo;
            }
            else if (salvoBase instanceof ISalvo) {
                ISalvo salvo = (ISalvo)salvoBase;

                // Generic salvoes do not move the ToF offset.
                currentTimeslotIndex = configureGenericSalvo(salvo, i, currentTimeslotIndex, atLeastOneGenericSalvo);
            }
            else {
                // Invalid salvoes that configure accepts are rejected at this point.
                throw new HALSettingsGeneratorDataInvalidException("Unsupported salvo type ! Must be ISalvoTFM or ISalvo");
            }
        }
    }

    /**
     * Programs every timeslot of one TFM salvo, starting at the cursor's timeslot offset, and
     * appends its ToF block to tfmTOF. It returns a copy of the cursor advanced past the salvo.
     * Per-timeslot acquisition and channel parameters are written in the first loop; ToF offsets,
     * sequence and timing parameters are written in the second loop.
     */
    public final TimeslotCursor configureTFMSalvo(ISalvoTFM salvoTFM, int salvoIndex, TimeslotCursor currentTimeslotIndex, IFullSettingsDataGeneric i_settingsData, boolean atLeastOneGenericSalvo) {
        // Both emission and reception must be phased array, or the salvo is rejected before
        // anything is written.
        if (salvoTFM.getTransducerReception().isPhasedArray() == false || salvoTFM.getTransducerEmission().isPhasedArray() == false) {
            throw new HALSettingsGeneratorDataInvalidException("Conventional transducer not supported !");
        }

        // Works on a copy, so the caller's cursor stays unchanged.
        TimeslotCursor timeslotCursor = new TimeslotCursor(currentTimeslotIndex);

        double pulseWidth = salvoTFM.getTransducerEmission().getPulseWidth();
        double samplingFrequency = salvoTFM.getTransducerReception().getSamplingFrequency();
        // This is a static parameter, so each TFM salvo overwrites it and the last TFM salvo
        // configured sets the value.
        getSetter().set_staticParam_gl_sampling_pa(samplingFrequency);

        final int firstTimeslotGain = timeslotCursor.offsetTimeslot;
        final int lastTimeslotGain = timeslotCursor.offsetTimeslot + salvoTFM.getTimeslotCount() - 1;
        // Gains cover the salvo's timeslot range, for example timeslots 10 to 13 for a 4-timeslot
        // salvo starting at offset 10.
        initializeGain(salvoTFM, firstTimeslotGain, lastTimeslotGain);

        for (int t = 0; t < salvoTFM.getTimeslotCount(); ++t) {
            ITimeslotTFM timeslotTFM = salvoTFM.getTimeslot(t);
            // Data-provider timeslot indices are global across salvoes: the salvo's offset plus
            // the local index.
            int currentDataProviderTimeslotIndex = timeslotCursor.offsetTimeslot + t;

            // IIR
            if (isIIRSettingsDynamic()) {
                // Written per timeslot only when the parent reports the IIR setting as dynamic.
                getSetter().set_staticOrDynamicParam_iir_e(currentDataProviderTimeslotIndex, salvoTFM.isIirFilterEnabled());
            }

            getSetter().set_dynamicParam_ftp_mode(currentDataProviderTimeslotIndex, true);
            // TOFD mode is on for TFM timeslots only when the configuration also holds a generic
            // salvo.
            getSetter().set_dynamicParam_ftp_tofd_mode(currentDataProviderTimeslotIndex, atLeastOneGenericSalvo);
            // Echo count to compute : samplingDepth * samplingFrequency
            int digitSampleCount = this.tools.computeDigitSampleCount(samplingFrequency, salvoTFM.getSamplingDepth());
            // Sample count is derived from the sampling frequency and the sampling depth by the
            // platform tools.
            getSetter().set_dynamicParam_sq_digit_depth(currentDataProviderTimeslotIndex, digitSampleCount);

            // PRF
            getSetter().set_dynamicParam_sq_prf_value(currentDataProviderTimeslotIndex, salvoTFM.getPRF());

            // PA
            getSetter().set_dynamicParam_pa_pipe_delay(currentDataProviderTimeslotIndex, getPAPipeDelay(pulseWidth, getFwProperties(), timeslotTFM), samplingFrequency);

            // Uses this class's own pulse-width setter rather than the setter buffer directly.
            set_dynamicParam_pg_pulse_width_pa(currentDataProviderTimeslotIndex, pulseWidth);

            // Channels
            for (int i : MathUtil.count(getPlatormProperties().getCountOfPAChannelEmissionMax())) {
                // Clears every emission channel up to the platform maximum first, so channels left
                // over from an earlier configuration of this timeslot do not stay active.
                getSetter().set_dynamicParam_pg_activ_ch(currentDataProviderTimeslotIndex, i, false);
            }
            for (int i : timeslotTFM.getEmissionActiveChannels()) {
                // Channel indices from the timeslot are logical and are turned into hardware
                // channels through the transducer mapping.
                int mappedI = salvoTFM.getTransducerEmission().getChannelMapping(i);
                getSetter().set_dynamicParam_pg_activ_ch(currentDataProviderTimeslotIndex, mappedI, true);
            }

            for (int i : MathUtil.count(getPlatormProperties().getCountOfPAChannelReceptionMax())) {
                getSetter().set_dynamicParam_sum_active_ch(currentDataProviderTimeslotIndex, i, false);
            }
            for (int i : timeslotTFM.getReceptionActiveChannels()) {
                int mappedI = salvoTFM.getTransducerReception().getChannelMapping(i);
                getSetter().set_dynamicParam_sum_active_ch(currentDataProviderTimeslotIndex, mappedI, true);
            }

            // Delays
            for (int e : timeslotTFM.getEmissionActiveChannels()) {
                int mappedE = salvoTFM.getTransducerEmission().getChannelMapping(e);
                // The delay is looked up by the logical channel but stored at the mapped channel.
                getSetter().set_dynamicParam_loisRetardEmission_pa(currentDataProviderTimeslotIndex, mappedE, timeslotTFM.getEmissionDelay(e));
            }

            // The summation aperture is the number of active reception channels, for example 16
            // for a 16-element receive set.
            int sum_aperture = timeslotTFM.getReceptionActiveChannels().size();
            getSetter().set_dynamicParam_sum_aperture(currentDataProviderTimeslotIndex, sum_aperture);
        }

        // FMC Object
        enableFMC(salvoTFM, salvoTFM.isFMCEnabled(), timeslotCursor.offsetTimeslot, timeslotCursor.offsetTimeslot + salvoTFM.getTimeslotCount() - 1);

        // Sizes the TFM image for the same timeslot range; it throws if the pixel depth does not
        // match the salvo.
        setTFMDimensions(salvoTFM, timeslotCursor.offsetTimeslot, timeslotCursor.offsetTimeslot + salvoTFM.getTimeslotCount() - 1);

        // Counts the timeslots up to and including this salvo; the value is written per timeslot
        // as the TFM sequence end.
        timeslotCursor.salvoLastTimeslot += salvoTFM.getTimeslotCount();

        boolean ftp_opt_echoDyn = mustEnableTFMEchoDyn(salvoTFM);
        // Multi-salvo mode counts every salvo, generic ones included.
        boolean ftp_opt_multiSalvoes = i_settingsData.getSalvoes().size() > 1 ? true : false;
        boolean ftp_pci_mode = salvoTFM.isPCIEnabled();

        // When emission and reception ToF are identical, reception reads the same table. Otherwise
        // it reads the second half of the salvo's block, for example offsetTofE + 64*64*2 =
        // offsetTofE + 8192 with the numbers above. The converted ToF is then appended at tfmTOF's
        // current position, so TFM salvoes must be processed in the order their offsets grow, and
        // put throws BufferOverflowException if the converted table is larger than the space left.
        if (salvoTFM.isTofERIdentical()) {
            timeslotCursor.offsetTofR = timeslotCursor.offsetTofE;
        } else {
            timeslotCursor.offsetTofR = timeslotCursor.offsetTofE + getPlatormProperties().getCountOfPAChannelMax() * getFwProperties().getTFMTofFwCountMax() * 2;
        }

        // Copy tof
        this.tfmTOF.put(this.getFwTFMTools().convertCivaTofToFWTof(salvoTFM.getTof(), getPlatormProperties().getCountOfPAChannelMax(), getFwProperties().getTFMTofFwCountMax(), salvoTFM));

        // Modify time_slot_max_rafale
        getSetter().set_staticParam_indice_time_slot_max_rafale(salvoIndex + 1, timeslotCursor.offsetTimeslotInFrame);

        // Second pass over the same timeslots, run after the ToF offsets and the sequence end are
        // known.
        for (int t = 0; t < salvoTFM.getTimeslotCount(); ++t) {
            ITimeslotTFM timeslotTFM = salvoTFM.getTimeslot(t);
            int currentDataProviderTimeslotIndex = timeslotCursor.offsetTimeslot + t;

            getSetter().set_dynamicParam_ftp_opt_echoDyn(currentDataProviderTimeslotIndex, ftp_opt_echoDyn);
            getSetter().set_dynamicParam_ftp_opt_multiSalvoes(currentDataProviderTimeslotIndex, ftp_opt_multiSalvoes);
            // Sequence count is the timeslot count minus one, minus one more in double bank mode.
            // For example, 8 timeslots give 7, or 6 with double bank.
            int nbrSeq = salvoTFM.getTimeslotCount() - 1;
            if (salvoTFM.isDoubleBankModeEnabled())
                nbrSeq -= 1; //Substract -1 if double bank mode enable
            getSetter().set_dynamicParam_ftp_nbr_seq(currentDataProviderTimeslotIndex, nbrSeq);
            getSetter().set_dynamicParam_ftp_pci_mode(currentDataProviderTimeslotIndex, ftp_pci_mode);
            // Holds the cumulative timeslot count, including this salvo, because it was advanced
            // before this loop.
            getSetter().set_dynamicParam_sq_tfm_seq_tsn(currentDataProviderTimeslotIndex, timeslotCursor.salvoLastTimeslot);

            // Toffs

            getSetter().set_dynamicParam_ftp_offset_tofe_tab(currentDataProviderTimeslotIndex, timeslotCursor.offsetTofE);
            // All timeslots of the salvo share the same ToF table offsets.
            getSetter().set_dynamicParam_ftp_offset_tofr_tab(currentDataProviderTimeslotIndex, timeslotCursor.offsetTofR);

            // Lossless
            getSetter().set_dynamicParam_fb_lossless_tfm_select(currentDataProviderTimeslotIndex, 1);

            // T0
            getSetter().set_dynamicParam_sq_digit_delay(currentDataProviderTimeslotIndex, salvoTFM.getSamplingDelay() + salvoTFM.getSamplingDelayOffset(), samplingFrequency);
            // Both digit delays use the sampling delay plus its offset, converted with the same
            // sampling frequency.
            getSetter().set_dynamicParam_FTP_Digit_delay(currentDataProviderTimeslotIndex,salvoTFM.getSamplingDelay() + salvoTFM.getSamplingDelayOffset(), samplingFrequency);
            
            // The local timeslot index is passed along with the global one.
            set_dynamicParam_ftp_tx_rx(salvoTFM, timeslotTFM, t, currentDataProviderTimeslotIndex);
        }

        // Advances the cursor after both loops: the timeslot offset by the salvo's timeslot count
        // and the frame index by one.
        timeslotCursor.offsetTimeslot += salvoTFM.getTimeslotCount();
        timeslotCursor.offsetTimeslotInFrame += 1;


        return timeslotCursor;
    }

    /**
     * Marks the ToF emission and reception rows used by a timeslot. In the identical-ToF case the
     * emission entries use the unmapped channel indices from the timeslot. Otherwise a single
     * emission entry is set, at the timeslot's emission ToF grid index. Reception entries always
     * go through the reception channel mapping.
     */
    public void set_dynamicParam_ftp_tx_rx(ISalvoTFM salvo, ITimeslotTFM timeslot, int timeslotIndex, int currentDataProviderTimeslotIndex) {
        if (salvo.isTofERIdentical()) {
            for (int e : timeslot.getEmissionActiveChannels()) {
                getSetter().set_dynamicParam_ftp_tx_activ_ch(currentDataProviderTimeslotIndex, e, true);
            }
        } else {
            getSetter().set_dynamicParam_ftp_tx_activ_ch(currentDataProviderTimeslotIndex, timeslot.getEmissionTofGridIndex(), true);
        }

        for (int r : timeslot.getReceptionActiveChannels()) {
            int mappedR = salvo.getTransducerReception().getChannelMapping(r);
            getSetter().set_dynamicParam_ftp_rx_activ_ch(currentDataProviderTimeslotIndex, mappedR, true);
        }
    }

    /**
     * Takes the area split from the shared TFM tools for the salvo's ToF grid and the firmware ToF
     * maximum. It writes the same dimensions and pixel counts to every timeslot from firstTimeslot
     * to lastTimeslot, both inclusive.
     */
    public void setTFMDimensions(ISalvoTFM salvoTFM, int firstTimeslot, int lastTimeslot) {
        ITFMAreaPropertiesInternal tfmProperties = AGekkoGenericFwTFMTools.computeTFMAreaPropertiesInternal(salvoTFM.getTofXCount(), salvoTFM.getTofYCount(), getFwProperties().getTFMTofCountMax());
        int tofX = tfmProperties.getTofX();
        int pixelX = tfmProperties.getPixelX();
        int tofZa = tfmProperties.getTofZa();
        // The a2 depth is one less than the computed value; the ab2 depth below uses the unreduced
        // value.
        int pixelZa = tfmProperties.getPixelZa() - 1;
        int tofZb = tfmProperties.getTofZb();
        int pixelZb = tfmProperties.getPixelZb();
        // Combined a+b depth in ToF units: the full a pixel depth plus the b ToF depth.
        int pixelZab = tfmProperties.getPixelZa() + tfmProperties.getTofZb();
        int pixelZ = tfmProperties.getPixelZ();

        // The computed total pixel depth must equal the salvo's pixel Y count, otherwise the
        // settings are rejected.
        if (pixelZ != salvoTFM.getPixelYCount()) {
            throw new HALInternalException("Invalid TFM settings !");
        }

        for (int i = firstTimeslot; i <= lastTimeslot; ++i) {
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(i, tofX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(i, tofZa);

            getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(i, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(i, pixelZa);

            getSetter().set_dynamicParam_ftp_pixel_qty_x_b1(i, tofX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_b1(i, tofZb);

            getSetter().set_dynamicParam_ftp_pixel_qty_x_b2(i, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_b2(i, pixelZb);

            getSetter().set_dynamicParam_ftp_pixel_qty_x_ab2(i, pixelX);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_ab2(i, pixelZ);

            // Each quantity is the product of its x and z counts, for example 4 x 10 = 40 for a
            // 4-wide, 10-deep area.
            getSetter().set_dynamicParam_ftp_pixel_qty_a1(i, tofX * tofZa);
            getSetter().set_dynamicParam_ftp_pixel_qty_b1(i, tofX * tofZb);
            getSetter().set_dynamicParam_ftp_pixel_qty_a2(i, pixelX * pixelZa);
            getSetter().set_dynamicParam_ftp_pixel_qty_b2(i, pixelX * pixelZb);
            getSetter().set_dynamicParam_ftp_pixel_qty_ab1(i, tofX * pixelZab);
            getSetter().set_dynamicParam_ftp_pixel_qty_ab2(i, pixelX * pixelZ);
        }
    }

    @Override
    public IFullSettingsDataGeneric createSettingsHeaderOnly(IFullSettingsDataGeneric referenceData) {
        FullSettingsDataGeneric result = new FullSettingsDataGeneric(referenceData);

        SalvoTFM salvo = new SalvoTFM();

        salvo.fir = new FIRDefault();
        salvo.prf = 0.002;
        salvo.samplingDelay = 0;
        salvo.samplingDepth = 5.0;
        salvo.tofXCount = 2;
        salvo.tofYCount = 4;
        salvo.pixelXCount = 9;
        salvo.pixelYCount = 25;
        // Heap buffer sized for the 2 x 4 grid of doubles, 2*4*8 = 64 bytes, zero filled.
        salvo.tof = ByteBuffer.allocate(2 * 4 * Double.BYTES);
        salvo.isPixelDataEnabled = true;
        salvo.isTOFERIdentical = true;

        result.salvoes.add(salvo);

        TransducerEmission emission = new TransducerEmission();
        emission.channelsMapping.put(0, 0);
        emission.channelsMapping.put(1, 1);
        emission.isPhasedArray = true;
        emission.pulseTension = 20.0;
        emission.pulseWidth = 0.0;
        emission.centralFrequency = 0.0;

        salvo.transducerEmission = emission;

        TransducerReception reception = new TransducerReception();
        reception.averageMode = EAverageMode.DISABLED;
        reception.channelsMapping.put(0, 0);
        reception.channelsMapping.put(1, 1);
        reception.isPhasedArray = true;
        reception.samplingFrequency = 100.0;
        reception.tofd = false;

        salvo.transducerReception = reception;

        // The first timeslot emits on channel 0 and the second on channel 1; both receive on
        // channels 0 and 1 with ToF grid index 0.
        TimeslotTFM timeslot = new TimeslotTFM();
        timeslot.emissionDelays.put(0, 0.0);
        timeslot.receptionDelays.put(0, 0.0);
        timeslot.receptionDelays.put(1, 0.0);
        timeslot.receptionTofGridIndices.put(0, 0);
        timeslot.receptionTofGridIndices.put(1, 0);

        salvo.timeslots.add(timeslot);

        timeslot = new TimeslotTFM();
        timeslot.emissionDelays.put(1, 0.0);
        timeslot.receptionDelays.put(0, 0.0);
        timeslot.receptionDelays.put(1, 0.0);
        timeslot.receptionTofGridIndices.put(0, 0);
        timeslot.receptionTofGridIndices.put(1, 0);

        salvo.timeslots.add(timeslot);

        return result;
    }

    /**
     * True when echo dynamic is enabled on either axis.
     */
    private boolean mustEnableTFMEchoDyn(ISalvoTFM salvoTFM) {
        return salvoTFM.isEchoDynXEnabled() || salvoTFM.isEchoDynZEnabled();
    }

    @Override
    public void initializeGain(ISalvoBase salvo,
            double gain,
            double gainOffset,
            double gainAdjust,
            List<Double> tcgCurve,
            int firstTimeslot,
            int lastTimeslot,
            boolean confTOFDMode) {
        // Generic salvoes keep the parent's gain programming. Any other salvo is treated as TFM,
        // and the cast throws for a type that is not ISalvoTFM.
        if (salvo instanceof ISalvo) { // Generic salvo
            super.initializeGain(salvo, gain, gainOffset, gainAdjust, tcgCurve, firstTimeslot, lastTimeslot, confTOFDMode);
        } else { // TFM salvo
            ISalvoTFM salvoTFM = (ISalvoTFM)salvo;

            // With PCI enabled, the analog gain offset and the digital adjust are written as 0.0,
            // although the digital gain computation still receives the original values.
            boolean enablePCI = salvoTFM.isPCIEnabled();
            
			// The digital gains depend only on the salvo, so they are computed once and reused for
			// every timeslot in the range.
			ITFMDigitalGains digitalGains = this.getFwTFMTools().computeTFMDigitalGains( gain,
							gainOffset,
							gainAdjust,
							((ISalvoTFM)salvo).isBoostEnabled(),
							enablePCI
							);
	
            for (int i = firstTimeslot; i <= lastTimeslot; ++i) { 
                getSetter().set_dynamicParam_gain(salvo.getTransducerReception().isPhasedArray(), salvo.getTransducerReception().isTofd(), i, gain, enablePCI ? 0.0 : gainOffset);
                getSetter().set_dynamicParam_dg_gain_ajust_value(salvo.getTransducerReception().isPhasedArray(), i, enablePCI ? 0.0 :  gainAdjust);
                
				// Every timeslot in the range gets the same scale factor.
				getSetter().set_dynamicParam_tfm_data_scale_factor(i, digitalGains.getScaleAdjustGain());
            }
        }
    }

    @Override
    public void configurePartial(IPartialSettingsDataStreamEnabled settingsData) {
        // Checks the FMC rules against the current settings before changing anything.
        checkFMCConstraints(getCurrentSettings());

        ISalvoBase settings = getCurrentSettings().getSalvoes().get(settingsData.getSalvoIdx());

        if (settings instanceof ISalvoTFM) {
            ISalvoTFM tfmSettingsData = (ISalvoTFM)settings;

            int timeslotCount = 0;
            // The salvo's first global timeslot is the sum of the timeslot counts of all earlier
            // salvoes. For example, earlier salvoes of 4 and 6 timeslots put salvo 2 at timeslots
            // 10 to 10 + count - 1.
            for (int i = 0; i < settingsData.getSalvoIdx(); ++i) {
                timeslotCount += getCurrentSettings().getSalvoes().get(i).getTimeslotCount();
            }
            enableFMC(tfmSettingsData, tfmSettingsData.isFMCEnabled(), timeslotCount, timeslotCount + tfmSettingsData.getTimeslotCount() - 1);
        }

        // Block information is rebuilt from the current settings whatever the salvo type.
        initializeBlockInfo(getAcquisitionInformationGenerator(), getCurrentSettings());
    }

    @Override
    public void configurePartial(IPartialSettingsGates settingsData) {
        ISalvoBase settings = getCurrentSettings().getSalvoes().get(settingsData.getSalvoIdx());
        // Gate changes apply only to generic salvoes; a TFM salvo index is rejected before the
        // parent is called.
        if (settings instanceof ISalvoTFM) {
            throw new HALSettingsGeneratorDataInvalidException("IPartialSettingsGates not supported !");
        }
        super.configurePartial(settingsData);
    }

    /**
     * Returns the firmware pipe delay plus A divided by the central frequency from the pulse
     * width, plus B times the largest emission delay. The largest delay is counted only when the
     * timeslot is an ITimeslot and is 0 otherwise.
     */
    private static double getPAPipeDelay(double pulseWidth, IGekkoFwTFMProperties prop, ITimeslotBase t) {
        double result = prop.getPAPipeDelay();

        double maxDelay = 0.0;
        if (t instanceof ITimeslot) {
            maxDelay = SettingsGeneratorDataTools.getDelayEmissionMax((ITimeslot)t);
        }
        double frequency = SettingsGeneratorDataTools.computeCentralFrequency(pulseWidth);

        result += prop.getPAOffsetEmission_A() / frequency + prop.getPAOffsetEmission_B() * maxDelay;

        return result;
    }

    @Override
    public void exportSettings(File dir) {
        super.exportSettings(dir);

        try {
            for (int i = 0; i < getCurrentSettings().getSalvoes().size(); ++i) {
                ISalvoBase salvo = getCurrentSettings().getSalvoes().get(i);
                if (salvo instanceof ISalvoTFM) {
                    // The file number is the 1-based position among all salvoes, so a TFM salvo at
                    // list index 2 writes the files numbered #3.
                    File tofCSVcivaFile = new File(dir, "HAL_TfmTofCiva_#" + (i + 1) + ".csv");
                    File tofCSVFile = new File(dir, "HAL_TfmTofFw_#" + (i + 1) + ".csv");
                    File tofBinFile = new File(dir, "HAL_TfmTof_#" + (i + 1) + ".bin");
                    // Each file is deleted and recreated empty before it is written.
                    tofCSVcivaFile.delete();
                    tofCSVcivaFile.createNewFile();
                    tofCSVFile.delete();
                    tofCSVFile.createNewFile();
                    exportTFMTofToCSV(tofCSVcivaFile, tofCSVFile, i);

                    tofBinFile.delete();
                    tofBinFile.createNewFile();
                    exportTFMTofToBin(tofBinFile, i);
                }
            }
        }
        catch (Throwable e) {
            // Any failure, including errors, is rethrown wrapped in the export exception.
            throw new HALExportSettingsException("Error during Tof export", e);
        }
    }

    /**
     * Writes the salvo's own ToF table to one CSV, then the matching firmware block read back from
     * tfmTOF to the other.
     */
    private void exportTFMTofToCSV(File tofCSVciva, File tofCSV, int salvoIndex) {
        // Extract Tof
        ISalvoTFM salvoTFM = (ISalvoTFM)getCurrentSettings().getSalvoes().get(salvoIndex);
        this.getFwTFMTools().exportCivaTofToCSV(tofCSVciva, salvoTFM.getTof(), salvoTFM);
        // Copy tof
        int tfmTOFSize_OneTOFSalvo = 2 * getFwProperties().getTFMTofFwCountMax() * 2 * getPlatormProperties().getCountOfPAChannelMax();
        // Block index counts TFM salvoes only, matching the allocation order in configureSalvoes.
        // indexOf returns the first matching salvo.
        int tfmSalvoIndex = getCurrentSettings().getSalvoes().stream().filter(s -> s instanceof ISalvoTFM).collect(Collectors.toList()).indexOf(salvoTFM);
        // Moves the shared buffer's position to the block start; slice then covers from there, and
        // the limit cuts it to one block.
        this.tfmTOF.position(tfmTOFSize_OneTOFSalvo * tfmSalvoIndex);
        ByteBuffer bb = this.tfmTOF.slice();
        // A slice starts big-endian, so native order is set before the firmware values are read
        // for the CSV.
        bb.order(ByteOrder.nativeOrder());
        bb.limit(tfmTOFSize_OneTOFSalvo);
        this.getFwTFMTools().exportFwTofToCSV(tofCSV, bb, getPlatormProperties().getCountOfPAChannelMax(), getFwProperties().getTFMTofFwCountMax(), salvoTFM);
    }

    // Each TFM salvo's ToF is written to its own file
    private void exportTFMTofToBin(File tofBin, int salvoIndex) {
        // Extract Tof
        ISalvoTFM salvoTFM = (ISalvoTFM)getCurrentSettings().getSalvoes().get(salvoIndex);
        // Copy tof
        int tfmTOFSize_OneTOFSalvo = 2 * getFwProperties().getTFMTofFwCountMax() * 2 * getPlatormProperties().getCountOfPAChannelMax();
        // Same TFM-only block index as in the CSV export.
        int tfmSalvoIndex = getCurrentSettings().getSalvoes().stream().filter(s -> s instanceof ISalvoTFM).collect(Collectors.toList()).indexOf(salvoTFM);

        // The slice keeps its default byte order; the bytes are written to the file as they are.
        this.tfmTOF.position(tfmTOFSize_OneTOFSalvo * tfmSalvoIndex);
        ByteBuffer bb = this.tfmTOF.slice();
        bb.limit(tfmTOFSize_OneTOFSalvo);

        if (bb != null) {
            ByteBufferTools.writeToFile(tofBin.getAbsolutePath(), bb, false);
        }
    }

    // FMC
    private void enableFMC(ISalvoTFM salvoTFM, boolean enabled, int firstTimeslot, int lastTimeslot) {
        // Static parameter, so each call overwrites it for the whole configuration; the FMC rules
        // allow it enabled only with a single salvo.
        getSetter().set_staticParam_sum_vm(enabled);

        for (int i = firstTimeslot; i <= lastTimeslot; ++i) {
            ITimeslotTFM timeslot = salvoTFM.getTimeslot(i - firstTimeslot);

            // The aperture is the reception channel count minus one, clamped at 0. For example, 16
            // channels give 15 and an empty set gives 0.
            int apertureTransmit = Math.max(timeslot.getReceptionActiveChannels().size() - 1, 0);
            getSetter().set_dynamicParam_vm_aperture(i, apertureTransmit);

            if (enabled) {
                // When enabled, one lossless stream gate, gate 0, starts at depth 0 with
                // decimation 1 and spans the whole sampling depth.
                getSetter().set_dynamicParam_gate_number_stream(i, 1);
                getSetter().set_dynamicParam_fb_lossless_gate_select(i, 1);

                int gateIndex = 0;

                int vdata_gate_start = 0;
                // Gate 0
                {
                    getSetter().set_dynamicParam_w_id(i, gateIndex, 0);
                    getSetter().set_dynamicParam_w_mode(i, gateIndex, true, false);
                    getSetter().set_dynamicParam_w_dec_factor(i, gateIndex, 1);
                    getSetter().set_dynamicParam_w_start_depth(i, gateIndex, vdata_gate_start);
                    // Gate sample count from the sampling frequency and sampling depth, with 1
                    // passed as the last argument, the same value used for the decimation factor
                    // above.
                    int vdata_gate_length = this.tools.computeGateSampleCount(salvoTFM.getTransducerReception().getSamplingFrequency(), salvoTFM.getSamplingDepth(), 1);
                    getSetter().set_dynamicParam_w_width(i, gateIndex, vdata_gate_length);
                    getSetter().set_dynamicParam_w_result_width(i, gateIndex, vdata_gate_length);
                }
            } else {
                // When disabled, gate 0 is zeroed and no gate is streamed for these timeslots.
                getSetter().set_dynamicParam_gate_number_stream(i, 0);
                getSetter().set_dynamicParam_fb_lossless_gate_select(i, 0);
                // Gate 0
                {
                    getSetter().set_dynamicParam_w_id(i, 0, 0);
                    getSetter().set_dynamicParam_w_mode(i, 0, false, false);
                    getSetter().set_dynamicParam_w_dec_factor(i, 0, 0);
                    getSetter().set_dynamicParam_w_start_depth(i, 0, 0);
                    getSetter().set_dynamicParam_w_width(i, 0, 0);
                    getSetter().set_dynamicParam_w_result_width(i, 0, 0);
                }
            }
        }
    }
}
