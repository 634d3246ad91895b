package fr.m2m.hal.platform.portable.mantis.calibration;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationHTPAPolarized;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationChannel;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationConv;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationPA;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * 
 *         Mantis calibration manager with legacy gain conv, gain PA and HT PA calibration
 */
public class MantisHardwareCalibrationManager extends HardwareCalibrationManager
{
	/** group conv count for HT calibration *, one HT calibration for all groups */
	private static final int GROUP_CONV_HT_COUNT = 1;
	/** group conv count for gain calibration *, one gain calibration for all groups */
	private static final int GROUP_CONV_GAIN_COUNT = 1;
	/** Low level data provider to access the eeprom. */
	private final IDataProvider dataProvider;
	/** Calibration file root */
	private final File calibrationFileRoot;

	/**
	 * Constructor
	 * 
	 * @param lowLevelDataProvider
	 *            Low level data provider to access the eeprom.
	 * @param properties
	 *            Properties for platform
	 * @param calibrationFileRoot
	 *            Calibration file root.
	 */
	public MantisHardwareCalibrationManager(final IDataProvider lowLevelDataProvider,
	        final IPlatformProperties properties, final File calibrationFileRoot)
	{
		// manage one group conv for HT calibration and one group conv for gain calibration
		super(GROUP_CONV_HT_COUNT, GROUP_CONV_GAIN_COUNT, calibrationFileRoot, properties);
		// The provider and file root are kept because each create method below builds its
		// calibration object from them.
		this.dataProvider = lowLevelDataProvider;
		this.calibrationFileRoot = calibrationFileRoot;
	}

	/**
	 * @return {@link IHardwareCalibrationChannel} object to manage software
	 *         calibration for conv
	 */
	@Override
	public IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy()
	{
		return new MantisHardwareCalibrationGainConv(this.dataProvider, GROUP_CONV_GAIN_COUNT, this.calibrationFileRoot);
	}

	/**
	 * This platform has no non-legacy gain conv calibration; the legacy factory above is the
	 * supported path.
	 */
	@Override
	public IHardwareCalibrationConv createHardwareCalibrationGainConv()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * @return {@link IHardwareCalibrationPA} object to manage software
	 *         calibration for PA
	 */
	@Override
	public IHardwareCalibrationPA createHardwareCalibrationGainPA()
	{
		// The PA gain calibration is read from the EEPROM through the same provider as gain conv.
		return new MantisHardwareCalibrationGainPA(this.dataProvider, this.calibrationFileRoot);
	}

	/**
	 * @return {@link IHardwareCalibrationChannel} object to manage software
	 *         HT calibration for PA
	 */
	@Override
	public IHardwareCalibrationChannel createHardwareCalibrationHTPA()
	{
		// The HT PA calibration is built from the calibration file root alone and does not receive
		// the EEPROM provider.
		return new HardwareCalibrationHTPAPolarized(this.calibrationFileRoot, false);

	}
}
