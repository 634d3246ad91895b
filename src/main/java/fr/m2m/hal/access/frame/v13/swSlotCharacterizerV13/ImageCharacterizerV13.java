/*
 * Parses the header of one image block, records where its pixel, horizontal-echo and vertical-echo
 * sections lie, then decodes single values from buffers the caller supplies. characterizeImage
 * must run first. It walks the block with absolute reads, so the buffer position does not move,
 * and it stores offsets relative to the image start. The extract methods take a buffer that begins
 * at the matching section, which is why their offsets start at 2 to step over the section's format
 * code. A two-byte statistics word is always present, with a duration in its low 15 bits and a
 * status flag in the top bit.
 */
package fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;

import java.nio.ByteBuffer;

public class ImageCharacterizerV13 extends ACharacterizer implements IImageCharacteristics {
  private int imageId;
  private int columnCount;
  private int rowCount;
  private boolean hasPixelData;
  private boolean hasHEcho;
  private boolean hasVEcho;
  private EDataFormat pixelDataFormat;
  private EDataFormat hEchoValueDataFormat;
  private EDataFormat hEchoIndexDataFormat;
  private EDataFormat vEchoValueDataFormat;
  private EDataFormat vEchoIndexDataFormat;
  /**
   * These offsets are relative to the image start. For a section the presence flags leave out, the
   * address and size are Integer.MIN_VALUE and its format fields stay null.
   */
  private int pixelDataAddress;
  private int pixelDataSize;
  private int hEchoDataAddress;
  private int hEchoDataSize;
  private int vEchoDataAddress;
  private int vEchoDataSize;
  private int imageSize;
  private int imageStatisticsDataAddress;
  private int imageStatisticsDataSize;

  /**
   * Block layout is id, column count, row count, presence flags (bit 0 pixels, bit 1 horizontal
   * echo, bit 2 vertical echo), the statistics word, then each present section in that order.
   * Example: flags 1 with 4 columns, 3 rows and a pixel format whose byte size is 2 gives
   * statistics at 8 (size 2), pixels at 10 with size 2 + 4 * 3 * 2 = 26, and an imageSize of 36.
   */
  public static IImageCharacteristics characterizeImage(ByteBuffer buffer) {
    ImageCharacterizerV13 imageCharacteristics = new ImageCharacterizerV13();
    int imageAddress = buffer.position();
    int mark = imageAddress;
    imageCharacteristics.imageId = (int) buffer.getShort(mark);
    mark += 2;
    // Column and row counts are read as signed shorts, so a word with the top bit set gives a
    // negative count.
    imageCharacteristics.columnCount = buffer.getShort(mark);
    mark += 2;
    imageCharacteristics.rowCount = buffer.getShort(mark);
    mark += 2;
    short presenceByte = buffer.getShort(mark);
    mark += 2;
    imageCharacteristics.hasPixelData = (presenceByte & 1) == 1;
    imageCharacteristics.hasHEcho = (presenceByte & 2) == 2;
    imageCharacteristics.hasVEcho = (presenceByte & 4) == 4;
    // statistics
    imageCharacteristics.imageStatisticsDataAddress = mark - imageAddress;
    mark += 2;
    // Always 2: the one word between the flags and the first section.
    imageCharacteristics.imageStatisticsDataSize = mark - imageAddress - imageCharacteristics.imageStatisticsDataAddress;
    // pixel data
    if (imageCharacteristics.hasPixelData) {
      imageCharacteristics.pixelDataAddress = mark - imageAddress;
      imageCharacteristics.pixelDataFormat = EDataFormat.getDataFormat(buffer.getShort(mark));
      mark += 2;
      // Element count times element size, computed in int arithmetic.
      mark += imageCharacteristics.columnCount * imageCharacteristics.rowCount * imageCharacteristics.pixelDataFormat.getByteSize();
      imageCharacteristics.pixelDataSize = mark - imageAddress - imageCharacteristics.pixelDataAddress;
    } else {
      imageCharacteristics.pixelDataAddress = Integer.MIN_VALUE;
      imageCharacteristics.pixelDataSize = Integer.MIN_VALUE;
    }
    if (imageCharacteristics.hasHEcho) {
      // Horizontal echo data
      imageCharacteristics.hEchoDataAddress = mark - imageAddress;
      imageCharacteristics.hEchoValueDataFormat = EDataFormat.getDataFormat(buffer.getShort(mark));
      mark += 2;
      // The horizontal echo holds one value per column, then one index per column, and each array
      // is preceded by its own format code.
      mark += imageCharacteristics.columnCount * imageCharacteristics.hEchoValueDataFormat.getByteSize();
      imageCharacteristics.hEchoIndexDataFormat = EDataFormat.getDataFormat(buffer.getShort(mark));
      mark += 2;
      mark += imageCharacteristics.columnCount * imageCharacteristics.hEchoIndexDataFormat.getByteSize();
      imageCharacteristics.hEchoDataSize = mark - imageAddress - imageCharacteristics.hEchoDataAddress;
    } else {
      imageCharacteristics.hEchoDataAddress = Integer.MIN_VALUE;
      imageCharacteristics.hEchoDataSize = Integer.MIN_VALUE;
    }
    if (imageCharacteristics.hasVEcho) {
      // Vertical echo data
      imageCharacteristics.vEchoDataAddress = mark - imageAddress;
      imageCharacteristics.vEchoValueDataFormat = EDataFormat.getDataFormat(buffer.getShort(mark));
      mark += 2;
      // The vertical echo has the same shape, with one entry per row.
      mark += imageCharacteristics.rowCount * imageCharacteristics.vEchoValueDataFormat.getByteSize();
      imageCharacteristics.vEchoIndexDataFormat = EDataFormat.getDataFormat(buffer.getShort(mark));
      mark += 2;
      mark += imageCharacteristics.rowCount * imageCharacteristics.vEchoIndexDataFormat.getByteSize();
      imageCharacteristics.vEchoDataSize = mark - imageAddress - imageCharacteristics.vEchoDataAddress;
    } else {
      imageCharacteristics.vEchoDataAddress = Integer.MIN_VALUE;
      imageCharacteristics.vEchoDataSize = Integer.MIN_VALUE;
    }
    imageCharacteristics.imageSize = mark - imageAddress;
    return imageCharacteristics;
  }

  public Integer getImageId() {
    return imageId;
  }

  public int getImageSize() {
    return imageSize;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public int getRowCount() {
    return rowCount;
  }

  public boolean hasPixelData() {
    return hasPixelData;
  }

  public boolean hasHEcho() {
    return hasHEcho;
  }

  public boolean hasVEcho() {
    return hasVEcho;
  }

  @Override
  public boolean hasImageStatistics() {
    return true;
  }

  public int getImageStatisticsDataAddress() {
    return imageStatisticsDataAddress;
  }

  public int getImageStatisticsDataSize() {
    return imageStatisticsDataSize;
  }

  public int getPixelDataAddress() {
    return pixelDataAddress;
  }

  public int getPixelDataSize() {
    return pixelDataSize;
  }

  public EDataFormat getPixelDataFormat() {
    return this.pixelDataFormat;
  }

  public int getHEchoDataAddress() {
    return hEchoDataAddress;
  }

  public int getHEchoDataSize() {
    return hEchoDataSize;
  }

  public EDataFormat getHEchoValueDataFormat() {
    return hEchoValueDataFormat;
  }

  public EDataFormat getHEchoIndexDataFormat() {
    return hEchoIndexDataFormat;
  }

  public int getVEchoDataAddress() {
    return vEchoDataAddress;
  }

  public int getVEchoDataSize() {
    return vEchoDataSize;
  }

  public EDataFormat getVEchoValueDataFormat() {
    return vEchoValueDataFormat;
  }

  public EDataFormat getVEchoIndexDataFormat() {
    return vEchoIndexDataFormat;
  }

  @Override
  public float extractImageDuration(ByteBuffer statisticsBuffer) {
    // Masking to the low 15 bits keeps the short non-negative before it is divided by one million.
    // Example: the word 0x8064 gives 100 / 1 000 000 = 0.0001, and extractImageHVStatus returns
    // true for it.
    return (short) ((statisticsBuffer.getShort(0)) & 0x7FFF) / 1000_000f;
  }

  @Override
  public boolean extractImageHVStatus(ByteBuffer statisticsBuffer) {
    return (statisticsBuffer.getShort(0) & 0x8000) == 0x8000;
  }

  public float extractPixelValue(ByteBuffer buffer, int columnIndex, int rowIndex) {
    float ret;
    // A null format (an image without pixel data) makes this switch throw NullPointerException,
    // and formats other than INT16 and INT32 throw UnsupportedOperationException.
    switch (pixelDataFormat) {
      case INT16:
        // Values are row-major, so element (row, column) sits at row * columnCount + column.
        // Example: with 4 columns, column 1 and row 2 with byte size 2 lie at 2 + 9 * 2 = 20.
        ret = buffer.getShort(2 + (rowIndex * columnCount + columnIndex) * pixelDataFormat.getByteSize());
        break;
      case INT32:
        ret = buffer.getInt(2 + (rowIndex * columnCount + columnIndex) * pixelDataFormat.getByteSize());
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return ret;
  }

  public float extractHEchoValue(ByteBuffer buffer, int columnIndex) {
    float ret;
    switch (hEchoValueDataFormat) {
      case INT16:
        ret = buffer.getShort(2 + columnIndex * hEchoValueDataFormat.getByteSize());
        break;
      case INT32:
        ret = buffer.getInt(2 + columnIndex * hEchoValueDataFormat.getByteSize());
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return ret;
  }

  public int extractHEchoRowIndex(ByteBuffer buffer, int columnIndex) {
    int ret;
    // The index array follows the value array in the same section: skip the value format code and
    // columnCount values here, then the index format code with the + 2 below.
    int mark = 2 + columnCount * hEchoValueDataFormat.getByteSize();
    // Only 16-bit indexes are decoded; any other index format throws.
    switch (hEchoIndexDataFormat) {
      case INT16:
        ret = buffer.getShort(mark + 2 + columnIndex * hEchoIndexDataFormat.getByteSize());
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return ret;
  }

  public float extractVEchoValue(ByteBuffer buffer, int rowIndex) {
    float ret;
    switch (vEchoValueDataFormat) {
      case INT16:
        ret = buffer.getShort(2 + rowIndex * vEchoValueDataFormat.getByteSize());
        break;
      case INT32:
        ret = buffer.getInt(2 + rowIndex * vEchoValueDataFormat.getByteSize());
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return ret;
  }

  public int extractVEchoColumnIndex(ByteBuffer buffer, int rowIndex) {
    int ret;
    // Same offset rule as the horizontal index, with rowCount values to skip.
    int mark = 2 + rowCount * vEchoValueDataFormat.getByteSize();
    switch (vEchoIndexDataFormat) {
      case INT16:
        ret = buffer.getShort(mark + 2 + rowIndex * vEchoIndexDataFormat.getByteSize());
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return ret;
  }
}
