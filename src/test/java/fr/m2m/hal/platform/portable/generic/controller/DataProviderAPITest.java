/*
 * Opens sessions on the Gekko and Iguana providers, wrapped in DataProviderLogWrapper. A failed
 * open must return the device's error code and leave no session open. A group the family refuses,
 * or a null group, must throw HALInternalException, and a supported group must still open
 * afterwards on the same provider.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.iguana.controller.IguanaDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider.EDPCSessionError;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider.FwGroup;

/** The family data providers, wrapped as the platform wraps them, against the device stand-in. */
class DataProviderAPITest {
    private static final String ROOT = "registry";

    private final IDataProvider gekko = new DataProviderLogWrapper(new GekkoDataProvider(ROOT));
    private final IDataProvider iguana = new DataProviderLogWrapper(new IguanaDataProvider(ROOT, new HCMSystem()));

    @Test
    void aFailedOpenReportsTheDeviceErrorAndGroupsAreChecked() {
        // Gen2 scans the Fallback group, empty on the device: its FPGA does not load.
        assertEquals(EDPCSessionError.DPC_Session_FPGAError, iguana.openSession(FwGroup.Fallback, 0));
        assertFalse(iguana.isSessionOpened());
        // Gekko refuses the AutoTest group by throwing, not by returning an error code.
        assertThrows(HALInternalException.class, () -> gekko.openSession(FwGroup.AutoTest, 0));
        assertThrows(HALInternalException.class, () -> iguana.openSession(null, 0));
        // The failed Fallback open does not prevent a later AutoTest open on the same provider;
        // closeSession ends it so no session is left open.
        assertEquals(EDPCSessionError.DPC_Session_NoError, iguana.openSession(FwGroup.AutoTest, 0));
        iguana.closeSession();
    }
}
