package fr.m2m.hal.platform.portable.mantis.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * 
 *         Mantis Hardware Calibration GainPA.
 */
public class MantisHardwareCalibrationGainPA extends HardwareCalibrationGainPA
{
	/**
	 * The provider is kept for createEpromBlock, because the base constructor takes only the file
	 * root.
	 */
	private final IDataProvider dataProvider;

	/**
	 * Constructor
	 * 
	 * @param lowLevelDataProvider
	 *            Low level data provider to access the eeprom.
	 * @param calibrationFileRoot
	 *            Calibration file root.
	 */
	public MantisHardwareCalibrationGainPA(final IDataProvider lowLevelDataProvider,
	        final File calibrationFileRoot)
	{
		super(calibrationFileRoot);

		this.dataProvider = lowLevelDataProvider;
	}

	/**
	 * @return new EEPROM block object for the PA gain calibration
	 */
	@Override
	public IEepromData createEpromBlock()
	{
		// A new block is built on every call. It reads the CalibrationGainPA entry as raw shorts,
		// unlike the ASCII block used for gain conv.
		return new EepromBlockShortRaw(this.dataProvider, IDataProvider.SystemInfoId.CalibrationGainPA);
	}

}
