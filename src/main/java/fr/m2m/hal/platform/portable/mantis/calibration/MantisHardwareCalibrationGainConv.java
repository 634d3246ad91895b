package fr.m2m.hal.platform.portable.mantis.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * 
 *         Mantis HardwareCalibration GainConv.
 */
public class MantisHardwareCalibrationGainConv extends HardwareCalibrationGainConvLegacy
{
	/**
	 * The provider is kept so that EEPROM blocks can be created later on demand.
	 */
	private final IDataProvider dataProvider;

	/**
	 * Constructor
	 * 
	 * @param lowLevelDataProvider
	 *            Low level data provider to access the eeprom.
	 * @param groupConvIndex
	 *            group conv index
	 * @param calibrationFileRoot
	 *            Calibration file root.
	 */
	public MantisHardwareCalibrationGainConv(final IDataProvider lowLevelDataProvider,
	        final int groupConvIndex, final File calibrationFileRoot)
	{
		super(groupConvIndex, calibrationFileRoot);
		this.dataProvider = lowLevelDataProvider;
	}

	/**
	 * @return new EEPROM block object for the given group conv
	 */
	@Override
	public IEepromData createEpromBlock(final int groupConvIndex)
	{
		IEepromData result = null;
		// Only group conv 0 has an EEPROM block, read as ASCII-encoded shorts from
		// CalibrationGainConv0.
		switch (groupConvIndex)
		{
			case 0:
				result = new EepromBlockShortASCII(this.dataProvider, IDataProvider.SystemInfoId.CalibrationGainConv0);
				break;

			default:
				// Any other index fails with HALInternalException instead of returning null.
				throw new HALInternalException("Invalid group conv " + groupConvIndex);
		}

		return result;
	}

}
