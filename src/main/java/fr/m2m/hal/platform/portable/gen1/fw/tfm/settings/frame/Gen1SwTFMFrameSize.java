/*
 * Builds the first-generation software TFM frame-size settings on the shared generic base, pairing
 * it with a V13 firmware frame-size object made from the same platform tools.
 */
package fr.m2m.hal.platform.portable.gen1.fw.tfm.settings.frame;

import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame.AGekkoGenericSwTFMFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame.GekkoGenericFwTFMFrameSizeV13;

public class Gen1SwTFMFrameSize extends AGekkoGenericSwTFMFrameSize {
    public Gen1SwTFMFrameSize(final IPlatformTools platformTools) {
            super(platformTools, new GekkoGenericFwTFMFrameSizeV13(platformTools));
    }
}
