/*
 * Builds the acquisition information for the ATFM firmware from full settings.
 * getAcquisitionInformation casts the settings to IFullSettingsDataATFM. It passes them, with the
 * stored platform properties, firmware properties and tools, to createAcquisitionInformation,
 * which packs one-entry arrays into an AcquisitionInformation. The frame size comes from
 * SettingsComputerATFM, using the header size of the firmware's frame version. Shot frequency and
 * trigger duration come from two estimates. Both halve the reception sampling frequency and
 * convert delay and depth into whole samples.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.AcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * Class to generate an IAcquisitionInformationEx for the GEKKO_GENERIC_FW_ATFM.
 */
public class GekkoGenericFwATFMAcquisitionInformationGenerator extends AGenericFwGenericAcquisitionInformationGenerator
{
	/**
	 * Creation of GekkoGenericFwATFMAcquisitionInformationGenerator.
	 * @param platformProperties the properties of the platform
	 * @param firmwareProperties the properties of the firmware
	 * @param tools the tool to read data
	 */
	public GekkoGenericFwATFMAcquisitionInformationGenerator(IPlatformProperties platformProperties, IHALFirmwareProperties firmwareProperties, IPlatformTools tools)
	{
		// Frame sizes for the superclass are computed by a GekkoGenericFwATFMFrameSizeV13 built on
		// the same tools.
		super(platformProperties, firmwareProperties,tools, new GekkoGenericFwATFMFrameSizeV13(tools),null);
	}

	/**
	 * Get an IAcquisitionInformationEx from MDC Settings.
	 * @param settings the MDC Settings
	 * @return the IAcquisitionInformationEx
	 */
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData settings)
	{
		// The cast throws ClassCastException when the settings are not ATFM settings.
		return createAcquisitionInformation(
				getPlatformProperties(),
				getFwProperties(),
				getTools(),
				(IFullSettingsDataATFM) settings);
	}

	private static IAcquisitionInformationEx createAcquisitionInformation(IPlatformProperties platformProperties, IHALFirmwareProperties fwProperties, IPlatformTools platformTools, IFullSettingsDataATFM settingsATFM)
	{
		final double TRIG_SAFETY_COEFF = 1.02;

		int frameHeaderSize = FrameCharacterizer.getHeaderSize(fwProperties.getFrameVersion());
		int frameSize = SettingsComputerATFM.getFrameSize(frameHeaderSize, settingsATFM);
		// Minimum and maximum frame size are the same value, because a single computed frame size
		// is used for both.
		final int frameSizeMin1 = frameSize;
		final int frameSizeMax1 = frameSize;
		final int shotCount1 = 1;

		// The multishot count is fixed at 64 and is the sole entry of mshotCountList; it also
		// scales the inter-TM entry below.
		int multishotCount1 = 64;
		// TRIG_SAFETY_COEFF raises the estimate by 2% before it is stored.
		final double processTriggerDuration = computeProcessTriggerDuration(platformTools,settingsATFM,frameHeaderSize) * TRIG_SAFETY_COEFF;
		final double processShotFrequency = 1000000.0 / computeProcessShotDuration(settingsATFM);
		final double theoricalPRF = settingsATFM.getPRF() * 1000000.0;

		final int[] mshotCountList = new int[]{multishotCount1};
		final double[] prfList = new double[]{theoricalPRF};
		final double[] shotFrequencyList = new double[]{processShotFrequency};
		final double[] triggerDurationList = new double[]{processTriggerDuration};
		// 1000000 divided by the PRF, times 64. For example, getPRF() of 0.001 gives theoricalPRF
		// 1000 and an entry of 64000.
		final double[] interTMList = new double[]{1000000.0 / prfList[0] * mshotCountList[0]};

		final IGate[][]mshotGateList = new IGate[][]{
			new IGate[0],
		};

		final double[] sprfList = new double[]{settingsATFM.getTransducerReception().getSamplingFrequency()};
		// One-slot arrays left at Java's default 0.0; only the sampling frequency, pulse width and
		// phased-array flag entries are taken from the settings.
		final double[] samplingDelayList = new double[1];
		final double[] tofWaterList = new double[1];
		final double[] tofMaterialList = new double[1];
		final double[] pickupGateList = new double[1];
		final double[] wedgeWindowList = new double[1];
		final double[] freqMaxList = new double[1];
		final double[] pulseWidth1List = new double[]{settingsATFM.getTransducerEmission().getPulseWidth()};
		final boolean[] pa100List = new boolean[]{settingsATFM.getTransducerEmission().isPhasedArray()};
		IAcquisitionInformationEx result = new AcquisitionInformation
				(
						frameSizeMin1,
						frameSizeMax1,
						shotCount1,
						platformProperties.getStorageSpeedMax(),
						settingsATFM.getTrigger(),
						mshotCountList,
						prfList,
						shotFrequencyList,
						triggerDurationList,
						interTMList,
						sprfList,
						mshotGateList,
						samplingDelayList,
						tofWaterList,
						tofMaterialList,
						pickupGateList,
						wedgeWindowList,
						freqMaxList,
						pulseWidth1List,
						pa100List
				);

		return result;

	}

	private static double computeProcessShotDuration(IFullSettingsDataATFM settings) {
		
		final double C1_GENERIC_TEST_CORRECTION_COEFF = 0.15;
		
		final double geometryWaterBetweenHorizontalSelection=2.0;
		final double PCIE_BANDWIDTH = 1.6777216E09;
		double valueInNano=0.0;
				
		// Worked example: sampling frequency 100, 64 channels, delay 2 and depth 10 give fs 50,
		// delayBinary 100 and depthBinary 500. That makes time_per_SEGY 2441.40625 and tof
		// (2441.40625+640+6400)/64 ≈ 148.15. The result is ≈ 22.22, so the caller's shot frequency
		// is about 45000.
		double fs = settings.getTransducerReception().getSamplingFrequency()/2;
		int channelCount = settings.getTransducerReception().getActiveChannels().size();
		// The (int) cast truncates toward zero, so fractional samples are dropped before any of
		// the terms below are computed.
		int samplingDelayBinary = (int)(settings.getSamplingDelay()*fs);
		int samplingDepthBinary = (int)(settings.getSamplingDepth()*fs);

		double time_per_SEGY = 1000000.0 * channelCount * channelCount * samplingDepthBinary * geometryWaterBetweenHorizontalSelection / PCIE_BANDWIDTH; //ns
		double tof = time_per_SEGY + channelCount * samplingDepthBinary / fs + channelCount * samplingDelayBinary;
		tof/=channelCount;	
		
		valueInNano=tof*C1_GENERIC_TEST_CORRECTION_COEFF;
		
		return valueInNano;
	}

	private static double computeProcessTriggerDuration(IPlatformTools platformTools,IFullSettingsDataATFM settings, int frameHeaderSize) {
		
		final double HISTOGRAM_RATE = 100;
		final double C1_GENERIC_TEST_CORRECTION_COEFF = 0.84;
		
		final double geometryWaterBetweenHorizontalSelection=2.0;
		final double PCIE_BANDWIDTH = 1.6777216E09;
		double valueInNano=0.0;
				
		double fs = settings.getTransducerReception().getSamplingFrequency()/2;
		int channelCount = settings.getTransducerReception().getActiveChannels().size();
		int samplingDelayBinary = (int)(settings.getSamplingDelay()*fs);
		int samplingDepthBinary = (int)(settings.getSamplingDepth()*fs);

		double time_per_SEGY = 1000000.0 * channelCount * channelCount * samplingDepthBinary * geometryWaterBetweenHorizontalSelection / PCIE_BANDWIDTH; //ns
		// Unlike the shot estimate, this tof is not divided by the channel count before the zone
		// terms are added.
		double tof = time_per_SEGY + channelCount * samplingDepthBinary / fs + channelCount * samplingDelayBinary;
		
		// Zone lengths come from the precomputed ATFM settings for this header size; their
		// products give the integer and raw zone sizes.
		SettingsComputerATFM.SettingsATFMInformation preComputeSettings =SettingsComputerATFM.preComputeSettings(frameHeaderSize, settings);
		
		int water_zone_int_size = preComputeSettings.water_length_int_x * preComputeSettings.water_length_int_z;
		int material_zone_int_size = preComputeSettings.material_length_int_x * preComputeSettings.material_length_int_z;

		int water_zone_raw_size = preComputeSettings.water_length_raw_x * preComputeSettings.water_length_raw_z;
		int material_zone_raw_size = preComputeSettings.material_length_raw_x * preComputeSettings.material_length_raw_z;

		double CYCLE_X = 8.0;
		double displays = CYCLE_X * samplingDepthBinary / fs;

		double max_window_size_pixels = displays;
		double min_window_size_pixels = water_zone_int_size/HISTOGRAM_RATE;
		double window_size_pixels =  water_zone_raw_size/HISTOGRAM_RATE;
		double waterTof = 0.0;
		// For each channel index i, this adds a window of at least displays or 2*raw_x*i/100, plus
		// a slot of at least int_size/100. Example: raw zone 100x50, int zone 10x10, displays 80.
		// For i=1, the window is max(80,2)=80 and the slot is max(1,50-80)=1, so 81 is added.
		for(int i = 1; i <= channelCount; i++) // 1st selection
		{
			double minWindows = min_window_size_pixels;
			double maxWindows = Math.max(max_window_size_pixels,(2.0 * preComputeSettings.water_length_raw_x *i)/HISTOGRAM_RATE);
			double slot = Math.max(minWindows,(window_size_pixels*i)-maxWindows);
			waterTof += maxWindows + slot;
		}
		
		// The same accumulation is repeated with the material zone sizes; max_window_size_pixels
		// still comes from displays.
		min_window_size_pixels = material_zone_int_size/HISTOGRAM_RATE;
		window_size_pixels =  material_zone_raw_size/HISTOGRAM_RATE;
		double materialTof = 0.0;
		for(int i = 1; i <= channelCount; i++) // 2nd selection
		{
			double minWindows = min_window_size_pixels;
			double maxWindows = Math.max(max_window_size_pixels,(2.0 * preComputeSettings.material_length_raw_x *i)/HISTOGRAM_RATE);
			double slot = Math.max(minWindows,(window_size_pixels*i)-maxWindows);
			materialTof += maxWindows + slot;
		}

		// Adds both loop totals, the water integer zone size over HISTOGRAM_RATE and twice the raw
		// water x length over HISTOGRAM_RATE; the sum is then scaled by 0.84.
		tof = tof + waterTof + materialTof + water_zone_int_size / HISTOGRAM_RATE + preComputeSettings.water_length_raw_x * 2.0 / HISTOGRAM_RATE;
		
		valueInNano=tof*C1_GENERIC_TEST_CORRECTION_COEFF;
		
		return valueInNano;
	}
}
