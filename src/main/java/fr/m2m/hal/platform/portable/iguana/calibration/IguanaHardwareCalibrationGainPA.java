package fr.m2m.hal.platform.portable.iguana.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Hardware Calibration gain tool for PA card for a USMUX card.
 * <BR><BR>
 * <B>Calibration file</B><BR>
 *  Data stored in EPROM located on each PA card.<BR>
 *  Calibration file : none<BR>
 */
public class IguanaHardwareCalibrationGainPA extends HardwareCalibrationGainPA
{
   /** The data provider of the box */
   private final IDataProvider dataProvider;

   /**
    * Constructor
    *
    * @param dataProvider           Related controller
    * @param calibrationFileRoot    Root File of calibration
    */
   public IguanaHardwareCalibrationGainPA(IDataProvider dataProvider, File calibrationFileRoot)
   {
      // PA gain takes no group count, unlike the conv gain classes.
      super(calibrationFileRoot);
      this.dataProvider = dataProvider;
   }

   @Override
   public IEepromData createEpromBlock()
   {
      // A single raw short block, read from one SystemInfoId entry regardless of card.
      return new EepromBlockShortRaw(dataProvider, IDataProvider.SystemInfoId.CalibrationGainPA);
   }
}
