/*
 * PA gain calibration for Gekko, read from the single CalibrationGainPA system-info block of the
 * data provider as raw shorts rather than ASCII.
 */
package fr.m2m.hal.platform.portable.gekko.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareCalibrationGainPA extends HardwareCalibrationGainPA {
    private final IDataProvider dataProvider;

    public GekkoHardwareCalibrationGainPA(IDataProvider dp, File hardwareCalRootDir) {
        super(hardwareCalRootDir);
        dataProvider = dp;
    }

    @Override
    public IEepromData createEpromBlock() {
        // A new block object over the same data provider is returned on each call.
        return new EepromBlockShortRaw(dataProvider, IDataProvider.SystemInfoId.CalibrationGainPA);
    }
}
