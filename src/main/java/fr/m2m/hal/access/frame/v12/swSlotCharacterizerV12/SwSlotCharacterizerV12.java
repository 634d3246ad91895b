/*
 * Parses a software slot from a byte buffer, starting at its position. The slot is laid out as a
 * 4-byte marker, a 4-byte frame generation duration, a 2-byte salvo count, that many salvos parsed
 * one after another by SalvoCharacterizerV12, and a 2-byte end marker. Each salvo's size moves the
 * read index on to the next salvo. The salvos are kept in two maps, one by id and one from salvo
 * object to offset, and the getters answer from these. A wrong start or end marker throws
 * IllegalStateException.
 */
package fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ASwSlotCharacterizer;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;

public class SwSlotCharacterizerV12 extends ASwSlotCharacterizer implements ISwSlotCharacteristics {

	/**
	 * Map of Salvo id to Salvo data characteristics
	 */
	private HashMap<Integer, ISalvoCharacteristics> salvoCharacteristicsMap;

	/**
	 * Map of salvo characteristics to their start address.
	 */
	private HashMap<ISalvoCharacteristics, Integer> salvoAddressMap;

	/**
	 * The address of the SW header in the buffer
	 */
	private int swHeaderAddress;

	/**
	 * The size of the SW header in the buffer
	 */
	private int swHeaderSize;

	/**
	 * The address of the Statistics in the buffer
	 */
	private int frameGenerationDurationAddress;

	/**
	 * The size of the Statistics in the buffer
	 */
	private int frameGenerationDurationSize;

	public static ISwSlotCharacteristics characterizeSwSlot(ByteBuffer buffer) {
		SwSlotCharacterizerV12 characteristics = new SwSlotCharacterizerV12();
		int base = buffer.position();
		int index = base;

		characteristics.swHeaderAddress = index;
		// The slot must open with exactly this marker value; otherwise parsing stops before
		// anything is recorded.
		if (buffer.getInt(index) != (int) 0x91ABBA19) {
			throw new IllegalStateException();
		}
		index += 4;

		characteristics.frameGenerationDurationAddress = index;
		characteristics.frameGenerationDurationSize = 4;
		index += 4; // frame generation duration

		int salvoCount = buffer.getShort(index);
		index += 2; // salvoCount

		// The header is 10 bytes: the marker, the duration and the count.
		characteristics.swHeaderSize = index - characteristics.swHeaderAddress;

		characteristics.salvoCharacteristicsMap = new HashMap<Integer, ISalvoCharacteristics>(salvoCount);
		characteristics.salvoAddressMap = new HashMap<ISalvoCharacteristics, Integer>(salvoCount);
		for (int i : MathUtil.count(salvoCount)) {
			ISalvoCharacteristics swCharacteristics = SalvoCharacterizerV12.characterizeSalvo(subBufferView(buffer, index));
			// Offsets are relative to base, while swHeaderAddress and
			// frameGenerationDurationAddress are absolute buffer indexes. For example, with two
			// salvos of 218 and 50 bytes, the salvos sit at 10 and 228 and the end marker is read
			// at 278. A repeated salvo id replaces the earlier entry in the id map.
			characteristics.salvoAddressMap.put(swCharacteristics, index - base);
			characteristics.salvoCharacteristicsMap.put(swCharacteristics.getSalvoId(), swCharacteristics);
			index += swCharacteristics.getSalvoSize();

		}

		// The mask reads the short as unsigned so it can match 0x7FF7. The marker is checked but
		// is not counted in any stored size.
		if ((buffer.getShort(index) & 0xFFFF) != 0x7FF7) {
			throw new IllegalStateException();

		}
		return characteristics;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getSwHeaderAddress() {
		return swHeaderAddress;
	}

	@Override
	public int getSwHeaderSize() {
		return swHeaderSize;
	}

	@Override
	public int getSalvoAddress(int salvoId) {
		// An unknown id gives null from both lookups, which throws NullPointerException when
		// unboxed.
		return salvoAddressMap.get(salvoCharacteristicsMap.get(salvoId));
	}

	@Override
	public int getSalvoSize(int salvoId) {

		return salvoCharacteristicsMap.get(salvoId).getSalvoSize();
	}

	@Override
	public Set<Integer> getSalvoIds() {
		return salvoCharacteristicsMap.keySet();
	}

	@Override
	public ISalvoCharacteristics getSalvoCharacteristics(int salvoId) {
		return salvoCharacteristicsMap.get(salvoId);
	}

	@Override
	public float extractFrameGenerationDuration(ByteBuffer buffer) {
		// The duration is read at offset 0, so buffer must begin at the statistics address. A raw
		// value of 2500000 gives 2.5.
		return buffer.getInt(0) / 1.0e6f;
	}

	@Override
	public boolean hasFrameStatistics() {
		return true;
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		return frameGenerationDurationAddress;
	}

	@Override
	public int getFrameStatisticsDataSize() {
		return frameGenerationDurationSize;
	}

	@Override
	public IShotCharacteristics.EnumShotType getShotType(int salvoId) {

		return IShotCharacteristics.EnumShotType.TFM;

	}



}
