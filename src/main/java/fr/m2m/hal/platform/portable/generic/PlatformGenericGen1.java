/*
 * Supplies the generation 1 specific parts of the portable ultrasound platform on top of the
 * generic base class. These are an output folder under PlatformPortable/Gen1, a flash descriptor
 * loaded through a Gen1 service wrapping the given data provider, a FIR computer built from the
 * Gen1 properties alone, and an IO manager with no IO, created once per instance.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IIOManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IOManagerNoIO;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorGen1;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptorServiceGen1;
import fr.m2m.hal.platform.portable.generic.controller.IFirmwareAvailableInfo;
import fr.m2m.hal.platform.portable.generic.gen1.FIRComputerGen1;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;
import java.util.List;

/**
 * PlatformGekko ultrasons generic generation 1
 */
public abstract class PlatformGenericGen1 extends PlatformGekkoGeneric<PlatformGenericPropertiesGen1> {

  private final IIOManager ioManager;

  /**
   * Constructeur
   */
  public PlatformGenericGen1(File fwFile, File configFile, String platformOutputFolderName, EnumMuxUS enableMux, boolean enableEmulation, PlatformGenericPropertiesGen1 properties,
      IHCMSystem emulationSystem, List<EnumFirmwareCategory> resetFirmwareCategories) {
    // The folder name is prefixed, so "X" becomes "PlatformPortable/Gen1/X" before the base
    // constructor receives it.
    super(fwFile, configFile, "PlatformPortable/Gen1/" + platformOutputFolderName, enableMux, enableEmulation, properties, emulationSystem, resetFirmwareCategories);
    // Set after the base constructor returns; getIOManager hands back this same instance on every
    // call.
    ioManager = new IOManagerNoIO();
  }

  @Override
  public IFirmwareAvailableInfo createFlashDescriptor(IDataProvider dataProvider) {
    FlashDescriptorGen1 firmwareAvailableInfo = new FlashDescriptorGen1();
    FlashDescriptorServiceGen1 service = new FlashDescriptorServiceGen1(dataProvider);
    firmwareAvailableInfo.load(service);
    return firmwareAvailableInfo;
  }

  @Override
  public IFIRComputer createFIRComputer() {
    return new FIRComputerGen1(getProperties());
  }


  public IIOManager getIOManager() {
    return ioManager;
  }

}
