/*
 * Characterizes a V13 FMC slot by delegating to the data-slot characterizer unchanged. The FMC
 * slot shares that layout, so it has no parsing of its own.
 */
package fr.m2m.hal.access.frame.v13.fmcDataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13.DataSlotCharacterizerV13;

import java.nio.ByteBuffer;

/**
 * The V13 FMC slot: the data slot layout, holding FMC shots (FmcShotCharacterizerV13).
 */
public class DataSlotFMCCharacterizerV13 {

    private DataSlotFMCCharacterizerV13() {
    }

    public static IDataSlotCharacteristics characterizeDataSlot(final ByteBuffer fmcSlot) {
        return DataSlotCharacterizerV13.characterizeDataSlot(fmcSlot);
    }
}
