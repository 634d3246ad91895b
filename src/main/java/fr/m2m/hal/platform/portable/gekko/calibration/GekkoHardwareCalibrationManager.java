/*
 * Calibration manager for Gekko. It passes fixed group counts to the generic manager and creates
 * each calibration component, sharing one data provider and one calibration root among them. Gain
 * components are read through the data provider, while the HT PA component is built from the root
 * directory alone with a 16-group implementation. Both converter gain components get the same
 * group count.
 */
package fr.m2m.hal.platform.portable.gekko.calibration;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationHTPAGroup16;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationChannel;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationConv;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationPA;
import fr.m2m.hal.platform.portable.iguana.calibration.IguanaHardwareCalibrationGainConv;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareCalibrationManager extends HardwareCalibrationManager {
    /**
     * A single HT converter group is declared to the base manager.
     */
    private static final int GROUP_CONV_HT_COUNT = 1;
    /**
     * Two gain groups, matching the two blocks GekkoHardwareCalibrationGainConv can create; a
     * higher count would reach its invalid-index exception.
     */
    private static final int GROUP_CONV_GAIN_COUNT = 2;
    
    private final IDataProvider dataProvider;
    /**
     * Also handed to the base constructor; kept here because the factory methods below pass it to
     * every component.
     */
    private final File calibrationFileRoot;

    public GekkoHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties platformProperties, File calibrationFileRoot) {
        super(GROUP_CONV_HT_COUNT, GROUP_CONV_GAIN_COUNT, calibrationFileRoot, platformProperties);
        this.dataProvider = dataProvider;
        this.calibrationFileRoot = calibrationFileRoot;
    }

    @Override
    public IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy() {
        return new GekkoHardwareCalibrationGainConv(dataProvider, GROUP_CONV_GAIN_COUNT, calibrationFileRoot);
    }

    @Override
    public IHardwareCalibrationPA createHardwareCalibrationGainPA() {
        return new GekkoHardwareCalibrationGainPA(dataProvider, calibrationFileRoot);
    }

    @Override
    public IHardwareCalibrationChannel createHardwareCalibrationHTPA() {
        return new HardwareCalibrationHTPAGroup16(calibrationFileRoot);
    }
    
    @Override
    public IHardwareCalibrationConv createHardwareCalibrationGainConv() {
        // The current converter gain component reuses the Iguana platform implementation with the
        // same data provider and group count as the legacy one.
        return new IguanaHardwareCalibrationGainConv(dataProvider, GROUP_CONV_GAIN_COUNT, calibrationFileRoot);
    }
}
