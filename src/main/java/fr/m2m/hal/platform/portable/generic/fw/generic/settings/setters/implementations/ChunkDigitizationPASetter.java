/*
 * Converts pulse, reception and digitization settings into unsigned fields of the IBufferMapper
 * buffer, looked up by name. Per-channel and per-group fields take a one-based suffix built from a
 * zero-based argument. The second argument to the mapper selects the wave, mode, group or slot,
 * and static parameters always use index 0. The constructor reads per-group high-voltage limits
 * from the platform properties once, and set_staticParam_hv_pulse_voltage_pa checks against them.
 * Channel bit fields are handled by Tools together with paType, and the sampling frequency is
 * stored as a clamped divider index instead of a frequency.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;

//-----------------------------------------------------------------------------
public class ChunkDigitizationPASetter implements IChunkDigitizationPASetter
//-----------------------------------------------------------------------------
{
    /**
     * Lower voltage limit for each group, rounded up with Math.ceil so that an integer voltage
     * passing the check is never below the fractional property value. For example, 12.3 becomes
     * 13.
     */
    private final int [] min_voltage_pa;
    /**
     * Upper voltage limit for each group, rounded down with Math.floor. For example, 150.7 becomes
     * 150, so the accepted integer range always lies inside the fractional property range.
     */
    private final int [] max_voltage_pa;
    
    public final IBufferMapper bufferMapper;
    public final Tools.EPAType paType;

        //-----------------------------------------------------------------------------
	public ChunkDigitizationPASetter (
            final IPlatformProperties platformProperties,
            final IBufferMapper bufferMapper, 
            final Tools.EPAType paType)
        //-----------------------------------------------------------------------------
	{
            this.bufferMapper = bufferMapper;
            this.paType = paType;
            
            // The group count fixes the length of both arrays. A groupe_number outside 0..count-1
            // makes the array access in set_staticParam_hv_pulse_voltage_pa throw
            // ArrayIndexOutOfBoundsException before any field is written.
            int pulseTensionCount = platformProperties.getPaPulseTensionGroupCount();
            this.min_voltage_pa = new int[ pulseTensionCount ];
            this.max_voltage_pa = new int[ pulseTensionCount ];
            for (int i=0; i<pulseTensionCount; i++)
            {
                this.min_voltage_pa[i] = (int) Math.ceil ( platformProperties.getPaPulseTensionMinPerGroupSettingFw(i) );
                this.max_voltage_pa[i] = (int) Math.floor( platformProperties.getPaPulseTensionMaxPerGroupSettingFw(i) );
            }
	}
        
	//-----------------------------------------------------------------------------
	@Override public void set_dynamicParam_pg_activ_ch (final int wave_number, final int channel_number, final boolean b_activ)
	//-----------------------------------------------------------------------------
	{
            // The pg_activ_ch field holds one bit per channel for each wave. Tools works out which
            // bit to set from paType and channel_number.
            Tools.set_dynamicParam_bitField (this.bufferMapper, this.paType, "pg_activ_ch", wave_number, channel_number, b_activ);
	}
        
        //-----------------------------------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_loisRetardEmission_pa (final int wave_number, final int channel_number, final double retard)
	//-----------------------------------------------------------------------------------------------------------------------------
	{
            // The channel index is zero-based but the field name is one-based, so channel 0 writes
            // pg_start_pulse_ch1. The delay is multiplied by 1000 and passed to round with a step
            // of 2.5.
            this.bufferMapper.setUnsignedValue(
                    "pg_start_pulse_ch" + (channel_number+1), wave_number, 
                    bufferMapper.round( retard*1e3, 2.5));
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_pg_pulse_width_pa (final int wave_number, final double width)
	//-----------------------------------------------------------------------------------------------------------------------------
	{
            // The width is passed to round with the same 2.5 step as the start delay, without the
            // ×1000 scaling.
            this.bufferMapper.setUnsignedValue(
                    "pg_pulse_width_pa", wave_number, 
                    this.bufferMapper.round(width, 2.5));
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_st_reception_start_focus_raw (final int wave_number, final int val)
	//-----------------------------------------------------------------------------------------------------------------------------
	{
            // The value is stored exactly as given, with no unit conversion; the caller supplies
            // the register value.
            this.bufferMapper.setUnsignedValue("st_reception_start_focus", wave_number, val);
	}
	//-----------------------------------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_st_reception_delay_ch (final int activ_mode, final int channel_number, final double retard, final double unite_retard)
	//-----------------------------------------------------------------------------------------------------------------------------
	{
            // The value is rounded by adding 0.5 and truncating. For example, retard 1.26 with
            // unite_retard 10 gives 12.6 + 0.5 = 13.1, stored as 13. Here the index argument is
            // activ_mode, not a wave number.
            this.bufferMapper.setUnsignedValue(
                    "st_reception_delay_ch" + (channel_number+1), activ_mode, 
                    (int)(retard*unite_retard+0.5));
	}

	//-----------------------------------------------------------------------------------------------------------------------------
	@Override public int get_dynamicParam_st_reception_delay_ch_raw (final int activ_mode, final int channel_number)
	//-----------------------------------------------------------------------------------------------------------------------------
	{
            // Reads back the register written by set_dynamicParam_st_reception_delay_ch, using the
            // same one-based name, so the result is in register units, not time.
            return this.bufferMapper.getUnsignedParam(
                    "st_reception_delay_ch" + (channel_number+1), activ_mode);
        }
        
	//-----------------------------------------------------------------------------
	@Override public void set_dynamicParam_sum_active_ch (final int grp_number, final int channel_number, final boolean b_activ)
	//-----------------------------------------------------------------------------
	{
            Tools.set_dynamicParam_bitField (this.bufferMapper, this.paType, "sum_activ_ch", grp_number, channel_number, b_activ);
        }
        
	//-----------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_sq_digit_delay (final int wave_number, final double time_delay_us, final double time_delay_unit_base)
	//-----------------------------------------------------------------------------------------------------
	{
                // The divisor is the truncated integer of 100/time_delay_unit_base. For example,
                // base 0.1 gives 1000, so 25 µs becomes 2500/1000 = 2.5, and 2.5 + 0.5 truncates
                // to 3.
                this.bufferMapper.setUnsignedValue(
                        "sq_digit_delay", wave_number, 
                        (int) ((time_delay_us * 100.0) / ((int) (1.0 / time_delay_unit_base * 100)) + 0.5));
	}        
	//-------------------------------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_pa_pipe_delay (final int wave_number, final double time_delay_us, final double time_delay_unit_base)
	//-------------------------------------------------------------------------------------------------------------------------
	{
                // Uses the same conversion as sq_digit_delay, so both delays share one unit for a
                // given time_delay_unit_base.
                this.bufferMapper.setUnsignedValue(
                        "pa_pipe_delay", wave_number, 
                        (int) ((time_delay_us * 100.0) / ((int) (1.0 / time_delay_unit_base * 100)) + 0.5));
	}
	//-----------------------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_sq_digit_depth (final int wave_number, final int digit_depth_sample)
	//-----------------------------------------------------------------------------------------------------------
	{
                // The depth is already a sample count and is written unchanged.
                this.bufferMapper.setUnsignedValue(
                        "sq_digit_depth", wave_number, 
                        digit_depth_sample);
	}
	//------------------------------------------------------------------------------------------
	@Override public void set_dynamicParam_sq_prf_value (final int wave_number, final double prf_us)
	//------------------------------------------------------------------------------------------
	{ 
                // The PRF is stored as the reciprocal of prf_us, passed to round with a step of
                // 0.01.
                this.bufferMapper.setUnsignedValue(
                        "sq_prf_value", wave_number, 
                        this.bufferMapper.round(1.0 / prf_us, 0.01)); // unité : 10ns
	}
	//-------------------------------------------------------------------------
	@Override public void set_dynamicParam_sum_aperture (final int wave_number, final int value)
    //-------------------------------------------------------------------------
    {
      // the register holds the aperture minus one
      int v = value;
      // Only positive values are decremented. For example, 16 is stored as 15, while 0 and
      // negative values pass through unchanged.
      if(v>0)
          v -= 1;
      this.bufferMapper.setUnsignedValue(
                        "sum_aperture", wave_number, 
                        v);
    }

	//-----------------------------------------------------------------------------------
	@Override public void set_staticParam_sq_time_slot_number (final int slot_number)
    //-----------------------------------------------------------------------------------
    {
      	// A single global field, so the index is fixed at 0.
      	this.bufferMapper.setUnsignedValue("sq_time_slot_number", 0, slot_number);
    }
	//-----------------------------------------------------------------------------------------------------------------------------------------
	@Override public void set_staticParam_hv_pulse_voltage_pa (final int groupe_number, final int voltage)
    //-----------------------------------------------------------------------------------------------------------------------------------------
    {
        // The check is inclusive at both ends against the inward-rounded limits of the group.
        if (voltage >= this.min_voltage_pa [groupe_number] && voltage <= this.max_voltage_pa [groupe_number])
        {
            this.bufferMapper.setUnsignedValue("hv_pulse_voltage_pa" + (groupe_number + 1), 0, voltage);
        }
        else
        {
            // Out-of-range voltages write nothing; the exception carries the one-based field name
            // and the rejected value.
            throw new HALInvalidValueException("hv_pulse_voltage_pa" + (+ groupe_number + 1), voltage);
        }

    }
    //-----------------------------------------------------------------------------------------------------------------------------------------
    private enum Freq_echantillonnage 
    //-----------------------------------------------------------------------------------------------------------------------------------------
    {
        /**
         * Only the number of constants (13) is used, as the upper clamp for the divider index.
         * Ordinal i matches a name of roughly 100/(i+1) MHz.
         */
        F100MHZ,
        F50MHZ,
        F33MHZ,
        F25MHZ,
        F20MHZ,
        F16MHZ,
        F14MHZ,
        F12MHZ,
        F11MHZ,
        F10MHZ,
        F9MHZ,
        F8MHZ,
        F7MHZ
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------
    private int getSamplingCoeff (final double frequence)
    //-----------------------------------------------------------------------------------------------------------------------------------------
    {
        // divider of the 100 MHz base clock, clamped to the supported range
        int sampling_coeff = this.bufferMapper.round(100.0/frequence, 1.0) - 1;
        
        // Worked example: 25 MHz gives 100/25 = 4, minus 1, which is index 3 (F25MHZ). Frequencies
        // above 100 MHz clamp to 0, and 5 MHz gives 19, which clamps to 12 (F7MHZ).
        if (sampling_coeff < 0)
        {
            sampling_coeff = 0;
        }
	else if (sampling_coeff >= Freq_echantillonnage.values().length)
	{
            sampling_coeff = Freq_echantillonnage.values().length - 1;
	}
        
        return (sampling_coeff);
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------------
    @Override public void set_staticParam_gl_sampling_pa (final double frequence_pa)
    //-----------------------------------------------------------------------------------------------------------------------------------------
    {
        // The register receives the divider index, not the frequency.
        int sampling_coeff = this.getSamplingCoeff(frequence_pa);
        this.bufferMapper.setUnsignedValue("gl_sampling_pa", 0 , sampling_coeff);
    }
    
        //-----------------------------------------------------------------------------------------------------
	@Override public void set_staticOrDynamicParam_iir_e(final int slot_number, final boolean enabled)
	//-----------------------------------------------------------------------------------------------------
	{ 
            // Here slot_number is the mapper index, and the boolean is written as 1 or 0.
            this.bufferMapper.setUnsignedValue("iir_e", slot_number, enabled ? 1 : 0);

	}

    

}
