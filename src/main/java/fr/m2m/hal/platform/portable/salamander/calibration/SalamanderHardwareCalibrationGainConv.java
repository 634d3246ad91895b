/*
 * Supplies the EEPROM-backed storage blocks for the Salamander conventional-gain calibration. The
 * constructor passes the group count and calibration file root to the legacy base class and keeps
 * the data provider. createEpromBlock maps a group index to an ASCII short-value block, which is
 * read through that provider under a per-group system-info id.
 */
package fr.m2m.hal.platform.portable.salamander.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class SalamanderHardwareCalibrationGainConv extends HardwareCalibrationGainConvLegacy
{

    // ==== ATTRIBUTES ----------------------------------------------------------------------------

    private final IDataProvider dataProvider;


    // ==== METHODS -------------------------------------------------------------------------------

    public SalamanderHardwareCalibrationGainConv(IDataProvider dataProvider, int countOfGroup, File calibrationFileRoot)
    {
        super(countOfGroup, calibrationFileRoot);
        // Kept only so that each block created below reads through the same provider.
        this.dataProvider = dataProvider;
    }

    @Override
    public IEepromData createEpromBlock(int group)
    {
        // Only groups 0 and 1 have a system-info id, so a group count above 2 has no block behind
        // its higher groups. Any other index, negative ones included, throws HALInternalException.
        switch (group)
        {
        case 0:
            return new EepromBlockShortASCII(this.dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv0);
        case 1:
            return new EepromBlockShortASCII(this.dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv1);
        default:
            throw new HALInternalException("Invalid group conv " + group);
        }
    }
}
