/*
 * Legacy converter gain calibration for Gekko, whose two calibration groups are each read from
 * their own system-info block through the data provider.
 */
package fr.m2m.hal.platform.portable.gekko.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareCalibrationGainConv extends HardwareCalibrationGainConvLegacy {
    private final IDataProvider dataProvider;

    public GekkoHardwareCalibrationGainConv(IDataProvider dp, int groupCount, File hardwareCalRootDir) {
        super(groupCount, hardwareCalRootDir);
        dataProvider = dp;
    }

    @Override
    public IEepromData createEpromBlock(int index) {
        // Index 0 maps to CalibrationGainConv0 and index 1 to CalibrationGainConv1, both read as
        // short ASCII blocks; any other index throws HALInternalException.
        switch (index) {
            case 0:
                return new EepromBlockShortASCII(dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv0);
            case 1:
                return new EepromBlockShortASCII(dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv1);
            default:
                throw new HALInternalException("Invalid group conv " + index);
        }
    }
}
