/*
 * Mantis firmware properties, which differ from the Gen1 base only by the fixed frame version 13
 * given to the base constructor.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwStandardPropertiesGen1;

/**
 * Properties of Mantis Firmware
 */
public class MantisFwStandardProperties extends GekkoGenericFwStandardPropertiesGen1 {

    private static final int FRAME_VERSION = 13;

    /**
     * Constructor
     */
    public MantisFwStandardProperties() {
        super(FRAME_VERSION);
    }
}
