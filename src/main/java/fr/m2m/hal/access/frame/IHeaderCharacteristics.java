/*
 * Exposes the parsed header fields, mainly the address and size of each slot: coder, data, max,
 * FMC data, software, FwAutoTest and footer. A frame layout uses these to find its regions, and
 * the two extractors decode values from the coder block.
 */
package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * The parsed frame header. Slot addresses are offsets from the frame start.
 */
public interface IHeaderCharacteristics {

	int getFrameVersion();

	int getFrameId();

	int getFrameType();

	int getSettingsMajorId();

	int getSettingsMinorId();

	int getFrameSize();

	int getHearderSize();

	int getCoderCount();

	int getCoderDataAddress();

	int getCoderDataSize();

	int getDataSlotAddress();

	int getDataSlotSize();

	int getMaxSlotAddress();

	int getMaxSlotSize();

	int getFmcDataSlotAddress();

	int getFmcDataSlotSize();

	int getSwSlotAddress();

	int getSwSlotSize();

	int getFwAutoTestAddress();

	int getFwAutoTestSize();

	int getFooterAddress();

	int getFooterSize();

	int getFlags();

	/** buffer starts at the coder block. */
	int extractCoderValue(ByteBuffer buffer, int coderIndex);

	/** buffer starts at the coder block; the timer is in seconds. */
	float extractTimerValue(ByteBuffer buffer);
}
