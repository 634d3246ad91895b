/*
 * Gekko-specific platform properties on top of the generic first-generation ones: converter
 * crosstalk pairs, platform id, temperature cut conversion and pulse voltage limits. The four
 * pulse voltage groups all share the global limits, since the per-group getters ignore the group.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGenericPropertiesGen1;

public class PlatformGekkoNormalProperties extends PlatformGenericPropertiesGen1 {

    public PlatformGekkoNormalProperties(boolean emulationMode, EnumMuxUS muxUS) {
        super(emulationMode, muxUS);
    }

    /**
     * Crosstalk is symmetric and limited to the pairs 1-2 and 3-4; for example (2,1) gives true,
     * while (2,3) and (1,1) give false.
     */
    public boolean hasConvCrossTalk(int conv1, int conv2) {
        if (conv1 == 1 && conv2 == 2)
            return true;
        if (conv1 == 2 && conv2 == 1)
            return true;
        if (conv1 == 3 && conv2 == 4)
            return true;
        else if (conv1 == 4 && conv2 == 3)
            return true;

        return false;
    }

    public EnumPlatform getPlatform() {
        return useEmulation() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO;
    }

    @Override
    public double convertTemperatureCutSensorRevision(int sensor) {
        // Only sensor revision 0 is supported and maps to 60; any other value throws
        // HALUnsupportedOperationException.
        switch (sensor) {
            case 0:
                return 60;
        }
        throw new HALUnsupportedOperationException();
    }

    @Override
    public int getPaPulseTensionGroupCount() {
        return 4;
    }

    @Override
    public double getPaPulseTensionMaxPerGroup(int group) {
        // The group is not range-checked, so any int returns the global maximum.
        return getPaPulseTensionMax();
    }

    @Override
    public double getPaPulseTensionMinPerGroup(int group) {
        return getPaPulseTensionMin();
    }

    @Override
    public double getPaPulseTensionMaxPerGroupSettingFw(int group) {
        return getPaPulseTensionMaxSettingFw();
    }

    @Override
    public double getPaPulseTensionMinPerGroupSettingFw(int group) {
        return getPaPulseTensionMinSettingFw();
    }

}
