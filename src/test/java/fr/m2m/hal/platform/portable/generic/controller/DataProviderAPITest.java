package fr.m2m.hal.platform.portable.generic.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoDataProvider;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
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
    void opensAndClosesTheSessionOfAFirmwareFoundInTheFlash() {
        final FlashDescriptorGen1 flash = new FlashDescriptorGen1();
        flash.load(new FlashDescriptorServiceGen1(gekko));
        assertFalse(gekko.isSessionOpened());
        final File fw = new File(ROOT, "PlatformPortable/Gen1/Gekko/FWSTANDARD");
        final GekkoFwStandardProperties standard = new GekkoFwStandardProperties();
        standard.load(new File(fw, "fw.properties"), new File(fw, "fw_auto_generated.properties"));
        // Gekko STANDARD: category 2
        final ISlotInfo slot = flash.getSlot(FwGroup.Applicative, 2, standard.getFwVersion(), standard.getFwTimestamp());

        assertEquals(EDPCSessionError.DPC_Session_NoError, gekko.openSession(slot.getFwGroup(), slot.getFwSlotIdx()));
        assertTrue(gekko.isSessionOpened());
        gekko.closeSession();
        assertFalse(gekko.isSessionOpened());
    }

    @Test
    void aFailedOpenReportsTheDeviceErrorAndGroupsAreChecked() {
        // Gen2 scans the Fallback group, empty on the device: its FPGA does not load.
        assertEquals(EDPCSessionError.DPC_Session_FPGAError, iguana.openSession(FwGroup.Fallback, 0));
        assertFalse(iguana.isSessionOpened());
        assertThrows(HALInternalException.class, () -> gekko.openSession(FwGroup.AutoTest, 0));
        assertThrows(HALInternalException.class, () -> iguana.openSession(null, 0));
        assertEquals(EDPCSessionError.DPC_Session_NoError, iguana.openSession(FwGroup.AutoTest, 0));
        iguana.closeSession();
    }
}
