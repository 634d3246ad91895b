package fr.m2m.hal.access.frame.v13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

public class HeaderCharacterizerV13 extends ACharacterizer implements IHeaderCharacteristics {

	static private final int VERSION = 13;
	
	/**
	 * 0x54 is 84 bytes: 20 fixed bytes, 24 coder bytes and ten 4-byte address or size fields.
	 */
	private static final int HEADER_SIZE = 0x54;

	/**
	 * Matches the 24 coder bytes at 4 bytes per coder.
	 */
	private static final int CODER_COUNT = 0x6;

	/**
	 * The size of the frame
	 */
	private int frameSize;
	

	private int frameType;
	private int settingsMajorId;
	private int settingsMinorId;
	
	private int frameId;	

	/**
	 * The position of the slot coder data in the buffer
	 */
	// WARNING : coders count is diff from coders datas count
	private int coderDataAddress;

	/**
	 * The size of the values relative to coder slots without the number of coder specified
	 */
	private int coderDataSize;

	/**
	 * The data slot position in the buffer
	 */
	private int dataSlotAddress;

	/**
	 * The size of data slot raw
	 */
	private int dataSlotSize;

	

	/**
	 * The FMC slot position in the buffer
	 */
	private int fmcSlotAddress;

	private int fmcSlotSize;

	/**
	 * The software slot position in the buffer
	 */
	private int swSlotAddress;

	/**
	 * The swSlot size in the buffer
	 */
	private int swSlotSize;

	/**
	 * The frame autotest position in the buffer
	 */
	private int fwAutoTestAddress;

	/**
	 * The frame autotest size in the buffer
	 */
	private int fwAutoTestSize;
	
	/**
	 * The footer position in the buffer
	 */
	private int footerAddress;

	/**
	 * The footer size in the buffer
	 */
	private int footerSize;
	
	
	private int headerSize;

	private HeaderCharacterizerV13() {}

	/**
	 * Extract a header in the array of values, starting at the current position of the buffer. And return a
	 * HeaderCharacterizer with all the different value of the header of the frame.
	 * 
	 * @param buffer
	 * @return the header characteristics
	 */
	public static IHeaderCharacteristics characterizeHeader(ByteBuffer buffer) {
		HeaderCharacterizerV13 characteristics = new HeaderCharacterizerV13();
		int base = buffer.position();
		int index = base;

		// The header must begin with this exact word, or parsing stops.
		if (buffer.getInt(index) != (int) 0xFFCEACEA) {
			throw new IllegalStateException();
		}
		index += 4;
		characteristics.frameSize = buffer.getInt(index);
		index += 4;
		// Read as a signed short, so stored values above 0x7FFF come back negative.
		characteristics.frameType=(buffer.getShort(index));
		index += 2;
		int version = buffer.getShort(index);
		index += 2;

		// Only version 13 is accepted. Frame size and type have already been read by this point.
		if (version != 13)
			throw new IllegalStateException();

		characteristics.settingsMajorId = buffer.getShort(index);
		index += 2;
		characteristics.settingsMinorId = buffer.getShort(index);
		index += 2;
		characteristics.frameId = buffer.getInt(index);
		index+=4;

		//Coder data
		characteristics.coderDataAddress = index;
		// Coder values are not read here. extractCoderValue reads them later from this block.
		characteristics.coderDataSize = 24; // 6 coders * 4 bytes
		index += characteristics.coderDataSize;

		// Slot addresses are offsets from the header start. FrameCharacterizerV13 adds its base
		// before parsing each slot.
		characteristics.dataSlotAddress = buffer.getInt(index);
		index += 4;
		
		characteristics.dataSlotSize = buffer.getInt(index);
		index += 4;
		
		characteristics.fmcSlotAddress = buffer.getInt(index);
		index += 4;
		
		characteristics.fmcSlotSize = buffer.getInt(index);
		index += 4;
		
		characteristics.swSlotAddress = buffer.getInt(index);
		index += 4;
		
		characteristics.swSlotSize = buffer.getInt(index);
		index += 4;
		
		characteristics.fwAutoTestAddress = buffer.getInt(index);
		index += 4;
		
		characteristics.fwAutoTestSize = buffer.getInt(index);
		index += 4;
		
		characteristics.footerAddress = buffer.getInt(index);
		index += 4;
		
		characteristics.footerSize = buffer.getInt(index);
		index += 4;

		
		// Equals HEADER_SIZE (0x54) when the buffer position is 0.
		characteristics.headerSize = index;

		return characteristics;
	}

	@Override
	public int getFrameVersion(){
		return VERSION;
	}

	@Override
	public int getFrameId(){
		return frameId;
	}
	
	@Override
	public int getFrameType(){
		return frameType;
	}
	
	@Override
	public int getSettingsMajorId(){
		return settingsMajorId;
	}

	@Override
	public int getSettingsMinorId() {
		return settingsMinorId;
	}

	@Override
	public int getFrameSize() {
		return frameSize;
	}

	@Override
	public int getHearderSize() {
		return headerSize;
	}

	public static int getHeaderSize() {
		return HEADER_SIZE;
	}
	
	@Override
	public int getCoderCount() {
		return CODER_COUNT;
	}

	@Override
	public int getCoderDataAddress() {
		return coderDataAddress;
	}

	@Override
	public int getCoderDataSize() {
		return coderDataSize;
	}

	@Override
	public int getDataSlotAddress() {		
			return dataSlotAddress;		
	}

	@Override
	public int getDataSlotSize() {
		return dataSlotSize;
	}

	@Override
	public int getFmcDataSlotAddress() {
			return fmcSlotAddress;
	}

	@Override
	public int getFmcDataSlotSize() {
		return fmcSlotSize;
	}

	@Override
	public int getSwSlotAddress() {
		return swSlotAddress;
	}

	@Override
	public int getSwSlotSize() {
		return swSlotSize;
	}

	@Override
	public int getFwAutoTestAddress() {
		return fwAutoTestAddress;
	}

	@Override
	public int getFwAutoTestSize() {
		return fwAutoTestSize;
	}

	@Override
	public int getFooterAddress() {
		return footerAddress;
	}

	@Override
	public int getFooterSize() {
		return footerSize;
	}	
	
	@Override
	public int getFlags() {
		// The version 13 layout has no flags field.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int extractCoderValue(ByteBuffer buffer,int offset) {
		// offset is the coder number, so offset 2 reads bytes 8 to 11 of the buffer.
		return (int) buffer.getInt(offset*4);
	}
	
	@Override
	public float extractTimerValue(ByteBuffer buffer) {
		// The int is divided by 1000 as a float, so 1500 gives 1.5f.
		return (float) buffer.getInt(12)/1000;
	}
	
	/**
	 * 16 is 0x10, where frameId sits after marker, size, type, version and the two settings ids.
	 */
	public static int getFrameIdAddress(){
		return 16;
	}
	
	@Override
	public int getMaxSlotAddress() {
		// not handle in v13
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxSlotSize() {
		// A size of 0 lets callers see there is no max slot without calling the address getter,
		// which throws.
		return 0;
	}
}
