/*
 * Writes autotest settings into the mapped settings buffer by combining the generic buffer writer
 * with chunk setters. Frame-id, frame-size and FMC calls are forwarded unchanged to helper
 * setters, which are all built on the bufferMapper that is also given to the superclass, so their
 * writes target the same mapping. The three block-select calls accept their arguments and write
 * nothing. The writer holds no state beyond these helpers, and the forwarded calls have no
 * required order among themselves.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest.settings;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;

/**
 * The buffer settings writer of fw autotest properties.
 */
public class IguanaFwAutoTestSettingsBufferWriter extends AGenericFwGenericSettingsBufferWriter implements
		IChunkFrameIdSetter, IChunkFrameSizeSetter, IChunkFMCSetter, IChunkBlockSelectSetter {

	/** The chunk frame id setter. */
	private final IChunkFrameIdSetter chunkFrameIdSetter;

	/** The chunk frame size setter. */
	private final IChunkFrameSizeSetter chunkFrameSizeSetter;

	/** The chunk FMC setter. */
	private final IChunkFMCSetter chunkFMCSetter;

	/** The chunk block select setter. */
	private final IChunkBlockSelectSetter chunkBlockSelectSetter;

	/**
	 * Instantiates a generic fw vm buffer writer.
	 * 
	 * @param platformProperties
	 *            the platform properties
	 * @param fwProperties
	 *            the hal firmware properties
	 * @param bufferMapper
	 *            the buffer mapper support
	 */
    public IguanaFwAutoTestSettingsBufferWriter(final IPlatformProperties platformProperties,
                                                final IHALFirmwareProperties fwProperties,
                                                final IBufferMapperSupport bufferMapper) {
            // The base writer receives the platform properties and the buffer mapper. The firmware
            // properties are not passed to it and only reach the frame-size setter below.
            super(platformProperties, bufferMapper);

            // Each helper is built on the same bufferMapper as the base writer, and only the
            // frame-size setter also receives the firmware properties.
            this.chunkFrameIdSetter = new ChunkFrameIdSetter(bufferMapper);
            this.chunkFrameSizeSetter = new ChunkFrameSizeSetter(bufferMapper, fwProperties);
            this.chunkFMCSetter = new ChunkFMCSetter(bufferMapper);
            this.chunkBlockSelectSetter = new ChunkBlockSelectSetter(bufferMapper);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter#
	 * set_staticParam_settings_id(short, short)
	 */
	@Override
    public void set_staticParam_settings_id(final short settingsId, final short version) {
		// Forwards the settings id and the version together in one call.
		// IguanaFwAutoTestSettingsGenerator.updateSettings calls this just before sending the
		// buffer to the data provider.
		chunkFrameIdSetter.set_staticParam_settings_id(settingsId, version);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter#
	 * set_staticParam_frame_version(short)
	 */
	@Override
    public void set_staticParam_frame_version(final short version) {
		// Forwards the frame version alone to the same frame-id setter that
		// set_staticParam_settings_id uses.
		chunkFrameIdSetter.set_staticParam_frame_version(version);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter
	 * #set_staticParam_size_frame_lossless (int)
	 */
	@Override
	public void set_staticParam_size_frame_lossless(final int count32BitsWord) {
		// The frame size is a count of 32-bit words, as the parameter name states, and is passed
		// through with no conversion.
		chunkFrameSizeSetter.set_staticParam_size_frame_lossless(count32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter
	 * #set_staticParam_addr_shot_lossless (int)
	 */
	@Override
	public void set_staticParam_addr_shot_lossless(final int addr32BitsWord) {
		// The address and size pairs for the shot and footer areas all go to the single frame-size
		// setter, so they share whatever layout rules that setter applies.
		chunkFrameSizeSetter.set_staticParam_addr_shot_lossless(addr32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter
	 * #set_staticParam_size_shot_lossless (int)
	 */
	@Override
	public void set_staticParam_size_shot_lossless(final int count32BitsWord) {
		// Passes the shot size through unchanged as a 32-bit word count.
		chunkFrameSizeSetter.set_staticParam_size_shot_lossless(count32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter
	 * #set_staticParam_addr_footer_lossless (int)
	 */
	@Override
	public void set_staticParam_addr_footer_lossless(final int addr32BitsWord) {
		// Passes the footer address through unchanged. Like the other addresses here, it is given
		// in 32-bit words, not bytes.
		chunkFrameSizeSetter.set_staticParam_addr_footer_lossless(addr32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter
	 * #set_staticParam_size_footer_lossless (int)
	 */
	@Override
	public void set_staticParam_size_footer_lossless(final int count32BitsWord) {
		// Passes the footer size through unchanged to the frame-size setter.
		chunkFrameSizeSetter.set_staticParam_size_footer_lossless(count32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.IChunkFMCSetter#set_staticParam_addr_fmc_lossless
	 * (int)
	 */
	@Override
	public void set_staticParam_addr_fmc_lossless(final int addr32BitsWord) {
		// The FMC address and size go to their own setter rather than to the frame-size setter.
		chunkFMCSetter.set_staticParam_addr_fmc_lossless(addr32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.IChunkFMCSetter#set_staticParam_size_fmc_lossless
	 * (int)
	 */
	@Override
	public void set_staticParam_size_fmc_lossless(final int count32BitsWord) {
		// Passes the FMC size through unchanged as a 32-bit word count.
		chunkFMCSetter.set_staticParam_size_fmc_lossless(count32BitsWord);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.IChunkBlockSelectSetter#set_staticParam_sum_vm(
	 * boolean)
	 */
	@Override
	public void set_staticParam_sum_vm(final boolean sum) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.IChunkBlockSelectSetter#
	 * set_dynamicParam_vm_aperture(int, int)
	 */
	@Override
	public void set_dynamicParam_vm_aperture(final int apertureIndex, final int aperture_us) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.IChunkBlockSelectSetter
	 * #set_staticParam_fb_lossless_block_select (boolean)
	 */
	@Override
	public void set_staticParam_fb_lossless_block_select(final boolean blockSelect) {
	}
}
