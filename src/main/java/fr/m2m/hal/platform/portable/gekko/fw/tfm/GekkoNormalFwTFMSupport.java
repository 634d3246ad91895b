/*
 * Builds the TFM firmware support for this platform from a single firmware directory. The public
 * constructors load the firmware properties from that directory and create platform tools sized by
 * the platform's PA channel limits. They then chain through two private constructors: the first
 * wraps the properties and tools in a TFM tools object. The second builds the TFM settings
 * generator from groups.csv and settings.csv in the same directory and passes everything to the
 * generic firmware support parent. The properties, platform tools and TFM tools are each created
 * once per support object and shared between the parent and the settings generator.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm;

import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.settings.GekkoNormalFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.tools.GekkoFwTFMTools;
import fr.m2m.hal.platform.portable.generic.IFIRComputer;
import fr.m2m.hal.platform.portable.generic.IPlatformGenericPropertiesGen1;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoNormalFwTFMSupport extends FirmwareGenericSupport{

	/**
	 * Reads the overall, reception and emission PA channel maximums from the platform properties
	 * and passes them, with the flag and the FIR computer, to the generic TFM platform tools.
	 */
	public static IPlatformTools createPlatformTools(boolean paramBoolean, IPlatformProperties paramIPlatformProperties, IFIRComputer paramIFIRComputer) {
		return new GekkoGenericFwTFMPlatformTools(paramBoolean,
				paramIPlatformProperties.getCountOfPAChannelMax(),
				paramIPlatformProperties.getCountOfPAChannelReceptionMax(),
				paramIPlatformProperties.getCountOfPAChannelEmissionMax(),
				paramIFIRComputer);
	}
	
	/**
	 * Loads fw.properties and fw_auto_generated.properties from the given directory into a new
	 * properties object. The public constructors below take their properties from here.
	 */
	public static IHALFirmwareProperties createFwProperties(File paramFile) 
	{
    	GekkoFwTFMProperties localGekkoFwTFMProperties = new GekkoFwTFMProperties();
	    	localGekkoFwTFMProperties.load(new File(paramFile, "fw.properties"), new File(paramFile, "fw_auto_generated.properties"));
	    
	    // The concrete object is returned as the broader firmware properties interface, and the
	    // constructors below cast it back to IGekkoFwTFMProperties.
	    return localGekkoFwTFMProperties;
	}
  
	/**
	 * Shorthand for the two-flag constructor. Its single flag configures the platform tools, and
	 * the flag later handed to the settings generator is fixed to false.
	 */
	public GekkoNormalFwTFMSupport(File paramFile, ISettingsAjuster paramISettingsAjuster, IDataProvider paramIDataProvider, IPlatformGenericPropertiesGen1 paramGekkoVersionXProperties, boolean paramBoolean,
			ICalibrationManager paramICalibrationManager,
			IFIRComputer paramIFIRComputer)
	{
		// Properties and tools are created inline in the this(...) arguments because Java permits
		// no statement before a constructor call.
		this(paramFile, paramISettingsAjuster, paramIDataProvider, paramGekkoVersionXProperties, (IGekkoFwTFMProperties) createFwProperties(paramFile), createPlatformTools(paramBoolean,paramGekkoVersionXProperties, paramIFIRComputer), false,paramICalibrationManager,paramIFIRComputer);
	}
	
	/**
	 * The first flag configures the platform tools, and the second is forwarded unchanged to the
	 * TFM settings generator.
	 */
	public GekkoNormalFwTFMSupport(File paramFile, ISettingsAjuster paramISettingsAjuster, IDataProvider paramIDataProvider, IPlatformGenericPropertiesGen1 paramGekkoVersionXProperties, boolean paramBoolean1, boolean paramBoolean2,
			ICalibrationManager paramICalibrationManager,IFIRComputer paramIFIRComputer)
	{
		this(paramFile, paramISettingsAjuster, paramIDataProvider, paramGekkoVersionXProperties, (IGekkoFwTFMProperties) createFwProperties(paramFile), createPlatformTools(paramBoolean1,paramGekkoVersionXProperties, paramIFIRComputer), paramBoolean2,paramICalibrationManager,paramIFIRComputer);
	}

	
	/**
	 * Creates the TFM tools from the same properties and platform tools, so the parent and the
	 * settings generator work from one consistent set.
	 */
	private GekkoNormalFwTFMSupport(File paramFile, ISettingsAjuster paramISettingsAjuster, IDataProvider paramIDataProvider, IPlatformGenericPropertiesGen1 paramGekkoVersionXProperties, IGekkoFwTFMProperties paramIGekkoFwTFMProperties, IPlatformTools paramIPlatformTools, boolean paramBoolean,
			ICalibrationManager paramICalibrationManager,IFIRComputer paramIFIRComputer)
	{
	    this(paramFile, paramISettingsAjuster, paramIDataProvider, paramGekkoVersionXProperties, paramIGekkoFwTFMProperties, paramIPlatformTools, new GekkoFwTFMTools(paramIGekkoFwTFMProperties, paramIPlatformTools), paramBoolean,paramICalibrationManager,paramIFIRComputer);
	}
	
	  private GekkoNormalFwTFMSupport(File paramFile, ISettingsAjuster paramISettingsAjuster, IDataProvider paramIDataProvider, IPlatformGenericPropertiesGen1 paramGekkoVersionXProperties, IGekkoFwTFMProperties paramIGekkoFwTFMProperties, IPlatformTools paramIPlatformTools, IFwTFMTools paramIFwTFMTools, boolean paramBoolean,
				ICalibrationManager paramICalibrationManager,IFIRComputer paramIFIRComputer)
	  {
	    // The settings generator receives the firmware directory itself and the groups.csv and
	    // settings.csv files inside it. The same TFM tools instance goes both to the parent and to
	    // the generator.
	    super(paramFile, paramIGekkoFwTFMProperties, paramIFwTFMTools, new GekkoNormalFwTFMSettingsGenerator(paramGekkoVersionXProperties, paramFile, paramIGekkoFwTFMProperties, new File(paramFile, "groups.csv"), new File(paramFile, "settings.csv"), paramISettingsAjuster, paramIPlatformTools, paramIFwTFMTools, paramIDataProvider, paramBoolean,paramICalibrationManager,paramIFIRComputer));
	  }

}
