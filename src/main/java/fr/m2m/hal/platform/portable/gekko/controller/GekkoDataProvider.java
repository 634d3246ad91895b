/*
 * Gekko data provider that keeps all DataProviderGen1 behavior, built from the pyramid IP.
 */
package fr.m2m.hal.platform.portable.gekko.controller;

import fr.m2m.hal.platform.portable.generic.controller.DataProviderGen1;

public class GekkoDataProvider extends DataProviderGen1 {

    public GekkoDataProvider(String pyramidIP) {
        super(pyramidIP);
    }
}
