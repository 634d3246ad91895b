/*
 * Parses one gate shot out of a ByteBuffer and then answers queries about its layout and values.
 * The two static factories walk the shot header, the gain block, the channel fields, a run of
 * gates and the optional saturation blocks. They record each block's offset and size relative to
 * the shot start. Each gate is parsed by GateCharacterizerV13 and filed by type, either in a peak
 * map keyed by gate id or in a signal map keyed by gate id and compression factor, while a third
 * map holds each gate's offset. The getters combine those maps, and the extract methods decode
 * values by reading from index 0 of a buffer the caller has already positioned on the matching
 * block.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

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

public class GateShotCharacterizerV13 extends ACharacterizer implements IGateShotCharacteristics{
	
	private int shotIndex;
	private int shotSize;
	/**
	 * Peak gates by gate id; if an id repeats, the gate parsed last replaces the earlier one.
	 */
	private HashMap<Integer, IGateCharacteristics> peakGateCharacteristicsMap;
	/**
	 * Signal gates keyed by (gate id, compression factor), so one gate id can hold one entry per
	 * compression factor.
	 */
	private HashMap<MapKey2<Integer,Integer>, IGateCharacteristics> signalGateCharacteristicsMap;
	/**
	 * Offset of each gate from the shot start, keyed by the characteristics object the gate parser
	 * returned; lookups go through the peak or signal map first to get that object.
	 */
	private HashMap<IGateCharacteristics, Integer> gateAddressMap;

	// Gain attributes	
	private int gainAddress;
	/**
	 * Covers the three int gain words read in the factory, so it spans twelve bytes from
	 * gainAddress.
	 */
	private int gainSize;
	
	// Samples number
	private int sampleCount;

	// Channels attributes
	private int channelCountAddress;
	private int channelCountSize;
	private int channelIdAddress;
	private int channelIdSize;

	// Saturation attributes
	private int channelSaturationDataAddress;
	private int channelSaturationDataSize;
	private int sampleSaturationDataAddress;
	private int sampleSaturationDataSize;

	// Misc diagnostic attributes
	private int shotStatisticsDataAddress;
	private int shotStatisticsDataSize;

	/**
	 * Parses a gate shot that starts at bb.position(). Only absolute reads are used, so the
	 * position and limit of bb stay unchanged. Every address is an offset from bb.position().
	 */
	public static IShotCharacteristics characterizeShot(ByteBuffer bb, boolean withSaturationData){
		GateShotCharacterizerV13 gsc = new GateShotCharacterizerV13();
		// The cursor starts at the shot's first byte; every recorded address subtracts
		// bb.position() so that it is relative to the shot start.
		int localByteOffset = bb.position();

		gsc.shotIndex = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;

		// Masking makes the count unsigned, 0 to 65535; a raw 0xFFFF gives 65535 rather than -1.
		gsc.sampleCount = bb.getShort(localByteOffset) & 0xFFFF; localByteOffset += SHORT_SIZE;

		// gain data
		gsc.gainAddress = localByteOffset - bb.position();
		// The three gain ints are read only to step past them; extractGainAna, extractGainNum1 and
		// extractGainNum2 decode them later at offsets 0, 4 and 8.
		int startGain = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		int gainStep = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		int maxSetGain = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		gsc.gainSize = localByteOffset - bb.position() - gsc.gainAddress;

		// shot type, must be a gate shot (0)
		short shotType = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;
		// Any other type raises IllegalStateException, so this factory fits only shots whose type
		// field is 0, the case ShotCharacterizerV13 routes here.
		if (shotType != 0x0){
			throw new IllegalStateException();
		}

		// channels data
		gsc.channelCountAddress = localByteOffset - bb.position();
		int channelCount = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;
		gsc.channelCountSize = localByteOffset - bb.position() - gsc.channelCountAddress;
		gsc.channelIdAddress = localByteOffset - bb.position();
		// channel id on two bytes
		int channelId = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;
		gsc.channelIdSize = localByteOffset - bb.position() - gsc.channelIdAddress;

		// gates
		int gateCount = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;

		gsc.peakGateCharacteristicsMap = new HashMap<Integer, IGateCharacteristics>(gateCount);
		gsc.signalGateCharacteristicsMap = new HashMap<MapKey2<Integer,Integer>, IGateCharacteristics>(gateCount);
		gsc.gateAddressMap = new HashMap<IGateCharacteristics, Integer>(gateCount);
		IGateCharacteristics gateCharacteristics = null;
		for (int i = 0; i < gateCount; ++i){
			// Each gate is parsed from a view that starts at the cursor, and the cursor then moves
			// by the size the gate reports, so the offset of every later gate depends on that
			// size.
			gateCharacteristics = GateCharacterizerV13.characterizeGate(subBufferView(bb,localByteOffset));

			// The offset is stored before the cursor advances, so it points at the gate's first
			// byte.
			gsc.gateAddressMap.put(gateCharacteristics, localByteOffset-bb.position());
			localByteOffset += gateCharacteristics.getGateSize();

			// Gates of any other type still advance the cursor and get an address, but they land
			// in neither id map, so no id query reports them.
			if (gateCharacteristics.getGateType() == IGateCharacteristics.EnumGateType.PEAK){
				gsc.peakGateCharacteristicsMap.put(gateCharacteristics.getGateId(), gateCharacteristics);	
			}
			if (gateCharacteristics.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL){
				gsc.signalGateCharacteristicsMap.put(new MapKey2<Integer,Integer>(gateCharacteristics.getGateId(),
						gateCharacteristics.getCompressionFactor()), gateCharacteristics);
			}
		}

		// Saturation data if requested
		if (withSaturationData){
			gsc.channelSaturationDataAddress = localByteOffset - bb.position();
			// Two int words hold one bit per channel; see extractChannelSaturation for the bit
			// layout.
			gsc.channelSaturationDataSize = INT_SIZE * 2;
			localByteOffset += gsc.channelSaturationDataSize;

			gsc.sampleSaturationDataAddress = localByteOffset - bb.position();
			// One bit per sample, packed into shorts and rounded up: 100 samples give 6 + 1 = 7
			// shorts, which is 14 bytes. 0 samples give 0 bytes, so hasSampleSaturationData is
			// false even when saturation data was requested.
			gsc.sampleSaturationDataSize = ((gsc.sampleCount / 16) + ((gsc.sampleCount % 16 == 0) ? 0 : 1)) * 2;
			localByteOffset += gsc.sampleSaturationDataSize;		
		}

		// shot statistics
		gsc.shotStatisticsDataAddress = localByteOffset - bb.position();
		// The value is read but not kept, and the cursor is not advanced; the statistics size is
		// added into shotSize instead.
		int shotStatistics = bb.getShort(localByteOffset);
		gsc.shotStatisticsDataSize = SHORT_SIZE;

		// The size runs from the shot start through the statistics short, so the next shot begins
		// at bb.position() + shotSize.
		gsc.shotSize = (localByteOffset + gsc.shotStatisticsDataSize) - bb.position();

		return gsc;
	}

	/**
	 * Walks the same layout as characterizeShot, except that no shot-type short lies between the
	 * gain and channel data, so there is no type check. Each gate is parsed with
	 * characterizeSwGate, and addresses are still relative to bb.position().
	 */
	public static IShotCharacteristics characterizeSwShot(ByteBuffer bb, boolean withSaturationData){
		GateShotCharacterizerV13 gsc = new GateShotCharacterizerV13();
		int localByteOffset = bb.position();

		gsc.shotIndex = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;

		gsc.sampleCount = bb.getShort(localByteOffset) & 0xFFFF; localByteOffset += SHORT_SIZE;

		// gain data
		gsc.gainAddress = localByteOffset - bb.position();
		int startGain = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		int gainStep = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		int maxSetGain = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		gsc.gainSize = localByteOffset - bb.position() - gsc.gainAddress;

		// channels data
		gsc.channelCountAddress = localByteOffset - bb.position();
		int channelCount = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;
		gsc.channelCountSize = localByteOffset - bb.position() - gsc.channelCountAddress;
		gsc.channelIdAddress = localByteOffset - bb.position();
		// channel id on two bytes
		int channelId = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;
		gsc.channelIdSize = localByteOffset - bb.position() - gsc.channelIdAddress;

		// gates
		int gateCount = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;

		gsc.peakGateCharacteristicsMap = new HashMap<Integer, IGateCharacteristics>(gateCount);
		gsc.signalGateCharacteristicsMap = new HashMap<MapKey2<Integer,Integer>, IGateCharacteristics>(gateCount);
		gsc.gateAddressMap = new HashMap<IGateCharacteristics, Integer>(gateCount);
		IGateCharacteristics gateCharacteristics = null;
		for (int i = 0; i < gateCount; ++i){
			gateCharacteristics = GateCharacterizerV13.characterizeSwGate(subBufferView(bb,localByteOffset));

			gsc.gateAddressMap.put(gateCharacteristics, localByteOffset-bb.position());
			localByteOffset += gateCharacteristics.getGateSize();

			if (gateCharacteristics.getGateType() == IGateCharacteristics.EnumGateType.PEAK){
				gsc.peakGateCharacteristicsMap.put(gateCharacteristics.getGateId(), gateCharacteristics);	
			}
			if (gateCharacteristics.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL){
				gsc.signalGateCharacteristicsMap.put(new MapKey2<Integer,Integer>(gateCharacteristics.getGateId(),
						gateCharacteristics.getCompressionFactor()), gateCharacteristics);
			}
		}

		// Saturation data if requested
		if (withSaturationData){
			gsc.channelSaturationDataAddress = localByteOffset - bb.position();
			gsc.channelSaturationDataSize = INT_SIZE * 2;
			localByteOffset += gsc.channelSaturationDataSize;

			gsc.sampleSaturationDataAddress = localByteOffset - bb.position();
			gsc.sampleSaturationDataSize = ((gsc.sampleCount / 16) + ((gsc.sampleCount % 16 == 0) ? 0 : 1)) * 2;
			localByteOffset += gsc.sampleSaturationDataSize;		
		}

		// shot statistics
		gsc.shotStatisticsDataAddress = localByteOffset - bb.position();
		int shotStatistics = bb.getShort(localByteOffset);
		gsc.shotStatisticsDataSize = SHORT_SIZE;

		gsc.shotSize = (localByteOffset + gsc.shotStatisticsDataSize) - bb.position();

		return gsc;
	}

	/**
	 * Instances come only from the two factories, which fill every field.
	 */
	private GateShotCharacterizerV13() {
		// Empty constructor
	}

	@Override
	public int getShotIndex() {
		return this.shotIndex;
	}

	@Override
	public int getSampleCount() {
		return this.sampleCount;
	}

	@Override
	public int getShotSize() {
		return this.shotSize;
	}

	@Override
	public boolean hasGainInfo() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return this.gainAddress;
	}

	@Override
	public int getGainDataSize() {
		return this.gainSize;
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.GATE;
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
	 * Merges the peak ids with the gate ids of every signal entry into a new set, returned
	 * read-only; an id present in both maps appears once.
	 */
	@Override
	public Set<Integer> getGateIds() {
		Set<Integer> set = new HashSet<Integer>();
		set.addAll(this.peakGateCharacteristicsMap.keySet());
		set.addAll(MapKey2.buildKey1Set(this.signalGateCharacteristicsMap.keySet()));
		return Collections.unmodifiableSet(set);		
	}

	/**
	 * Returns the map's own key view, not a copy.
	 */
	@Override
	public Set<Integer> getPeakGateIds() {
		return this.peakGateCharacteristicsMap.keySet();
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return MapKey2.buildKey1Set(this.signalGateCharacteristicsMap.keySet());
	}

	/**
	 * A TreeSet orders the compression factors of the given signal gate ascending.
	 */
	@Override
	public SortedSet<Integer> getGateCompressionFactors(final int gateid) {
		return new TreeSet<Integer>(MapKey2.buildKey21Set(Integer.valueOf(gateid), this.signalGateCharacteristicsMap.keySet()));
	}

	/**
	 * A peak gate returns its own length. A signal gate uses its smallest compression factor times
	 * that entry's compressed length: factors {2, 4} with a length of 50 at factor 2 give 100. An
	 * id in neither map raises UnsupportedOperationException.
	 */
	@Override
	public int getGateLength(final int gateid) {
		IGateCharacteristics gateCharacteristics = peakGateCharacteristicsMap.get(gateid);
		if (gateCharacteristics != null){
			return gateCharacteristics.getLength();
		}
		
		Set<Integer> cmprfctrs = MapKey2.buildKey21Set(gateid, this.signalGateCharacteristicsMap.keySet());
		if (!cmprfctrs.isEmpty()){
			// Starting at Integer.MAX_VALUE makes the first factor always replace it.
			int i = Integer.MAX_VALUE;
			
			for (int cmpr : cmprfctrs){
				if (cmpr <= i){
					i = cmpr;
				}
			}
			
			return i * signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateid, i)).getLength();
		}

		throw new UnsupportedOperationException();
	}

	@Override
	public int getCompressedGateLength(int gateid, int compressionfactor) {
		return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateid, compressionfactor)).getLength();
	}

	/**
	 * Peak gates are checked first and signal gates second; an unknown id returns false instead of
	 * throwing.
	 */
	@Override
	public boolean isGateSynchronized(int gateid) {
		IGateCharacteristics gateCharacteristics = peakGateCharacteristicsMap.get(gateid);
		if (gateCharacteristics != null){
			return gateCharacteristics.isSynchronized();
		}
		
		// Check the first signal gate only
		Set<Integer> cmprfctrs = MapKey2.buildKey12Set(gateid, this.signalGateCharacteristicsMap.keySet());
		if (!cmprfctrs.isEmpty()){
			// Takes whichever factor the set yields first, which is not necessarily the smallest.
			int cmprfctr = cmprfctrs.iterator().next();
			return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateid, cmprfctr)).isSynchronized();
		}

		return false;
	}

	@Override
	public int getPeakGateAddress(int gateid) {
		// An unknown id yields a null characteristics object and then a null address, so intValue
		// throws NullPointerException.
		return this.gateAddressMap.get(this.peakGateCharacteristicsMap.get(gateid)).intValue();
	}

	@Override
	public int getPeakGateSize(int gateid) {
		return this.peakGateCharacteristicsMap.get(gateid).getGateSize();
	}

	@Override
	public int getPeakGateDataAddress(int gateid) {
		IGateCharacteristics characteristics = this.peakGateCharacteristicsMap.get(gateid);
		// Adds the gate's offset in the shot to the data offset inside the gate: a gate at 40
		// whose data starts at 6 gives 46.
		return this.gateAddressMap.get(characteristics).intValue() + characteristics.getDataAddress();
	}

	@Override
	public int getPeakGateDataSize(int gateid) {
		return this.peakGateCharacteristicsMap.get(gateid).getDataSize();
	}

	@Override
	public int getPeakGateCompressionFactor(int gateid) {
		return this.peakGateCharacteristicsMap.get(gateid).getCompressionFactor();
	}

	@Override
	public int getPeakGateSynchro(int gateid) {
		return this.peakGateCharacteristicsMap.get(gateid).getSynchro();
	}

	@Override
	public int getSignalGateCompressionFactor(int gateid, int compressionfactor) {
		// On a hit this returns the same compression factor that was used as the key.
		return this.signalGateCharacteristicsMap.get(new MapKey2<Integer,Integer>(gateid, compressionfactor)).getCompressionFactor();
	}

	@Override
	public int getSignalGateSynchro(int gateid, int compressionfactor) {
		return this.signalGateCharacteristicsMap.get(new MapKey2<Integer,Integer>(gateid, compressionfactor)).getSynchro();
	}

	@Override
	public int getSignalGateAddress(int gateid, int compressionfactor) {
		return this.gateAddressMap.get(this.signalGateCharacteristicsMap.get(new MapKey2<Integer,Integer>(gateid, compressionfactor)));
	}

	@Override
	public int getSignalGateSize(int gateid, int compressionfactor) {
		return this.signalGateCharacteristicsMap.get(new MapKey2<Integer,Integer>(gateid, compressionfactor)).getGateSize();
	}

	@Override
	public int getSignalGateDataAddress(int gateid, int compressionfactor) {
		IGateCharacteristics characteristics = this.signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateid, compressionfactor));
		return this.gateAddressMap.get(characteristics).intValue() + characteristics.getDataAddress();
	}

	@Override
	public int getSignalGateDataSize(int gateid, int compressionfactor) {
		return this.signalGateCharacteristicsMap.get(new MapKey2<Integer,Integer>(gateid, compressionfactor)).getDataSize();
	}

	@Override
	public boolean hasChannelSaturationData() {
		// Both saturation sizes stay 0 unless the factory ran with withSaturationData true.
		return this.channelSaturationDataSize != 0;
	}

	@Override
	public int getChannelSaturationDataAddress() {
		return this.channelSaturationDataAddress;
	}

	@Override
	public int getChannelSaturationDataSize() {
		return this.channelSaturationDataSize;
	}

	@Override
	public boolean hasSampleSaturationData() {
		return this.sampleSaturationDataSize != 0;
	}

	@Override
	public int getSampleSaturationDataAddress() {
		return this.sampleSaturationDataAddress;
	}

	@Override
	public int getSampleSaturationDataSize() {
		return this.sampleSaturationDataSize;
	}

	@Override
	public boolean hasShotStatistics() {
		return true;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		return this.shotStatisticsDataAddress;
	}

	@Override
	public int getShotStatisticsDataSize() {
		return this.shotStatisticsDataSize;
	}

	@Override
	public int getChannelCount(int gateid) {
		// Returns 64 for every gate id, matching the two 32-bit words of the channel saturation
		// block.
		return 64;
	}

	@Override
	public float extractGainAna(ByteBuffer bb) {
		// Expects a buffer whose index 0 is the gain block; the first int is divided by 100, so
		// 250 gives 2.5.
		return bb.getInt(0) / 100.0f;
	}

	@Override
	public float extractGainNum1(ByteBuffer bb) {
		return bb.getInt(4) / 100.0f;
	}

	@Override
	public float extractGainNum2(ByteBuffer bb) {
		return bb.getInt(8) / 100.0f;
	}
	
	@Override
	public int extractSignalGateStart(final int gateid, final int cmprfactor, ByteBuffer buffer) {
		return this.signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateid, cmprfactor)).extractSignalGateStart(buffer);
	}
	
	@Override
	public float extractSignalValue(final int gateid, final int cmprfactor, ByteBuffer buffer, int sampleidx) {
		return this.signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateid, cmprfactor)).extractSignalValue(buffer, sampleidx);
	}

	@Override
	public int extractPeakGateStart(final int gateid, ByteBuffer buffer) {
		return this.peakGateCharacteristicsMap.get(gateid).extractPeakGateStart(buffer);
	}

	@Override
	public float extractPeakValue(final int gateid, ByteBuffer buffer) {
		return this.peakGateCharacteristicsMap.get(gateid).extractPeakValue(buffer);
	}

	@Override
	public int extractPeakSampleIndex(int gateid, ByteBuffer buffer) {
		return this.peakGateCharacteristicsMap.get(gateid).extractPeakSampleIndex(buffer);
	}

	@Override
	public boolean extractPeakValidity(final int gateid, ByteBuffer buffer) {
		return this.peakGateCharacteristicsMap.get(gateid).extractPeakValidity(buffer);
	}

	@Override
	public boolean extractPeakNotDetected(final int gateid, ByteBuffer buffer) {
		return this.peakGateCharacteristicsMap.get(gateid).extractPeakNotDetected(buffer);
	}

	@Override
	public boolean extractPeakSynchroLoss(final int gateid, ByteBuffer buffer) {
		return this.peakGateCharacteristicsMap.get(gateid).extractPeakSynchroLost(buffer);
	}

	@Override
	public boolean extractChannelSaturation(final int gateid, ByteBuffer buffer, int channelid) {
		// Channels 0 to 31 use the int at index 0 and channels 32 to 63 the int at byte 4. Channel
		// 40 tests bit 8 of the second word. Reads are absolute, so the buffer's index 0 must be
		// the block start.
		int word1 = buffer.getInt((channelid > 31) ? INT_SIZE : 0);
		int mask = 0x1 << (channelid % 32);
		
		return (word1 & mask) == mask;
	}

	@Override
	public boolean extractSampleSaturation(final int gateid, ByteBuffer buffer, int sample) {
		// asShortBuffer starts at the buffer's current position and keeps its byte order; sample
		// 35 tests bit 3 of short 2.
		short word1 = buffer.asShortBuffer().get(sample / 16);
		int mask = 0x1 << (sample % 16);
		
		return (word1 & mask) == mask;
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer) {
		int t = buffer.getShort(0);
		// Keeps the low 15 bits and scales them by 1e-6: a raw 0x81F4 gives 500, which gives
		// 0.0005. Bit 15 is left to extractShotHVStatus.
		t &=0x7FFF;
		return (float) (short) t / 1000000.f;
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer buffer) {
		int t = buffer.getShort(0);
		// getShort sign-extends, but the mask still isolates bit 15, so a set top bit gives true.
		return ((t & 0x8000) == 0x8000);
	}

	@Override
	public int getChannelCountAdress() {
		return this.channelCountAddress;
	}

	@Override
	public int getChannelCountSize() {
		return this.channelCountSize;
	}

	@Override
	public int getChannelIdAdress() {
		return this.channelIdAddress;
	}

	@Override
	public int getChannelIdSize() {
		return this.channelIdSize;
	}
}
