/*
 * Binds the Salamander PA gain calibration to one raw short-value EEPROM block, stored under the
 * CalibrationGainPA system-info id. The block is read through the data provider given at
 * construction, while the calibration file root goes to the base class.
 */
package fr.m2m.hal.platform.portable.salamander.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class SalamanderHardwareCalibrationGainPA extends HardwareCalibrationGainPA
{
    // ==== ATTRIBUTES ----------------------------------------------------------------------------

    private final IDataProvider dataProvider;


    // ==== METHODS -------------------------------------------------------------------------------

    public SalamanderHardwareCalibrationGainPA(IDataProvider dataProvider, File calibrationFileRoot)
    {
        super(calibrationFileRoot);
        this.dataProvider = dataProvider;
    }

    @Override
    public IEepromData createEpromBlock()
    {
        // There is a single block with no group index, and each call builds a new block object
        // rather than returning a cached one.
        return new EepromBlockShortRaw(this.dataProvider, IDataProvider.SystemInfoId.CalibrationGainPA);
    }
}
