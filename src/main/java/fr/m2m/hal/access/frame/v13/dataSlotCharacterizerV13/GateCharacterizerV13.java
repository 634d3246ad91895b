/*
 * Reads one V13 gate record from a frame buffer into a value object without moving the buffer's
 * position. Two factories pick the data-slot or software-slot form and share one parser, which
 * records id, compression, synchro, gate length, and the size and offset of the data block.
 * Callers then pass a buffer starting at the data block to the extract methods, which read fixed
 * offsets relative to index 0.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

/**
 * One V13 gate record. Data-slot form: s16 reserved, s16 gate id, s16 compression factor (0 for a
 * peak gate), s16 synchro, then the data block. Software-slot form: the same without the reserved
 * short. Data block: u16 gate start, u16 length; a peak gate follows with u16 sample index (65535:
 * not detected, 65534: synchro lost) and s16 value (8 bytes); a signal gate with two shorts not read
 * here and its length s16 samples (8 + 2 x length bytes).
 */
public class GateCharacterizerV13 extends ACharacterizer implements IGateCharacteristics {

	/**
	 * Sentinel sample indexes. They are compared with the unsigned value of the peak sample index
	 * short.
	 */
	private static final int NOT_DETECTED = 65535;
	private static final int SYNCHRO_LOST = 65534;

	private int id;
	private int compression;
	private int synchro;
	private int length;
	private int dataAddress;
	private int dataSize;

	private GateCharacterizerV13() {
	}

	public static IGateCharacteristics characterizeGate(final ByteBuffer gate) {
		return characterize(gate, SHORT_SIZE);
	}

	public static IGateCharacteristics characterizeSwGate(final ByteBuffer gate) {
		return characterize(gate, 0);
	}

	/**
	 * fieldOffset skips the reserved short of the data-slot form. Reads are absolute, so the
	 * caller's position is left unchanged. With two-byte shorts, a data-slot peak gate gives
	 * dataAddress 8, dataSize 8 and gate size 16. A signal gate of length 100 gives dataSize 8 +
	 * 200 = 208 and gate size 216.
	 */
	private static IGateCharacteristics characterize(final ByteBuffer buffer, final int fieldOffset) {
		final GateCharacterizerV13 gate = new GateCharacterizerV13();
		final int start = buffer.position() + fieldOffset;
		gate.id = buffer.getShort(start);
		gate.compression = buffer.getShort(start + 2);
		gate.synchro = buffer.getShort(start + 4);
		gate.dataAddress = fieldOffset + 6;
		// The length is the second short of the data block. Masking makes it unsigned, so values
		// run from 0 to 65535.
		gate.length = buffer.getShort(start + 6 + 2) & 0xFFFF;
		gate.dataSize = gate.compression == 0 ? 4 * SHORT_SIZE : 4 * SHORT_SIZE + gate.length * SHORT_SIZE;
		return gate;
	}

	@Override
	public int getGateId() {
		return this.id;
	}

	@Override
	public int getGateSize() {
		return this.dataAddress + this.dataSize;
	}

	@Override
	public EnumGateType getGateType() {
		// Any nonzero compression, negative values included, counts as a signal gate.
		return this.compression == 0 ? EnumGateType.PEAK : EnumGateType.SIGNAL;
	}

	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public boolean isSynchronized() {
		return this.synchro != 0;
	}

	@Override
	public int getCompressionFactor() {
		return this.compression;
	}

	@Override
	public int getSynchro() {
		return this.synchro;
	}

	@Override
	public int getDataAddress() {
		return this.dataAddress;
	}

	@Override
	public int getDataSize() {
		return this.dataSize;
	}

	@Override
	public int extractSignalGateStart(final ByteBuffer data) {
		return data.getShort(0) & 0xFFFF;
	}

	/**
	 * Skips the four leading shorts of the data block: start, length and the two unread ones.
	 * Sample 3 is read at byte 14.
	 */
	@Override
	public float extractSignalValue(final ByteBuffer data, final int sampleIndex) {
		return data.getShort((4 + sampleIndex) * SHORT_SIZE);
	}

	@Override
	public int extractPeakGateStart(final ByteBuffer data) {
		return data.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractPeakValue(final ByteBuffer data) {
		return data.getShort(6);
	}

	@Override
	public int extractPeakSampleIndex(final ByteBuffer data) {
		return data.getShort(4) & 0xFFFF;
	}

	/**
	 * False for both sentinels, so a lost synchro and a missing detection both make the peak
	 * invalid.
	 */
	@Override
	public boolean extractPeakValidity(final ByteBuffer data) {
		final int sampleIndex = extractPeakSampleIndex(data);
		return sampleIndex != NOT_DETECTED && sampleIndex != SYNCHRO_LOST;
	}

	@Override
	public boolean extractPeakNotDetected(final ByteBuffer data) {
		return extractPeakSampleIndex(data) == NOT_DETECTED;
	}

	@Override
	public boolean extractPeakSynchroLost(final ByteBuffer data) {
		return extractPeakSampleIndex(data) == SYNCHRO_LOST;
	}
}
