/*
 * Mantis data provider with no behaviour of its own: it passes the firmware version straight to
 * DataProviderGen1.
 */
package fr.m2m.hal.platform.portable.mantis.controller;

import fr.m2m.hal.platform.portable.generic.controller.DataProviderGen1;

public class MantisDataProvider extends DataProviderGen1 {

    /**
     * Constructor with arguments.
     * 
     * @param firmwareVersion
     */
    public MantisDataProvider(String firmwareVersion) {
        super(firmwareVersion);
    }

}
