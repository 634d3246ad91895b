package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;
import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.setters.implementations.IguanaFwStandardChunkDigitizationPASetter;

/**
 * PA writer for 128 reception channels split over two DDR buses of 64. Per-law sum and ST delay
 * state is kept per channel modulo 64, so channels n and n+64 share one slot.
 */
public class IguanaFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {

	/** Depth of sum active channel data/masks */
	private final int RECEPTION_APERTURE_MAX = 64;
	
	/** Sum active channels for each law (64-bits) */
	private long[] sum_active_ch;	
	
	/**
	 * Reception delays for each law (in ns), one per channel of a group of RECEPTION_APERTURE_MAX channels.
	 * Depth[RECEPTION_APERTURE_MAX]
	 */	
	private double[][] st_reception_delay_ch;	

	public IguanaFwStandardSettingsBufferWriter(IPlatformProperties _pProperties, IGekkoGenericFwGenericProperties _pFwProperties, IBufferMapperSupport _pMapperSupport) {
		// Fixes the PA type to 128 channels for this platform.
		super(_pProperties, _pFwProperties, _pMapperSupport, Tools.EPAType.PA_128);
	}
	
	/**
	 * Allows specialized setters to be created.
	 */
	@Override
	public IChunkDigitizationPASetter createChunkDigitizationPASetter(IPlatformProperties _pProperties, IBufferMapperSupport _pMapperSupport, Tools.EPAType _pType)
	{
		// The given PA type is passed through unchanged to the platform-specific setter.
		return new IguanaFwStandardChunkDigitizationPASetter(_pProperties, _pMapperSupport, _pType);
	}	
	
	/** 
	 * Reset the per-law arrays used to check mux/demux reception apertures constraints.
	 * 
	 * This method must be called before processing the laws to reset the state which is kept for all channels. 
	 * 
	 * @param _law_count Number of laws
	 */
	public void resetMuxConstraint(int _law_count)
	{
		// Must run before the sum_active_ch and ST delay setters. Until it does, the arrays are
		// null. A law index at or above _law_count is out of range. Calling it again clears every
		// stored mask and delay back to zero.
		sum_active_ch = new long[_law_count];
		st_reception_delay_ch = new double[_law_count][RECEPTION_APERTURE_MAX];
	}
	
	/** 
	 * Set or clear a bit in a 32-bit word
	 * @param _old_word 32-bit word to modify
	 * @param _new_bit_index Index of the bit to modify
	 * @param _new_bit_value value to set (true = set, false=clear) 
	 */
	private static int setBit(int _old_word, int _new_bit_index, boolean _new_bit_value)
	{
		// _new_bit_index must be within 0..31. Java only uses the low five bits of an int shift
		// count, so 32 would act on bit 0. Example: index 5 on 0 gives 0x20.
		int new_word;
		if(_new_bit_value){
			new_word =  _old_word | (1 << _new_bit_index);
		}
		else{
			new_word =  _old_word & (~(1 << _new_bit_index));
		}
		
		return new_word;
	}	
	
	/**
	 * Update the channel bit-field corresponding to the channel 'ch' (pg_mux ddr, 4x32-bits)
	 * 
	 * @param _law_idx Index of the law
	 * @param _rx_index specifies the channel [0..127]
	 * @param _active enable or disable the channel
	 */
	private void set_dynamicParam_pg_mux_ch(int _law_idx, int _rx_index, boolean _active)
	{
		// Get the old bit-field configuration
		int pg_mux_ch_lsb = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", _law_idx);
		int pg_mux_ch_msb = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", _law_idx);
		int pg_mux_ch_lsb1 = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb1", _law_idx);
		int pg_mux_ch_msb1 = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_msb1", _law_idx);
			
	
		// Select the word to be updated
		String paramName_muxChannel;
		int newWord;
		// Channels 0..31, 32..63, 64..95 and 96..127 map to the four words in turn. For example,
		// channel 70 is bit 6 of pg_mux_ch_lsb1. Only the chosen word is written back, and only
		// after the check passes, so a rejected change leaves the buffer as it was.
		if(_rx_index < 32)
		{
			// 1st DDR bus, 1st word
			paramName_muxChannel = "pg_mux_ch_lsb";
			pg_mux_ch_lsb = setBit(pg_mux_ch_lsb, _rx_index, _active);
			newWord = pg_mux_ch_lsb;
		}
		else if(_rx_index < 64) 
		{
			// 1st DDR bus, 2nd word
			paramName_muxChannel = "pg_mux_ch_msb";
			pg_mux_ch_msb = setBit(pg_mux_ch_msb, _rx_index - 32, _active);
			newWord = pg_mux_ch_msb;
		}
		else if(_rx_index < 96)
		{
			// 2nd DDR bus, 3rd word
			paramName_muxChannel = "pg_mux_ch_lsb1";
			pg_mux_ch_lsb1 = setBit(pg_mux_ch_lsb1, _rx_index - 64, _active);
			newWord = pg_mux_ch_lsb1;
		}
		else if(_rx_index < 128)
		{
			// 2nd DDR bus, 4th word
			paramName_muxChannel = "pg_mux_ch_msb1";
			pg_mux_ch_msb1 = setBit(pg_mux_ch_msb1, _rx_index - 96, _active);
			newWord = pg_mux_ch_msb1;
		}
		else
		{
			// Indexes of 128 or more throw before anything is written.
			throw new HALInvalidValueException("pg_mux_ch.channelIdx", _rx_index);
		}
		
		// Sanity check of the updated mux configuration
		checkMuxConfiguration(pg_mux_ch_lsb, pg_mux_ch_msb, pg_mux_ch_lsb1, pg_mux_ch_msb1);
			
		// Write the new bit-field configuration
		this.getBufferMapperSupport().setSignedValue(paramName_muxChannel, _law_idx, newWord);
	}
	
	/** 
	 * Sanity check of the mux configuration: a channel may not be used on both DDR buses
	 * @param _pg_mux_ch_lsb
	 * @param _pg_mux_ch_msb
	 * @param _pg_mux_ch_lsb1
	 * @param _pg_mux_ch_msb1
	 * @throws HALInvalidMuxValueException 
	 * 
	 * @implNote There is not DATA check, but the channel available for DATA are the channel selected on CS, so
	 * the check is based on CS configuration
	 */
	private void checkMuxConfiguration(int _pg_mux_ch_lsb, int _pg_mux_ch_msb, int _pg_mux_ch_lsb1, int _pg_mux_ch_msb1) 
	{
		// 1st DDR bus
		long channelUsedNbro = _pg_mux_ch_lsb & 0xFFFFFFFFL;
		// The low word above is masked with 0xFFFFFFFFL, so a set bit 31 does not sign-extend into
		// the high half. Without that mask, 0x80000000 would become 0xFFFFFFFF80000000.
		channelUsedNbro |= (((long)_pg_mux_ch_msb) << 32) & 0xFFFFFFFF00000000L;
			
		// 2nd DDR bus
		long channelUsedNbroExtra = _pg_mux_ch_lsb1 & 0xFFFFFFFFL;
		channelUsedNbroExtra |= (((long)_pg_mux_ch_msb1) << 32) & 0xFFFFFFFF00000000L;
			
		// A common bit means channel n on the first bus and channel n+64 on the second are both
		// active for this law, for example channels 5 and 69.
		if((channelUsedNbro & channelUsedNbroExtra) != 0 )
		{
			throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (1to64 MSB=0x%08x LSB=0x%08x ; 65to128 MSB=0x%08x LSB=0x%08x)", 
					_pg_mux_ch_lsb, _pg_mux_ch_msb, 
					_pg_mux_ch_lsb1, _pg_mux_ch_msb1));
		}
	}
	
	
	/**
	 * Update the channel bit-field corresponding to the channel 'ch' (sum_active_ch and pg_mux)
	 * 
	 * @param _law_idx Index of the law
	 * @param _recepChannelIndex specifies the channel [0..127]
	 * @param _active enable or disable the channel
	 */
	@Override
	public void set_dynamicParam_sum_active_ch(int _law_idx, int _recepChannelIndex, boolean _active)
	{
		// Update the channel bit-field corresponding to the channel (sum_active_ch and pg_mux) 
		long channelMask = ((long)1) << (_recepChannelIndex % 64);
		// Channel 70 gives bit 6. The mask is only ever set, never cleared here. For an inactive
		// call, the CS bit passed on reflects whatever was accumulated for that slot of the law,
		// while pg_mux still receives the real _active.
		if(_active){
			// Set channel to active
			this.sum_active_ch[_law_idx] |= channelMask;
		}
		
		// Update CS mask with the channels accumulated for this law
		super.set_dynamicParam_sum_active_ch(_law_idx, _recepChannelIndex % 64, (this.sum_active_ch[_law_idx] & channelMask) != 0);
		
		// Update the DATA bitmask
		set_dynamicParam_pg_mux_ch(_law_idx, _recepChannelIndex, _active);
	}	
	
	/**
	 * Set the ST delay of the channel 'ch'
	 * 
	 * @param _law_index Law index
	 * @param _recepChannelIndex Reception channel
	 * @param _st_recepDelay_ns The STA delay (in ns)
	 * @throws HALSettingsGeneratorDataInvalidException in case of multiple ST delays on channels 
	 * 		   RECEPTION_APERTURE_MAX apart.
	 */
	@Override
	public void set_dynamicParam_st_reception_delay_ch(int _law_index, int _recepChannelIndex, double _st_recepDelay_ns, double _max_recep_delay_ns)
	{		
		// Folds channels 0..127 onto the 64 shared delay slots, so channel 67 uses slot 3.
		int channelIndex = _recepChannelIndex % RECEPTION_APERTURE_MAX;
		
		// Only one positive reception delay is allowed per channel of a group of 64 channels
		if(_st_recepDelay_ns  > 0.0)
		{
            // Only one positive delay is allowed per slot per law. For example, 10 ns on channel 3
            // followed by 12 ns on channel 67 throws. Zero or negative delays are neither stored
            // nor checked, and the base then receives the slot's stored value.
            if(this.st_reception_delay_ch[_law_index][channelIndex] > 0)
			{	
				throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
			}
			this.st_reception_delay_ch[_law_index][channelIndex] = _st_recepDelay_ns;  
		}
		
		// Update the ST of the channel with the delay stored for its group of 64 channels
		super.set_dynamicParam_st_reception_delay_ch(_law_index, channelIndex, this.st_reception_delay_ch[_law_index][channelIndex], _max_recep_delay_ns);
	}
	
	/**
	 * Get the ST of channel corresponding to ch_idx to build the complete reception delay.
	 * @note : ch_idx specify on which part of the aperture of 128 channels this is summed via the DDR bus
	 * 		   ch% RECEPTION_APERTURE_MAX therefore specifies which ddr1/ddr2 index to use for the channel group. 
	 * 
	 * @param _law_idx Law index
	 * @param _recepChannelIndex Channel index [0..127] for 128 channels
	 * @return the corresponding raw ST delay
	 */
	@Override
	public int get_dynamicParam_st_reception_delay_ch_raw(int _law_idx, int _recepChannelIndex)
	{
		// Reads the same folded slot the setter writes, so channels 3 and 67 return the same raw
		// delay.
		return super.get_dynamicParam_st_reception_delay_ch_raw(_law_idx, _recepChannelIndex%RECEPTION_APERTURE_MAX);
	}
	
	public void set_dynamicParam_pg_rx_override(int _lawIndex, boolean _enable)
	{
		// Written per law as a plain boolean, with no mux check.
		this.getBufferMapperSupport().setBoolean("pg_rx_override", _lawIndex, _enable);
	}
}
