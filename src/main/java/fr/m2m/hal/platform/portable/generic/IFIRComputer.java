/*
 * Computes FIR coefficients from reception and FIR settings; null signals an unusable range.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

public interface IFIRComputer {
    FIRCoeff computeFIR(final ITransducerReception receptionSettings, final IFIR fir);
}
