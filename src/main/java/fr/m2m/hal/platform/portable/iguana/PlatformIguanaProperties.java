/*
 * Supplies Iguana-specific answers on top of the generic second-generation properties, which store
 * the emulation flag and MUX type and expose them to these overrides.
 */
package fr.m2m.hal.platform.portable.iguana;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGenericPropertiesGen2;

/**
 * Definition of properties depending on hardware revision of the electronic cards for Iguana platform
 */
public class PlatformIguanaProperties extends PlatformGenericPropertiesGen2
{
    public PlatformIguanaProperties(final EnumMuxUS muxUS, final boolean emulation)
    {
        super(emulation, muxUS);
    }

    public boolean hasConvCrossTalk(final int index1, final int index2)
    {
        // Crosstalk is symmetric and limited to the conv pairs 1–2 and 3–4. For example (2,1) is
        // true, while (1,3) and (1,1) are false.
        return ((index1 == 1) && (index2 == 2)) || ((index1 == 2) && (index2 == 1)) ||
               ((index1 == 3) && (index2 == 4)) || ((index1 == 4) && (index2 == 3));
    }

    public EnumPlatform getPlatform() {
        // Uses the emulation flag stored by the superclass, so it matches
        // PlatformIguana.getPlatform for the same flag.
        return useEmulation() ? EnumPlatform.IGUANA_EMU : EnumPlatform.IGUANA;
    }

    @Override
    public double convertTemperatureCutSensorRevision(final int valueRevision) {
        // Only sensor revision 0 is known and maps to 80.0. Any other revision throws
        // HALUnsupportedOperationException.
        switch (valueRevision) {
        case 0:
            return 80.d;
        default:
            throw new HALUnsupportedOperationException();
        }
    }
}
