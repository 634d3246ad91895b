/*
 * Parses one salvo record from a byte buffer, starting at the buffer's position, and records where
 * its gain block and each of its images lie and how long the whole salvo is. characterizeSalvo
 * reads the fields in order: a 2-byte salvo id, three 4-byte gain values, a 2-byte shot attributes
 * word and, when that word is zero, a 2-byte image count followed by that many images parsed by
 * ImageCharacterizerV12. The getters answer from the two maps filled during that one pass. The
 * extractGain methods decode gain values from a buffer that begins at the gain block.
 */
package fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ITfmSalvoCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;

public class SalvoCharacterizerV12 extends ACharacterizer implements ITfmSalvoCharacteristics {

	/**
	 * Resulting map of image data characteristics which compose this salvo.
	 */
	private HashMap<Integer, IImageCharacteristics> imageCharacteristicsMap;

	/**
	 * Resulting map of image characteristics corresponding start positions.
	 */
	private HashMap<IImageCharacteristics, Integer> imageAddressMap;

	/**
	 * The salvo unique identifier
	 */
	private int salvoId;

	/**
	 * The salvo Gain data position in the buffer
	 */
	private int gainAddress;

	/**
	 * The size of the gain data in the buffer
	 */
	private int gainSize;


	/**
	 * The salvo size
	 */
	private int salvoSize;


	public static ISalvoCharacteristics characterizeSalvo(ByteBuffer buffer) {
		SalvoCharacterizerV12 characteristics = new SalvoCharacterizerV12();
		int base = buffer.position();
		int index = base;

		// The id is a signed short widened to int, so a stored 0xFFFF becomes -1.
		characteristics.salvoId = buffer.getShort(index);
		index += 2;

		// gainAddress is an absolute index in the buffer, while image addresses are stored
		// relative to base. The three 4-byte gain ints make gainSize 12.
		characteristics.gainAddress = index;
		buffer.getInt(index);
		index += 4; // Gain Ana
		buffer.getInt(index);
		index += 4; // Gain Num 1
		buffer.getInt(index);
		index += 4; // Gain Num 2
		characteristics.gainSize = index - characteristics.gainAddress;

		short shotAttributes = buffer.getShort(index);
		index += 2;
		// A non-zero attributes word stops parsing with UnsupportedOperationException, so only the
		// zero layout is handled.
		if (shotAttributes == 0) {
			int num = buffer.getShort(index);
			index += 2;
			characteristics.imageCharacteristicsMap = new HashMap<Integer, IImageCharacteristics>(num);
			characteristics.imageAddressMap = new HashMap<IImageCharacteristics, Integer>(num);
			for (int i : MathUtil.count(num)) {
				IImageCharacteristics imageCharacteristics = ImageCharacterizerV12.characterizeImage(subBufferView(buffer, index));
				// Each image starts where the previous one ended. For example, with 18 bytes of
				// salvo fields and two 100-byte images, the addresses are 18 and 118 and salvoSize
				// is 218. A repeated image id replaces the earlier entry in the id map.
				characteristics.imageAddressMap.put(imageCharacteristics, index - base);
				characteristics.imageCharacteristicsMap.put(imageCharacteristics.getImageId(), imageCharacteristics);
				index += imageCharacteristics.getImageSize();
			}
		} else {
			throw new UnsupportedOperationException();
		}
		characteristics.salvoSize = index - base;

		return characteristics;

	}

	@Override
	public boolean hasGainData() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return gainAddress;
	}

	@Override
	public int getGainDataSize() {
		return gainSize;
	}

	@Override
	public IImageCharacteristics getImageCharacteristics(int imageId) {
		return imageCharacteristicsMap.get(imageId);
	}

	@Override
	public Integer getSalvoId() {
		return salvoId;
	}

	@Override
	public int getSalvoSize() {
		return salvoSize;
	}

	@Override
	public int getImageAddress(int index) {
		// An unknown id gives null from both lookups, and unboxing that null throws
		// NullPointerException.
		return imageAddressMap.get(imageCharacteristicsMap.get(index));
	}

	@Override
	public int getImageSize(int index) {
		return imageCharacteristicsMap.get(index).getImageSize();
	}

	@Override
	public Set<Integer> getImageIds() {
		return imageCharacteristicsMap.keySet();
	}

	// ITfmSalvoCharacteristics

	@Override
	public float extractGainAna(ByteBuffer bb) {
		// Offsets 0, 4 and 8 follow the gain block order, so bb must begin at the gain data
		// address. A raw value of 250 gives 2.5.
		return (float) bb.getInt(0x0) / 100.0f;
	}

	@Override
	public float extractGainNum1(ByteBuffer bb) {
		return (float) bb.getInt(0x4) / 100.0f;
	}

	@Override
	public float extractGainNum2(ByteBuffer bb) {
		return (float) bb.getInt(0x8) / 100.0f;
	}


}
