/*
 * Translates acquisition settings into per-timeslot register values by driving a settings buffer
 * writer, the setter. configure takes a full settings set and writes the static parameters:
 * saturation, timeslot count, IIR, trigger, coders, linearization, pulse voltage, transducer
 * calibration and active salvo count. It then hands the salvoes to the subclass through
 * configureSalvoes, which can program each salvo with configureGenericSalvo while passing a
 * TimeslotCursor from one call to the next. Timeslot indexes are global: salvoes occupy
 * consecutive ranges in list order, so a salvo's first index is the sum of the counts before it.
 * Partial updates are first merged into the aggregator that configure creates and are then
 * dispatched by type, so configure must run before any configurePartial call.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.MapKey2;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.FIRCoeff;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSumMuxSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.IChunkTFMSetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.interfaces.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.ESignalType;
import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the base settings provider for Gekko architecture on the generic firmware Ensures saturation level,
 * trigger setting, Coder settings, Salvo time slot number. And deal with generating settings configuration buffers and
 * header generation.
 */
public abstract class GekkoGenericFwGenericSettingsGenerator<S extends IGekkoGenericFwGenericSettingsBufferWriter, FwProperties extends IGekkoGenericFwGenericProperties, PlatformProperties extends IPlatformProperties>
        extends AGenericFwGenericSettingsGenerator<S, FwProperties, PlatformProperties> {

    /**
     * Created by configure from the full settings, or from the header-only replacement, and then
     * updated in place by every configurePartial call; it is null until configure has run, so the
     * partial entry points depend on configure having been called first.
     */
    private FullSettingsDataGenericAgregator agregator;

    /**
     * Used by configure and the emission partial for pulse voltage and for PA and conventional
     * linearization, and by initializeGain to linearize the conventional analog gain per
     * electronic channel.
     */
    public final ISettingsAjuster settingsAjuster;

    /**
     * Only read by getGainAnaMax, where a manager that is not calibrated, with calibration mode
     * on, switches the analog gain limit to the calibration limits.
     */
    private final ICalibrationManager calibrationManager;

    /**
     * A single instance is reused by every initializeGain call. Its fields are overwritten at the
     * start of each timeslot, so its values do not outlive the timeslot.
     */
    private final SettingsGain settingsGainCache = new SettingsGain();

    /**
     * Returns the aggregator rather than the settings passed to configure, so callers see the last
     * full settings with every merged partial applied.
     */
    @Override
    public IFullSettingsDataGeneric getCurrentSettings() {
        return agregator;
    }
    
    /**
     * Computes FIR coefficients per salvo in initFir; a null result switches the FIR stage off for
     * that salvo's timeslots.
     */
    private final IFIRComputer firComputer;

    public IFIRComputer getFIRComputer() {
        return firComputer;
    }

    /**
     * The base class receives the setter, properties, platform tools and data provider; this class
     * keeps only the ajuster, the calibration manager and the FIR computer.
     */
    public GekkoGenericFwGenericSettingsGenerator(IAcquisitionInformationGenerator acquisitionInformationGenerator,
            S setter, FwProperties fwproperties, PlatformProperties platformProperties,
            ISettingsAjuster settingsAjuster, IPlatformTools tools, IDataProvider dataProvider,
            ICalibrationManager calibrationManager, IFIRComputer firComputer) {
        super(acquisitionInformationGenerator, setter, fwproperties, platformProperties, tools, dataProvider);
        this.settingsAjuster = settingsAjuster;
        this.calibrationManager = calibrationManager;
        this.firComputer = firComputer;
    }

    public ICalibrationManager getCalibrationManager() {
        return calibrationManager;
    }

    /**
     * Handles a UT partial in three steps. It redoes the emission part for all salvoes, reprograms
     * PRF through the shared helper, and re-runs FIR, averaging and IIR only for the salvo at
     * partial.getSalvoIdx(). The setter must also implement IChunkDigitizationPASetter for the
     * cast to succeed.
     */
    public final void configurePartial(IPartialSettingsUT partial) {
        configurePartial((IPartialSettingsTransducerEmission) partial);
        GenericFwGenericSettingsGeneratorHelper.configurePartialPRF((IChunkDigitizationPASetter) getSetter(),
                getCurrentSettings(), partial);

        configureFirAverageAndIIR(getCurrentSettings(), getPlatormProperties(), getFIRComputer(), partial);
    }

    /**
     * The partial's own values are not read here: both steps recompute from getCurrentSettings(),
     * which already holds the merged partial, and both cover every salvo rather than one.
     */
    public final void configurePartial(IPartialSettingsTransducerEmission partial) {
        initializePulseVoltage(getCurrentSettings(), settingsAjuster);
        initializePulseWidth(getCurrentSettings());
    }

    public abstract void initializePulseVoltage(IFullSettingsDataGeneric fullSettings, ISettingsAjuster ajuster);

    /**
     * Walks the salvoes in list order and gives each timeslot its global index, so with salvoes of
     * 3 and 2 timeslots the widths go to indexes 0-2, then 3-4. Phased-array emission writes one
     * width per timeslot. Conventional emission writes it on the electronic channel mapped from
     * the first active channel, so such a salvo needs at least one active channel.
     */
    private void initializePulseWidth(IFullSettingsDataGeneric detailSettings) {
        int pulseSetIdx = 0;
        for (ISalvoBase salvoBase : detailSettings.getSalvoes()) {
            ITransducerEmission te = salvoBase.getTransducerEmission();
            if (te.isPhasedArray()) {
                for (int i = 0; i < salvoBase.getTimeslotCount(); i++) {
                    int indiceTimeslot = pulseSetIdx + i;
                    set_dynamicParam_pg_pulse_width_pa(indiceTimeslot, te.getPulseWidth());
                }
            } else {
                for (int i = 0; i < salvoBase.getTimeslotCount(); i++) {
                    int indiceTimeslot = pulseSetIdx + i;
                    int electronicChannelNumber = te
                            .getChannelMapping(te.getActiveChannels().iterator().next());
                    getSetter().set_dynamicParam_pg_pulse_width_conv(indiceTimeslot, electronicChannelNumber,
                            te.getPulseWidth());
                }
            }
            // Advancing by the salvo's count after either branch keeps the next salvo's indexes
            // contiguous with this one.
            pulseSetIdx += salvoBase.getTimeslotCount();
        }
    }

    /**
     * Overridable hook through which both initializePulseWidth and configureGenericSalvo route the
     * phased-array pulse width.
     */
    public void set_dynamicParam_pg_pulse_width_pa(int indexTimeSlot, double pulseWidth) {
        getSetter().set_dynamicParam_pg_pulse_width_pa(indexTimeSlot, pulseWidth);
    }

    /**
     * One resolution per hardware signal gate slot. computeAcqGateIdMapping scans this array from
     * index 0 and picks the entry just before the first one smaller than a gate's sample count, so
     * it reads the array as going from largest to smallest.
     */
    public abstract int[] getMaxGateResolutions();

    /**
     * Called by configure when the full settings contain no salvo; its result replaces the input
     * for every later step and becomes the aggregator's base.
     */
    public abstract IFullSettingsDataGeneric createSettingsHeaderOnly(IFullSettingsDataGeneric fullSettings);

    /**
     * Called by configure with the total timeslot count, after the static parameters and before
     * configureSalvoes.
     */
    public abstract void resetMuxConstraint(int timeSlotNumber);

    /**
     * When false, configure writes one IIR enable at index 0 and requires the same flag on every
     * salvo. When true, configureFirAverageAndIIR writes the flag per timeslot and may turn it off
     * based on the FIR minimum frequency.
     */
    public boolean isIIRSettingsDynamic() {
        return false;
    }

    /**
     * Only consulted when isIIRSettingsDynamic is true. The && in configureFirAverageAndIIR
     * reaches getFIRFreqMinEnableIIR, which throws in this class, only when this returns true.
     */
    public boolean isFIRFreqMinEnableIIR() {
        return false;
    }

    public double getFIRFreqMinEnableIIR() {
        throw new HALInternalException("FIRFreqMinEnableIIR not available");
    }

    /**
     * Static parameters are written before resetMuxConstraint and configureSalvoes, so per-salvo
     * programming comes last. The aggregator is rebuilt on every call, which discards any partials
     * merged since the previous configure.
     */
    @Override
    public void configure(IFullSettingsData f) {
        IFullSettingsDataGeneric fullSettings = (IFullSettingsDataGeneric) f;
        // An empty salvo list is replaced by createSettingsHeaderOnly's result, which is then used
        // for every following step, including the aggregator.
        if (fullSettings.getSalvoes().isEmpty()) {
            fullSettings = createSettingsHeaderOnly(fullSettings);
        }
        super.configure(fullSettings);
        // Rebuilt before configureSalvoes, whose gain and gate steps read getCurrentSettings().
        agregator = new FullSettingsDataGenericAgregator(fullSettings);

        // Sum of the timeslot counts of all salvoes; for example, salvoes of 3, 2 and 4 timeslots
        // give 9.
        int timeSlotNumber = getTotalTimeslotCount(fullSettings);

        IGekkoGenericFwGenericSettingsBufferWriter setter = (IGekkoGenericFwGenericSettingsBufferWriter) getSetter();

        GekkoGenericFwStandardSettingsGenerator.initializeSaturation(setter,
                getAcquisitionInformationGenerator(), fullSettings);
        // The total across all salvoes, written once before any salvo is programmed.
        setter.set_staticParam_sq_time_slot_number(timeSlotNumber);
        
        if (!isIIRSettingsDynamic()) {
          // With no salvoes the flag defaults to true. Otherwise the first salvo's flag is the
          // reference, and any salvo that differs aborts configure with HALInvalidValueException
          // before the flag is written.
          boolean iirEnabled = fullSettings.getSalvoes().size() > 0 ? fullSettings.getSalvoes().get(0).isIirFilterEnabled() : true;
            for (int i = 0; i < fullSettings.getSalvoes().size(); i++) {
              if (iirEnabled != fullSettings.getSalvoes().get(i).isIirFilterEnabled()) {
                throw new HALInvalidValueException("IIR Enabled must be uniq for all salvoes !");
              }
            }
            // Index 0 carries the single value used when the IIR setting is not per timeslot.
            setter.set_staticOrDynamicParam_iir_e(0, iirEnabled);
        }

        // The trigger is always written, while both coders below are optional and skipped when
        // null.
        GenericFwGenericSettingsGeneratorHelper.initializeTrigger(setter, fullSettings.getTrigger());

        if (fullSettings.getCoder() != null) {
            GenericFwGenericSettingsGeneratorHelper.initializeCoder(setter, fullSettings.getCoder());
        }

        if (fullSettings.getCoderSimu() != null) {
            GenericFwGenericSettingsGeneratorHelper.initializeCoderSimu(setter, fullSettings.getCoderSimu());
        }

        // Both linearization setups run before initializePulseVoltage and before the salvoes are
        // programmed.
        settingsAjuster.configureLinearizationPASettings(setter);

        settingsAjuster.configureLinearizationConvSettings(setter);

        // Pulse voltage is computed from the same settings object the aggregator wraps.
        initializePulseVoltage(fullSettings, settingsAjuster);

        // The same setter is passed for both chunk roles that the calibration helper takes.
        GekkoGenericFwStandardSettingsGenerator.initializeTransducerCalibration(setter, setter,
                fullSettings.getTransducerCalibrations());

        // The number of salvoes, counted after any header-only substitution.
        setter.set_staticParam_rafales_actives_qty(fullSettings.getSalvoes().size());

        resetMuxConstraint(timeSlotNumber);

        // Per-salvo programming comes last, after the mux reset for all timeslots.
        configureSalvoes(fullSettings);
    }

    @Override
    public int getTotalTimeslotCount(IFullSettingsData fullSettings) {
        // Sum of getTimeslotCount over all salvoes, computed by the shared tool; the cast requires
        // generic full settings.
        return SettingsGeneratorDataTools.totalTimeslotCount((IFullSettingsDataGeneric) fullSettings);
    }

    /**
     * Subclass hook for per-salvo programming; configureGenericSalvo provides the shared sequence
     * and returns the cursor for the next salvo.
     */
    public abstract void configureSalvoes(IFullSettingsDataGeneric fullSettings);

    /**
     * Running position passed from one configureGenericSalvo call to the next. Each call copies
     * the cursor and returns the advanced copy, so a caller can keep the previous cursor.
     */
    protected static class TimeslotCursor {

        /**
         * Global index of the next salvo's first timeslot; configureGenericSalvo writes that salvo
         * from this index and then adds its timeslot count.
         */
        public int offsetTimeslot;
        /**
         * Position within the frame, used for the active salvo's last-timeslot register and
         * advanced by the same count as offsetTimeslot.
         */
        public int offsetTimeslotInFrame;
        /**
         * Sampling frequency of the first phased-array salvo seen; 0 means none yet, and every
         * later PA salvo must match it exactly.
         */
        public double samplingFrequencyPA;

        //tofEmission count
        public int offsetTofE;
        //tofReception count
        public int offsetTofR;

        /**
         * configureGenericSalvo only increments this by each salvo's timeslot count and does not
         * otherwise read it.
         */
        public int salvoLastTimeslot;

        public TimeslotCursor() {
        }

        /**
         * Copies all six fields, so changes to the copy leave the original cursor as it was.
         */
        public TimeslotCursor(TimeslotCursor toCopy) {
            this(toCopy.offsetTimeslot, toCopy.offsetTimeslotInFrame, toCopy.samplingFrequencyPA, toCopy.offsetTofE,
                    toCopy.offsetTofR, toCopy.salvoLastTimeslot);
        }

        public TimeslotCursor(int offsetTimeSlot, int offsetTimeSlotInFrame, double samplingFrequencyPA, int offsetTofE,
                int offsetTofR, int salvoLastTimeslot) {
            this.offsetTimeslot = offsetTimeSlot;
            this.offsetTimeslotInFrame = offsetTimeSlotInFrame;
            this.samplingFrequencyPA = samplingFrequencyPA;
            this.offsetTofE = offsetTofE;
            this.offsetTofR = offsetTofR;
            this.salvoLastTimeslot = salvoLastTimeslot;
        }
    }

    /**
     * Programs every timeslot of one salvo starting at cursor.offsetTimeslot and returns a new
     * cursor moved past it; with offset 4 and a 3-timeslot salvo, timeslots 4-6 are written and
     * the returned offset is 7. activeSalvoIndex selects the FIR coefficient set and the salvo's
     * last-timeslot register, and isTofD is only passed to TFM setters.
     */
    public final TimeslotCursor configureGenericSalvo(ISalvo salvo, int activeSalvoIndex, TimeslotCursor cursor, boolean isTofD) {
        // work on a copy, the given cursor is left untouched
        TimeslotCursor next = new TimeslotCursor(cursor);

        int salvoTimeSlotCount = salvo.getTimeslotCount();
        int offsetTimeSlot = next.offsetTimeslot;
        // Inclusive last global index of the salvo, used for the FIR and gain ranges.
        int lastTimeslot = next.offsetTimeslot + salvoTimeSlotCount - 1;
        double emissionPulseWidth = salvo.getTransducerEmission().getPulseWidth();
        double samplingFrequency = salvo.getTransducerReception().getSamplingFrequency();

        // FIR coefficients, averaging and dynamic IIR for the whole range are written before the
        // per-timeslot loop.
        configureFirAverageAndIIR(salvo, activeSalvoIndex, offsetTimeSlot, lastTimeslot);

        // All phased-array salvoes share one PA sampling register, hence the exact comparison with
        // the frequency an earlier PA salvo stored in the cursor.
        if (salvo.getTransducerReception().isPhasedArray()) {
            if (next.samplingFrequencyPA > 0) {
                if (Double.compare(next.samplingFrequencyPA, samplingFrequency) != 0) {
                    throw new HALInvalidValueException("gl_sampling_pa",
                            "All PA salvoes must have the same sampling frequency");
                }
            }

            next.samplingFrequencyPA = samplingFrequency;
            getSetter().set_staticParam_gl_sampling_pa(samplingFrequency);

        } else {
            // Conventional reception has one sampling register per electronic channel, selected by
            // mapping the first active reception channel.
            int electronicChannel = salvo.getTransducerReception().getActiveChannels().iterator().next();
            electronicChannel = salvo.getTransducerReception().getChannelMapping(electronicChannel);

            getSetter().set_staticParam_gl_sampling_cv(electronicChannel, samplingFrequency);
        }

        // Gains for the whole range, taken from the salvo's own gain values.
        initializeGain(salvo, offsetTimeSlot, lastTimeslot);

        ESignalType signalType = salvo.getSignalType();

        // The register index is activeSalvoIndex + 1 and the value is the salvo's last timeslot in
        // the frame; a frame offset of 4 and 3 timeslots give 6.
        getSetter().set_staticParam_indice_time_slot_max_rafale(activeSalvoIndex + 1,
                next.offsetTimeslotInFrame + salvo.getTimeslotCount() - 1);

        // Gate lists are per salvo, so the peak and signal slot mappings are built once and reused
        // for every timeslot.
        Map<Integer, Integer> peakGatesMap = computePeakGateIdMapping(salvo.getGates());
        Map<MapKey2<Integer, Integer>, Integer> acqGatesMap = computeAcqGateIdMapping(this.tools,
                salvo.getTransducerReception(), salvo.getGates(), getMaxGateResolutions());

        // indexInSalvo addresses the salvo's timeslot data and per-timeslot gate values, while
        // indexTimeSlot, shifted by the salvo start, addresses the setter.
        for (int indexInSalvo : MathUtil.count(salvoTimeSlotCount)) {

            ITimeslot ts = salvo.getTimeslot(indexInSalvo);

            int indexTimeSlot = offsetTimeSlot + indexInSalvo;
            // Depth in samples from the salvo's sampling frequency and sampling depth; it is the
            // same for every timeslot of the salvo.
            int digitDepth = this.tools.computeDigitSampleCount(samplingFrequency,
                    salvo.getSamplingDepth());
            double prf = salvo.getPRF();
            // Only setters that also implement IChunkTFMSetter get the FTP flags; FTP mode is
            // written false here and the TOFD flag comes from the caller.
            if (getSetter() instanceof IChunkTFMSetter) {
                ((IChunkTFMSetter) getSetter()).set_dynamicParam_ftp_mode(indexTimeSlot, false);
                ((IChunkTFMSetter) getSetter()).set_dynamicParam_ftp_tofd_mode(indexTimeSlot, isTofD);

            }
            getSetter().set_dynamicParam_sq_digit_depth(indexTimeSlot, digitDepth);
            getSetter().set_dynamicParam_sq_prf_value(indexTimeSlot, prf);

            // Phased-array emission selects the PA path on the sum mux and sets the pipe delay and
            // pulse width. It also activates the emitting and summed channels, each mapped to its
            // electronic channel number.
            if (salvo.getTransducerEmission().isPhasedArray()) {
                getSetter().set_dynamicParam_sum_mux_pc(indexTimeSlot, IChunkSumMuxSetter.Voie_remontee.PA);

                getSetter().set_dynamicParam_pa_pipe_delay(indexTimeSlot,
                        GekkoGenericFwStandardSettingsGenerator.getPAPipeDelay(emissionPulseWidth,
                                getFwProperties(), ts), samplingFrequency);
                set_dynamicParam_pg_pulse_width_pa(indexTimeSlot, emissionPulseWidth);

                for (int channel : ts.getEmissionActiveChannels()) {
                    channel = salvo.getTransducerEmission().getChannelMapping(channel);
                    getSetter().set_dynamicParam_pg_activ_ch(indexTimeSlot, channel, true);
                }

                for (int channel : ts.getReceptionActiveChannels()) {
                    channel = salvo.getTransducerReception().getChannelMapping(channel);
                    getSetter().set_dynamicParam_sum_active_ch(indexTimeSlot, channel, true);
                }
            }
            // The aperture is the number of active reception channels and is written for both
            // phased-array and conventional salvoes.
            getSetter().set_dynamicParam_sum_aperture(indexTimeSlot,
                    ts.getReceptionActiveChannels().size());

            // The written delay is the sampling delay plus its offset, the same sum that
            // configurePartial for sampling writes later.
            getSetter().set_dynamicParam_sq_digit_delay(indexTimeSlot,
                    salvo.getSamplingDelay() + salvo.getSamplingDelayOffset(), samplingFrequency);

            GekkoGenericFwStandardSettingsGenerator.initializeTCG((IChunkDACSetter) getSetter(), salvo, ts,
                    indexTimeSlot);

            // Envelope signals set sum_em true; every other signal type sets it false.
            if (signalType == ESignalType.ENVELOPE) {
                getSetter().set_sum_em(indexTimeSlot, true);
            } else {
                getSetter().set_sum_em(indexTimeSlot, false);
            }

            // Delay laws are written per active channel after mapping to electronic channels;
            // reception delays are also converted with the sampling frequency.
            if (salvo.getTransducerEmission().isPhasedArray()) {

                for (int indexInTimeSlot : ts.getEmissionActiveChannels()) {
                    int channel = salvo.getTransducerEmission().getChannelMapping(indexInTimeSlot);
                    getSetter().set_dynamicParam_loisRetardEmission_pa(indexTimeSlot, channel,
                            ts.getEmissionDelay(indexInTimeSlot));
                }

                for (int indexInTimeSlot : ts.getReceptionActiveChannels()) {
                    int channel = salvo.getTransducerReception().getChannelMapping(indexInTimeSlot);
                    getSetter().set_dynamicParam_st_reception_delay_ch(indexTimeSlot, channel,
                            ts.getReceptionDelay(indexInTimeSlot), samplingFrequency);
                }
            } else {

                // Conventional salvoes route the channel chosen from the reception transducer,
                // then write pulse width, activation and emission delay per mapped emitting
                // channel.
                getSetter().set_dynamicParam_sum_mux_pc(indexTimeSlot,
                        GekkoGenericFwStandardSettingsGenerator.getConvChannel(salvo.getTransducerReception()));

                getSetter().set_dynamicParam_conv_pipe_delay(indexTimeSlot,
                        GekkoGenericFwStandardSettingsGenerator.getConvPipeDelay(emissionPulseWidth,
                                getFwProperties()), samplingFrequency);

                for (int indexInTimeSlot : ts.getEmissionActiveChannels()) {
                    int electronicChannel = salvo.getTransducerEmission().getChannelMapping(indexInTimeSlot);
                    getSetter().set_dynamicParam_pg_pulse_width_conv(indexTimeSlot, electronicChannel,
                            emissionPulseWidth);
                    getSetter().set_dynamicParam_pg_conv_activ_ch(indexTimeSlot, electronicChannel, true);
                    getSetter().set_dynamicParam_loisRetardEmission_cv(indexTimeSlot, electronicChannel,
                            ts.getEmissionDelay(indexInTimeSlot));
                }
            }

            // Each gate call receives the global index for the setter and the index within the
            // salvo for the per-timeslot gate start and length.
            initializeGates(getSetter(), this.tools, getFwProperties(), salvo.getTransducerReception(),
                    indexTimeSlot, indexInSalvo, salvo.getGates(), salvo.getSamplingDelay(), peakGatesMap, acqGatesMap, getCurrentSettings().getAmplitudeRefValue());
        }

        // Runs after the loop because it reads back the raw reception delays written above.
        // next.offsetTimeslot has not been advanced yet, so it still points at this salvo's first
        // timeslot.
        if (salvo.getTransducerEmission().isPhasedArray()) {
            initializeReceptionStartFocus(salvo, next.offsetTimeslot);
        }

        // All three counters move by the salvo's timeslot count; the TOF offsets are returned
        // unchanged.
        next.offsetTimeslot += salvo.getTimeslotCount();
        next.offsetTimeslotInFrame += salvo.getTimeslotCount();
        next.salvoLastTimeslot += salvo.getTimeslotCount();

        return next;
    }

    /**
     * The focus is the sum of the smallest and largest raw reception delay over every active
     * channel of every timeslot in the salvo, and that one value is written to each timeslot.
     * Delays ranging from 10 to 30 give 40, and a salvo with no active reception channel gets 0.
     */
    private void initializeReceptionStartFocus(ISalvo salvo, int offsetTimeslot) {
        int minValue = Integer.MAX_VALUE;
        int maxValue = Integer.MIN_VALUE;
        boolean anyChannel = false;
        for (int index = 0; index < salvo.getTimeslotCount(); index++) {
            ITimeslotBase ts = salvo.getTimeslot(index);
            int indexTimeSlot = offsetTimeslot + index;

            for (int indexChannel : ts.getReceptionActiveChannels()) {
                int channel = salvo.getTransducerReception().getChannelMapping(indexChannel);
                int delay = getSetter().get_dynamicParam_st_reception_delay_ch_raw(indexTimeSlot, channel);
                minValue = Math.min(minValue, delay);
                maxValue = Math.max(maxValue, delay);
                anyChannel = true;
            }
        }

        int focus = 0;

        if (anyChannel) {
            focus = minValue + maxValue;
        }

        for (int index = 0; index < salvo.getTimeslotCount(); index++) {
            int indexTimeSlot = offsetTimeslot + index;
            getSetter().set_dynamicParam_st_reception_start_focus_raw(indexTimeSlot, focus);
        }
    }

    /**
     * Every partial is merged into the aggregator before any is processed, so each handler reads
     * settings that already include the whole batch.
     */
    @Override
    public final void configurePartial(List<? extends IPartialSettingsGeneratorData> partialSettings) {
        // Set the data into agregator before process them
        for (IPartialSettingsGeneratorData partial : partialSettings) {
            agregator.setPartialSettings(partial);
        }
        for (IPartialSettingsGeneratorData partial : partialSettings) {
            configurePartialInternal(partial);
        }
    }

    /**
     * A single partial is also merged first and then processed, matching the list variant.
     */
    @Override
    public final void configurePartial(IPartialSettingsGeneratorData partialSettings) {
        // Set the data into agregator before process them
        agregator.setPartialSettings(partialSettings);
        configurePartialInternal(partialSettings);
    }

    /**
     * Dispatch follows the order of the checks, and the first matching interface wins. A partial
     * implementing both the UT and emission interfaces therefore goes to the UT handler, which
     * redoes emission itself. A type matching none throws
     * HALSettingsGeneratorDataInvalidException.
     */
    public void configurePartialInternal(IPartialSettingsGeneratorData partialSettings) {
        if (partialSettings instanceof IPartialSettingsAcquisitionTrigger) {
            configurePartial((IPartialSettingsAcquisitionTrigger) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsUT) {
            configurePartial((IPartialSettingsUT) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsTransducerEmission) {
            configurePartial((IPartialSettingsTransducerEmission) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsGain) {
            configurePartial((IPartialSettingsGain) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsGates) {
            configurePartial((IPartialSettingsGates) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsPRF) {
            configurePartial((IPartialSettingsPRF) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsDataStreamEnabled) {
            configurePartial((IPartialSettingsDataStreamEnabled) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsSampling) {
            configurePartial((IPartialSettingsSampling)partialSettings);
        } else {
            throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
        }
    }

    public abstract void configurePartial(IPartialSettingsDataStreamEnabled settings);

    /**
     * Rewrites only the digitization delay for the salvo's timeslots. The first index is the sum
     * of the earlier salvo counts, so counts 3 and 2 before salvo 2 give 5, and the last index is
     * 5 plus its count minus 1.
     */
    public void configurePartial(IPartialSettingsSampling sampling) {
        ISalvoBase salvo = getCurrentSettings().getSalvoes().get(sampling.getSalvoIdx());
        int firstTimeslot = 0;
        for (int index = 0; index < sampling.getSalvoIdx(); index++) {
            firstTimeslot += getCurrentSettings().getSalvoes().get(index).getTimeslotCount();
        }
        int lastTimeslot = firstTimeslot + salvo.getTimeslotCount() - 1;

        double frequency = salvo.getTransducerReception().getSamplingFrequency();

        for (int timeslotIndex = firstTimeslot; timeslotIndex <= lastTimeslot; timeslotIndex++) {
            // The delay is the sampling delay plus its offset, the same value for each timeslot.
            double delay = salvo.getSamplingDelayOffset() + salvo.getSamplingDelay();
            getSetter().set_dynamicParam_sq_digit_delay(timeslotIndex, delay, frequency);
        }
    }

    /**
     * PRF handling is delegated to the helper, which needs the setter as an
     * IChunkDigitizationPASetter.
     */
    public void configurePartial(IPartialSettingsPRF prf) {
        GenericFwGenericSettingsGeneratorHelper.configurePartialPRF((IChunkDigitizationPASetter) getSetter(),
                getCurrentSettings(), prf);
    }

    /**
     * Trigger and coder are both rewritten from the partial, with the setter cast to the trigger
     * and coder chunk interfaces.
     */
    public void configurePartial(IPartialSettingsAcquisitionTrigger partialAcquisitionTrigger) {
        GenericFwGenericSettingsGeneratorHelper.initializeTrigger((IChunkTriggerSetter) getSetter(),
                partialAcquisitionTrigger.getTrigger());
        GenericFwGenericSettingsGeneratorHelper.initializeCoder((IChunkCoderSetter) getSetter(),
                partialAcquisitionTrigger.getCoder());
    }

    /**
     * Replaces the gates of one salvo. For each timeslot, every signal and peak slot is cleared
     * first, so gates missing from the new list are switched off, and the slots are then rewritten
     * from the partial's gates. Acquisition block info is recomputed last from the current
     * settings.
     */
    public void configurePartial(IPartialSettingsGates gates) {
        ISalvoBase salvo = getCurrentSettings().getSalvoes().get(gates.getSalvoIdx());

        int firstSalvoTimeSlot = 0;

        for (int index = 0; index < gates.getSalvoIdx(); index++) {
            firstSalvoTimeSlot += getCurrentSettings().getSalvoes().get(index).getTimeslotCount();
        }

        int lastSalvoTimeSlot = firstSalvoTimeSlot + salvo.getTimeslotCount() - 1;

        // The slot mappings come from the partial's gates, not from the salvo's previous list.
        Map<Integer, Integer> peakGatesMap = computePeakGateIdMapping(gates.getGates());
        Map<MapKey2<Integer, Integer>, Integer> acqGatesMap = computeAcqGateIdMapping(this.tools,
                salvo.getTransducerReception(), gates.getGates(), getMaxGateResolutions());

        for (int indexTimeSlot = firstSalvoTimeSlot; indexTimeSlot <= lastSalvoTimeSlot; indexTimeSlot++) {
            int indiceTimeSlotInSalvo = indexTimeSlot - firstSalvoTimeSlot;

            setGatesParamToZero(getSetter(), indexTimeSlot,
                    getFwProperties().getSignalGateCountMax(),
                    getFwProperties().getPeakGateCountMax());

            initializeGates(getSetter(), this.tools, getFwProperties(), salvo.getTransducerReception(),
                    indexTimeSlot, indiceTimeSlotInSalvo, gates.getGates(), salvo.getSamplingDelay(),
                    peakGatesMap, acqGatesMap, getCurrentSettings().getAmplitudeRefValue());
        }

        initializeBlockInfo(getAcquisitionInformationGenerator(), getCurrentSettings());
    }

    /**
     * Clears signal slots up to getSignalGateCountMax and peak slots up to getPeakGateCountMax for
     * one timeslot. The sync source of peak slot 0 is left untouched, since slot 0 is where
     * computePeakGateIdMapping places the synchronisation reference gate.
     */
    private static <T extends IChunkGateSignalSetter & IChunkGatePeakSetter> void setGatesParamToZero(T setter, int index,
            int maxNbrGatesSignal, int maxNbrGatesPeak) {

        for (int indexGate = 0; indexGate < maxNbrGatesSignal; indexGate++) {
            setter.set_dynamicParam_w_id(index, indexGate, 0);
            setter.set_dynamicParam_w_mode(index, indexGate, false, false);
            setter.set_dynamicParam_w_dec_factor(index, indexGate, 0);
            setter.set_dynamicParam_w_start_depth(index, indexGate, 0);
            setter.set_dynamicParam_w_width(index, indexGate, 0);
            setter.set_dynamicParam_w_result_width(index, indexGate, 0);
        }

        for (int indexGate = 0; indexGate < maxNbrGatesPeak; indexGate++) {
            ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_mode(index, indexGate, false, false,
                    IChunkGatePeakSetter.TypeSeuil.NEGATIF, IChunkGatePeakSetter.TypeDetection.ECHOMAX, false);
            ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_id(index, indexGate, 0);
            if (indexGate != 0) {
                ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_sync_src(index, indexGate, 0);
            }
            ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_start_depth(index, indexGate, 0);
            ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_width(index, indexGate, 0);
            ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_threshold_low(index, indexGate, 0);
            ((IChunkGatePeakSetter) setter).set_dynamicParam_hg_gate_threshold_high(index, indexGate, 0);

        }
    }

    /**
     * Maps gate id to peak slot. The first gate flagged as synchro reference gets slot 0 whether
     * or not its peak is enabled, then each peak-enabled non-reference gate takes the next slot in
     * list order. Gates A (reference), B (peak), C (no peak) and D (peak) give A=0, B=1 and D=2.
     * Without a reference gate, the first peak gate takes slot 0.
     */
    public static Map<Integer, Integer> computePeakGateIdMapping(List<IGate> gates) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>(gates.size()) {

            // The overridden get returns -1 for unmapped ids instead of null, so callers can unbox
            // the result into an int.
            @Override
            public Integer get(Object key) {
                Integer value = super.get(key);
                return value != null ? value : -1;
            }

        };

        int indexGate = 0;

        for (IGate gate : gates) {
            if (gate.isReferentGateForSynchro()) {
                map.put(gate.getId(), indexGate++);
                break;
            }
        }

        for (IGate gate : gates) {
            if (gate.isPeakEnabled() && !gate.isReferentGateForSynchro()) {
                map.put(gate.getId(), indexGate++);
            }
        }
        return map;
    }

    /**
     * Assigns each (gate id, decimation factor) pair to a signal slot large enough for its sample
     * count at the gate's maximum length. With resolutions {1024, 512, 256} and 300 samples, the
     * scan stops at index 2 and steps back to 1; if slot 1 is already taken, it moves to 0. A
     * count of 200 fits every slot, so the scan runs to the end and steps back to index 2.
     */
    public static Map<MapKey2<Integer, Integer>, Integer> computeAcqGateIdMapping(IPlatformTools platformTools,
            ITransducerReception transducerReception, List<IGate> gates, int[] maxGateResolutions) {
        Map<MapKey2<Integer, Integer>, Integer> indexToIndexGates = new HashMap<MapKey2<Integer, Integer>, Integer>(
                gates.size()) {
            // Same -1 default for unmapped keys as the peak mapping.
            @Override
            public Integer get(Object key) {
                Integer v = super.get(key);
                return v == null ? -1 : v;
            }
        };

        // The usage flags cover all gates of the salvo, so each slot serves one pair only. When
        // stepping back meets a used slot 0, allocation fails with
        // HALSettingsGeneratorDataInvalidException.
        boolean[] maxDigitizationGatesUsed = new boolean[maxGateResolutions.length];
        for (IGate gate : gates) {
            for (int decFactor : gate.getSignalEnabled()) {
                int width2 = platformTools.computeGateSampleCount(transducerReception.getSamplingFrequency(),
                        gate.getMaxLength(), decFactor);

                // skip the gates whose resolution still fits the width
                int maxGateWidthPosition = 0;
                for (; maxGateWidthPosition < maxGateResolutions.length; ++maxGateWidthPosition) {
                    if (width2 > maxGateResolutions[maxGateWidthPosition]) {
                        break;
                    }
                }
                // step back to the last fitting gate not already used
                while (maxDigitizationGatesUsed[--maxGateWidthPosition]) {
                    if (maxGateWidthPosition <= 0) {
                        throw new HALSettingsGeneratorDataInvalidException(
                                "Can not find available signal gate");
                    }

                }

                // mark gate as used
                maxDigitizationGatesUsed[maxGateWidthPosition] = true;
                // push gate at 'maxGateWidthPosition' position
                indexToIndexGates.put(new MapKey2<Integer, Integer>(gate.getId(), decFactor),
                        maxGateWidthPosition);
            }
        }
        return indexToIndexGates;
    }

    /**
     * Writes one timeslot's gates. Each decimation factor of a gate goes to the signal slot from
     * acqGateIndexToIds, and each peak-enabled gate to the slot from peakGateIndexToIds. The
     * number of streamed gates and the lossless selection mask are written last. Depths and widths
     * are sample counts at the reception sampling frequency.
     */
    public static <T extends IChunkGateSignalSetter & IChunkGatePeakSetter & IChunkGateGeneralSetter> void initializeGates(
            T setter,
            IPlatformTools tools,
            IGekkoGenericFwGenericProperties props,
            ITransducerReception transducerReception,
            int indexTimeSlot,
            int indiceTimeSlotInSalvo,
            List<IGate> gates,
            double digitizationDelay,
            Map<Integer, Integer> peakGateIndexToIds,
            Map<MapKey2<Integer, Integer>, Integer> acqGateIndexToIds,
            double amplitudeRefValue) {
        double frequency = transducerReception.getSamplingFrequency();
        int nbrGates = 0;
        int losslessGateSelect = 0;
        for (IGate gate : gates) {
            int gateStartDepth = 0;
            int gateWidth = 0;
            // Full-resolution sample count (decimation 1) of this timeslot's gate length; it
            // becomes the width written to both signal and peak slots.
            int gateResultWidth = tools.computeGateSampleCount(frequency,
                    gate.getLength(indiceTimeSlotInSalvo), 1);

            // A synchronized gate's start is converted as is, while other gates are first shifted
            // back by the digitization delay; start 12, delay 10 and frequency 100 give
            // (12-10)*100 = 200 samples. The int cast truncates toward zero.
            if (gate.isSynchronized()) {
                gateStartDepth = (int) (gate.getStart(indiceTimeSlotInSalvo) * frequency);
            } else {
                gateStartDepth = (int) (((gate.getStart(indiceTimeSlotInSalvo)) - digitizationDelay) * frequency);
            }

            // A start before the digitization window is clamped to 0, and the width loses the part
            // that fell before it. Depth -50 with width 200 gives depth 0 and width 150, while
            // depth -250 gives width 0.
            if (gateStartDepth < 0) {
                LogSettings.printLn("HAL Warning: Gate delay can not be smaller than digit delay!");
                gateResultWidth += gateStartDepth;
                gateStartDepth = 0;
                if (gateResultWidth < 0) {
                    gateResultWidth = 0;
                }
            }

            gateWidth = gateResultWidth;
            for (int decFactor : gate.getSignalEnabled()) {
                // Slot for this (gate, decimation) pair. width2 is the sample count after
                // decimation and goes to w_result_width, while w_width keeps the full-resolution
                // width.
                int width2gate = acqGateIndexToIds.get(new MapKey2<Integer, Integer>(gate.getId(), decFactor));
                int width2 = tools.computeGateSampleCount(frequency,
                        gate.getLength(indiceTimeSlotInSalvo), decFactor);

                setter.set_dynamicParam_w_id(indexTimeSlot, width2gate, gate.getId());

                boolean signalGateActiv = true;
                setter.set_dynamicParam_w_mode(indexTimeSlot, width2gate, signalGateActiv,
                        gate.isSynchronized());
                setter.set_dynamicParam_w_dec_factor(indexTimeSlot, width2gate, decFactor);
                setter.set_dynamicParam_w_start_depth(indexTimeSlot, width2gate, gateStartDepth);
                setter.set_dynamicParam_w_width(indexTimeSlot, width2gate, gateWidth);
                setter.set_dynamicParam_w_result_width(indexTimeSlot, width2gate, width2);

                // Each enabled signal stream counts once and sets the bit of its slot in the mask;
                // slot 2 adds the value 4.
                if (gate.isSignalEnabled(decFactor)) {
                    nbrGates++;
                    losslessGateSelect |= 1 << width2gate;
                }
            }
            if (gate.isPeakEnabled()) {
                int indexGate = peakGateIndexToIds.get(gate.getId());
                setter.set_dynamicParam_hg_gate_id(indexTimeSlot, indexGate, gate.getId());

                // The threshold is a percentage of amplitudeRefValue, rounded; a reference of 2048
                // and a threshold of 25 give 512.
                int seuil = (int) Math.round(amplitudeRefValue * gate.getThreshold() / 100.);

                int peakGateThresholdLowOrPositiveNegative = 0;
                int peakGateThresholdHighOrNegative = 0;
                IChunkGatePeakSetter.TypeSeuil typeSeuil;
                // Absolute uses -seuil as low and +seuil as high. Negative uses -seuil as low and
                // 0 as high. Positive uses 0 as low and seuil as high. Any other threshold type
                // throws.
                switch (gate.getThresholdType()) {
                case ABSOLUTE:
                    typeSeuil = IChunkGatePeakSetter.TypeSeuil.ABSOLUE;
                    peakGateThresholdLowOrPositiveNegative = -seuil;
                    peakGateThresholdHighOrNegative = seuil;
                    break;
                case NEGATIVE:
                    typeSeuil = IChunkGatePeakSetter.TypeSeuil.NEGATIF;
                    peakGateThresholdLowOrPositiveNegative = -seuil;
                    break;
                case POSITIVE:
                    typeSeuil = IChunkGatePeakSetter.TypeSeuil.POSITIF;
                    peakGateThresholdLowOrPositiveNegative = 0;
                    peakGateThresholdHighOrNegative = seuil;
                    break;
                default:
                    throw new HALSettingsGeneratorDataInvalidException(
                            "Invalid threshold type \"" + gate.getThresholdType() + "\"");
                }

                IChunkGatePeakSetter.TypeDetection typeDetection = null;
                // Detection modes not listed fall back to first echo instead of failing.
                switch (gate.getPeakDetectionMode()) {
                case PEAK_MAX:
                    typeDetection = IChunkGatePeakSetter.TypeDetection.ECHOMAX;
                    break;
                case PEAK_MAX_THRESHOLD_CROSSING:
                    typeDetection = IChunkGatePeakSetter.TypeDetection.ECHOMAXTHRESHOLDCROSSING;
                    break;
                case FIRST_PEAK:
                    typeDetection = IChunkGatePeakSetter.TypeDetection.FIRSTECHO;
                    break;
                case FIRST_PEAK_THRESHOLD_CROSSING:
                    typeDetection = IChunkGatePeakSetter.TypeDetection.FIRSTECHOTHRESHOLDCROSSING;
                    break;
                case LAST_PEAK:
                    typeDetection = IChunkGatePeakSetter.TypeDetection.LASTECHO;
                    break;
                default:
                    typeDetection = IChunkGatePeakSetter.TypeDetection.FIRSTECHO;
                    break;
                }

                int peakGateActiv = 1;
                setter.set_dynamicParam_hg_gate_mode(indexTimeSlot, indexGate, gate.isSynchronized(), false,
                        typeSeuil, typeDetection, peakGateActiv != 0);

                // A sync source is written only for synchronized gates tied to a different gate,
                // using that gate's peak slot.
                if (gate.isSynchronized()) {
                    if (gate.getId() != gate.getSynchroId()) {
                        int indexGateSynchro = (int) peakGateIndexToIds.get(gate.getSynchroId());
                        setter.set_dynamicParam_hg_gate_sync_src(indexTimeSlot, indexGate, indexGateSynchro);
                    }
                }
                setter.set_dynamicParam_hg_gate_start_depth(indexTimeSlot, indexGate, gateStartDepth);
                setter.set_dynamicParam_hg_gate_width(indexTimeSlot, indexGate, gateWidth);
                setter.set_dynamicParam_hg_gate_threshold_low(indexTimeSlot, indexGate,
                        peakGateThresholdLowOrPositiveNegative);
                setter.set_dynamicParam_hg_gate_threshold_high(indexTimeSlot, indexGate,
                        peakGateThresholdHighOrNegative);

                // Peak bits sit above the signal bits: with 4 signal slots, peak slot 1 sets bit
                // 5, value 32.
                if (gate.isPeakEnabled()) {
                    nbrGates++;
                    losslessGateSelect |= 1 << (indexGate + props.getSignalGateCountMax());
                }
            }
        }

        // The count covers enabled signal streams and peak gates together.
        setter.set_dynamicParam_gate_number_stream(indexTimeSlot, nbrGates);
        setter.set_dynamicParam_fb_lossless_gate_select(indexTimeSlot, losslessGateSelect);
    }

    /**
     * Per-timeslot split of a gain target: ana is the analog elementary gain, and numSum1 and
     * numSum2 are the first and second numeric gains on the sum, in dB as the gain log message
     * reports.
     */
    public static class SettingsGain {
        private double ana = 0;
        private double numSum1 = 0;
        private double numSum2 = 0;
    }

    /**
     * Applies a gain partial to every timeslot of its salvo using the gain values the partial
     * carries, over the range given by getFirstTimeSlot and getLastTimeSlot.
     */
    public final void configurePartial(IPartialSettingsGain partial) {
        ISalvoBase salvo = getCurrentSettings().getSalvoes().get(partial.getSalvoIdx());
        int firstTimeSlot = getFirstTimeSlot(getCurrentSettings().getSalvoes(), partial.getSalvoIdx());
        int lastTimeSlot = getLastTimeSlot(getCurrentSettings().getSalvoes(), partial.getSalvoIdx());
        initializeGain(salvo, partial.getAnalogicGainOnElementaryChannel(),
                partial.getFirstNumericGainOnSum(), partial.getSecondNumericGainOnSum(), partial.getBeamBalancingGain(), firstTimeSlot, lastTimeSlot, getCurrentSettings().isCalibrationModeEnabled());
    }

    /**
     * Same as the partial path but reads the gains stored on the salvo; configureGenericSalvo uses
     * it.
     */
    public final void initializeGain(ISalvoBase salvo, int timeslotIndex, int timeslotLast) {
        initializeGain(salvo, salvo.getAnalogicGainOnElementaryChannel(),
                salvo.getFirstNumericGainOnSum(), salvo.getSecondNumericGainOnSum(), salvo.getBeamBalancingGains(), timeslotIndex, timeslotLast, getCurrentSettings().isCalibrationModeEnabled());
    }

    /**
     * For each timeslot in the inclusive range, phased-array reception first splits the gains
     * using that timeslot's beam-balancing gain, analog-first or digital-first according to
     * salvo.isAnaFirst. Any analog part above the limit then moves to the first numeric gain.
     * Conventional reception is linearized per electronic channel, and the results are written.
     */
    public void initializeGain(ISalvoBase salvo, double analogicElementaryGain, double numericGainSum1,
            double numericGainSum2, List<Double> beamBalancingGain,
            int timeslotIndex, int timeslotLast, boolean isCalibrationEnabled) {
        final boolean anaFirst = salvo.isAnaFirst();

        final boolean reception = salvo.getTransducerReception().isPhasedArray();
        // The limit depends on PA versus conventional reception and on calibration state, and is
        // fixed for the whole range.
        double gainAnaMax = getGainAnaMax(reception, isCalibrationEnabled, calibrationManager, getFwProperties());

        boolean gainOk = true;

        for (int indexTimeSlot = timeslotIndex; indexTimeSlot <= timeslotLast; indexTimeSlot++) {
            // The shared holder is reset from the inputs at every timeslot, so values from a
            // previous timeslot or salvo never carry over.
            settingsGainCache.ana = analogicElementaryGain;
            settingsGainCache.numSum1 = numericGainSum1;
            settingsGainCache.numSum2 = numericGainSum2;
            if (reception) {
                // Beam balancing is indexed by position within the range, so a non-empty list
                // needs one entry per timeslot; a null or empty list means 0.
                double beamBalancing = beamBalancingGain != null && !beamBalancingGain.isEmpty()
                        ? beamBalancingGain.get(indexTimeSlot - timeslotIndex)
                        : 0.;
                if (anaFirst) {
                    splitAnaFirst(analogicElementaryGain, numericGainSum1, numericGainSum2, beamBalancing,
                            settingsGainCache, gainAnaMax);
                } else {
                    splitDigitFirst(analogicElementaryGain, numericGainSum1, numericGainSum2, beamBalancing,
                            settingsGainCache);
                }
            }

            // A limit of 40 with ana 46 gives ana 40 and adds 6 to numSum1. Analog-first splits
            // are already capped, so this step only changes digital-first and conventional values.
            if (settingsGainCache.ana > gainAnaMax) {
                LogSettings.printLnCond(ERR_GAIN_ANA_OUT_OF_RANGE, "[HALPP] gain_ana (" + settingsGainCache.ana
                        + "dB) > gain ana max (" + gainAnaMax + "dB); The excess is tranfered to num gain !");
                settingsGainCache.numSum1 += settingsGainCache.ana - gainAnaMax;
                settingsGainCache.ana = gainAnaMax;
                // gainOk reflects only the last timeslot in the range, since each pass overwrites
                // it.
                gainOk = false;
            } else {
                LogSettings.resetCond(ERR_GAIN_ANA_OUT_OF_RANGE);
                gainOk = true;
            }

            // Linearization runs after clipping, so the analog value written is the linearized
            // one, for the electronic channel mapped from the first active reception channel.
            if (!salvo.getTransducerReception().isPhasedArray()) {
                int firstElectricChannel = salvo.getTransducerReception().getActiveChannels().iterator().next();
                int electronicChannel = salvo.getTransducerReception().getChannelMapping(firstElectricChannel);
                settingsGainCache.ana = settingsAjuster.linearizeConvAnalogicGain(electronicChannel,
                        settingsGainCache.ana);
            }

            // The analog gain and the first numeric gain are written together; the second numeric
            // gain is written separately as the adjust value.
            getSetter().set_dynamicParam_gain(
                    salvo.getTransducerReception().isPhasedArray(), salvo.getTransducerReception().isTofd(),
                    indexTimeSlot, settingsGainCache.ana,
                    settingsGainCache.numSum1);

            getSetter().set_dynamicParam_dg_gain_ajust_value(salvo.getTransducerReception().isPhasedArray(),
                    indexTimeSlot, settingsGainCache.numSum2);
        }

        if (!gainOk) {
            LogSettings.resetCond(ERR_GAIN_ANA_OUT_OF_RANGE, false);
        }
    }

    /**
     * Key shared by printLnCond and resetCond for the analog gain range message.
     */
    private static final String ERR_GAIN_ANA_OUT_OF_RANGE = "[HALPP]: Gain ana out of range";

    /**
     * Prend une valeur de gain cible et construit à partir de celle ci, un gain analogique qui ne peut pas dépasser une
     * certaine valeur et un gain numérique, en considérant que le gain analogique est appliqué en premier.
     * 
     * @param baseAnalogicGain le gain analogique de la rafale
     * @param baseNumericGain1 le premier gain numérique de la rafale
     * @param baseNumericGain2 le second gain numérique de la rafale
     * @param digitalGain_BB le gain numérique du BB
     * @param dest le SettingsGain résultat
     * @param analogGainMax le gain analogique maximal
     */
    private SettingsGain splitAnaFirst(double baseAnalogicGain, double baseNumericGain1, double baseNumericGain2,
            double digitalGain_BB, SettingsGain dest, double analogGainMax) {
        // When analog gain plus beam balancing exceeds the limit, the analog part is capped and
        // the excess goes to the second numeric gain. Below the limit, a negative total is raised
        // to 0 and both numeric gains pass through. 30 plus 15 with a limit of 40 gives ana 40 and
        // numSum2 equal to 5 plus the base second gain.
        if (dest == null)
            dest = new SettingsGain();
        double totalAna = baseAnalogicGain + digitalGain_BB;
        if (totalAna > analogGainMax) {
            dest.ana = analogGainMax;
            dest.numSum1 = baseNumericGain1;
            dest.numSum2 = baseAnalogicGain + digitalGain_BB - analogGainMax + baseNumericGain2;
        } else {
            if (totalAna < 0)
                totalAna = 0;
            dest.ana = totalAna;
            dest.numSum1 = baseNumericGain1;
            dest.numSum2 = baseNumericGain2;
        }
        return dest;
    }

    /**
     * Prend une valeur de gain cible et construit à partir de celle ci, un gain analogique et un gain numérique, en
     * considérant que le gain numérique est appliqué en premier : le gain du BB est ajouté au premier gain numérique.
     * 
     * @param analogGain le gain analogique de la rafale
     * @param baseNumericGain1 le premier gain numérique de la rafale
     * @param baseNumericGain2 le second gain numérique de la rafale
     * @param digitalGain_BB le gain numérique du BB
     * @param dest le SettingsGain résultat
     */
    private SettingsGain splitDigitFirst(double analogGain, double baseNumericGain1, double baseNumericGain2,
            double digitalGain_BB, SettingsGain dest) {
        // Beam balancing is added to the first numeric gain only; the analog gain is not capped
        // here, since initializeGain does that afterwards.
        if (dest == null)
            dest = new SettingsGain();
        dest.ana = analogGain;
        dest.numSum1 = baseNumericGain1 + digitalGain_BB;
        dest.numSum2 = baseNumericGain2;
        return dest;
    }

    /**
     * Normal limits apply unless calibration mode is on and the manager reports not calibrated, in
     * which case the calibration limits are used; reception selects the PA or the conventional
     * limit.
     */
    private double getGainAnaMax(boolean reception, boolean calibrationEnabled, ICalibrationManager calManager,
            IGekkoGenericFwGenericProperties props) {
        if (!calibrationEnabled || calManager.isCalibrated()) {
            return reception ? props.getAnalogGainPAMax() : props.getAnalogGainConvMax();
        }
        return reception ? props.getAnalogGainPAMaxForCalibration()
                : props.getAnalogGainConvMaxForCalibration();
    }

    /**
     * Only salvoes that are ISalvo carry FIR settings; other salvoes leave the FIR, averaging and
     * IIR registers unchanged.
     */
    private void configureFirAverageAndIIR(IFullSettingsDataGeneric fullSettings, IPlatformProperties pf,
            IFIRComputer firComputer, IPartialSettingsUT partial) {
        int salvoIdx = partial.getSalvoIdx();
        ISalvoBase salvoBase = fullSettings.getSalvoes().get(salvoIdx);
        if (salvoBase instanceof ISalvo) {
            ISalvo salvo = (ISalvo) salvoBase;
            int firstTimeSlot = getFirstTimeSlot(fullSettings.getSalvoes(), salvoIdx);
            int lastTimeSlot = getLastTimeSlot(fullSettings.getSalvoes(), salvoIdx);
            configureFirAverageAndIIR(salvo, salvoIdx, firstTimeSlot, lastTimeSlot);
        }
    }

    /**
     * The salvo index doubles as the coefficient set id. initFir stores the coefficients once
     * under it and every timeslot in the range refers to that set; without coefficients, FIR is
     * disabled with set 0 and multiplier 0.
     */
    private void configureFirAverageAndIIR(ISalvo salvo, int salvoIdx, int firstTimeSlot, int lastTimeSlot) {
        int salvoIdxOrCoeffSetId = salvoIdx;
        FIRCoeff firCoeff = initFir(salvo.getTransducerReception(), salvo.getFIR(), salvoIdxOrCoeffSetId,
                getFIRComputer());

        // In dynamic mode, IIR is forced off when the FIR minimum frequency is below the
        // threshold; a threshold of 1.0 and a FIR minimum of 0.5 disable IIR for the whole salvo.
        boolean iir_e = salvo.isIirFilterEnabled();
        if (isIIRSettingsDynamic()) {
            if (isFIRFreqMinEnableIIR() && firCoeff != null && firCoeff.getFreqMin() < getFIRFreqMinEnableIIR()) {
                iir_e = false;
            }
        }

        for (int indexTimeSlot = firstTimeSlot; indexTimeSlot <= lastTimeSlot; indexTimeSlot++) {
            if (firCoeff != null) {
                getSetter().set_dynamicParam_fir_e(indexTimeSlot, true);
                getSetter().set_dynamicParam_fir_coeff_set_id(indexTimeSlot, salvoIdxOrCoeffSetId);
                getSetter().set_dynamicParam_fir_mult_coeff(indexTimeSlot, firCoeff.getFirMultCoeff());
            } else {
                getSetter().set_dynamicParam_fir_e(indexTimeSlot, false);
                getSetter().set_dynamicParam_fir_coeff_set_id(indexTimeSlot, 0);
                getSetter().set_dynamicParam_fir_mult_coeff(indexTimeSlot, 0);
            }
            // Averaging follows the reception average mode and is written for each timeslot.
            initializeAverage(indexTimeSlot, salvo.getTransducerReception().getAverageMode());
            if (isIIRSettingsDynamic()) {
                getSetter().set_staticOrDynamicParam_iir_e(indexTimeSlot, iir_e);
            }
        }
    }

    /**
     * Computes coefficients from the reception and FIR settings, then stores them under the set
     * id, or clears that set when none result so no earlier coefficients stay under the id.
     */
    private FIRCoeff initFir(ITransducerReception reception, IFIR firSettings, int salvoIdx, IFIRComputer firComputer) {
        FIRCoeff fir = firComputer.computeFIR(reception, firSettings);
        if (fir != null) {
            getSetter().set_fir_coeffs(fir.getCoeff(), salvoIdx);
        } else {
            getSetter().clear_fir_coeffs(salvoIdx);
        }
        return fir;
    }

    /**
     * Sum of the timeslot counts of salvoes before salvoIdx; counts 3, 2 and 4 with index 2 give
     * 5, and an index past the end gives the total.
     */
    private static int getFirstTimeSlot(List<ISalvoBase> salvoes, int salvoIdx) {
        int currentIdx = 0;
        int timeSlot = 0;

        for (ISalvoBase salvo : salvoes) {
            if (currentIdx == salvoIdx) {
                break;

            }
            timeSlot += salvo.getTimeslotCount();
            currentIdx++;
        }

        return timeSlot;
    }

    /**
     * Inclusive last index: the counts up to and including salvoIdx, minus 1. Counts 3, 2 and 4
     * give 8 for index 2 and 2 for index 0; an index past the end returns the total without
     * subtracting.
     */
    private static int getLastTimeSlot(List<ISalvoBase> salvoes, int salvoIdx) {
        int currentIdx = 0;
        int timeSlot = 0;

        for (ISalvoBase salvo : salvoes) {
            timeSlot += salvo.getTimeslotCount();
            if (currentIdx == salvoIdx) {
                timeSlot--;
                break;
            }
            currentIdx++;
        }

        return timeSlot;
    }

    /**
     * Averaging is enabled for every mode except DISABLED, and the iteration count is the mode's
     * getStep value.
     */
    private void initializeAverage(int timeSlot, EAverageMode average) {
        getSetter().set_dynamicParam_avm(timeSlot, average != EAverageMode.DISABLED);
        getSetter().set_dynamicParam_avm_iter_nbr(timeSlot, average.getStep());
    }
}
