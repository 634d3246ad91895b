/*
 * A common tools interface for all firmwares. Firmware-specific tools are reached by the downcast
 * in asFwTFMTools.
 */
package fr.m2m.hal.fw.tools;

import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * Computation tools of one firmware.
 */
public interface IHALFirmwareTools {

    /** @return the hardware computations of the firmware: FIR bands, pulse width, apertures */
    IPlatformTools getPlatformTools();

    /** @return these tools seen as those of a TFM firmware */
    default IFwTFMTools asFwTFMTools() {
        // Throws ClassCastException unless the implementing class also implements IFwTFMTools; for
        // example, self-test tools extend only this interface.
        return (IFwTFMTools) this;
    }
}
