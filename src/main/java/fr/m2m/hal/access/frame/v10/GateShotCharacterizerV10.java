/*
 * Parses one gate-type shot out of a frame buffer and serves offsets, sizes and values for it.
 * characterizeShot reads the fixed header, then each gate through GateCharacterizerV10, then, when
 * saturationv104 is set, two saturation bitmaps; every address it stores is counted from the shot
 * start. Gates are found through three maps filled in that pass: peak gates by id, signal gates by
 * gate id and compression factor, and each gate object to its offset. The extract methods, except
 * extractSampleSaturation, read at fixed indices from 0, so they expect a buffer whose index 0 is
 * the data that the matching address getter points to.
 */
package fr.m2m.hal.access.frame.v10;

import fr.cea.impact.core.MapKey2;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GateShotCharacterizerV10 extends ACharacterizer implements IGateShotCharacteristics {

	private int shotIndex;
	private int shotSize;

	/**
	 * Peak gates keyed by gate id; a later peak gate with the same id replaces the earlier one.
	 */
	private HashMap<Integer, IGateCharacteristics> peakGateCharacteristicsMap;
	/**
	 * Signal gates keyed by gate id and compression factor, so one gate id can appear once per
	 * factor.
	 */
	private HashMap<MapKey2<Integer, Integer>, IGateCharacteristics> signalGateCharacteristicsMap;
	/**
	 * Offset of each gate's header from the shot start, added to the gate's own data address to
	 * locate its data.
	 */
	private HashMap<IGateCharacteristics, Integer> gateAddressMap;

	private int gainAddress;
	private int gainSize;

	private int sampleCount;

	private int channelSaturationDataAddress;
	private int channelSaturationDataSize;
	private int sampleSaturationDataAddress;
	private int sampleSaturationDataSize;

	public static IShotCharacteristics characterizeShot(ByteBuffer buffer, boolean saturationv104) {
		GateShotCharacterizerV10 shot = new GateShotCharacterizerV10();
		int start = buffer.position();

		int bufferPos = start;
		// Header layout: shot index (signed short) at 0, sample count (unsigned, up to 65535) at
		// 2, three 4-byte gains from 4 to 16, a reserved short at 16, two unused shorts at 18 and
		// 20, the gate count at 22, and gates from 24.
		shot.shotIndex = buffer.getShort(bufferPos);
		bufferPos += Short.BYTES;
		shot.sampleCount = buffer.getShort(bufferPos) & 0xFFFF;
		bufferPos += Short.BYTES;

		// Counted from the shot start, as the gate and saturation addresses below are.
		shot.gainAddress = bufferPos - start;
		// The three gains are only stepped over here; their span gives gainAddress 4 and gainSize
		// 12 for the gain extract methods to use.
		buffer.getInt(bufferPos);
		bufferPos += Integer.BYTES;
		buffer.getInt(bufferPos);
		bufferPos += Integer.BYTES;
		buffer.getInt(bufferPos);
		bufferPos += Integer.BYTES;
		shot.gainSize = bufferPos - start - shot.gainAddress;

		short reservedMux = buffer.getShort(bufferPos);
		bufferPos += Short.BYTES;
		// Any non-zero reserved short stops parsing with IllegalStateException, and no shot is
		// returned.
		if( reservedMux != 0 ) {
			throw new IllegalStateException();
		}

		// TOF_TxChannel : not used
		buffer.getShort(bufferPos);
		bufferPos += Short.BYTES;

		// TOF_PtdChannel : not used
		buffer.getShort(bufferPos);
		bufferPos += Short.BYTES;

		short peakGateCount = buffer.getShort(bufferPos);
		bufferPos += Short.BYTES;

		// All three maps are sized by the total gate count; a count read as negative makes these
		// constructors throw IllegalArgumentException.
		shot.peakGateCharacteristicsMap = new HashMap<>(peakGateCount);
		shot.signalGateCharacteristicsMap = new HashMap<>(peakGateCount);
		shot.gateAddressMap = new HashMap<>(peakGateCount);
		// read gates
		for (int i = 0; i < peakGateCount; i++) {
			// The cursor advances by each gate's size, so every gate's offset depends on the sizes
			// of all earlier gates. Each gate goes into exactly one of the two lookup maps,
			// because its type is either PEAK or SIGNAL.
			IGateCharacteristics peakGateCharacteristics = GateCharacterizerV10.characterizeGate(subBufferView(buffer, bufferPos));
			shot.gateAddressMap.put(peakGateCharacteristics, bufferPos - start);
			bufferPos += peakGateCharacteristics.getGateSize();
			if (peakGateCharacteristics.getGateType() == IGateCharacteristics.EnumGateType.PEAK) {
				shot.peakGateCharacteristicsMap.put(peakGateCharacteristics.getGateId(), peakGateCharacteristics);
			}
			if (peakGateCharacteristics.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL) {
				shot.signalGateCharacteristicsMap.put(new MapKey2<>(peakGateCharacteristics.getGateId(),
						peakGateCharacteristics.getCompressionFactor()), peakGateCharacteristics);
			}
		}

		// Channel saturation is two 32-bit masks, one bit per channel for 64 channels. Sample
		// saturation is one bit per sample, rounded up to whole shorts: 100 samples give 100/16 =
		// 6, plus 1 for the remainder, so 7 shorts or 14 bytes. Without the flag, both sizes stay
		// 0 and the has...SaturationData methods return false.
		if (saturationv104) {
			shot.channelSaturationDataAddress = bufferPos - start;
			shot.channelSaturationDataSize = Integer.BYTES * 2;
			bufferPos += shot.channelSaturationDataSize;

			shot.sampleSaturationDataAddress = bufferPos - start;
			shot.sampleSaturationDataSize = (shot.sampleCount/16 + (shot.sampleCount%16 == 0 ? 0 : 1)) * Short.BYTES;
			bufferPos += shot.sampleSaturationDataSize;
		}

		// Total bytes consumed: for example, 100 samples, one peak gate and saturation data give
		// 24 + 16 + 8 + 14 = 62.
		shot.shotSize = bufferPos - start;

		return shot;
	}

	private GateShotCharacterizerV10() {
		super();
	}

	@Override
	public IShotCharacteristics.EnumShotType getShotType() {
		return IShotCharacteristics.EnumShotType.GATE;
	}

	@Override
	public int getShotIndex() {
		return shotIndex;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public int getShotSize() {
		return shotSize;
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		return this;
	}

	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Union of peak and signal gate ids, returned as a new read-only set.
	 */
	@Override
	public Set<Integer> getGateIds() {
		Set<Integer> gateIds = new HashSet<>();
		gateIds.addAll(peakGateCharacteristicsMap.keySet());
		gateIds.addAll(MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet()));
		return Collections.unmodifiableSet(gateIds);
	}

	/**
	 * Returns the map's live key view rather than a copy.
	 */
	@Override
	public Set<Integer> getPeakGateIds() {
		return peakGateCharacteristicsMap.keySet();
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet());
	}

	/**
	 * Factors come back sorted ascending in a fresh TreeSet, filled from the set that
	 * MapKey2.buildKey21Set builds for this gate id over the signal keys.
	 */
	@Override
	public SortedSet<Integer> getGateCompressionFactors(int gateId) {
		SortedSet<Integer> compressionFactors = new TreeSet<>();
		compressionFactors.addAll(MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet()));
		return compressionFactors;
	}
	
	/**
	 * A peak gate gives its length directly. Otherwise, the full length is the smallest
	 * compression factor times that signal gate's compressed length: factors {2, 4} with length 50
	 * at factor 2 give 100. A gate id found in neither map throws UnsupportedOperationException.
	 */
	@Override
	public int getGateLength(int gateId) {
		IGateCharacteristics peakGate = peakGateCharacteristicsMap.get(gateId);
		if (peakGate != null) {
			return peakGate.getLength();
		} else {
			Set<Integer> signalCompressionFactors = MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet());
			if (!signalCompressionFactors.isEmpty()) {
				int lowerCompressionFactor = Integer.MAX_VALUE;
				for (int compressionFactor : signalCompressionFactors) {
					if (compressionFactor <= lowerCompressionFactor) {
						lowerCompressionFactor = compressionFactor;
					}
				}
				return lowerCompressionFactor * signalGateCharacteristicsMap.get(new MapKey2(gateId, lowerCompressionFactor)).getLength();
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * Throws NullPointerException when no signal gate has this id and factor; the address and size
	 * getters below do the same for unknown ids.
	 */
	@Override
	public int getCompressedGateLength(int gateId, int compressionFactor) {
		return signalGateCharacteristicsMap.get(new MapKey2(gateId, compressionFactor)).getLength();
	}

	/**
	 * Without a peak gate, this takes the first factor in the set that MapKey2.buildKey12Set
	 * returns and asks that signal gate. An id with no gate at all gives false rather than an
	 * exception.
	 */
	@Override
	public boolean isGateSynchronized(int gateId) {
		IGateCharacteristics peakGate = peakGateCharacteristicsMap.get(gateId);
		if (peakGate != null) {
			return peakGate.isSynchronized();
		} else {
			Set<Integer> signalCompressionFactors = MapKey2.buildKey12Set(gateId, signalGateCharacteristicsMap.keySet());
			if (!signalCompressionFactors.isEmpty()) {
				int compressionFactor = signalCompressionFactors.iterator().next();
				return signalGateCharacteristicsMap.get(new MapKey2(gateId, compressionFactor)).isSynchronized();
			} else {
				return false;
			}
		}
	}

	@Override
	public int getPeakGateAddress(int gateId) {
		return gateAddressMap.get(peakGateCharacteristicsMap.get(gateId));
	}

	@Override
	public int getPeakGateSize(int gateId) {
		return peakGateCharacteristicsMap.get(gateId).getGateSize();
	}

	/**
	 * The shot-relative data offset is the gate's offset plus its 8-byte header, so a first gate
	 * at 24 has its data at 32.
	 */
	@Override
	public int getPeakGateDataAddress(int gateId) {
		IGateCharacteristics peakGate = peakGateCharacteristicsMap.get(gateId);
		return gateAddressMap.get(peakGate) + peakGate.getDataAddress();
	}

	@Override
	public int getPeakGateDataSize(int gateId) {
		return peakGateCharacteristicsMap.get(gateId).getDataSize();
	}

	@Override
	public int getSignalGateAddress(int gateId, int compressionFactor) {
		return gateAddressMap.get(signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)));
	}

	@Override
	public int getSignalGateSize(int gateId, int compressionFactor) {
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).getGateSize();
	}

	@Override
	public int getSignalGateDataAddress(int gateId, int compressionFactor) {
		IGateCharacteristics signalGate = signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor));
		return gateAddressMap.get(signalGate) + signalGate.getDataAddress();
	}

	@Override
	public int getSignalGateDataSize(int gateId, int compressionFactor) {
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).getDataSize();
	}

	/**
	 * True only when characterizeShot was given saturationv104, since otherwise the size stays 0.
	 */
	@Override
	public boolean hasChannelSaturationData() {
		return channelSaturationDataSize != 0;
	}

	@Override
	public int getChannelSaturationDataAddress() {
		return channelSaturationDataAddress;
	}

	@Override
	public int getChannelSaturationDataSize() {
		return channelSaturationDataSize;
	}

	@Override
	public boolean hasSampleSaturationData() {
		return sampleSaturationDataSize != 0;
	}

	@Override
	public int getSampleSaturationDataAddress() {
		return sampleSaturationDataAddress;
	}

	@Override
	public int getSampleSaturationDataSize() {
		return sampleSaturationDataSize;
	}

	/**
	 * This shot reports no statistics. The statistics, channel count and channel id getters, shot
	 * duration, HV status, and the gate compression and synchro getters all throw
	 * UnsupportedOperationException.
	 */
	@Override
	public boolean hasShotStatistics() {
		return false;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getShotStatisticsDataSize() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Fixed at 64 whatever the argument, matching the two 32-bit channel saturation masks.
	 */
	@Override
	public int getChannelCount(int salvoId) {
		return 64;
	}

	@Override
	public int getChannelCountAdress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelCountSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelIdAdress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelIdSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasGainInfo() {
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

	/**
	 * Gains are stored as ints in hundredths and read from indices 0, 4 and 8 of a buffer starting
	 * at the gain data, so a stored 1250 gives 12.5.
	 */
	@Override
	public float extractGainAna(ByteBuffer buffer) {
		return buffer.getInt(0) / 100.0f;
	}

	@Override
	public float extractGainNum1(ByteBuffer buffer) {
		return buffer.getInt(4) / 100.0f;
	}

	@Override
	public float extractGainNum2(ByteBuffer buffer) {
		return buffer.getInt(8) / 100.0f;
	}

	/**
	 * The extract methods below look the gate up the same way and delegate to it; an unknown id or
	 * factor throws NullPointerException.
	 */
	@Override
	public int extractSignalGateStart(int gateId, int compressionFactor, ByteBuffer buffer) {
		return signalGateCharacteristicsMap.get(new MapKey2(gateId, compressionFactor)).extractSignalGateStart(buffer);
	}

	@Override
	public float extractSignalValue(int gateId, int compressionFactor, ByteBuffer buffer, int index) {
		return signalGateCharacteristicsMap.get(new MapKey2(gateId, compressionFactor)).extractSignalValue(buffer, index);
	}

	@Override
	public int extractPeakGateStart(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakGateStart(buffer);
	}

	@Override
	public float extractPeakValue(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakValue(buffer);
	}

	@Override
	public int extractPeakSampleIndex(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakSampleIndex(buffer);
	}

	@Override
	public boolean extractPeakValidity(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakValidity(buffer);
	}

	@Override
	public boolean extractPeakNotDetected(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakNotDetected(buffer);
	}

	@Override
	public boolean extractPeakSynchroLoss(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakSynchroLost(buffer);
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Channels 0 to 31 use the int at 0 and the rest use the int at 4, testing bit channelId % 32:
	 * channel 35 tests bit 3 of the second int.
	 */
	@Override
	public boolean extractChannelSaturation(int salvoId, ByteBuffer buffer, int channelId) {
		int dm = buffer.getInt(channelId <= 31 ? 0 : 4);
		int channelInDm = 1 << (channelId%32);
		return (dm & channelInDm) == channelInDm;
	}

	/**
	 * Unlike the absolute reads elsewhere, asShortBuffer starts at the buffer's current position,
	 * so that position must be the sample saturation data. Sample 37 tests bit 5 of short 2.
	 */
	@Override
	public boolean extractSampleSaturation(int salvoId, ByteBuffer buffer, int sample) {
		int sw = buffer.asShortBuffer().get(sample / 16);
		int sampleInSw = 1 << (sample % 16);
		return (sw & sampleInSw) == sampleInSw;
	}

	@Override
	public int getPeakGateCompressionFactor(int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeakGateSynchro(int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSignalGateCompressionFactor(int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSignalGateSynchro(int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	
}
