/*
 * Supplies the generation 2 specific parts of the portable ultrasound platform: an output folder
 * under PlatformPortable/Gen2, a flash descriptor loaded through a Gen2 service, and a FIR
 * computer that receives both the data provider and the properties. Visualization export is
 * extended so that, once a firmware is open, the base export runs first and the auto-test results
 * for the locked visualization frame are then written through the native data provider.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorGen2;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorServiceGen2;
import fr.m2m.hal.platform.portable.generic.controller.IFirmwareAvailableInfo;
import fr.m2m.hal.platform.portable.generic.gen2.FIRComputerGen2;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderAPINative;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;
import java.util.List;

/**
 * PlatformGekko ultrasons generic generation 2.
 */
public abstract class PlatformGenericGen2 extends PlatformGekkoGeneric<PlatformGenericPropertiesGen2> {

  public PlatformGenericGen2(File fwFile, File configFile, String platformOutputFolderName, EnumMuxUS enableMux, boolean enableEmulation, PlatformGenericPropertiesGen2 properties,
      IHCMSystem emulationSystem, List<EnumFirmwareCategory> resetFirmwareCategories) {
    super(fwFile, configFile, "PlatformPortable/Gen2/" + platformOutputFolderName, enableMux, enableEmulation, properties, emulationSystem, resetFirmwareCategories);
  }

  @Override
  public IFirmwareAvailableInfo createFlashDescriptor(IDataProvider dataProvider) {
    FlashDescriptorGen2 firmwareAvailableInfo = new FlashDescriptorGen2();
    FlashDescriptorServiceGen2 service = new FlashDescriptorServiceGen2(dataProvider);
    firmwareAvailableInfo.load(service);
    return firmwareAvailableInfo;
  }

  @Override
  public IFIRComputer createFIRComputer() {
    return new FIRComputerGen2(getDataProvider(), getProperties());
  }

  @Override
  public void exportVisualizationDataWithInfo(File outputDirectory) {
    // With no firmware open there is no firmware root folder to take the test description from, so
    // the export fails before anything is written, including the base export.
    if (currentFirwmareSupport == null) 
      throw new HALException("Open firwmare before !");

    File testsDescriptionFile = new File(currentFirwmareSupport.getFwRootFile(), "testsDescription.csv");
    File autotestsFile = new File(outputDirectory, "autotest_results.csv");

    // The base export runs before the native auto-test export; if it throws, no results file is
    // attempted.
    super.exportVisualizationDataWithInfo(outputDirectory);
    
    boolean success = DataProviderAPINative.getInstance().exportFrameAutoTestResults(frameVisualizationLocked.getFrame(), testsDescriptionFile.getAbsolutePath(), autotestsFile.getAbsolutePath());
    // A false result is only logged as FAIL; the method still returns normally.
    LogSettings.printLn("Export Frame Auto Test Results :" + (success ? "PASS" : "FAIL"));
  }
}
