/*
 * Specializes the generic standard-firmware settings generator for this platform. The constructor
 * wires in a platform-specific acquisition information generator and a buffer writer built from
 * the groups and settings files. The overrides adjust pulse voltage setup, halve the PA pulse
 * width, and program the converter VCA, rx override and attenuator flags. configure runs the
 * parent configuration first and then postConfigure, which reads the resulting current settings,
 * so that order matters. The configuration check adds a pulser intensity limit on top of the
 * parent's checks.
 */
package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.ISalvoAcquisitionInformation;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALHwSecurityException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.iguana.fw.IguanaFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;
import java.util.List;

public class IguanaFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<IguanaFwStandardSettingsBufferWriter, IPlatformGenericPropertiesGen2> {

	public IguanaFwStandardSettingsGenerator(IPlatformGenericPropertiesGen2 plateform, File fwFolder, IGekkoGenericFwStandardProperties fwProperties, File groupsFile, File settingsFile,
			ISettingsAjuster fullSettingsAjuster, IPlatformTools platformTools, IDataProvider dataProvider, ICalibrationManager calibrationManager, IFIRComputer firComputer) {
		// The same platform and firmware properties go to the acquisition information generator,
		// the buffer writer and the parent, and the writer gets the mapper support built from
		// groupsFile and settingsFile.
		super(plateform, fwProperties, fullSettingsAjuster, platformTools, dataProvider, new IguanaFwStandardAcquisitionInformationGenerator(plateform, fwFolder, fwProperties, platformTools),
				new IguanaFwStandardSettingsBufferWriter(plateform, fwProperties, createBufferMapperSupport(groupsFile, settingsFile)), calibrationManager, firComputer);
	}

	@Override
	public void initializePulseVoltage(IFullSettingsDataGeneric fullSettings, ISettingsAjuster fullSettingsAjuster) {
		IguanaFwGenericSettingsGeneratorTools.initializePulseVoltage(getSetter(), fullSettings, fullSettingsAjuster, getPlatormProperties());
	}

	@Override
	public void set_dynamicParam_pg_pulse_width_pa(int slimSalvoIndex, double value) {
		// The parent receives half the requested width: for example, a value of 200 reaches it as
		// 100.
		super.set_dynamicParam_pg_pulse_width_pa(slimSalvoIndex, value / 2);
	}

	@Override
	public void configure(IFullSettingsData value) {
		super.configure(value);
		// postConfigure reads getCurrentSettings(), so it runs only after the parent has applied
		// the new value.
		postConfigure();
	}

	@Override
	public void resetMuxConstraint(int index) {
		getSetter().resetMuxConstraint(index);
	}

	private void postConfigure() {
		final IFullSettingsDataGeneric fullSettings = getCurrentSettings();

		// The converter VCA is enabled as soon as one salvo emits through a non-phased-array
		// transducer, and the loop stops at that salvo. With no salvoes, or only phased-array
		// emitters, the VCA stays disabled.
		boolean hasAConverter = false;
		for (ISalvoBase salvo : fullSettings.getSalvoes()) {
			if (!salvo.getTransducerEmission().isPhasedArray()) {
				hasAConverter = true;
				break;
			}
		}
		getSetter().set_staticParam_conv_enable_vca(hasAConverter);

		final int totalTimeslotCount = SettingsGeneratorDataTools.totalTimeslotCount(fullSettings);
		// Each timeslot counted by totalTimeslotCount gets the same rx override flag, taken from
		// the settings' always-rx mode.
		for (int i = 0; i < totalTimeslotCount; i++) {
			getSetter().set_dynamicParam_pg_rx_override(i, fullSettings.isAlwaysRxModeEnabled());
		}

		// Holds, per reception channel, the attenuator state of the first non-PA salvo seen on
		// that channel, and null means no salvo yet. The array is sized by the maximum PA
		// reception channel count, so a mapped channel at or beyond that size raises
		// ArrayIndexOutOfBoundsException.
		Boolean[] convAttenuatorChannelUsed = new Boolean[getPlatormProperties().getCountOfPAChannelReceptionMax()];
		for (ISalvoBase salvo : fullSettings.getSalvoes()) {
			if (!salvo.getTransducerReception().isPhasedArray()) {
				final int chan = salvo.getTransducerReception().getChannelMapping(0);
				// A later salvo on the same channel with a different state is rejected. For
				// example, if channel 0 is first seen as true and later as false,
				// HALInvalidValueException is thrown. Nothing is written to the setter here;
				// initializeGain programs the attenuator.
				if (convAttenuatorChannelUsed[chan] == null) {
					convAttenuatorChannelUsed[chan] = salvo.getTransducerReception().isConvAttenuatorEnabled();
				} else if (convAttenuatorChannelUsed[chan] != salvo.getTransducerReception().isConvAttenuatorEnabled()) {
					throw new HALInvalidValueException("All conv transducers must have same conv attenuator state !");
				}
			}
		}
	}

	@Override
	public void initializeGain(ISalvoBase salvo, double dynamicStartValueInDecibelHundredthFixedPoint, double dynamicEndValueInDecibelHundredthFixedPoint, double maximalSleepTimeBetween2GainApplication,
			List<Double> dynamicSegments, int timeSlotIndex, int channelCount, boolean updateOptimizedRx) {
		// For conventional reception, the attenuator flag of the first mapped channel is written
		// before the parent sets up the gain. Phased-array salvoes skip this step.
		if (!salvo.getTransducerReception().isPhasedArray()) {
			getSetter().set_staticParam_conv_attenuator(salvo.getTransducerReception().getChannelMapping(0), salvo.getTransducerReception().isConvAttenuatorEnabled());
		}
		super.initializeGain(salvo, dynamicStartValueInDecibelHundredthFixedPoint, dynamicEndValueInDecibelHundredthFixedPoint, maximalSleepTimeBetween2GainApplication, dynamicSegments, timeSlotIndex,
				channelCount, updateOptimizedRx);
	}

	@Override
	public boolean isIIRSettingsDynamic() {
		return true;
	}

	/**
	 * The IIR is reported as dynamic, and it is enabled from a minimum FIR frequency that
	 * getFIRFreqMinEnableIIR reads from the platform properties.
	 */
	@Override
	public boolean isFIRFreqMinEnableIIR() {
		return true;
	}

	@Override
	public double getFIRFreqMinEnableIIR() {
		return getPlatormProperties().getFIRFreqMinEnableIIR();
	}

	@Override
	public void checkFullSettingConfigurationInternal(final IFullSettingsData fullSettings, final IAcquisitionInformation information) throws HALSettingsGeneratorDataInvalidException {
		super.checkFullSettingConfigurationInternal(fullSettings, information);
		
		// The intensity limits are checked after the parent checks, so a parent failure is thrown
		// first.
		checkFullSettingConfigurationPulserIntensity(fullSettings, information, getPlatormProperties());
	}
	
	/**
	 * Salvo i in the acquisition information is paired with salvo i in the settings list, so both
	 * must be in the same order and the list must be at least as long. The cast requires the
	 * settings to be an IFullSettingsDataGeneric. Each offending salvo is appended to one message,
	 * and a single HALHwSecurityException is thrown at the end.
	 */
	public static void checkFullSettingConfigurationPulserIntensity(final IFullSettingsData fullSettings, final IAcquisitionInformation information, final IPlatformGenericPropertiesGen2 platform) throws HALSettingsGeneratorDataInvalidException {
		final IFullSettingsDataGeneric fullSettingsGeneric = (IFullSettingsDataGeneric) fullSettings;
		String errorMessage = "";

		for (int i = 0; i < information.getSalvoCount(); i++) {
			final ISalvoAcquisitionInformation salvo = information.getSalvoAcquisitonInformation(i);
			final boolean isAPA = fullSettingsGeneric.getSalvoes().get(i).getTransducerEmission().isPhasedArray();

			// A phased-array salvo fails when its average intensity reaches the PA pulser maximum
			// or its maximum average intensity reaches the PA group maximum. The limits are
			// inclusive, so a value equal to the maximum is rejected.
			if (isAPA && (salvo.getCurrentAverageIntensity() >= platform.getPaPulserIntensityMax()
					|| salvo.getCurrentAverageIntensityMax() >= platform.getPaPulserGroupIntensityMax())) {
				// Each entry shows the value and the limit to one decimal, for example "PA #2[12.3
				// < 10.0mA; 4.0 < 8.0mA] ; ".
				errorMessage += "PA #" + i + String.format("[%.1f < %.1fmA; %.1f < %.1fmA] ; ", salvo.getCurrentAverageIntensity(), platform.getPaPulserIntensityMax(), salvo.getCurrentAverageIntensityMax(),
						platform.getPaPulserGroupIntensityMax());
			} else if (!isAPA && salvo.getCurrentAverageIntensity() >= platform.getConvPulserIntensityMax()) {
				errorMessage += "Conv #" + i + String.format("[%.1f < %.1fmA] ; ", salvo.getCurrentAverageIntensity(), platform.getConvPulserIntensityMax());
			}
		}

		// An empty message means every salvo passed.
		if (!errorMessage.isEmpty()) {
			throw new HALHwSecurityException("Pulser intensity too high ! ; " + errorMessage);
		}	

	}
}
