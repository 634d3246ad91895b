/*
 * Generates autotest settings for the iguana firmware on top of the generic settings generator.
 * The constructor wires into the base an acquisition-information generator, a buffer writer over
 * the mapper read from the groups and settings files, and the shared properties, tools and data
 * provider. configure fills the buffer from full settings, and updateSettings stamps the id and
 * sends the whole buffer to the data provider, so the data sent is whatever configure last wrote.
 * Partial configuration and partial acquisition queries throw UnsupportedOperationException.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen2;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.properties.IguanaFwAutoTestProperties;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest.GroupTest;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

/**
 * The settings generator.
 */
public class IguanaFwAutoTestSettingsGenerator
		extends
		AGenericFwGenericSettingsGenerator<IguanaFwAutoTestSettingsBufferWriter, IguanaFwAutoTestProperties, IPlatformGenericPropertiesGen2> {

	/**
	 * Instantiates a new iguana fw generator.
	 */
	public IguanaFwAutoTestSettingsGenerator(final IPlatformGenericPropertiesGen2 platformProperties,
                                             final IguanaFwAutoTestProperties fwProperties, final File groupsFile,
                                             final File settingsFile, final IPlatformTools platformTools,
                                             final IDataProvider dataProvider) {
            // The buffer mapper is built from groupsFile and settingsFile before construction and
            // goes only to the writer. The same fwProperties instance feeds both the writer and
            // the base.
            super(new IguanaFwAutoTestAcquisitionInformationGenerator(), new IguanaFwAutoTestSettingsBufferWriter(
                    platformProperties, fwProperties, AGenericFwGenericSettingsGenerator
                            .createBufferMapperSupport(groupsFile, settingsFile)), fwProperties, platformProperties,
                        platformTools, dataProvider);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwSettingsGenerator#configure(fr.m2m.hal.settings.data.
	 * interfaces.IFullSettingsData)
	 */
	@Override
	public void configure(final IFullSettingsData fullSettings) {
		// The base configuration runs first, and the autotest-specific parameters below are then
		// written on top of it.
		super.configure(fullSettings);
		// As IguanaFwAutotestSettingsHelper does: each group's at_ flag (the FLASH groups have none
		// in settings.csv), then the size of the autotest block the frame size counts.
		final IBufferMapperSupport settings = getSetter().getBufferMapperSupport();
		// Each test group maps to its parameter by name: a constant named ABC maps to at_abc.
		// Groups whose parameter is absent from the mapping are skipped by the countParam check
		// instead of failing.
		for (final GroupTest group : GroupTest.values()) {
			final String flag = "at_" + group.name().toLowerCase();
			if (settings.countParam(flag) > 0) {
				// The cast is reached only for groups that have a flag, and settings that are not
				// autotest settings then fail with ClassCastException. The value goes to element
				// 0.
				settings.setBoolean(flag, 0, ((IFullSettingsDataAutotest) fullSettings).isTestEnabled(group));
			}
		}
		// The packet size comes from the firmware frame-size calculator held by the
		// acquisition-information generator. It is computed from the same full settings and
		// written unsigned at element 0.
		settings.setUnsignedValue("size_fw_packet_autotest", 0, getAcquisitionInformationGenerator().getFrameSizeFw().getAutotestBlockSize(fullSettings));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwSettingsGenerator#updateSettings()
	 */
	@Override
	public void updateSettings(final short settingsId, final short settingsVersion) {
		// The id and version are written into the buffer before it is sent, so the transfer
		// carries them.
		getSetter().set_staticParam_settings_id(settingsId, settingsVersion);
		
		// Sends from offset 0 up to capacity(), so the whole buffer goes out whatever its position
		// or limit.
		getDataProvider().updateSettings(getSetter().getBuff(), 0, getSetter().getBuff().capacity(), null, 0, 0);
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.settings.IGekkoSettings#configurePartial(fr.m2m.hal.settings.data.interfaces.IPartialSettingsData)
	 */
	@Override
	public void configurePartial(final IPartialSettingsGeneratorData partialSettings) {
		// Partial configuration is not available for autotest settings, and every call throws.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.settings.IGekkoSettings#configurePartial(java.util.List)
	 */
	@Override
	public void configurePartial(final List<? extends IPartialSettingsGeneratorData> partialSettingsList) {
		// The list form throws as well, even for an empty list.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.settings.IGekkoSettings#getAcquisitionInformation()
	 */
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation() {
		// Delegates to the overload below with getCurrentSettings(), so both paths build the
		// information the same way.
		return getAcquisitionInformation(getCurrentSettings());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.settings.IGekkoSettings#getAcquisitionInformation(fr.m2m.hal.settings.data.interfaces.IFullSettingsData)
	 */
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(final IFullSettingsData fullSettings) {
		// The generator builds a fresh information object on each call.
		return getAcquisitionInformationGenerator().getAcquisitionInformation(fullSettings);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.settings.IGekkoSettings#getTotalTimeslotCount(fr.m2m.hal.settings.data.interfaces.IFullSettingsData)
	 */
	@Override
	public int getTotalTimeslotCount(final IFullSettingsData fullSettings) {
		// Reports zero timeslots for any settings.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwSettingsGenerator#getAcquisitionInformation(fr.
	 * m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData)
	 */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(final IPartialSettingsGeneratorData partialSettings) {
		// Partial-settings acquisition queries always throw; only full settings are supported.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwSettingsGenerator#getAcquisitionInformation(java
	 * .util.List)
	 */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(final List<? extends IPartialSettingsGeneratorData> partialSettingsList) {
		throw new UnsupportedOperationException();
	}
}
