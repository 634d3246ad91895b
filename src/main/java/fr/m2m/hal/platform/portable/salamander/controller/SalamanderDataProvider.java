/*
 * Extends the generation-1 data provider so that opening a session first switches the HCM system's
 * power save mode to PSM_None. Both openSession overloads apply this step and then delegate to
 * DataProviderGen1. Each mode switch is timed with the shared LogSettings chronometer and logged.
 */
package fr.m2m.hal.platform.portable.salamander.controller;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderGen1;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public class SalamanderDataProvider extends DataProviderGen1
{

    // ==== ATTRIBUTES ----------------------------------------------------------------------------

    private final IHCMSystem hcmSystem;


    // ==== METHODS -------------------------------------------------------------------------------

    public SalamanderDataProvider(String name, IHCMSystem hcmSystem)
    {
        super(name);
        this.hcmSystem = hcmSystem;
    }

    @Override
    public IDataProvider.EDPCSessionError openSession()
    {
        // If the HCM system reports failure, HALInternalException is thrown before
        // super.openSession runs, so no session is opened with power saving still active.
        if (!setPowerSaveMode(EnumPowerSaveMode.PSM_None)) { throw new HALInternalException("Fail to disable power save mode !"); }
        return super.openSession();
    }

    @Override
    public IDataProvider.EDPCSessionError openSession(IDataProvider.FwGroup group, int id)
    {
        // Same guard as the no-argument overload, applied before opening a session for a specific
        // firmware group and id.
        if (!setPowerSaveMode(EnumPowerSaveMode.PSM_None)) { throw new HALInternalException("Fail to disable power save mode !"); }
        return super.openSession(group, id);
    }

    /**
     * Wraps only the HCM call between chrono start and stop, then prints the elapsed milliseconds
     * tagged with the mode name. The boolean from the HCM system is returned unchanged.
     */
    private boolean setPowerSaveMode(EnumPowerSaveMode mode) {
        LogSettings.chrono.start();
        final boolean success = getHCMSystem().setPowerSaveMode(mode);
        LogSettings.chrono.stop();
        LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE][" + mode.name() + "]"));
        return success;
    }

    private IHCMSystem getHCMSystem()
    {
        return this.hcmSystem;
    }

}
