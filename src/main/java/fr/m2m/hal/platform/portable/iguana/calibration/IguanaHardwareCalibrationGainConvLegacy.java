package fr.m2m.hal.platform.portable.iguana.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Hardware Calibration gain tool for conv card for a USMUX card in Legacy mode.
 */
public class IguanaHardwareCalibrationGainConvLegacy extends HardwareCalibrationGainConvLegacy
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
    public IguanaHardwareCalibrationGainConvLegacy(IDataProvider dataProvider, int groupConvCount, File calibrationFileRoot)
    {
        // Takes the same count as the non-legacy gain conv, so both cover groups 0 and 1.
        super(groupConvCount, calibrationFileRoot);
        this.dataProvider = dataProvider;
     }

     @Override
     public IEepromData createEpromBlock(int groupConv)
     {
        // Reads the same SystemInfoId entries as the non-legacy class, but through ASCII short
        // blocks instead of raw ones. Any index other than 0 or 1 throws.
        switch (groupConv)
        {
           case 0: return new EepromBlockShortASCII(dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv0);
           case 1: return new EepromBlockShortASCII(dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv1);
           default: throw new HALInternalException("Invalid group conv " + groupConv);
        }
     }
}
