/*
 * Gekko ATFM firmware properties, fixing the frame version given to the generic properties.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GekkoGenericFwATFMProperties;

/**
 * Properties of firmwares of Gekko platform
 */
public class GekkoFwATFMProperties extends GekkoGenericFwATFMProperties {

    private final static int FRAME_VERSION = 13;

    /**
     * Values are loaded afterwards through load, as the firmware support factories do.
     */
    public GekkoFwATFMProperties(){
        super(FRAME_VERSION);
    }
}
