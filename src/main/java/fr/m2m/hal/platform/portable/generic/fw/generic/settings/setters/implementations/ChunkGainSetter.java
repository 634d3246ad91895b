/*
 * Converts gain settings in dB into buffer fields. set_dynamicParam_gain writes the first-step
 * offset at two precisions, then picks an analog front-end setting for PA or non-PA mode according
 * to firmware property flags and thresholds. That choice can give a dB offset, which is added to
 * the requested gain before it is converted into a linear fixed-point coefficient where 2^10 means
 * unity. The dB fields store the requested values without the offset, and the adjustment gain
 * reuses the same coefficient conversion.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;

//-----------------------------------------------------------------------------
public class ChunkGainSetter implements IChunkGainSetter
//-----------------------------------------------------------------------------
{
    private final IBufferMapper bufferMapper;
    
    /**
     * Upper cap of the linear coefficient, 2^24 = 16777216, which is 2^14 times unity, or about
     * 84.3 dB.
     */
    private final int COEFF_MAX = (int) Math.pow(2, 24);
    /**
     * Fixed-point scale of the coefficient: 1024 represents a gain of 1 (0 dB).
     */
    private final int COEFF_GN  = (int) Math.pow(2, 10); 

    final private IGekkoGenericFwGenericProperties fwProperties;
    
    /**
     * Checked once at construction, so the setter writes a1_conv_control_bits only when the
     * mapping defines it.
     */
    final private boolean a1ConvControlBitsExists;

    //-----------------------------------------------------------------------------
	public ChunkGainSetter (final IBufferMapper bufferMapper, final IGekkoGenericFwGenericProperties fwProperties)
	//-----------------------------------------------------------------------------
	{
        this.bufferMapper = bufferMapper;
        this.fwProperties = fwProperties;
        
        this.a1ConvControlBitsExists =
                bufferMapper.countParam("a1_conv_control_bits") > 0;
    }
    
    //-----------------------------------------------------------------------------
    @Override public void set_dynamicParam_gain(final boolean pa, final boolean highSensitivity, final int wave_number, final double dg_offset_db_first_step, final double gain_db)
    //-----------------------------------------------------------------------------
    {
        // Stays 0 whenever no branch below sets it. This happens in PA mode with the improvement
        // disabled, and in non-PA mode on the conversion-control-bits path.
        double offset = 0.0; 
        
        // The same offset is written in steps of 0.1 and in steps of 0.01 to two separate fields.
        bufferMapper.setSignedValue(
                "daca_offset", wave_number, bufferMapper.round(dg_offset_db_first_step, 1e-01));
        bufferMapper.setSignedValue(
                "daca_offset_db", wave_number, bufferMapper.round(dg_offset_db_first_step, 1e-02));
        
        if( pa && fwProperties.useAnalogicGainRSBImprovement() )
        {
            // In PA mode, an offset below threshold 1 selects LNA code 2 with offset 1; otherwise
            // code 1 with offset 2.
            int lna_code = 2;
            if (dg_offset_db_first_step < fwProperties.getAnalogicGainPAThreshold1())
            {
                offset = fwProperties.getAnalogicGainPAOffset1();
            }
            else
            {
                lna_code = 1;
                offset = fwProperties.getAnalogicGainPAOffset2();
            }
            bufferMapper.setUnsignedValue("pa_afe_lna_gain", wave_number, lna_code);
        }
        else if( !pa )
        {
            if( fwProperties.useAnalogicGainPERSBImprovement() )
            {
                // In non-PA mode, the threshold selects cv_vca2615_g 0 or 1 and the matching low
                // or high offset.
                if (dg_offset_db_first_step < fwProperties.getAnalogicGainPEThreshold())
                {
                    bufferMapper.setUnsignedValue("cv_vca2615_g",  wave_number, 0);
                    offset = fwProperties.getAnalogicGainPE_Low_Offset();
                }
                else
                {
                    bufferMapper.setUnsignedValue("cv_vca2615_g",  wave_number, 1);
                    offset = fwProperties.getAnalogicGainPE_High_Offset();
                }
            }
            else
            {
                // Without the non-PA improvement, only the sensitivity flag picks the control
                // bits, and the same value goes to the a0 field and, if present, the a1 field.
                int conv_control_bits = highSensitivity ?
                        fwProperties.getAnalogicGainPE_High_Sensitivity() : 
                        fwProperties.getAnalogicGainPE_Low_Sensitivity();
                
                bufferMapper.setUnsignedValue("a0_conv_control_bits", wave_number, conv_control_bits);
                if( a1ConvControlBitsExists )
                {
                    bufferMapper.setUnsignedValue("a1_conv_control_bits", wave_number, conv_control_bits);
                }
            }
        }
        	// Loi du calcul sur la plate forme
        bufferMapper.setUnsignedValue(
                "dg_gain_value", wave_number,
                this.getGainNumCoeff(gain_db + offset)); 
        // Records the requested gain without the analog offset, so it can differ from the gain
        // actually encoded in dg_gain_value.
        bufferMapper.setUnsignedValue(
                "dg_gain_value_db", wave_number,
                bufferMapper.round(gain_db, 1e-02));
    }
    //-----------------------------------------------------------------------------
    @Override public void set_dynamicParam_dg_gain_ajust_value(final boolean highSensitivity, final int wave_number, final double gain_ajust_db)
    //-----------------------------------------------------------------------------
    {
        // No analog offset is applied to the adjustment gain.
        bufferMapper.setUnsignedValue(
                "dg_gain_ajust_value", wave_number,
                getGainNumCoeff(gain_ajust_db));
        bufferMapper.setUnsignedValue(
                "dg_gain_ajust_value_db", wave_number,
                bufferMapper.round(gain_ajust_db, 1e-02));
    }
    //-----------------------------------------------------------------------------    
    private int getGainNumCoeff(double gain_db)
    //-----------------------------------------------------------------------------    
    {
        // Converts dB to a linear amplitude factor (10^(dB/20)) scaled by 1024, rounded by adding
        // 0.5 and truncating. For example, 6 dB gives 1024 × 1.995 = 2043.4, stored as 2043, and 0
        // dB gives 1024.
        int value = (int) (COEFF_GN * Math.pow(10, gain_db / 20f) + 0.5);
        
        // Values above 2^24 are capped, so gains beyond about 84.3 dB all encode as 16777216.
        return value > COEFF_MAX ? COEFF_MAX : value;
    }
}
