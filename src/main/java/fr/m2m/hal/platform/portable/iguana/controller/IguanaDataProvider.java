/*
 * Opens data provider sessions only after power saving has been switched off through the HCM
 * system. Both session-opening overrides first call setPowerSaveMode with PSM_None and then defer
 * to the inherited open. If the switch reports failure, a HALInternalException is thrown and the
 * inherited open is never attempted.
 */
package fr.m2m.hal.platform.portable.iguana.controller;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderGen2;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public class IguanaDataProvider extends DataProviderGen2 {

    /**
     * HCM system handle supplied at construction; it is used only to change the power save mode.
     */
    private final IHCMSystem hcmSystem;

    public IguanaDataProvider(String interfaceID, IHCMSystem hcmSystem) {
        super(interfaceID);
        this.hcmSystem = hcmSystem;
    }

    @Override
    public IDataProvider.EDPCSessionError openSession() {
        // A false result aborts with an exception rather than returning an EDPCSessionError code.
        if (!setPowerSaveMode(EnumPowerSaveMode.PSM_None)) {
            throw new HALInternalException("Fail to disable power save mode !");
        }
        return super.openSession();
    }

    @Override
    public IDataProvider.EDPCSessionError openSession(IDataProvider.FwGroup fwg, int timeoutMs) {
        if (!setPowerSaveMode(EnumPowerSaveMode.PSM_None)) {
            throw new HALInternalException("Fail to disable power save mode !");
        }
        return super.openSession(fwg, timeoutMs);
    }

    /**
     * Wraps the HCM call between start and stop of the shared LogSettings chrono and logs the
     * elapsed milliseconds tagged with the mode name. It returns the system's boolean unchanged.
     */
    private boolean setPowerSaveMode(EnumPowerSaveMode mode) {
        LogSettings.chrono.start();
        boolean result = getHCMSystem().setPowerSaveMode(mode);
        LogSettings.chrono.stop();
        LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE][" + mode.name() + "]"));
        return result;
    }

    private IHCMSystem getHCMSystem() {
        return hcmSystem;
    }
}
