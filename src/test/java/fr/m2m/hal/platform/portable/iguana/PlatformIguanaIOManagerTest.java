package fr.m2m.hal.platform.portable.iguana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.IIOManager;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.iguana.controller.IguanaDataProvider;

/** Iguana's digital IO on the device stand-in, whose outputs are wired back to its inputs. */
class PlatformIguanaIOManagerTest {

    @Test
    void outputsAreSetAndInputsRead() {
        final IIOManager io = new PlatformIguanaIOManager(
                new DataProviderLogWrapper(new IguanaDataProvider("registry", new HCMSystem())));
        assertEquals(1, io.getIOGroupCount());
        assertEquals("GPIO", io.getIOGroupName(0));
        assertEquals(4, io.getIOOutputCount(0));
        assertEquals("IN_2", io.getIOInputName(0, 2));
        io.setIOOutputState(0, 2, true);
        assertTrue(io.getIOInputState(0, 2));
        io.setIOOutputState(0, 2, false);
        assertFalse(io.getIOInputState(0, 2));
        assertTrue(io.enableIODebugSignals(true));
    }
}
