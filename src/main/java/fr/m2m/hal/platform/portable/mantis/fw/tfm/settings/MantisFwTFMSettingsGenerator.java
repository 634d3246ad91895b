package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The Mantis TFM settings generator.
 * 
 */
public class MantisFwTFMSettingsGenerator
	extends GenericFwTFMWithMuxSettingsGenerator<MantisFwTFMWithMuxSettingsBufferWriter, IPlatformGenericPropertiesGen1>
{
	/**
	 * <b>FOR EXTERNAL USE ONLY !</b><br>
	 * Create an instance of {@link MantisFwTFMSettingsGenerator}.<br>
	 * Settings Generator for Firmware {@link MantisFwTFM}, it takes a specified set of settings, and configures the
	 * platform appropriatly, providing visibility of the buffers to ensure compliance with the maximum allowed buffer
	 * sizes.
	 * 
	 * @param fwProperties firmware properties to use.
	 * @param configFolder Global configuration folder which contains "fw.properties" and "fw_auto_generated.properties"
	 *        file.
	 * @param groupsFile Groups mapping file.
	 * @param settingsFile Settings mapping file.
	 * @param ajuster Ajuster managing the project-specific for the {@link ISettingsAjuster} behavior.
	 * @param tools 'platform' of the firmware.
	 * @param dataProvider {@link IDataProvider} to use.
	 * @param platformProperties Gen1 generic properties.
	 * @param calibrationManager Calibration manager in charge of the calibration.
	 * @param fir Fir to use.
	 */
	public MantisFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties,
		final File configFolder,
		final File groupsFile,
		final File settingsFile,
		final ISettingsAjuster ajuster,
		final IPlatformTools tools,
		final IDataProvider dataProvider,
		final IPlatformGenericPropertiesGen1 platformProperties,
		final ICalibrationManager calibrationManager,
		final IFIRComputer fir)
	{
		// A new MantisFwTFMTools is built over the given properties and tools.
		this(fwProperties, configFolder, groupsFile, settingsFile, ajuster, tools,
			new MantisFwTFMTools(fwProperties, tools), dataProvider, platformProperties, calibrationManager, fir);
	}

	/**
	 * Create an instance of {@link MantisFwTFMSettingsGenerator}.<br>
	 * Settings Generator for Firmware {@link MantisFwTFM}, it takes a specified set of settings, and configures the
	 * platform appropriatly, providing visibility of the buffers to ensure compliance with the maximum allowed buffer
	 * sizes.
	 * 
	 * @param fwProperties firmware properties to use.
	 * @param configFolder Global configuration folder which contains "fw.properties" and "fw_auto_generated.properties"
	 *        file.
	 * @param groupsFile Groups mapping file.
	 * @param settingsFile Settings mapping file.
	 * @param ajuster Ajuster managing the project-specific for the {@link ISettingsAjuster} behavior.
	 * @param tools 'platform' of the firmware.
	 * @param fwTools firmware tools to use.
	 * @param dataProvider {@link IDataProvider} to use.
	 * @param platformProperties Gen1 generic properties.
	 * @param calibrationManager Calibration manager in charge of the calibration.
	 * @param fir Fir to use.
	 */
	private MantisFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties,
		final File configFolder,
		final File groupsFile,
		final File settingsFile,
		final ISettingsAjuster ajuster,
		final IPlatformTools tools,
		final IFwTFMTools fwTools,
		final IDataProvider dataProvider,
		final IPlatformGenericPropertiesGen1 platformProperties,
		final ICalibrationManager calibrationManager,
		final IFIRComputer fir)
	{
		// The buffer writer takes the reception maximum before the total PA channel maximum, in
		// its constructor order.
		super(platformProperties, fwProperties, ajuster, tools, fwTools, dataProvider,
			new MantisFwTFMAcquisitionInformationGenerator(platformProperties, configFolder, fwProperties, tools),
			new MantisFwTFMWithMuxSettingsBufferWriter(createBufferMapperSupport(groupsFile, settingsFile),
				fwProperties, platformProperties.getCountOfPAChannelReceptionMax(),
				platformProperties.getCountOfPAChannelMax(), platformProperties),
			calibrationManager, fir);
	}


	/** @see fr.m2m.hal.platform.impl.fw.generic.GenericFwSettingsGenerator#initializePulseVoltage(fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric, fr.m2m.hal.platform.portable.generic.ISettingsAjuster) */
	@Override
	public void initializePulseVoltage(final IFullSettingsDataGeneric dataGeneric, final ISettingsAjuster settingsAjuster)
	{
		MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(getSetter(), dataGeneric, settingsAjuster);
	}

	/** @see fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericTFMSettingsGenerator#setTFMDimensions(fr.m2m.hal.settings.data.interfaces.ISalvoTFM, int, int) */
	@Override
	public void setTFMDimensions(final ISalvoTFM salvo, final int firstTimeslot, final int lastTimeslot)
	{
		// TOF counts feed the a1 setters and pixel counts feed the a2 setters. The salvo's Y
		// counts are written to the z setters.
		final int xA1 = salvo.getTofXCount();
		final int xA2 = salvo.getPixelXCount();
		final int zA1 = salvo.getTofYCount();
		final int zA2 = salvo.getPixelYCount();

		// The same dimensions are written for every timeslot from firstTimeslot to lastTimeslot
		// inclusive. Example: firstTimeslot 2 and lastTimeslot 4 set timeslots 2, 3 and 4.
		for(int timeslotIndex = firstTimeslot; timeslotIndex <= lastTimeslot; ++timeslotIndex)
		{
			getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(timeslotIndex, xA1);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(timeslotIndex, zA1);
			getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(timeslotIndex, xA2);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(timeslotIndex, zA2);

			// Totals are X times Z, for example 64 x 32 gives 2048. int multiplication wraps
			// silently above Integer.MAX_VALUE.
			getSetter().set_dynamicParam_ftp_pixel_qty_a1(timeslotIndex, xA1 * zA1);
			getSetter().set_dynamicParam_ftp_pixel_qty_a2(timeslotIndex, xA2 * zA2);
		}
	}

	/** @see fr.m2m.hal.platform.impl.fw.generic.GenericFwSettingsGenerator#configure(fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData) */
	@Override
	public void configure(IFullSettingsData settings)
	{
		// This throws ClassCastException if settings is not an IFullSettingsDataGeneric.
		final IFullSettingsDataGeneric genericData = (IFullSettingsDataGeneric)settings;

		// Need overwritter ?
		boolean conv_er_switch = false;
		boolean containsConvSalvo = false;
		if(genericData.getSalvoes() != null)
		{
			// Only ISalvo entries are checked here, and other salvo types are ignored.
			final List<? extends ISalvoBase> salvoes = genericData.getSalvoes().stream().filter(ISalvo.class::isInstance)
				.collect(Collectors.toList());
			for(final ISalvoBase salvo : salvoes)
			{
				// Emission and reception must both be Phased Array or both conventional.
				if(salvo.getTransducerEmission().isPhasedArray() != salvo.getTransducerReception().isPhasedArray())
					throw new HALSettingsGeneratorDataInvalidException("A salvo can not use one PA and one Conv transducer !");

				if(!salvo.getTransducerEmission().isPhasedArray())
				{
					containsConvSalvo = true;
					// Only the first active channel on each side is compared. An empty active
					// channel set throws NoSuchElementException.
					final int emissionChannel = salvo.getTransducerEmission().getActiveChannels().iterator().next();
					final int receptionChannel = salvo.getTransducerReception().getActiveChannels().iterator().next();
					// The flag is reassigned for each conventional salvo, so only the last
					// conventional salvo in list order decides its value.
					conv_er_switch = salvo.getTransducerEmission().getChannelMapping(emissionChannel) != salvo.getTransducerReception()
						.getChannelMapping(receptionChannel);
				}
			}

			// When the mappings differ, the parent configures data in which conventional salvoes
			// report reception channel 0.
			if(containsConvSalvo && conv_er_switch)
				settings = new MantisFwTFMDataGenericOverwritter(genericData);
		}

		super.configure(settings);

		// postConfigure reads getCurrentSettings() rather than settings, and it receives the two
		// flags computed above.
		postConfigure(conv_er_switch, containsConvSalvo);
	}

	/**
	 * @see fr.m2m.hal.platform.portable.generic.fw.GenericWithMuxSettingsGenerator#resetMuxConstraint(int)
	 *      Performs the steps necessary to reset the mux constraint for the specified salvo.
	 * @param salvoIndex mux contraint to reset
	 */

	@Override
	public void resetMuxConstraint(final int salvoIndex)
	{
		getSetter().resetMuxConstraint(salvoIndex);
	}

	/**
	 * Writes static parameters once configuration is done. For Phased Array salvoes it also checks
	 * the hardware mux rule and throws HALSettingsGeneratorDataInvalidException on a conflict.
	 */
	private void postConfigure(final boolean conv_er_switch, final boolean containsConvSalvo)
	{
		final IFullSettingsDataGeneric genericData = getCurrentSettings();

		// The always-RX override is written on every configure, whatever the salvoes are.
		getSetter().set_staticParam_pg_rx_override(genericData.isAlwaysRxModeEnabled());

		// conv_er_switch is written only when at least one conventional salvo exists.
		if(containsConvSalvo)
			getSetter().set_staticParam_conv_er_switch(conv_er_switch);

		if(genericData.getSalvoes() != null)
		{
			final List<? extends ISalvoBase> salvoes = genericData.getSalvoes().stream().filter(ISalvo.class::isInstance)
				.collect(Collectors.toList());
			for(final ISalvoBase salvoBase : salvoes)
			{
				for(int timeslotIndex = 0; timeslotIndex < salvoBase.getTimeslotCount(); ++timeslotIndex)
				{
					final ITimeslotBase ts = salvoBase.getTimeslot(timeslotIndex);

					// For PA transducer, check hardware mux constraint.
					// (We can not check mux for linear since all real channels are mapped !)
					if(salvoBase.getTransducerEmission().isPhasedArray())
					{
						// Within one timeslot, no two real reception channels may share the same
						// index modulo 16. Bit realChannel % 16 marks a mux entry. Example: real
						// channels 3 and 19 both set bit 3 and are rejected, while 3 and 4 are
						// accepted.
						int mask = 0;
						// The active channel set is cast to Set<Integer> without a check, so its
						// elements must be Integer.
						for(final int logicChannel : (Set<Integer>)ts.getReceptionActiveChannels())
						{
							final int realChannel = salvoBase.getTransducerReception().getChannelMapping(logicChannel);
							if((mask & (1 << (realChannel % 16))) != 0)
								throw new HALSettingsGeneratorDataInvalidException(
									"Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry) !");
							mask |= (1 << (realChannel % 16));
						}
					}
				}
			}
		}
	}
}
