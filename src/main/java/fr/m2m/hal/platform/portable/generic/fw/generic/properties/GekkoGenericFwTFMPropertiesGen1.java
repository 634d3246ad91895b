package fr.m2m.hal.platform.portable.generic.fw.generic.properties;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.portable.generic.fw.tfm.properties.GekkoGenericFwTFMProperties;

public abstract class GekkoGenericFwTFMPropertiesGen1 extends GekkoGenericFwTFMProperties implements IGekkoGenericFwGenericProperties {

    public GekkoGenericFwTFMPropertiesGen1(int rfifoOverlap) {
        super(rfifoOverlap);
    }

    /**
     * Always false here, so the three PA getters that follow, which throw unconditionally, should
     * not be reached after checking this flag.
     */
    @Override
    public boolean useAnalogicGainRSBImprovement() {
        return false;
    }
    
    @Override
    public double getAnalogicGainPAOffset1() {
        throw new HALInternalException("Analogic Gain RSB Improvement Not supported");
    }

    @Override
    public double getAnalogicGainPAOffset2() {
        throw new HALInternalException("Analogic Gain RSB Improvement Not supported");
    }

    @Override
    public double getAnalogicGainPAThreshold1() {
        throw new HALInternalException("Analogic Gain RSB Improvement Not supported");
    }

    @Override
    public boolean useAnalogicGainPERSBImprovement() {
        return false;
    }

    @Override
    public double getAnalogicGainPEThreshold() {
        throw new HALInternalException("Analogic Gain PE RSB Improvement Not supported");
    }

    @Override
    public double getAnalogicGainPE_Low_Offset() {
        throw new HALInternalException("Analogic Gain PE RSB Improvement Not supported");
    }

    @Override
    public double getAnalogicGainPE_High_Offset() {
        throw new HALInternalException("Analogic Gain PE RSB Improvement Not supported");
    }

    /**
     * Returned regardless of flags, since both are fixed false; the Gen2 classes use a different
     * low constant.
     */
    @Override
    public int getAnalogicGainPE_Low_Sensitivity() {
        return 0x2061;
    }

    @Override
    public int getAnalogicGainPE_High_Sensitivity() {
        return 0x6661;
    }
}
