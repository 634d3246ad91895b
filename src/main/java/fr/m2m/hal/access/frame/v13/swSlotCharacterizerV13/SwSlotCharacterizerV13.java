/*
 * Parses a software slot. It checks a fixed 32-bit identifier, notes the statistics span, reads
 * the salvo count, parses each salvo through SalvoCharacterizerV13, and checks a 16-bit end marker
 * after the last salvo. Salvos are kept in two maps, one from id to characteristics and one from
 * characteristics to offset from the slot start, and lookups by id go through both.
 */
package fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ASwSlotCharacterizer;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;

/**
 *
 * Software Slot
 *
 */
public class SwSlotCharacterizerV13 extends ASwSlotCharacterizer implements ISwSlotCharacteristics {
  /**
   * Keyed by salvo id, so a repeated id replaces the earlier salvo here.
   */
  private HashMap<Integer, ISalvoCharacteristics> salvoCharacteristicsMap;
  private HashMap<ISalvoCharacteristics, Integer> salvoAddressMap;
  /**
   * An absolute buffer position, unlike the salvo offsets, which are relative to the slot start.
   */
  private int swHeaderAddress;
  private int swHeaderSize;
  private int frameGenerationDurationAddress;
  private int frameGenerationDurationSize;

  public static ISwSlotCharacteristics characterizeSwSlot(final ByteBuffer buffer) {
    final SwSlotCharacterizerV13 swSlotCharacterizer = new SwSlotCharacterizerV13();
    final int swAddress = buffer.position();
    int mark = swAddress;
    swSlotCharacterizer.swHeaderAddress = mark;
    int id = buffer.getInt(mark);
    if (id != -1851016679) {
      throw new IllegalStateException();
    }
    mark += 4;
    // The statistics span starts after the identifier and covers two 4-byte words, so its size
    // goes from 4 to 8; its address is also absolute.
    swSlotCharacterizer.frameGenerationDurationAddress = mark;
    swSlotCharacterizer.frameGenerationDurationSize = (int) 4;
    mark += 4;
    swSlotCharacterizer.frameGenerationDurationSize += 4;
    // Salvo Count
    mark += 4;
    int salvoCount = (int)buffer.getShort(mark);
    mark += 2;
    // The header ends after the count: 4 + 4 + 4 + 2 = 14 bytes.
    swSlotCharacterizer.swHeaderSize = mark - swSlotCharacterizer.swHeaderAddress;
    swSlotCharacterizer.salvoCharacteristicsMap = new HashMap<>(salvoCount);
    swSlotCharacterizer.salvoAddressMap = new HashMap<>(salvoCount);
    // SalvoList
    for (int salvoIndex : MathUtil.count(salvoCount)) {
      // Each salvo starts where the previous one ended, so mark depends on getSalvoSize returning
      // the salvo's full byte length.
      ISalvoCharacteristics salvoCharacteristics = SalvoCharacterizerV13.characterizeSalvo(subBufferView(buffer, mark));
      swSlotCharacterizer.salvoAddressMap.put(salvoCharacteristics, mark - swAddress);
      swSlotCharacterizer.salvoCharacteristicsMap.put(salvoCharacteristics.getSalvoId(), salvoCharacteristics);
      mark += salvoCharacteristics.getSalvoSize();
    }
    // The marker is compared as an unsigned 16-bit value, and a mismatch throws
    // IllegalStateException.
    if ((buffer.getShort(mark) & 0xFFFF) != 32759)
      throw new IllegalStateException();
    return swSlotCharacterizer;
  }

  public boolean isEmpty() {
    return false;
  }

  public int getSwHeaderAddress() {
    return swHeaderAddress;
  }

  public int getSwHeaderSize() {
    return swHeaderSize;
  }

  public IShotCharacteristics.EnumShotType getShotType(int shotIndex) {
    // The argument is used as a salvo id; an unknown id yields null, and the call throws
    // NullPointerException.
    return this.getSalvoCharacteristics(shotIndex).getShotType();
  }

  public int getSalvoAddress(int salvoId) {
    ISalvoCharacteristics salvoCharacteristics = this.salvoCharacteristicsMap.get(salvoId);
    // For an unknown id both lookups return null, and unboxing to int throws NullPointerException.
    return salvoAddressMap.get(salvoCharacteristics);
  }

  public int getSalvoSize(int salvoId) {
    ISalvoCharacteristics salvoCharacteristics = this.salvoCharacteristicsMap.get(salvoId);
    return salvoCharacteristics.getSalvoSize();
  }

  public Set<Integer> getSalvoIds() {
    // A live view of the map's keys, with no defined iteration order.
    return this.salvoCharacteristicsMap.keySet();
  }

  public ISalvoCharacteristics getSalvoCharacteristics(int salvoId) {
    return this.salvoCharacteristicsMap.get(salvoId);
  }

  public float extractFrameGenerationDuration(ByteBuffer statisticsBuffer) {
    // Offset 4 reads the second 4-byte word of the statistics span when the buffer starts at
    // getFrameStatisticsDataAddress; it is read as a signed int and divided by one million.
    return statisticsBuffer.getInt(4) / 1000_000f;
  }

  @Override
  public boolean hasFrameStatistics() {
    return true;
  }

  @Override
  public int getFrameStatisticsDataAddress() {
    return this.frameGenerationDurationAddress;
  }

  @Override
  public int getFrameStatisticsDataSize() {
    return this.frameGenerationDurationSize;
  }
}
