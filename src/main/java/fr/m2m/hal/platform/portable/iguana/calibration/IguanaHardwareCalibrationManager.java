/*
 * Supplies the Iguana calibration parts that the generic calibration manager asks for. The current
 * and legacy conv gain calibrations and the PA gain calibration read EEPROM blocks through the
 * data provider: raw shorts for the current format and ASCII shorts for the legacy one. The HT PA
 * calibration is built from the calibration root and the properties' 50-ohm charge flag.
 */
package fr.m2m.hal.platform.portable.iguana.calibration;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationHTPAPolarized;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationChannel;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationConv;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationPA;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Manager for hardware calibration for iguana platform
 */
public class IguanaHardwareCalibrationManager extends HardwareCalibrationManager
{
   /** Group Conv Gain Count */
   private static final int GROUP_CONV_GAIN_COUNT = 2;
   /** Related data provider */
   private final IDataProvider dataProvider;
   /** Related Platform static properties */
   private final IPlatformProperties platformProperties;

   /** Root File of calibration */
   private final File calibrationFileRoot;
   /**
    * Constructor
    *
    * @param dataProvider           Related controller
    * @param platformProperties     Platform static properties
    * @param calibrationFileRoot    Root File of calibration
    */
   public IguanaHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties platformProperties, File calibrationFileRoot)
   {
      // The superclass receives the conv HT module count from the platform properties and the
      // fixed group count of 2.
      super(platformProperties.getConvHTModuleCount(), GROUP_CONV_GAIN_COUNT, calibrationFileRoot, platformProperties);
      this.dataProvider = dataProvider;
      this.platformProperties = platformProperties;

      this.calibrationFileRoot = calibrationFileRoot;
   }

   @Override
   public IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy()
   {
      // The group count of 2 matches the two EEPROM block ids the conv gain classes accept for
      // group 0 and group 1. Any other group index makes createEpromBlock throw.
      return new IguanaHardwareCalibrationGainConvLegacy(dataProvider, GROUP_CONV_GAIN_COUNT, calibrationFileRoot);
   }

   @Override
   public IHardwareCalibrationPA createHardwareCalibrationGainPA()
   {
      // Unlike conv gain, the PA gain reads a single EEPROM block with no group index.
      return new IguanaHardwareCalibrationGainPA(dataProvider, calibrationFileRoot);
   }

   @Override
   public IHardwareCalibrationChannel createHardwareCalibrationHTPA()
   {
      // This is the only part built without the data provider. It depends on the calibration root
      // and on whether the properties select the 50-ohm charge.
      return new HardwareCalibrationHTPAPolarized(calibrationFileRoot, platformProperties.useCharge50Ohm());
   }

   @Override
   public IHardwareCalibrationConv createHardwareCalibrationGainConv()
   {
      // This part uses the same group count and root as the legacy variant but reads raw rather
      // than ASCII EEPROM blocks.
      return new IguanaHardwareCalibrationGainConv(dataProvider, GROUP_CONV_GAIN_COUNT, calibrationFileRoot);
   }
}
