package fr.m2m.hal.platform.portable.generic.fw.generic.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

public abstract class GekkoGenericFwStandardPropertiesGen2 extends GekkoGenericFwStandardProperties implements IGekkoGenericFwGenericProperties {

    /**
     * Each constant is the key handed to PropertiesHelper for the field of the same meaning.
     */
    private enum PropertyNames {
        UseAnalogicGainRSBImprovement,
        AnalogicGainPAThreshold1,
        AnalogicGainPAOffset1,
        AnalogicGainPAOffset2,
        UseAnalogicGainPERSBImprovement,
        AnalogicGainPEThreshold,
        AnalogicGainPE_Low_Offset,
        AnalogicGainPE_High_Offset
    }

    private boolean useAnalogicGainRSBImprovement;
    private double analogicGainPAThreshold1;
    private double analogicGainPAOffset1;
    private double analogicGainPAOffset2;

    private boolean useAnalogicGainPERSBImprovement;
    private double analogicGainPEThreshold;
    private double analogicGainPE_Low_Offset, analogicGainPE_High_Offset;

    public GekkoGenericFwStandardPropertiesGen2(int rfifoOverlap) {
        super(rfifoOverlap);
    }
    
    /**
     * Unlike Gen1, the PA offset and threshold getters below return the loaded values whatever
     * this flag holds, so reading them with the flag off gives stored numbers rather than an
     * exception.
     */
    @Override
    public boolean useAnalogicGainRSBImprovement() {
        return this.useAnalogicGainRSBImprovement;
    }
    
    @Override
    public double getAnalogicGainPAOffset1() {
        return this.analogicGainPAOffset1;
    }

    @Override
    public double getAnalogicGainPAOffset2() {
        return this.analogicGainPAOffset2;
    }

    @Override
    public double getAnalogicGainPAThreshold1() {
        return this.analogicGainPAThreshold1;
    }

    /**
     * Also decides the behaviour of both sensitivity getters further down.
     */
    @Override
    public boolean useAnalogicGainPERSBImprovement() {
        return this.useAnalogicGainPERSBImprovement;
    }

    @Override
    public double getAnalogicGainPEThreshold() {
        return this.analogicGainPEThreshold;
    }

    @Override
    public double getAnalogicGainPE_Low_Offset() {
        return this.analogicGainPE_Low_Offset;
    }

    @Override
    public double getAnalogicGainPE_High_Offset() {
        return this.analogicGainPE_High_Offset;
    }

    /**
     * With PE improvement off this returns a fixed constant that differs from the Gen1 value of
     * 0x2061. With it on, HALUnsupportedOperationException is thrown instead.
     */
    @Override
    public int getAnalogicGainPE_Low_Sensitivity() {
        if (!this.useAnalogicGainPERSBImprovement) { return 0x861; } else { throw new HALUnsupportedOperationException(); }
    }

    /**
     * Same rule as the low getter, but the constant here matches the Gen1 high value.
     */
    @Override
    public int getAnalogicGainPE_High_Sensitivity() {
        if (!this.useAnalogicGainPERSBImprovement) { return 0x6661; } else { throw new HALUnsupportedOperationException(); }
    }
    
    @Override
    public void loadProperties(PropertiesHelper ph)  {
        // The base class keys load first. If any lookup fails, the fields after it keep their
        // earlier values, because each assignment runs in sequence.
        super.loadProperties(ph);
        this.useAnalogicGainRSBImprovement = ph.getBool(PropertyNames.UseAnalogicGainRSBImprovement);
        this.analogicGainPAOffset1 = ph.getDouble(PropertyNames.AnalogicGainPAOffset1);
        this.analogicGainPAThreshold1 = ph.getDouble(PropertyNames.AnalogicGainPAThreshold1);
        this.analogicGainPAOffset2 = ph.getDouble(PropertyNames.AnalogicGainPAOffset2);
        this.useAnalogicGainPERSBImprovement = ph.getBool(PropertyNames.UseAnalogicGainPERSBImprovement);
        this.analogicGainPEThreshold = ph.getDouble(PropertyNames.AnalogicGainPEThreshold);
        this.analogicGainPE_Low_Offset = ph.getDouble(PropertyNames.AnalogicGainPE_Low_Offset);
        this.analogicGainPE_High_Offset = ph.getDouble(PropertyNames.AnalogicGainPE_High_Offset);
    }
}
