/*
 * Describes one parsed image: its size and grid, which value blocks it holds, where each block
 * sits and how its values are encoded. The extract methods read values out of buffers the caller
 * has set at each block. A caller locates a block with its address and size getter, then decodes
 * it with the matching extract method.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.EDataFormat;

import java.nio.ByteBuffer;

/**
 * One parsed TFM image. Block addresses are offsets from the image start; value buffers start at
 * their block (statistics word, pixel, horizontal or vertical echo block).
 */
public interface IImageCharacteristics {

	Integer getImageId();

	int getImageSize();

	int getColumnCount();

	int getRowCount();

	boolean hasPixelData();

	boolean hasHEcho();

	boolean hasVEcho();

	boolean hasImageStatistics();

	int getImageStatisticsDataAddress();

	int getImageStatisticsDataSize();

	int getPixelDataAddress();

	int getPixelDataSize();

	EDataFormat getPixelDataFormat();

	int getHEchoDataAddress();

	int getHEchoDataSize();

	EDataFormat getHEchoValueDataFormat();

	EDataFormat getHEchoIndexDataFormat();

	int getVEchoDataAddress();

	int getVEchoDataSize();

	EDataFormat getVEchoValueDataFormat();

	EDataFormat getVEchoIndexDataFormat();

	/** The duration is in seconds. */
	float extractImageDuration(ByteBuffer statisticsBuffer);

	boolean extractImageHVStatus(ByteBuffer statisticsBuffer);

	float extractPixelValue(ByteBuffer buffer, int columnIndex, int rowIndex);

	/**
	 * The horizontal echo gives one value and one row index per column. The vertical echo gives
	 * one value and one column index per row.
	 */
	float extractHEchoValue(ByteBuffer buffer, int columnIndex);

	int extractHEchoRowIndex(ByteBuffer buffer, int columnIndex);

	float extractVEchoValue(ByteBuffer buffer, int rowIndex);

	int extractVEchoColumnIndex(ByteBuffer buffer, int rowIndex);
}
