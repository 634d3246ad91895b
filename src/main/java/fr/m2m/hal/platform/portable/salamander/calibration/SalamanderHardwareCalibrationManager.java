/*
 * Wires the Salamander calibration set. The constructor gives the base manager fixed counts of one
 * HT group and two gain groups, then keeps the data provider and file root for the factory
 * methods. The legacy gain-conv and PA gain objects read EEPROM blocks through the shared
 * provider. The HT/PA object is built from the file root alone, and the non-legacy gain-conv
 * factory is not supported on this platform.
 */
package fr.m2m.hal.platform.portable.salamander.calibration;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationHTPAPolarized;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationChannel;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationConv;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationPA;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class SalamanderHardwareCalibrationManager extends HardwareCalibrationManager
{

    // ==== CONSTANTS -----------------------------------------------------------------------------

    private static final int GROUP_CONV_HT_COUNT = 1;
    /**
     * Must match the cases handled in SalamanderHardwareCalibrationGainConv.createEpromBlock
     * (groups 0 and 1). The same constant is given both to the base constructor and to that class,
     * so the two agree on the count.
     */
    private static final int GROUP_CONV_GAIN_COUNT = 2;


    // ==== ATTRIBUTES ----------------------------------------------------------------------------

    private final IDataProvider dataProvider;
    private final File calibrationFileRoot;


    // ==== METHODS -------------------------------------------------------------------------------

    public SalamanderHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties platformProperties, File calibrationFileRoot)
    {
        super(GROUP_CONV_HT_COUNT, GROUP_CONV_GAIN_COUNT, calibrationFileRoot, platformProperties);
        this.dataProvider = dataProvider;
        this.calibrationFileRoot = calibrationFileRoot;
    }

    @Override
    public IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy()
    {
        // Reuses GROUP_CONV_GAIN_COUNT, so the legacy gain-conv object is sized exactly like the
        // count declared to the base manager.
        return new SalamanderHardwareCalibrationGainConv(this.dataProvider, GROUP_CONV_GAIN_COUNT, this.calibrationFileRoot);
    }

    @Override
    public IHardwareCalibrationPA createHardwareCalibrationGainPA()
    {
        return new SalamanderHardwareCalibrationGainPA(this.dataProvider, this.calibrationFileRoot);
    }

    @Override
    public IHardwareCalibrationChannel createHardwareCalibrationHTPA()
    {
        // This is the only factory here that does not take the data provider. The second argument
        // is passed as the literal false.
        return new HardwareCalibrationHTPAPolarized(this.calibrationFileRoot, false);
    }

    @Override
    public IHardwareCalibrationConv createHardwareCalibrationGainConv()
    {
        // Every call throws, so callers on this platform must obtain gain-conv calibration through
        // createHardwareCalibrationGainConvLegacy instead.
        throw new UnsupportedOperationException();
    }
}
