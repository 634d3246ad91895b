/*
 * Gives the layout of the frame footer. Its optional padding and frame statistics block each come
 * with a presence check to call before using their size or address.
 */
package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * The parsed frame footer. The statistics address is an offset from the footer start.
 */
public interface IFooterCharacteristics {

	boolean hasFooterPadding();

	int getFooterPaddingSize();

	boolean hasFrameStatistics();

	int getFrameStatisticsDataAddress();

	int getFrameStatisticsDataSize();

	/** buffer starts at the frame statistics; the duration is in seconds. */
	float extractFrameDuration(ByteBuffer buffer);
}
