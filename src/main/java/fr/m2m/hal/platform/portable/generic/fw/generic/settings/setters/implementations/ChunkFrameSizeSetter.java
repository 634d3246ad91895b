/*
 * Writes the lossless frame layout (frame size, shot address and size, footer address and size) as
 * single global fields at index 0. Ring-buffer protection is decided once in the constructor, from
 * whether the buffer defines rb_bytes_low and rb_bytes_high. When it is enabled, the firmware
 * frame counts are cached, and each frame-size write also sets both ring-buffer byte thresholds as
 * the frame size times the matching count. The other setters are independent one-field writes.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;

//-----------------------------------------------------------------------------
public class ChunkFrameSizeSetter implements IChunkFrameSizeSetter
//-----------------------------------------------------------------------------
{
    private final IBufferMapper bufferMapper;
    
    /**
     * Enabled only when each threshold field occurs exactly once in the mapping. A field count of
     * zero or more than one disables the feature.
     */
    private final boolean ring_buffer_protection_enabled;
	/**
	 * These counts stay 0 when protection is disabled; they are then never read.
	 */
	private int			  ring_buffer_protection_frame_count_high=0;
	private int			  ring_buffer_protection_frame_count_low=0;
    
    public ChunkFrameSizeSetter (
            final IBufferMapper bufferMapper,
            final IHALFirmwareProperties fwProperties)
    {
        this.bufferMapper = bufferMapper;
        this.ring_buffer_protection_enabled = 
                bufferMapper.countParam("rb_bytes_low") == 1 &&
                bufferMapper.countParam("rb_bytes_high") == 1;
        if(this.ring_buffer_protection_enabled)
		{
			this.ring_buffer_protection_frame_count_high = fwProperties.getRbProtectFrameCountHigh();
			this.ring_buffer_protection_frame_count_low = fwProperties.getRbProtectFrameCountLow();
			
			// Logged only on the enabled path, so a missing line in the log means the feature is
			// off.
			LogSettings.printLn("Ring_buffer_protection_enabled="+this.ring_buffer_protection_enabled);
		}
    }
    
    //---------------------------------------------------------------------------------------
    @Override public void set_staticParam_size_frame_lossless (final int size_frame_lossless)
    //---------------------------------------------------------------------------------------
    {
        this.bufferMapper.setUnsignedValue("size_frame_lossless", 0, size_frame_lossless);

	// The thresholds depend on the frame size, so they are rewritten on every frame-size change to
	// stay consistent with it.
	if(this.ring_buffer_protection_enabled)
	{ 
		// Worked example: a frame size of 4096 bytes with a low count of 2 gives rb_bytes_low =
		// 8192.
		this.bufferMapper.setUnsignedValue(
                        "rb_bytes_low", 
                        0,
                        size_frame_lossless * ring_buffer_protection_frame_count_low);
		// Same calculation with the high frame count.
		this.bufferMapper.setUnsignedValue(
                        "rb_bytes_high", 
                        0, 
                        size_frame_lossless * ring_buffer_protection_frame_count_high);
	}
    }
    //-------------------------------------------------------------------------------------
    @Override public void set_staticParam_addr_shot_lossless (final int addr_shot_lossless)
    //-------------------------------------------------------------------------------------
    {
        this.bufferMapper.setUnsignedValue("addr_shot_lossless", 0, addr_shot_lossless);
    }
    //-------------------------------------------------------------------------------------
    @Override public void set_staticParam_size_shot_lossless (final int size_shot_lossless)
    //-------------------------------------------------------------------------------------
    {
        this.bufferMapper.setUnsignedValue("size_shot_lossless", 0, size_shot_lossless);
    }
    //---------------------------------------------------------------------------------------
    @Override public void set_staticParam_addr_footer_lossless (final int addr_footer_lossless)
    //---------------------------------------------------------------------------------------
    {
        this.bufferMapper.setUnsignedValue("addr_footer_lossless", 0, addr_footer_lossless);
    }
    //---------------------------------------------------------------------------------------
    @Override public void set_staticParam_size_footer_lossless (final int size_footer_lossless)
    //---------------------------------------------------------------------------------------
    {
        this.bufferMapper.setUnsignedValue("size_footer_lossless", 0, size_footer_lossless);
    }
    //---------------------------------------------------------------------------------------
    
    
    
}
