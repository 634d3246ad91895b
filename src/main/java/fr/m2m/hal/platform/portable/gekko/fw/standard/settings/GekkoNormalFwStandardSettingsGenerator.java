/*
 * Assembles the standard firmware settings generator for this platform. The constructor builds an
 * acquisition information generator from the first file and a buffer writer whose mapping comes
 * from the second and third files, then hands both, with the other collaborators, to the generic
 * parent. Pulse voltage initialisation is delegated to a shared helper that the TFM generator also
 * calls, and mux constraint reset does nothing here.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class GekkoNormalFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<GekkoNormalFwStandardSettingsBufferWriter, IPlatformGenericPropertiesGen1> {

	public GekkoNormalFwStandardSettingsGenerator(
			IPlatformGenericPropertiesGen1 paramGekkoVersionXProperties, File paramFile1,
			IGekkoGenericFwStandardProperties paramIGekkoGenericFwStandardProperties, File paramFile2, File paramFile3,
			ISettingsAjuster paramISettingsAjuster,
			IPlatformTools paramIPlatformTools,
			IDataProvider paramIDataProvider,
			ICalibrationManager paramICalibrationManager,IFIRComputer paramIFIRComputer) {
		// createBufferMapperSupport is evaluated in the super(...) arguments, before the object
		// exists, which Java allows only for a static method. The acquisition generator and the
		// buffer writer share the same platform properties and firmware properties as the parent.
		super(paramGekkoVersionXProperties, paramIGekkoGenericFwStandardProperties, paramISettingsAjuster,
				paramIPlatformTools,
				paramIDataProvider,
				new GekkoNormalFwStandardAcquisitionInformationGenerator(paramGekkoVersionXProperties, paramFile1, paramIGekkoGenericFwStandardProperties, paramIPlatformTools),
				new GekkoNormalFwStandardSettingsBufferWriter(paramGekkoVersionXProperties, paramIGekkoGenericFwStandardProperties, createBufferMapperSupport(paramFile2, paramFile3)),
				paramICalibrationManager,
				paramIFIRComputer);
	}

	@Override
	public void initializePulseVoltage(IFullSettingsDataGeneric paramIFullSettingsDataGeneric,
			ISettingsAjuster paramISettingsAjuster) {
		// Passing the parent's setter makes the shared helper write the pulse voltage through the
		// same setter the rest of the generation uses.
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(super.getSetter(), paramIFullSettingsDataGeneric, paramISettingsAjuster);
	}

	/**
	 * The body is empty, so a reset requested for any index leaves every mux constraint as it was.
	 */
	@Override
	public void resetMuxConstraint(int paramInt) {}

}
