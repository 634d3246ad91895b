package fr.m2m.hal.platform.portable.iguana.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConv;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Hardware Calibration gain tool for conv card for a USMUX card.
 * <BR><BR>
 * <B>Calibration file</B><BR>
 *  Data stored in EPROM located on the conv card.<BR>
 *  Calibration file : none<BR>
 */
public class IguanaHardwareCalibrationGainConv extends HardwareCalibrationGainConv
{
   /** The data provider of the box */
   private final IDataProvider dataProvider;

   /**
    * Constructor
    *
    * @param dataProvider           Related controller
    * @param groupConvCount         Group Conv count of the platform
    * @param calibrationFileRoot    Root File of calibration
    */
   public IguanaHardwareCalibrationGainConv(IDataProvider dataProvider, int groupConvCount, File calibrationFileRoot)
   {
      // The count passed here is 2 from the manager, matching the two EEPROM cases below.
      super(groupConvCount, calibrationFileRoot);
      this.dataProvider = dataProvider;
   }

   @Override
   public IEepromData createEpromBlock(int groupConv)
   {
      // Only group conv 0 and 1 have an EEPROM entry; any other index throws. Data is read as raw
      // short blocks.
      switch (groupConv)
      {
         case 0: return new EepromBlockShortRaw(dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv0);
         case 1: return new EepromBlockShortRaw(dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv1);
         default: throw new HALInternalException("Invalid group conv " + groupConv);
      }
   }
}
