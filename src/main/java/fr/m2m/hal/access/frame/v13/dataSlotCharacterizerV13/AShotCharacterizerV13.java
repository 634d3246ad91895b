/*
 * Holds what every TFM, ATFM and FMC shot of a V13 data slot shares: the parsed shot index and
 * sample count, fixed gain and statistics layouts, and default answers to the kind-specific
 * getters. A subclass factory calls readPrefix on a buffer positioned at the shot start, then sets
 * shotSize and statisticsAddress, which otherwise stay 0. Each kind-specific getter throws unless
 * the subclass for that kind overrides it to return itself.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Base of the TFM, ATFM and FMC shots of a V13 data slot. Every shot opens with the prefix that
 * ShotCharacterizerV13 reads (s16 shot index, u16 sample count, 3 x int gains in 1/100 dB, s16 shot
 * type) and has a s16 statistics word (bit 15: HV status, bits 0-14: duration in microseconds).
 * Addresses are offsets from the shot start.
 */
public abstract class AShotCharacterizerV13 extends ACharacterizer implements IShotCharacteristics {

	/**
	 * 18 = s16 index + u16 sample count + 12 gain bytes + s16 type.
	 */
	protected static final int PREFIX_SIZE = 18;
	private static final int GAIN_ADDRESS = 4;
	/**
	 * Three ints of 4 bytes each.
	 */
	private static final int GAIN_SIZE = 12;

	private int shotIndex;
	private int sampleCount;
	/**
	 * The shot's length from its start. The data slot adds it to a shot's start to find the next
	 * shot, so every subclass must set it.
	 */
	protected int shotSize;
	/**
	 * Offset of the statistics word from the shot start; set by the subclass.
	 */
	protected int statisticsAddress;

	/**
	 * Reads at absolute indices from shot.position() and leaves the position where it was. The
	 * index stays signed. The count is masked to unsigned, so 0xFFFF gives 65535, not -1.
	 */
	protected void readPrefix(final ByteBuffer shot) {
		this.shotIndex = shot.getShort(shot.position());
		this.sampleCount = shot.getShort(shot.position() + SHORT_SIZE) & 0xFFFF;
	}

	@Override
	public int getShotIndex() {
		return this.shotIndex;
	}

	@Override
	public int getShotSize() {
		return this.shotSize;
	}

	@Override
	public int getSampleCount() {
		return this.sampleCount;
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		// The default for all four kinds: a shot answers only for its own kind, by overriding one
		// of these getters.
		throw new UnsupportedOperationException();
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

	@Override
	public boolean hasGainInfo() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return GAIN_ADDRESS;
	}

	@Override
	public int getGainDataSize() {
		return GAIN_SIZE;
	}

	@Override
	public float extractGainAna(final ByteBuffer gainData) {
		// The given buffer must start at the gain block. For example, a raw int of 2550 gives
		// 25.5, and a negative raw value gives a negative gain.
		return gainData.getInt(0) / 100.0f;
	}

	@Override
	public float extractGainNum1(final ByteBuffer gainData) {
		return gainData.getInt(INT_SIZE) / 100.0f;
	}

	@Override
	public float extractGainNum2(final ByteBuffer gainData) {
		return gainData.getInt(2 * INT_SIZE) / 100.0f;
	}

	@Override
	public boolean hasShotStatistics() {
		return true;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		return this.statisticsAddress;
	}

	@Override
	public int getShotStatisticsDataSize() {
		return SHORT_SIZE;
	}

	@Override
	public float extractShotDuration(final ByteBuffer statisticsData) {
		// Example: raw 0x8064 keeps 0x64 = 100 and yields 0.0001. Masking off the top bit stops
		// the HV flag from adding to the duration.
		return (statisticsData.getShort(0) & 0x7FFF) / 1_000_000f;
	}

	@Override
	public boolean extractShotHVStatus(final ByteBuffer statisticsData) {
		// The short is sign-extended, but the 0x8000 mask keeps only bit 15: 0x8064 gives true and
		// 0x0064 gives false.
		return (statisticsData.getShort(0) & 0x8000) == 0x8000;
	}

	@Override
	public boolean hasChannelSaturationData() {
		// These shot kinds carry no saturation blocks; only gate shots may.
		return false;
	}

	@Override
	public boolean hasSampleSaturationData() {
		return false;
	}
}
