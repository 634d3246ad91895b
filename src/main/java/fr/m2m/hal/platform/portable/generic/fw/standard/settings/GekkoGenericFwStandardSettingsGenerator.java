/*
 * Builds and sends acquisition settings for the standard firmware variant, reusing a generic
 * settings generator that receives all collaborators from the constructor. The parent's buffer
 * writer is stamped with a settings id and version, and its whole buffer goes to the data
 * provider. Acquisition-information queries lay partial settings over the current full settings
 * before asking the acquisition-information generator. Static helpers write calibration gains, TCG
 * curves and the saturation flag into chunk setters, or compute pipe delays. Salvo configuration
 * passes a timeslot cursor from each salvo to the next.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSaturationSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSumMuxSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.FIRDefault;
import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.Timeslot;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.ITCGPoint;
import fr.m2m.hal.settings.data.interfaces.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Firmware properties are fixed to the standard-firmware properties type; only the buffer writer
 * and platform properties types vary.
 */
public abstract class GekkoGenericFwStandardSettingsGenerator<SettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter, PlatformProperties extends IPlatformProperties> extends GekkoGenericFwGenericSettingsGenerator<SettingsBufferWriter, IGekkoGenericFwStandardProperties, PlatformProperties> {
	/**
	 * Holds no state of its own; every argument goes to the parent, with the
	 * acquisition-information generator moved to the front.
	 */
	public GekkoGenericFwStandardSettingsGenerator(
			PlatformProperties platformProperties,
			IGekkoGenericFwStandardProperties fwPropertiesReader,
			ISettingsAjuster settingsAjuster, IPlatformTools platformTools,
			IDataProvider dataProvider,
			IAcquisitionInformationGenerator acquisitionInformationGenerator,
			SettingsBufferWriter setter, ICalibrationManager rawCalibration, IFIRComputer firComputer) {
		super(acquisitionInformationGenerator, setter, fwPropertiesReader,
				platformProperties, settingsAjuster, platformTools, dataProvider,
				rawCalibration, firComputer);
	}
	/* (non-Javadoc)
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator#updateSettings(short, short)
	 */
	@Override
	public void updateSettings(short id, short version) {
		// The cast cannot fail, because the class's type bound already ties the parent's setter to
		// the standard buffer writer.
		final GekkoGenericFwStandardSettingsBufferWriter writer = (GekkoGenericFwStandardSettingsBufferWriter)getSetter();
		// Id and version go into the buffer before it is sent, so the sent buffer carries them.
		writer.set_staticParam_settings_id(id, version);
		// The buffer is sent from offset 0 to its full capacity, whatever was written. The
		// remaining arguments are null and zeros. A false return becomes a HALInternalException.
		if( !getDataProvider().updateSettings(writer.getBuff(), 0, writer.getBuff().capacity(), null, 0, 0))
			throw new HALInternalException("Failed to update settings!");
	}

	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData fullSettings){
		return getAcquisitionInformationGenerator().getAcquisitionInformation(fullSettings);
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData partialSettings){
		// The aggregator starts from the current settings, and the partial settings are applied on
		// top of them.
		final FullSettingsDataGenericAgregator fully = new FullSettingsDataGenericAgregator(getCurrentSettings());
		fully.setPartialSettings(partialSettings);
		return getAcquisitionInformationGenerator().getAcquisitionInformation(fully);
	}
	@Override
	public IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> partialSettings) {
		final FullSettingsDataGenericAgregator fully = new FullSettingsDataGenericAgregator(getCurrentSettings());
		// Partials are applied one by one to the same aggregator, in list order. An empty list
		// leaves it with the current settings alone.
		for(IPartialSettingsGeneratorData partial : partialSettings)
			fully.setPartialSettings(partial);
		
		return getAcquisitionInformationGenerator().getAcquisitionInformation(fully);
	}

	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(){
		// Delegates to the full-settings overload, using the current settings.
		return getAcquisitionInformation(getCurrentSettings());
	}

	@Override
	public IFullSettingsDataGeneric createSettingsHeaderOnly(IFullSettingsDataGeneric defaultSettings){
		final FullSettingsDataGeneric data = new FullSettingsDataGeneric(defaultSettings);
		
		//create one salvo, with one timeslot and one gate: the minimal set of things
		//to have a valid settings set
		final Salvo salvo = new Salvo();
		data.salvoes.add(salvo);
		salvo.fir = new FIRDefault();
		salvo.samplingDelay = 0;
		// The gate below copies this depth of 5 and the sampling delay of 0, so both must be set
		// before the gate's delay and depth.
		salvo.samplingDepth = 5;
		// The PRF is 2/1000, which is 0.002.
		salvo.prf = 2/1000d;
		salvo.setBeamBalancingGains(Collections.singletonList(0d));
		
		final TransducerEmission emis = new TransducerEmission();
		salvo.transducerEmission = emis;
		// Channel 0 maps to channel 0, in emission and in reception alike. The timeslot delays
		// below are keyed by the same channel 0.
		emis.channelsMapping.put(0, 0);
		emis.centralFrequency = 0d;
		emis.isPhasedArray = true;
		emis.pulseTension = 0d;
		emis.pulseWidth = 0;
		
		final TransducerReception recep = new TransducerReception();
		salvo.transducerReception = recep;
		recep.samplingFrequency = 100d;
		recep.tofd = false;
		recep.channelsMapping.put(0, 0);
		recep.averageMode = EAverageMode.DISABLED;
		recep.isPhasedArray = true;
		

		final Timeslot timeslotInfo = new Timeslot();
		salvo.timeslots.add(timeslotInfo);
		timeslotInfo.emissionDelays.put(0, 0d);
		timeslotInfo.receptionDelays.put(0, 0d);
		
		final Gate g = new Gate();
		salvo.gates.add(g);
		g.id = 0;
		g.synchroId = 0;
		g.isReferentGateForSynchro = false;
		g.isSynchronized = false;
		// Threshold type, peak mode and threshold are left unset (null and NaN).
		g.thresholdType = null;
		g.peakDetectionMode = null;
		g.threshold = Double.NaN;
		g.setDelay(0, salvo.samplingDelay);
		g.setDepth(0, salvo.samplingDepth);

		//TODO: which informations are mandatory?
		return data;
	}
	
	/**
	 * A null list writes nothing. Otherwise each calibration writes through the phased-array
	 * setter or the conventional setter, never both.
	 */
	public static void initializeTransducerCalibration(final IChunkTransducerCalibrationPASetter paSetter, final IChunkTransducerCalibrationConvSetter convSetter, final List<ITransducerCalibration> calibs){
		if( calibs == null )
			return;
		for(ITransducerCalibration transducerCalibration : calibs){
			if( transducerCalibration.isPhasedArray() ){
				// Every active channel writes its balancing gain at its mapped channel index.
				for(int channel : (Set<Integer>) (Set) transducerCalibration.getActiveChannels() )
					paSetter.set_staticParam_cg_gain_channel_ch(transducerCalibration.getChannelMapping(channel), transducerCalibration.getBalancingGain(channel));
			} else {
				// Only the first active channel is mapped, and an empty active set makes next()
				// throw. The balancing gain is read for that same channel.
				final int channel = (Integer) transducerCalibration.getActiveChannels().iterator().next();
				convSetter.set_staticParam_cg_gain_channel_conv(transducerCalibration.getChannelMapping(channel), transducerCalibration.getBalancingGain(channel));
			}
		}
	}
	
	public static void initializeTCG(IChunkDACSetter dacSetter, ISalvo salvo, ITimeslot timeslot, int timeslotId){
		// The sampling period is the reciprocal of the sampling frequency; a frequency of 100
		// gives 0.01.
		final double sp_ns = 1/salvo.getTransducerReception().getSamplingFrequency();
		final ITCGCurve tcgCurve = timeslot.getTCGCurve();
		if( tcgCurve == null ) return;
		
		// With one point, both arrays are empty. With no points, sz-1 is -1, and creating the
		// array throws NegativeArraySizeException.
		final int sz = tcgCurve.getPoints().size();
		final double[] steps = new double[sz-1];
		final double[] stepsDuration = new double[sz-1];
		
		for(int i=0; i<sz-1;i++){
			ITCGPoint p1 = (ITCGPoint) tcgCurve.getPoints().get(i);
			ITCGPoint p2 = (ITCGPoint) tcgCurve.getPoints().get(i+1);
			// Each segment's length is measured in sampling periods, and its step is the gain
			// change per period. For example, points (time 0, gain 0) and (time 1, gain 10) with
			// period 0.01 give a duration of 100 and a step of 0.1. Equal times give a zero
			// duration, so the step divides by zero.
			stepsDuration[i] = (p2.getTime()-p1.getTime())/sp_ns;
			steps[i] = (p2.getGain()-p1.getGain())/stepsDuration[i];
		}
		// The curve id is the timeslot id itself. The curve is enabled, and its mode follows the
		// curve's synchronized flag.
		dacSetter.set_dynamicParam_dacd_offset(timeslotId, tcgCurve.getGainOffset());
		dacSetter.set_dac_curve(timeslotId, stepsDuration, steps);
		dacSetter.set_dynamicParam_dacd_curve_id(timeslotId, timeslotId);
		dacSetter.set_dynamicParam_dacd_e(timeslotId, true);
		dacSetter.set_dynamicParam_dacd_mode(timeslotId, tcgCurve.isSynchronized());
	}

	@Override
	public void configurePartial(IPartialSettingsDataStreamEnabled streamSettings){
		// Only the FMC flag is checked; anything else is accepted without change.
		if( streamSettings.isFMCEnabled() )
			throw new HALUnsupportedOperationException("Standard FW does not support FMC mode.");
	}

	/**
	 * Seven entries, and every caller gets this same array object.
	 */
	static private int[] maxGateResolutions = {65536,16384,16384,16384,16384,2048,2048};
	@Override
	public int[] getMaxGateResolutions() {
		return maxGateResolutions;
	}
	/**
	 * Exactly one active channel is required. Its mapped index, 0 to 3, picks CV1 to CV4; any
	 * other index throws with that value. Zero or several active channels throw with null.
	 */
	static public IChunkSumMuxSetter.Voie_remontee getConvChannel(final ITransducerReception transducerChannels){
		if( transducerChannels.getActiveChannels().size() == 1 ){
			int chan = transducerChannels.getChannelMapping((Integer) transducerChannels.getActiveChannels().iterator().next());
			switch(chan){
			case 0: return IChunkSumMuxSetter.Voie_remontee.CV1;
			case 1: return  IChunkSumMuxSetter.Voie_remontee.CV2;
			case 2: return  IChunkSumMuxSetter.Voie_remontee.CV3;
			case 3: return  IChunkSumMuxSetter.Voie_remontee.CV4;
			default:
				throw new HALInvalidValueException("Conventional channel", chan);
			}
		}
		throw new HALInvalidValueException(null);
	}
	/**
	 * The result is base + A/fc + B*delayMax. Here delayMax is the timeslot's largest emission
	 * delay when it is a full ITimeslot, and 0 otherwise. For example, base 10, A 2, fc 4, B 0.5
	 * and delayMax 8 give 10 + 0.5 + 4 = 14.5.
	 */
	public static double getPAPipeDelay(double emissionFreq, IGekkoGenericFwGenericProperties properties, ITimeslotBase timeslot){
		final double vbase = properties.getPAPipeDelay();
		double delayMax = 0;
		if( timeslot instanceof ITimeslot )
			delayMax = SettingsGeneratorDataTools.getDelayEmissionMax((ITimeslot)timeslot);

		final double fc = SettingsGeneratorDataTools.computeCentralFrequency(emissionFreq);
		return vbase + (properties.getPAOffsetEmission_A()/fc + properties.getPAOffsetEmission_B()*delayMax);
	}
	/**
	 * Unlike the phased-array delay, the B term is added as a constant and is not scaled by any
	 * delay. Base 10, A 2, fc 4 and B 1 give 11.5.
	 */
	public static double getConvPipeDelay(double emissionFreq, IGekkoGenericFwGenericProperties properties){
		final double vbase = properties.getConvPipeDelay();
		final double fc = SettingsGeneratorDataTools.computeCentralFrequency(emissionFreq);
		return vbase + (properties.getConvOffsetEmission_A()/fc + properties.getConvOffsetEmission_B());
	}

	public static void initializeSaturation(final IChunkSaturationSetter saturationSetter, final IAcquisitionInformationGenerator generator, final IFullSettingsDataGeneric data){
		// The bit is set only when the shot block size is nonzero and detection is enabled. When
		// the size is 0, the detection flag is not read at all.
		saturationSetter.set_staticParam_bit_sat_en(generator.getFrameSizeFw().getShotBlockSize(data)!=0 && data.isSaturationDetectionEnabled());
	}
	@Override
	public void configureSalvoes(final IFullSettingsDataGeneric data) {
		// The cursor starts empty. Each salvo returns the cursor the next one starts from, so
		// salvoes are configured strictly in list order.
		TimeslotCursor prevCursor = new TimeslotCursor();
		
		for(int salvoId=0; salvoId<data.getSalvoes().size(); salvoId++)
			prevCursor = configureGenericSalvo((ISalvo) data.getSalvoes().get(salvoId), salvoId, prevCursor, false);
	}
}
