/*
 * Assembles the TFM firmware settings generator for this platform, following the standard
 * generator but with TFM properties and TFM tools. The constructor creates a TFM acquisition
 * information generator from the first file and a TFM buffer writer whose mapping comes from the
 * second and third files. It gives both to the generic TFM parent with the remaining
 * collaborators. Pulse voltage initialisation goes through the same shared helper as the standard
 * generator, and mux constraint reset does nothing.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class GekkoNormalFwTFMSettingsGenerator extends GekkoGenericFwTFMSettingsGenerator<GekkoNormalFwTFMSettingsBufferWriter, IPlatformGenericPropertiesGen1>{


	public GekkoNormalFwTFMSettingsGenerator(IPlatformGenericPropertiesGen1 paramGekkoVersionXProperties, File paramFile1,
				   IGekkoFwTFMProperties paramIGekkoFwTFMProperties, File paramFile2, File paramFile3,
				   ISettingsAjuster paramISettingsAjuster,
				   IPlatformTools paramIPlatformTools, IFwTFMTools paramIFwTFMTools,
				   IDataProvider paramIDataProvider, boolean paramBoolean,
				   ICalibrationManager paramICalibrationManager,IFIRComputer paramIFIRComputer)
	{
		// The TFM buffer writer takes the mapping support first and the platform properties last,
		// the reverse of the standard writer's argument order, so check the order when changing
		// either. As in the standard generator, createBufferMapperSupport runs before super and
		// must therefore be static.
		super(paramGekkoVersionXProperties, paramIGekkoFwTFMProperties, paramISettingsAjuster, paramIPlatformTools, paramIFwTFMTools,
				paramIDataProvider,
				new GekkoNormalFwTFMAcquisitionInformationGenerator(paramGekkoVersionXProperties, paramFile1, paramIGekkoFwTFMProperties,paramIPlatformTools), 
				new GekkoNormalFwTFMSettingsBufferWriter(createBufferMapperSupport(paramFile2, paramFile3),paramIGekkoFwTFMProperties,paramGekkoVersionXProperties), 
				paramICalibrationManager,paramIFIRComputer);
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator#initializePulseVoltage(fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric, fr.m2m.hal.platform.portable.generic.ISettingsAjuster)
	 */
	@Override
	public void initializePulseVoltage(IFullSettingsDataGeneric paramIFullSettingsDataGeneric,
			ISettingsAjuster paramISettingsAjuster) {
		// The setter comes from the parent, so pulse voltage values land in the same setter used
		// for the rest of the TFM settings.
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(super.getSetter(), paramIFullSettingsDataGeneric, paramISettingsAjuster);
	}

	/**
	 * The body is empty, so a reset requested for any index leaves every mux constraint unchanged.
	 */
	@Override
	public void resetMuxConstraint(int paramInt) {}

}
