/*
 * Fixed FIR description with no state. It reports FIR_DEFAULT mode and NaN for both frequencies.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.IFIR;

/** The platform's default FIR: no cut-off frequency of its own. */
public class FIRDefault implements IFIR {

    public FIRDefault() {
    }

    @Override
    public EFIRMode getFIRMode() {
        return EFIRMode.FIR_DEFAULT;
    }

    @Override
    public double getMinFrequency() {
        // The value is NaN rather than 0, so any comparison with it is false. Test it with
        // Double.isNaN.
        return Double.NaN;
    }

    @Override
    public double getMaxFrequency() {
        return Double.NaN;
    }
}
