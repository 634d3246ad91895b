/*
 * Immutable pair of gains. getScaleAdjustGain returns the digital gain and getPostProcessingGain
 * returns the analogic gain given to the constructor.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMDigitalGains;

/**
 * TFM gain split computed by AGekkoGenericFwTFMTools: the digital part goes to the firmware data
 * scale factor, the analog remainder to the post-processing.
 */
public class TFMDigitalGains implements ITFMDigitalGains {

    private final double analogicGain;
    private final double digitalGain;

    /**
     * The arguments are analogic first and digital second. Swapping them would send the wrong part
     * to the firmware scale factor.
     */
    public TFMDigitalGains(final double analogicGain, final double digitalGain) {
        this.analogicGain = analogicGain;
        this.digitalGain = digitalGain;
    }

    @Override
    public double getScaleAdjustGain() {
        return digitalGain;
    }

    @Override
    public double getPostProcessingGain() {
        return analogicGain;
    }
}
