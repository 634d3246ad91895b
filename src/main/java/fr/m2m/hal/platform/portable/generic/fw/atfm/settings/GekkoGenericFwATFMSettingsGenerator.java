/*
 * Turns full or partial ATFM acquisition settings into register values held by a settings buffer
 * writer, then exports that buffer to files or pushes it to the hardware data provider. A full
 * configure call must come first: it stores the settings in an aggregator, resets the writer to
 * defaults, lets SettingsComputerATFM derive sizes, and fills static and per-time-slot values.
 * Later partial calls merge into that aggregator and rewrite only the affected registers.
 * Acquisition information and validation go through a lazily created acquisition information
 * generator. The check methods evaluate candidate settings on separate aggregators, so the stored
 * configuration stays unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALInvalidPRFException;
import fr.m2m.hal.exceptions.HALInvalidValueRangeException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GenericFwGenericSettingsGeneratorHelper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.agregator.IFullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class GekkoGenericFwATFMSettingsGenerator<SettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter> implements ISettingsGeneratorPortable {

	/**
	 * Header size for the firmware frame version, fixed at construction and handed to
	 * SettingsComputerATFM on each full configure.
	 */
	private final int FRAME_HEADER_SIZE;
	/**
	 * Size of the extra profiler block reserved in the settings buffer; used with
	 * extraSettingsOffset when building the buffer mapper.
	 */
	public static final int extraSettingsSize = SettingsComputerATFM.getProfilerBlockSize();
	public static final int extraSettingsOffset = 0x20000;

	private final IPlatformProperties platformProperties;
	private final IGenericFwATFMProperties fwProperties;
	private final ISettingsAjuster settingsAjuster;

	/**
	 * Holds the last full settings plus any partials merged since; stays null until configure
	 * runs, which is what configurePartial checks.
	 */
	private IFullSettingsDataATFMAgregator agregator = null;

	private final IPlatformTools tools;
	private final IDataProvider dataProvider;
	/**
	 * Created on first use by getAcquisitionInformationGenerator and then reused by every later
	 * call.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;

	private final SettingsBufferWriter settingsBufferWriter;

	/**
	 * The maxPRFValueComputer argument is stored as the settings adjuster, which configure later
	 * uses for PA linearization.
	 */
	public GekkoGenericFwATFMSettingsGenerator(IPlatformProperties platformProperties, IGenericFwATFMProperties fwProperties,
			ISettingsAjuster maxPRFValueComputer, IPlatformTools tools, IDataProvider dataProvider, SettingsBufferWriter settingsBufferWriter) {
		super();
		this.platformProperties = platformProperties;
		this.fwProperties = fwProperties;
		this.settingsAjuster = maxPRFValueComputer;
		this.tools = tools;
		this.dataProvider = dataProvider;
		this.settingsBufferWriter = settingsBufferWriter;
		// Depends on fwProperties already being assigned on the line above.
		FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(this.fwProperties.getFrameVersion());
	}

	public static BufferMapperSupport createBufferMapperSupport(File groupFile, File mappingFile) {
		// Passes the extra-settings offset and size through so the mapper can place the profiler
		// block in the buffer.
		return new BufferMapperSupport(new GroupGenerator(groupFile, mappingFile), 0x08, extraSettingsOffset, extraSettingsSize);
	}

	public SettingsBufferWriter getSetter() {
		return settingsBufferWriter;
	}

	@Override
	public IFullSettingsDataATFM getCurrentSettings() {
		return agregator;
	}

	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData fullSetting) {
		return getAcquisitionInformationGenerator().getAcquisitionInformation(fullSetting);
	}

	/**
	 * Applies the partial to a new aggregator built from the current settings instead of the
	 * field, so asking "what if" leaves the configured state unchanged.
	 */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData partialSetting) {
		FullSettingsDataATFMAgregator agregator = new FullSettingsDataATFMAgregator(getCurrentSettings());
		agregator.setPartialSettings(partialSetting);
		return getAcquisitionInformationGenerator().getAcquisitionInformation(agregator);
	}

	/**
	 * Partials are applied in list order, so a later entry touching the same values overrides an
	 * earlier one.
	 */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> partialSettings) {
		FullSettingsDataATFMAgregator agregator = new FullSettingsDataATFMAgregator(getCurrentSettings());
		for(IPartialSettingsGeneratorData partialSetting : partialSettings) {
			agregator.setPartialSettings(partialSetting);
		}
		return getAcquisitionInformationGenerator().getAcquisitionInformation(agregator);
	}

	/**
	 * Reports on the live aggregator, so the result reflects configure plus every partial applied
	 * since.
	 */
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation() {
		return getAcquisitionInformation(agregator);
	}

	private IGenericFwATFMProperties getProperties() {
		return fwProperties;
	}
	
	/**
	 * Copies frame layout sizes from the firmware frame-size model into the lossless static
	 * registers. The shot block address follows the header and the FMC block; for example, a
	 * header size of 64 and an FMC block of 0 put the shot block at 64. The block-select flag is
	 * set only when the shot block size is non-zero.
	 */
	private void setHeader(IFullSettingsData data) {
		IFrameSize frameSizeFw = getAcquisitionInformationGenerator().getFrameSizeFw();
		int shotBlockSize = frameSizeFw.getShotBlockSize(data);
		int fmcBlockSize = frameSizeFw.getFMCBlockSize(data);
		int frameSize = frameSizeFw.getFrameSize(data);
		int frameFooterAddress = frameSizeFw.getFrameFooterAddress(data);
		int frameFooterSize = frameSizeFw.getFrameFooterSize(data);
		getSetter().set_staticParam_fb_lossless_block_select(shotBlockSize != 0);
		getSetter().set_staticParam_size_frame_lossless(frameSize);
		getSetter().set_staticParam_addr_shot_lossless(frameSizeFw.getFrameHeaderSize() + fmcBlockSize);
		getSetter().set_staticParam_size_shot_lossless(shotBlockSize);
		getSetter().set_staticParam_addr_footer_lossless(frameFooterAddress);
		getSetter().set_staticParam_size_footer_lossless(frameFooterSize);
		
	}

	private IAcquisitionInformationGenerator getAcquisitionInformationGenerator() {
		if(acquisitionInformationGenerator == null) {
			acquisitionInformationGenerator = new GekkoGenericFwATFMAcquisitionInformationGenerator(platformProperties, fwProperties, tools);
		}
		return acquisitionInformationGenerator;
	}

	/**
	 * The cast means only ATFM settings are accepted. Call order matters here: the aggregator must
	 * be set before initializeGain and initializeGainProfil, which read its emission channels, and
	 * computeSettings must run before the loop reads getSignal_samples.
	 */
	@Override
	public void configure(IFullSettingsData data) {
		IFullSettingsDataATFM settings = (IFullSettingsDataATFM) data;
		agregator = new FullSettingsDataATFMAgregator(settings);

		// One time slot is used per active emission channel, so this count sizes the defaults, the
		// time slot number and the per-slot loop.
		int numberOfActivePaChannels = settings.getTransducerEmission().getActiveChannels().size();
		// Resets the writer to defaults before anything is written, so values from an earlier
		// configuration do not carry over.
		getSetter().initializeWithDefaultValues(numberOfActivePaChannels);
		
		SettingsComputerATFM settingsComputer = new SettingsComputerATFM(FRAME_HEADER_SIZE, getSetter());
		settingsComputer.computeSettings(settings);

		getSetter().set_staticParam_frame_version((short) fwProperties.getFrameVersion());

		setHeader(settings);

		GenericFwGenericSettingsGeneratorHelper.initializeTrigger(getSetter(), settings.getTrigger());
		GenericFwGenericSettingsGeneratorHelper.initializeCoder(getSetter(), settings.getCoder());

		// The coder simulation is optional; when it is null its registers keep their default
		// values.
		if(settings.getCoderSimu() != null) {
			GenericFwGenericSettingsGeneratorHelper.initializeCoderSimu(getSetter(), settings.getCoderSimu());
		}

		settingsAjuster.configureLinearizationPASettings(getSetter());

		initializePulseVoltage(getSetter(), settings);

		GekkoGenericFwStandardSettingsGenerator.initializeTransducerCalibration(getSetter(), getSetter(), Collections.singletonList(settings.getTransducerCalibration()));

		// Time Slot
		getSetter().set_staticParam_sq_time_slot_number(numberOfActivePaChannels);

		initializeGain(settings.getAnalogicGainOnElementaryChannel(), settings.getFirstNumericGainOnSum(), settings.getSecondNumericGainOnSum());
		// The profile's second numeric gain is always written as 0 here.
		initializeGainProfil(settings.getNumericGainOnSumOfProfil(), 0.);

		getSetter().set_staticParam_gl_sampling_pa(settings.getTransducerReception().getSamplingFrequency());

		// A single salvo is set up, and the active salvo count is set to 1.
		getSetter().set_staticParam_indice_time_slot_max_rafale(1, 0);
		getSetter().set_staticParam_rafales_actives_qty(1);

		// Emission channels are consumed one per time slot by this iterator. It yields exactly
		// numberOfActivePaChannels elements, so next() inside the loop never runs past the end.
		Iterator<Integer> activeTransmitChannelsIterator = settings.getTransducerEmission().getActiveChannels().iterator();
		Set<Integer> activeChannels = settings.getTransducerReception().getActiveChannels();
		
		// Each time slot i fires one emission channel and receives on every active reception
		// channel, each written through its channel mapping.
		for(int i = 0 ; i < numberOfActivePaChannels ; ++i) {
			getSetter().set_dynamicParam_fb_lossless_tfm_select(i, 0b11111);

			getSetter().set_dynamicParam_pg_pulse_width_pa(i, settings.getTransducerEmission().getPulseWidth());
			getSetter().set_dynamicParam_pa_pipe_delay(i, fwProperties.getPAPipeDelay(), 1e2);

			// The loop variable holds reception channel ids; each is translated by the reception
			// channel mapping before being marked active for both receive and summation.
			for(int transmitChannel : activeChannels) {
				getSetter().set_dynamicParam_ftp_rx_activ_ch(i, settings.getTransducerReception().getChannelMapping(transmitChannel), true);
				getSetter().set_dynamicParam_sum_active_ch(i, settings.getTransducerReception().getChannelMapping(transmitChannel), true);
			}

			int activeChannel = settings.getTransducerEmission().getChannelMapping(activeTransmitChannelsIterator.next());
			
			getSetter().set_dynamicParam_pg_activ_ch(i, activeChannel, true);
			
			// The summation aperture equals the number of active reception channels, the same for
			// every slot.
			getSetter().set_dynamicParam_sum_aperture(i, settings.getTransducerReception().getActiveChannels().size());

			getSetter().set_dynamicParam_sq_digit_delay(i, settings.getSamplingDelay(), 1e2);
			// The sample depth comes from SettingsComputerATFM, which must already have run
			// computeSettings on these settings.
			getSetter().set_dynamicParam_sq_digit_depth(i, settingsComputer.getSignal_samples());
			getSetter().set_dynamicParam_sq_prf_value(i, settings.getPRF());
			
		}
	}

	@Override
	public void configurePartial(final List<? extends IPartialSettingsGeneratorData> partialSettings) {
		for(IPartialSettingsGeneratorData partialSetting : partialSettings) {
			configurePartial(partialSetting);
		}
	}

	/**
	 * Dispatches on the first matching interface in the order UT, PRF, trigger, gain, data stream.
	 * An object implementing several of them is handled only by the first. A data-stream partial
	 * with FMC disabled is accepted but writes nothing; any other type is rejected.
	 */
	@Override
	public void configurePartial(final IPartialSettingsGeneratorData partialSetting) {
		if(agregator == null) {
			throw new HALSettingsGeneratorDataInvalidException("Configure with an IFullSettingsGeneratorData instance before use partial configuration.");
		}

		if(partialSetting instanceof IPartialSettingsUT) {
			configurePartial((IPartialSettingsUT) partialSetting);
		} else if(partialSetting instanceof IPartialSettingsPRF) {
			configurePartial((IPartialSettingsPRF) partialSetting);
		} else if(partialSetting instanceof IPartialSettingsAcquisitionTrigger) {
			configurePartial((IPartialSettingsAcquisitionTrigger) partialSetting);
		} else if(partialSetting instanceof IPartialSettingsGain) {
			configurePartial((IPartialSettingsGain) partialSetting);
		} else if(partialSetting instanceof IPartialSettingsDataStreamEnabled) {
			if(((IPartialSettingsDataStreamEnabled) partialSetting).isFMCEnabled()) {
				throw new HALUnsupportedOperationException("FMC mode is not supported with ATFM");
			}
		} else {
			throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
		}
	}

	/**
	 * Merges first so initializePulseVoltage sees the updated aggregator. PRF and pulse width are
	 * rewritten for as many slots as the partial's own emission channel list holds.
	 */
	private void configurePartial(final IPartialSettingsUT partialSettingsUT) {
		agregator.setPartialSettings(partialSettingsUT);
		initializePulseVoltage(getSetter(), getCurrentSettings());

		int activeChannelCount = partialSettingsUT.getTransducerEmission().getActiveChannels().size();
		for(int activeChannelId = 0 ; activeChannelId < activeChannelCount ;  ++activeChannelId) {
			getSetter().set_dynamicParam_sq_prf_value(activeChannelId, partialSettingsUT.getPRF());
			getSetter().set_dynamicParam_pg_pulse_width_pa(activeChannelId, partialSettingsUT.getTransducerEmission().getPulseWidth());
		}
	}

	/**
	 * The slot count is read from the aggregator after merging, so a PRF partial reuses the
	 * configured emission channels.
	 */
	private void configurePartial(final IPartialSettingsPRF partialSettingsPRF) {
		agregator.setPartialSettings(partialSettingsPRF);
		int activeChannelCount = agregator.getTransducerEmission().getActiveChannels().size();
		for(int activeChannelId = 0 ; activeChannelId < activeChannelCount ;  ++activeChannelId) {
			getSetter().set_dynamicParam_sq_prf_value(activeChannelId, partialSettingsPRF.getPRF());
		}
	}

	/**
	 * Only the analog and first two numeric gains are rewritten; the profile gains set by
	 * configure are left as they were.
	 */
	private void configurePartial(final IPartialSettingsGain partialSettingsGain) {
		agregator.setPartialSettings(partialSettingsGain);
		initializeGain(partialSettingsGain.getAnalogicGainOnElementaryChannel(), partialSettingsGain.getFirstNumericGainOnSum(), partialSettingsGain.getSecondNumericGainOnSum());
	}

	/**
	 * Trigger and coder registers are rewritten from the partial, but the coder simulation set
	 * during configure is not touched.
	 */
	private void configurePartial(IPartialSettingsAcquisitionTrigger partialSettingsAcquisitionTrigger) {
		agregator.setPartialSettings(partialSettingsAcquisitionTrigger);
		GenericFwGenericSettingsGeneratorHelper.initializeTrigger(getSetter(), partialSettingsAcquisitionTrigger.getTrigger());
		GenericFwGenericSettingsGeneratorHelper.initializeCoder(getSetter(), partialSettingsAcquisitionTrigger.getCoder());
	}

	/**
	 * Subclasses decide how pulse voltage is written; configure and the UT partial path both call
	 * this after the aggregator holds the settings to use.
	 */
	abstract public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T settings, IFullSettingsDataATFM settingsdata);

	/**
	 * Writes the same three gains to every emission channel id taken from the aggregator, so the
	 * aggregator must be set first. The values are also printed through LogSettings.
	 */
	private void initializeGain(double analogicGain, double numericGain1, double numericGain2) {
		LogSettings.printLn("ana=" + analogicGain + " numSum1=" + numericGain1 + " numSum2=" + numericGain2);

		for(int channelId : agregator.getTransducerEmission().getActiveChannels()) {
			getSetter().set_dynamicParam_daca_offset(channelId, analogicGain);
			getSetter().set_dynamicParam_dg_gain_m_value(channelId, numericGain1);
			getSetter().set_dynamicParam_dg_gain_ajust_m_value(channelId, numericGain2);
		}
	}

	/**
	 * Writes the two profile gains to each emission channel id taken from the aggregator.
	 */
	private void initializeGainProfil(double numericGain1, double numericGain2) {
		LogSettings.printLn(" numSum1=" + numericGain1 + " numSum2=" + numericGain2);

		for(int channelId : agregator.getTransducerEmission().getActiveChannels()) {
			getSetter().set_dynamicParam_dg_gain_w_value(channelId, numericGain1);
			getSetter().set_dynamicParam_dg_gain_ajust_w_value(channelId, numericGain2);
		}
	}

	/**
	 * Writes five files into dirPath: the raw binary buffer plus full and lite text dumps in the
	 * current and old formats. Each file is deleted and recreated before being written. targetFile
	 * always names the file in progress, so a failure reports its path inside
	 * HALExportSettingsException.
	 */
	@Override
	public void exportSettings(final File dirPath) {
		File binFile = new File(dirPath, "HAL_settings.bin");
		File txtFile = new File(dirPath, "HAL_settings.txt");
		File txtLiteFile = new File(dirPath, "HAL_settings_lite.txt");
		File oldTxtFile = new File(dirPath, "HAL_settings_old.txt");
		File oldTxtLiteFile = new File(dirPath, "HAL_settings_oldLite.txt");

		File targetFile = null;
		// Write settings to file
		try {
			// Settings id and PRF delta are zeroed before export, so exported files carry id 0
			// rather than the value from the last updateSettings.
			getSetter().set_staticParam_settings_id((short) 0, (short) 0);

			targetFile = binFile;
			targetFile.delete();
			targetFile.createNewFile();
			getSetter().writeBuffer(targetFile);

			// Export settings in readable text format
			targetFile = txtFile;
			targetFile.delete();
			targetFile.createNewFile();
			getSetter().exportSettings(targetFile, false);

			// Export settings (lite version) in readable text format
			targetFile = txtLiteFile;
			targetFile.delete();
			targetFile.createNewFile();
			getSetter().exportSettings(targetFile, true);

			// Export settings in old readable text format
			targetFile = oldTxtFile;
			targetFile.delete();
			targetFile.createNewFile();
			getSetter().exportSettingsOld(targetFile, false);

			// Export settings (lite version) in old readable text format
			targetFile = oldTxtLiteFile;
			targetFile.delete();
			targetFile.createNewFile();
			getSetter().exportSettingsOld(targetFile, true);
		} catch (Throwable e) {
			throw new HALExportSettingsException(targetFile.getAbsolutePath(), e);
		}
	}

	/**
	 * Stamps the id and PRF delta into the buffer, then sends the whole buffer, from offset 0 to
	 * its capacity, to the data provider.
	 */
	@Override
	public void updateSettings(short settingsId, short dataStreamingPRFDelta) {
		getSetter().set_staticParam_settings_id(settingsId, dataStreamingPRFDelta);
		dataProvider.updateSettings(getSetter().getBuff(), 0, getSetter().getBuff().capacity(), null, 0, 0);
	}

	@Override
	public void updateSettingsMapping() {
		getSetter().updateSettingsMapping();
	}

	@Override
	public double getSettingMaxValue(String settingName) {
		return getSetter().getSettingMaxValue(settingName);
	}

	@Override
	public double getSettingMinValue(String settingName) {
		return getSetter().getSettingMinValue(settingName);
	}

	@Override
	public boolean settingExists(String settingName) {
		return getSetter().settingExists(settingName);
	}

	/**
	 * Runs three checks in order. A frame larger than the provider's maximum, computed from the
	 * ring-buffer protect counts, fails at once. A pulse width outside the platform range for the
	 * salvo type (phased array or conventional) also fails at once. PRF overruns are collected
	 * across all salvos and thrown together at the end. For example, salvo 0 at 1200 Hz against a
	 * 1000 Hz maximum adds "#0[1200.0 Hz <= 1000.0 Hz] ; ".
	 */
	public void checkFullSettingConfigurationInternal(final IFullSettingsData fullSettings, final IAcquisitionInformation acquisitionInformation) throws HALSettingsGeneratorDataInvalidException {
		int frameMax = dataProvider.getFrameSizeMax(getProperties().getRbProtectFrameCountLow(), getProperties().getRbProtectFrameCountHigh());

		if(acquisitionInformation.getFrameSize() > frameMax) {
			throw new HALTooManyData(acquisitionInformation.getFrameSize(), frameMax);
		}

		String errorMessage = "";

		// Because pulse width errors throw immediately, PRF messages already collected for earlier
		// salvos are lost when a later salvo has a bad pulse width.
		for(int salvoId = 0; salvoId < acquisitionInformation.getSalvoCount(); salvoId++) {

			ISalvoAcquisitionInformation salvoAcquisition = acquisitionInformation.getSalvoAcquisitonInformation(salvoId);
			if(salvoAcquisition.getCurrentPRFShot() > salvoAcquisition.getPRFShotMax()) {
				errorMessage += String.format("#" + salvoId + "[%.1f Hz <= %.1f Hz] ; ", salvoAcquisition.getCurrentPRFShot(), salvoAcquisition.getPRFShotMax());
			}

			double minimumPulseWidth;
			double maximumPulseWidth;
			if(salvoAcquisition.isPhasedArray()) {
				minimumPulseWidth = platformProperties.getPaPulseWidthNsMin();
				maximumPulseWidth = platformProperties.getPaPulseWidthNsMax();
			} else {
				minimumPulseWidth = platformProperties.getConvPulseWidthNsMin();
				maximumPulseWidth = platformProperties.getConvPulseWidthNsMax();
			}

			if(salvoAcquisition.getPulseWidth() < minimumPulseWidth ||
					salvoAcquisition.getPulseWidth() > maximumPulseWidth) {

				throw new HALInvalidValueRangeException("Pulse Width for salvo " + salvoId, salvoAcquisition.getPulseWidth(), minimumPulseWidth, maximumPulseWidth);
			}

		}

		if(!errorMessage.isEmpty()) {
			throw new HALInvalidPRFException(errorMessage);
		}
	}

	/**
	 * Validates the given settings as they stand, without storing them.
	 */
	@Override
	public final void checkFullSettingConfiguration(final IFullSettingsData fullSettings) throws HALSettingsGeneratorDataInvalidException {
		checkFullSettingConfigurationInternal(fullSettings, getAcquisitionInformation(fullSettings));
	}

	/**
	 * Merges the partial into a fresh aggregator over the given full settings and validates the
	 * result; the generator's own aggregator is not modified. The full settings must be ATFM
	 * settings for the cast to succeed.
	 */
	@Override
	public final void checkPartialSettingConfiguration(final IFullSettingsData fullSettings, final IPartialSettingsGeneratorData partialSettings) throws HALSettingsGeneratorDataInvalidException {
		FullSettingsDataATFMAgregator fullSettingsAgregator = new FullSettingsDataATFMAgregator((IFullSettingsDataATFM) fullSettings);
		fullSettingsAgregator.setPartialSettings(partialSettings);
		checkFullSettingConfigurationInternal(fullSettingsAgregator, getAcquisitionInformation(fullSettingsAgregator));
	}

	/**
	 * Partials are merged in list order before one validation runs, so only the combined result is
	 * checked, not each step.
	 */
	@Override
	public final void checkPartialSettingConfiguration(final IFullSettingsData fullSettings, final List<? extends IPartialSettingsGeneratorData> partialSettingsList) throws HALSettingsGeneratorDataInvalidException {
		FullSettingsDataATFMAgregator fullSettingsAgregator = new FullSettingsDataATFMAgregator((IFullSettingsDataATFM) fullSettings);

		for(IPartialSettingsGeneratorData partialSetting : partialSettingsList) {
			fullSettingsAgregator.setPartialSettings(partialSetting);
		}
		checkFullSettingConfigurationInternal(fullSettingsAgregator, getAcquisitionInformation(fullSettingsAgregator));
	}
}
