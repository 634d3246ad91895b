/*
 * Reads one gate record of a shot and answers questions about it and its data. characterizeGate
 * decodes an 8-byte header that starts at the buffer's position, then reads the gate length and
 * works out where the data sits and how long it is. A compression factor of zero makes the gate a
 * peak gate, and any other value makes it a signal gate. The extract methods read at fixed indices
 * counted from 0, so the buffer they receive must have this gate's data at index 0.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

public class GateCharacterizerV10 extends ACharacterizer implements IGateCharacteristics {

	private int id;
	private int length;
	private int synchro;
	private int compression;
	private int dataAddress;
	private int dataSize;

	public static IGateCharacteristics characterizeGate(ByteBuffer buffer) {
		GateCharacterizerV10 gate = new GateCharacterizerV10();
		int start = buffer.position();

		// reserved field
		buffer.getShort(start);
		gate.id = buffer.getShort(start + 2);
		gate.compression = buffer.getShort(start + 4);
		gate.synchro = buffer.getShort(start + 6);

		// The data follows the 8-byte header. A peak gate holds four shorts (8 bytes), while a
		// signal gate holds three shorts plus one per sample. For example, length 100 gives (1 + 2
		// + 100) * 2 = 206 bytes, so getGateSize() is 214, against 16 for a peak gate.
		if (gate.compression==0) {
			gate.length = buffer.getShort(start + 10)&0xFFFF;
			gate.dataAddress = 8;
			gate.dataSize = 4 * 2;
		} else {
			gate.length = buffer.getShort(start + 10)&0xFFFF;
			gate.dataAddress = 8;
			gate.dataSize = (1 + 2 + gate.length) * 2;
		}

		return gate;
	}

	private GateCharacterizerV10() {
	}

	@Override
	public int getGateId() {
		return id;
	}

	@Override
	public int getGateSize() {
		return dataAddress + dataSize;
	}

	@Override
	public EnumGateType getGateType() {
		return compression==0 ? EnumGateType.PEAK : EnumGateType.SIGNAL;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public boolean isSynchronized() {
		return synchro != 0;
	}

	@Override
	public int getCompressionFactor() {
		return compression;
	}

	@Override
	public int getSynchro() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getDataAddress() {
		return dataAddress;
	}

	@Override
	public int getDataSize() {
		return dataSize;
	}

	@Override
	public int extractSignalGateStart(ByteBuffer buffer) {
		return (int)(buffer.getShort(0) & 0xFFFF);
	}

	@Override
	public float extractSignalValue(ByteBuffer buffer, int index) {
		// Samples start after the three leading shorts, at byte 6, and are read as signed values.
		return buffer.getShort((3 + index)*2);
	}

	@Override
	public int extractPeakGateStart(ByteBuffer buffer) {
		return (int)buffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractPeakValue(ByteBuffer buffer) {
		return buffer.getShort(6);
	}

	@Override
	public int extractPeakSampleIndex(ByteBuffer buffer) {
		return (int)buffer.getShort(4) & 0xFFFF;
	}

	// sample index 65535 means no peak detected, 65534 means synchro lost
	@Override
	public boolean extractPeakValidity(ByteBuffer buffer) {
		int peakInd = extractPeakSampleIndex(buffer);
		return peakInd != 65535 && peakInd != 65534;
	}

	@Override
	public boolean extractPeakNotDetected(ByteBuffer buffer) {
		return extractPeakSampleIndex(buffer) == 65535;
	}

	@Override
	public boolean extractPeakSynchroLost(ByteBuffer buffer) {
		return extractPeakSampleIndex(buffer) == 65534;
	}

}
