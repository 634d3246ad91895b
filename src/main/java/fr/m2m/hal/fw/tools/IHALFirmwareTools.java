package fr.m2m.hal.fw.tools;

import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;

/**
 * Computation tools of one firmware.
 */
public interface IHALFirmwareTools {

    /** @return these tools seen as those of a TFM firmware */
    default IFwTFMTools asFwTFMTools() {
        return (IFwTFMTools) this;
    }
}
