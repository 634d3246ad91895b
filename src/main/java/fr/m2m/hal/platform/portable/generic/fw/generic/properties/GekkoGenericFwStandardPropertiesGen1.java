/*
 * Gives fixed analog-gain answers for standard firmware that supports neither gain improvement.
 * Both improvement flags report false, every PA and PE offset or threshold getter throws
 * HALInternalException, and the two PE sensitivity getters return constants. The class keeps no
 * state of its own: rfifoOverlap goes straight to the standard base class, and concrete subclasses
 * supply whatever else the interface needs.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.properties;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

public abstract class GekkoGenericFwStandardPropertiesGen1 extends GekkoGenericFwStandardProperties implements IGekkoGenericFwGenericProperties {

    public GekkoGenericFwStandardPropertiesGen1(int rfifoOverlap) {
        super(rfifoOverlap);
    }

    /**
     * Fixed false so that callers reading the flag first never reach the three PA getters below,
     * which throw on every call here.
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
     * Returned whatever the flags say, since both are fixed false; the Gen2 classes return a
     * different low constant.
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
