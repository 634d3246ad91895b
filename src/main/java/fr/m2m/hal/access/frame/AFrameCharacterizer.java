/*
 * Works out where each part of a measurement frame lives and how to read values out of it, by
 * sending each query to one of six descriptors that a subclass supplies: header, data slot, max
 * slot, Fmc data slot, footer and sw slot. Most shot, gate, saturation and statistics queries go
 * to the sw slot when its descriptor reports non-empty, and to the data slot otherwise. TFM image
 * queries also send shot index 200 to the data slot. Offsets from a slot descriptor are turned
 * into frame positions by adding that slot's address from the header. Nothing is stored here:
 * every call fetches the descriptors again through the abstract getters.
 */
package fr.m2m.hal.access.frame;

import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics.EnumShotType;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * Abstract base that implements the frame view entirely by delegation. A subclass supplies only
 * the six descriptor getters; this class picks which descriptor answers each query and adds slot
 * base addresses to slot-relative offsets, so callers always receive positions counted from the
 * start of the frame.
 */
public abstract class AFrameCharacterizer extends ACharacterizer implements IFrameCharacteristics {

	/**
	 * Header descriptor. Every slot address and size comes from it, so every method below that
	 * returns an absolute address depends on it.
	 */
	public abstract IHeaderCharacteristics getHeaderCharacteristics();

	/**
	 * Data slot descriptor. It answers shot queries whenever the sw slot is empty, and it is the
	 * only source for ATFM profile and specimen data and for peak and signal gate synchro.
	 */
	public abstract IDataSlotCharacteristics getDataSlotCharacteristics();

	/**
	 * Max slot descriptor. Its offsets are rebased on getMaxSlotAddress by the max section below.
	 */
	public abstract IMaxSlotCharacteristics getMaxSlotCharacteristics();

	/**
	 * Fmc data slot descriptor. Only the FMC section uses it, and its isEmpty result alone decides
	 * hasFmcSignals.
	 */
	public abstract IDataSlotCharacteristics getFmcDataSlotCharacteristics();

	/**
	 * Footer descriptor. It supplies footer padding and firmware frame duration, and it supplies
	 * frame statistics when the sw slot is empty.
	 */
	public abstract IFooterCharacteristics getFooterCharacteristics();

	/**
	 * Sw slot descriptor. Most methods call isEmpty on it before doing anything else, so this
	 * getter must return an object even for frames without a sw slot; a null return would throw
	 * NullPointerException from nearly every query.
	 */
	public abstract ISwSlotCharacteristics getSwSlotCharacteristics();

	/**
	 * The header accessors that follow read straight from the header descriptor and never consult
	 * the sw slot state.
	 */
	@Override
	public int getFrameVersion() {
		return getHeaderCharacteristics().getFrameVersion();
	}

	@Override
	public int getFrameSize() {
		return getHeaderCharacteristics().getFrameSize();
	}

	@Override
	public int getFrameId() {
		return getHeaderCharacteristics().getFrameId();
	}

	@Override
	public int getSettingsMajorId() {
		return getHeaderCharacteristics().getSettingsMajorId();
	}

	@Override
	public int getSettingsMinorId() {
		return getHeaderCharacteristics().getSettingsMinorId();
	}

	@Override
	public int getCodeurCount() {
		// The interface method and the header method it forwards to are spelled differently; both
		// return the same header value.
		return getHeaderCharacteristics().getCoderCount();
	}

	@Override
	public int getCoderDataAddress() {
		return getHeaderCharacteristics().getCoderDataAddress();
	}

	@Override
	public int getCoderDataSize() {
		return getHeaderCharacteristics().getCoderDataSize();
	}

	/**
	 * Absolute start of the data slot in the frame. Every data slot offset returned further down
	 * is added to this value.
	 */
	@Override
	public int getDataSlotAddress() {
		return getHeaderCharacteristics().getDataSlotAddress();
	}
	
	@Override
	public int getDataSlotSize() {
		return getHeaderCharacteristics().getDataSlotSize();
	}

	/**
	 * Absolute start of the max slot, added to the max slot offsets in the MAX section.
	 */
	@Override
	public int getMaxSlotAddress() {
		return getHeaderCharacteristics().getMaxSlotAddress();
	}
	
	@Override
	public int getMaxSlotSize() {
		return getHeaderCharacteristics().getMaxSlotSize();
	}

	/**
	 * Absolute start of the Fmc data slot, added to the Fmc signal offsets in the FMC section.
	 */
	@Override
	public int getFmcDataSlotAddress() {
		return getHeaderCharacteristics().getFmcDataSlotAddress();
	}
	
	@Override
	public int getFmcDataSlotSize() {
		return getHeaderCharacteristics().getFmcDataSlotSize();
	}

	/**
	 * Absolute start of the sw slot, added to every sw slot offset below, including salvo offsets.
	 */
	@Override
	public int getSwSlotAddress() {
		return getHeaderCharacteristics().getSwSlotAddress();
	}
	
	@Override
	public int getSwSlotSize() {
		return getHeaderCharacteristics().getSwSlotSize();
	}

	@Override
	public int getFooterSlotAddress() {
		// The footer position comes from the header, not from the footer descriptor.
		// getFrameStatisticsDataAddress rebases on this same header value.
		return getHeaderCharacteristics().getFooterAddress();
	}
	
	@Override
	public int getFooterSlotSize() {
		return getHeaderCharacteristics().getFooterSize();
	}

	@Override
	public int getFooterPaddingSize() {
		// Unlike the other sizes in this block, padding comes from the footer descriptor itself.
		return getFooterCharacteristics().getFooterPaddingSize();
	}

	@Override
	public boolean hasFooterPadding() {
		return getFooterCharacteristics().hasFooterPadding();
	}

	// ///////////////////////////////////////////////////////////////
	// ///////////////// SHOTS ///////////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public int getSalvoCount() {
		// In sw mode the salvo count is the size of the sw salvo id set; for example, ids {3, 7}
		// give 2. Without a sw slot the data slot reports the count directly.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSalvoIds().size();
		} else {
			return getDataSlotCharacteristics().getSalvoCount();
		}
	}

	@Override
	public int getShotCount(final int salvoIndex) {
		// The shot count is per salvo. It comes from the same descriptor that getSalvoCount used,
		// so salvo indexes are interpreted consistently.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getShotCount(salvoIndex);
		} else {
			return getDataSlotCharacteristics().getShotCount(salvoIndex);
		}
	}

	@Override
	public int getShotAddress(final int salvoIndex, final int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			// The sw address is the sum of three parts: the sw slot base, the salvo offset inside
			// the slot and the shot offset inside the salvo. With the sw slot at 1000, the salvo
			// at 200 and the shot at 40, the result is 1240. The data slot path adds only the slot
			// base, because its shot offset is already relative to the slot.
			return getSwSlotAddress() + getSwSlotCharacteristics().getSalvoAddress(salvoIndex) + getSwSlotCharacteristics().getShotAddress(salvoIndex, shotIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getShotAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getShotSize(int salvoIndex, int shotIndex) {
		// Sizes are not rebased, so they are returned exactly as the chosen descriptor gives them.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getShotSize(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().getShotSize(salvoIndex, shotIndex);
		}
	}
	
	// ///////////////////////////////////////////////////////////////
	// ///////////////// SHOT GAIN ///////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public boolean hasGainInfo(int salvoIndex) {
		// In sw mode the answer is per salvo. In the data slot branch salvoIndex is not passed on,
		// so every salvo gets the same answer.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().hasGainData(salvoIndex);
		} else {
			return getDataSlotCharacteristics().hasGainInfo();
		}
	}

	@Override
	public int getGainDataAddress(int salvoIndex, int shotIndex) {
		// In sw mode, gain data is located per salvo for TFM, where shotIndex is not used, and per
		// shot for GATE. Any other shot type throws UnsupportedOperationException, so callers may
		// ask for gain only on TFM or GATE salvos. With the sw slot at 1000 and a TFM gain offset
		// of 16, every shot index gives 1016.
		if (!getSwSlotCharacteristics().isEmpty()) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotAddress() + getSwSlotCharacteristics().getGainDataAddress(salvoIndex);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotAddress() + getSwSlotCharacteristics().getGainDataAddress(salvoIndex, shotIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			// The data slot branch does not look at the shot type; it passes both indexes through
			// and rebases on the data slot.
			return getDataSlotAddress() + getDataSlotCharacteristics().getGainDataAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getGainDataSize(int salvoIndex, int shotIndex) {
		// Uses the same TFM/GATE split as getGainDataAddress, so the address and size of a gain
		// block always come from the same sw lookup.
		if (!getSwSlotCharacteristics().isEmpty()) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().getGainDataSize(salvoIndex);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().getGainDataSize(salvoIndex, shotIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().getGainDataSize(salvoIndex, shotIndex);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// ///////////////// GATE ////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public EnumShotType getShotType(int salvoIndex) {
		// The shot type comes from whichever slot is active. The TFM/GATE branching in the gain,
		// data id, statistics and extraction methods depends on this value.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getShotType(salvoIndex);
		} else {
			return getDataSlotCharacteristics().getShotType(salvoIndex);
		}
	}

	@Override
	public Set<Integer> getDataIds(int salvoIndex) {
		// The data id set is built differently for each source and shot type; any shot type in sw
		// mode other than TFM or GATE throws.
		if (!getSwSlotCharacteristics().isEmpty()) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				// The sw image ids are copied into a new HashSet, so adding 200 below does not
				// change the set that the sw descriptor returned. For example, image ids {0, 1}
				// with a non-empty data slot give {0, 1, 200}.
				Set<Integer> ids = new HashSet<Integer>(getSwSlotCharacteristics().getImageIds(salvoIndex));
				// id 200 stands for the image held in the data slot
				if( !getDataSlotCharacteristics().isEmpty()){
					ids.add(200);
				}
				return ids;
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().getGateIds(salvoIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			// Without a sw slot, GATE salvos list their gate ids. Every other type gets the single
			// id 0, which matches no special routing, so TFM queries for it go to the data slot
			// anyway.
			if( getShotType(salvoIndex) == EnumShotType.GATE ){
				return getDataSlotCharacteristics().getGateIds(salvoIndex);
			} else {
				// Collections.singleton returns an immutable set, so a caller that tries to add to
				// this result gets UnsupportedOperationException.
				return Collections.singleton( 0 );
			}
		}
	}

	/**
	 * Peak and signal gate id sets are forwarded unchanged from the active slot.
	 */
	@Override
	public Set<Integer> getPeakGateIds(int salvoIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getPeakGateIds(salvoIndex);
		} else {
			return getDataSlotCharacteristics().getPeakGateIds(salvoIndex);
		}
	}

	@Override
	public Set<Integer> getSignalGateIds(int salvoIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSignalGateIds(salvoIndex);
		} else {
			return getDataSlotCharacteristics().getSignalGateIds(salvoIndex);
		}
	}

	/**
	 * Compression factors come back as a SortedSet, ordered by the descriptor; this method does
	 * not sort or filter them.
	 */
	@Override
	public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getGateCompressionFactors(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().getGateCompressionFactors(salvoIndex, shotIndex);
		}
	}

	@Override
	public boolean isGateSynchronized(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().isGateSynchronized(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().isGateSynchronized(salvoIndex, shotIndex);
		}
	}

	/**
	 * The cf argument is passed through unchanged and selects which compression factor's gate
	 * length is returned.
	 */
	@Override
	public int getGateLength(final int salvoIndex, final int shotIndex, final int cf) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getGateLength(salvoIndex, shotIndex, cf);
		} else {
			return getDataSlotCharacteristics().getGateLength(salvoIndex, shotIndex, cf);
		}
	}

	/**
	 * signalGateLength is supplied by the caller and forwarded. The active descriptor computes the
	 * compressed length from it.
	 */
	@Override
	public int getCompressedGateLength(final int salvoIndex, final int shotIndex, final int gateIndex,
			final int signalGateLength) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getCompressedGateLength(salvoIndex, shotIndex, gateIndex, signalGateLength);
		} else {
			return getDataSlotCharacteristics().getCompressedGateLength(salvoIndex, shotIndex, gateIndex, signalGateLength);
		}
	}

	/**
	 * The peak gate offset is rebased on whichever slot answered. For example, data slot at 512
	 * and offset 24 give 536.
	 */
	@Override
	public int getPeakGateAddress(int salvoIndex, int shotIndex, int pgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getPeakGateAddress(salvoIndex, shotIndex, pgIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getPeakGateAddress(salvoIndex, shotIndex, pgIndex);
		}
	}

	@Override
	public int getPeakGateSize(int salvoIndex, int shotIndex, int pgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getPeakGateSize(salvoIndex, shotIndex, pgIndex);
		} else {
			return getDataSlotCharacteristics().getPeakGateSize(salvoIndex, shotIndex, pgIndex);
		}
	}

	@Override
	public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int pgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getPeakGateDataAddress(salvoIndex, shotIndex, pgIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getPeakGateDataAddress(salvoIndex, shotIndex, pgIndex);
		}
	}

	@Override
	public int getPeakGateDataSize(int salvoIndex, int shotIndex, int pgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getPeakGateDataSize(salvoIndex, shotIndex, pgIndex);
		} else {
			return getDataSlotCharacteristics().getPeakGateDataSize(salvoIndex, shotIndex, pgIndex);
		}
	}

	@Override
	public int getPeakGateCompressionFactor(int salvoIndex, int shotIndex, int pgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getPeakGateCompressionFactor(salvoIndex, shotIndex, pgIndex);
		} else {
			return getDataSlotCharacteristics().getPeakGateCompressionFactor(salvoIndex, shotIndex, pgIndex);
		}
	}

	/**
	 * Reads only the data slot, whatever the sw slot state; unlike its neighbours there is no
	 * isEmpty test.
	 */
	@Override
	public int getPeakGateSynchro(int salvoIndex, int shotIndex, int pgIndex) {
		return getDataSlotCharacteristics().getPeakGateSynchro(salvoIndex, shotIndex, pgIndex);
	}

	@Override
	public int getSignalGateCompressionFactor(int salvoIndex, int shotIndex, int pgIndex, int sgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSignalGateCompressionFactor(salvoIndex, shotIndex, pgIndex, sgIndex);
		} else {
			return getDataSlotCharacteristics().getSignalGateCompressionFactor(salvoIndex, shotIndex, pgIndex, sgIndex);
		}
	}

	/**
	 * Same as getPeakGateSynchro: the data slot descriptor answers even when the sw slot is
	 * non-empty.
	 */
	@Override
	public int getSignalGateSynchro(int salvoIndex, int shotIndex, int pgIndex, int sgIndex) {
		return getDataSlotCharacteristics().getSignalGateSynchro(salvoIndex, shotIndex, pgIndex, sgIndex);
	}

	/**
	 * The signal gate offset is rebased on the base of the slot that produced it, keeping the
	 * result an absolute frame position.
	 */
	@Override
	public int getSignalGateAddress(int salvoIndex, int shotIndex, int pgIndex, int sgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getSignalGateAddress(salvoIndex, shotIndex, pgIndex, sgIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getSignalGateAddress(salvoIndex, shotIndex, pgIndex, sgIndex);
		}
	}

	@Override
	public int getSignalGateSize(int salvoIndex, int shotIndex, int pgIndex, int sgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSignalGateSize(salvoIndex, shotIndex, pgIndex, sgIndex);
		} else {
			return getDataSlotCharacteristics().getSignalGateSize(salvoIndex, shotIndex, pgIndex, sgIndex);
		}
	}

	/**
	 * Signal gate data may start after the signal gate header. That is why it has its own offset,
	 * separate from getSignalGateAddress, rebased the same way.
	 */
	@Override
	public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int pgIndex, int sgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getSignalGateDataAddress(salvoIndex, shotIndex, pgIndex, sgIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getSignalGateDataAddress(salvoIndex, shotIndex, pgIndex, sgIndex);
		}
	}

	@Override
	public int getSignalGateDataSize(int salvoIndex, int shotIndex, int pgIndex, int sgIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSignalGateDataSize(salvoIndex, shotIndex, pgIndex, sgIndex);
		} else {
			return getDataSlotCharacteristics().getSignalGateDataSize(salvoIndex, shotIndex, pgIndex, sgIndex);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// ///////////////// ATFM ////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////


	@Override
	public int getTfmColumnCount(int salvoIndex, int shotIndex) {
		// In the TFM methods the test is reversed: the data slot answers when the sw slot is empty
		// or when shotIndex is 200, the id that getDataIds adds for the data slot image. Otherwise
		// the sw slot answers for that salvo and shot. Data slot TFM accessors take only
		// salvoIndex. For example, with a non-empty sw slot, shotIndex 200 reads the data slot
		// column count, while shotIndex 1 reads the sw count for (salvo, 1).
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().getTfmColumnCount(salvoIndex);
		} else {
			return getSwSlotCharacteristics().getColumnCount(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getTfmRowCount(int salvoIndex, int shotIndex) {
		// Uses the same routing as getTfmColumnCount, so the row and column counts always describe
		// the same image.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().getTfmRowCount(salvoIndex);
		} else {
			return getSwSlotCharacteristics().getRowCount(salvoIndex, shotIndex);
		}
	}

	@Override
	public boolean hasPixelData(int salvoIndex, int shotIndex) {
		// Whether pixel data exists is decided by the same descriptor that getPixelDataAddress and
		// getPixelDataSize will use for this shot index.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().hasTfmPixelData(salvoIndex);
		} else {
			return getSwSlotCharacteristics().hasPixelData(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getPixelDataAddress(int salvoIndex, int shotIndex) {
		// The address is rebased on the base of the slot that was actually chosen. Address and
		// size use the identical condition, so both come from the same branch.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotAddress() + getDataSlotCharacteristics().getTfmPixelDataAddress(salvoIndex);
		} else {
			return getSwSlotAddress() + getSwSlotCharacteristics().getPixelDataAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getPixelDataSize(int salvoIndex, int shotIndex) {
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().getTfmPixelDataSize(salvoIndex);
		} else {
			return getSwSlotCharacteristics().getPixelDataSize(salvoIndex, shotIndex);
		}
	}

	@Override
	public boolean hasTfmHEcho(int salvoIndex, int shotIndex) {
		// H echo presence, address and size below share one routing condition; changing it in one
		// method but not the others would pair offsets from one slot with sizes from the other.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().hasTfmHEcho(salvoIndex);
		} else {
			return getSwSlotCharacteristics().hasHEcho(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getTfmHEchoDataAddress(int salvoIndex, int shotIndex) {
		// Data slot H echo offsets are keyed by salvo only; sw offsets are keyed by salvo and
		// shot. Each is added to its own slot base.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotAddress() + getDataSlotCharacteristics().getTfmHEchoDataAddress(salvoIndex);
		} else {
			return getSwSlotAddress() + getSwSlotCharacteristics().getHEchoDataAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getTfmHEchoDataSize(int salvoIndex, int shotIndex) {
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().getTfmHEchoDataSize(salvoIndex);
		} else {
			return getSwSlotCharacteristics().getHEchoDataSize(salvoIndex, shotIndex);
		}
	}

	@Override
	public boolean hasTfmVEcho(int salvoIndex, int shotIndex) {
		// The V echo methods mirror the H echo methods, routing and rebasing included.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().hasTfmVEcho(salvoIndex);
		} else {
			return getSwSlotCharacteristics().hasVEcho(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getTfmVEchoDataAddress(int salvoIndex, int shotIndex) {
		// With a non-empty sw slot at 1000, a V echo offset of 300 and shotIndex 2, this returns
		// 1300. With shotIndex 200 the data slot base and offset are used instead.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotAddress() + getDataSlotCharacteristics().getTfmVEchoDataAddress(salvoIndex);
		} else {
			return getSwSlotAddress() + getSwSlotCharacteristics().getVEchoDataAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getTfmVEchoDataSize(int salvoIndex, int shotIndex) {
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().getTfmVEchoDataSize(salvoIndex);
		} else {
			return getSwSlotCharacteristics().getVEchoDataSize(salvoIndex, shotIndex);
		}
	}

	/**
	 * The ATFM profile and specimen methods read only the data slot, even when a sw slot is
	 * present, and take no shot index.
	 */
	@Override
	public int getAtfmProfileColumnCount(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmProfileColumnCount(salvoIndex);
	}

	@Override
	public int getAtfmProfileRowCount(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmProfileRowCount(salvoIndex);
	}

	@Override
	public boolean hasAtfmProfilePixel(int salvoIndex) {
		return getDataSlotCharacteristics().hasAtfmProfilePixelData(salvoIndex);
	}

	/**
	 * The profile pixel offset is rebased on the data slot base.
	 */
	@Override
	public int getAtfmProfilePixelDataAddress(int salvoIndex) {
		return getDataSlotAddress() + getDataSlotCharacteristics().getAtfmProfilePixelDataAddress(salvoIndex);
	}

	@Override
	public int getAtfmProfilePixelDataSize(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmProfilePixelDataSize(salvoIndex);
	}

	@Override
	public boolean hasAtfmProfileCurve(int salvoIndex) {
		return getDataSlotCharacteristics().hasAtfmProfileCurve(salvoIndex);
	}

	/**
	 * The profile curve offset is rebased on the data slot base, the same way as the pixel offset.
	 */
	@Override
	public int getAtfmProfileCurveDataAddress(int salvoIndex) {
		return getDataSlotAddress() + getDataSlotCharacteristics().getAtfmProfileCurveDataAddress(salvoIndex);
	}

	@Override
	public int getAtfmProfileCurveDataSize(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmProfileCurveDataSize(salvoIndex);
	}

	@Override
	public int getAtfmSpecimenColumnCount(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmSpecimenColumnCount(salvoIndex);
	}

	@Override
	public int getAtfmSpecimenRowCount(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmSpecimenRowCount(salvoIndex);
	}

	@Override
	public boolean hasAtfmSpecimenPixel(int salvoIndex) {
		return getDataSlotCharacteristics().hasAtfmSpecimenPixelData(salvoIndex);
	}

	/**
	 * The specimen pixel address is rebased like the profile addresses. The specimen H and V echo
	 * addresses below are rebased the same way.
	 */
	@Override
	public int getAtfmSpecimenPixelDataAddress(int salvoIndex) {
		return getDataSlotAddress() + getDataSlotCharacteristics().getAtfmSpecimenPixelDataAddress(salvoIndex);
	}


	@Override
	public int getAtfmSpecimenPixelDataSize(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmSpecimenPixelDataSize(salvoIndex);
	}
	
	@Override
	public boolean hasAtfmSpecimenHEcho(int salvoIndex) {
		return getDataSlotCharacteristics().hasAtfmSpecimenHEcho(salvoIndex);
	}

	@Override
	public int getAtfmHEchoDataAddress(int salvoIndex) {
		return getDataSlotAddress() + getDataSlotCharacteristics().getAtfmHEchoDataAddress(salvoIndex);
	}

	@Override
	public int getAtfmHEchoDataSize(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmHEchoDataSize(salvoIndex);
	}

	@Override
	public boolean hasAtfmSpecimenVEcho(int salvoIndex) {
		return getDataSlotCharacteristics().hasAtfmSpecimenVEcho(salvoIndex);
	}

	@Override
	public int getAtfmVEchoDataAddress(int salvoIndex) {
		return getDataSlotAddress() + getDataSlotCharacteristics().getAtfmVEchoDataAddress(salvoIndex);
	}

	@Override
	public int getAtfmVEchoDataSize(int salvoIndex) {
		return getDataSlotCharacteristics().getAtfmVEchoDataSize(salvoIndex);
	}

	// ///////////////////////////////////////////////////////////////
	// ///////////////// MAX /////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public Set<Integer> getMaxGateIds(int salvoIndex) {
		return getMaxSlotCharacteristics().getGateIds(salvoIndex);
	}

	@Override
	public int getMaxCount(int salvoIndex, int gateIndex) {
		return getMaxSlotCharacteristics().getMaxCount(salvoIndex, gateIndex);
	}

	/**
	 * The max slot offset is rebased on the max slot base. For example, max slot at 4096 and
	 * offset 32 give 4128.
	 */
	@Override
	public int getMaxAddress(int salvoIndex, int gateIndex) {
		return getMaxSlotAddress() + getMaxSlotCharacteristics().getMaxAddress(salvoIndex, gateIndex);
	}

	@Override
	public int getMaxSize(int salvoIndex, int gateIndex) {
		return getMaxSlotCharacteristics().getMaxSize(salvoIndex, gateIndex);
	}

	/**
	 * The data of a max block has its own offset, rebased on the same max slot base as
	 * getMaxAddress.
	 */
	@Override
	public int getMaxDataAddress(int salvoIndex, int gateIndex) {
		return getMaxSlotAddress() + getMaxSlotCharacteristics().getMaxDataAddress(salvoIndex, gateIndex);
	}

	@Override
	public int getMaxDataSize(int salvoIndex, int gateIndex) {
		return getMaxSlotCharacteristics().getMaxDataSize(salvoIndex, gateIndex);
	}

	// ///////////////////////////////////////////////////////////////
	// ///////////////// FMC /////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public boolean hasFmcSignals(int salvoIndex) {
		return !getFmcDataSlotCharacteristics().isEmpty();
	}

	/**
	 * The Fmc shot count comes from the Fmc descriptor's own getShotCount, not from getShotCount
	 * above, which may use the sw or data slot.
	 */
	@Override
	public int getFmcShotCount(int salvoIndex) {
		return getFmcDataSlotCharacteristics().getShotCount(salvoIndex);
	}

	@Override
	public int getFmcChannelCount(int salvoIndex, int shotIndex) {
		return getFmcDataSlotCharacteristics().getFmcChannelCount(salvoIndex, shotIndex);
	}

	@Override
	public int getFmcLength(int salvoIndex, int shotIndex) {
		return getFmcDataSlotCharacteristics().getFmcLength(salvoIndex, shotIndex);
	}

	/**
	 * Fmc signal offsets are per channel of a shot and are rebased on the Fmc data slot base.
	 */
	@Override
	public int getFmcSignalAddress(int salvoIndex, int shotIndex, int channelIndex) {
		return getFmcDataSlotAddress() + getFmcDataSlotCharacteristics().getFmcSignalAddress(salvoIndex, shotIndex, channelIndex);
	}

	@Override
	public int getFmcSignalSize(int salvoIndex, int shotIndex, int channelIndex) {
		return getFmcDataSlotCharacteristics().getFmcSignalSize(salvoIndex, shotIndex, channelIndex);
	}

	@Override
	public int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		return getFmcDataSlotAddress() + getFmcDataSlotCharacteristics().getFmcSignalDataAddress(salvoIndex, shotIndex, channelIndex);
	}

	@Override
	public int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		return getFmcDataSlotCharacteristics().getFmcSignalDataSize(salvoIndex, shotIndex, channelIndex);
	}

	// ///////////////////////////////////////////////////////////////
	// ///////////////// SATURATION //////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public int getSampleCount(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSampleCount(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().getSampleCount(salvoIndex, shotIndex);
		}
	}

	@Override
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().isSaturationEnabled(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().isSaturationEnabled(salvoIndex, shotIndex);
		}
	}

	@Override
	public boolean hasChannelSaturationData(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().hasChannelSaturationData(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().hasChannelSaturationData(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getChannelCount(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getChannelCount(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().getChannelCount(salvoIndex, shotIndex);
		}
	}

	/**
	 * The channel count field is located by its own offset, rebased on the base of the active
	 * slot.
	 */
	@Override
	public int getChannelCountAddress(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getChannelCountAddress(salvoIndex, shotIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getChannelCountAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getChannelCountSize(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getChannelCountSize(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().getChannelCountSize(salvoIndex, shotIndex);
		}
	}

	/**
	 * The channel id block is rebased the same way as the channel count block, using the same
	 * slot.
	 */
	@Override
	public int getChannelIdAddress(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getChannelIdAddress(salvoIndex, shotIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getChannelIdAddress(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getChannelIdSize(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getChannelIdSize(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().getChannelIdSize(salvoIndex, shotIndex);
		}
	}

	/**
	 * Saturation data is addressed per channel; the result is the active slot base plus that
	 * channel's offset.
	 */
	@Override
	public int getChannelSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getChannelSaturationDataAddress(salvoIndex, shotIndex, channelIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getChannelSaturationDataAddress(salvoIndex, shotIndex, channelIndex);
		}
	}

	@Override
	public int getChannelSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getChannelSaturationDataSize(salvoIndex, shotIndex, channelIndex);
		} else {
			return getDataSlotCharacteristics().getChannelSaturationDataSize(salvoIndex, shotIndex, channelIndex);
		}
	}

	@Override
	public boolean hasSampleSaturationData(int salvoIndex, int shotIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().hasSampleSaturationData(salvoIndex, shotIndex);
		} else {
			return getDataSlotCharacteristics().hasSampleSaturationData(salvoIndex, shotIndex);
		}
	}

	/**
	 * Sample saturation is addressed per channel, like channel saturation, and rebased on the same
	 * active slot base.
	 */
	@Override
	public int getSampleSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getSampleSaturationDataAddress(salvoIndex, shotIndex, channelIndex);
		} else {
			return getDataSlotAddress() + getDataSlotCharacteristics().getSampleSaturationDataAddress(salvoIndex, shotIndex, channelIndex);
		}
	}

	@Override
	public int getSampleSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getSampleSaturationDataSize(salvoIndex, shotIndex, channelIndex);
		} else {
			return getDataSlotCharacteristics().getSampleSaturationDataSize(salvoIndex, shotIndex, channelIndex);
		}
	}
	
	// ///////////////////////////////////////////////////////////////
	// ///////////////// STATISTICS //////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public boolean hasShotStatistics(int salvoIndex, int shotIndex) {
		// The sw slot is used only when it is non-empty and shotIndex is not 200, so id 200 reads
		// data slot statistics. In sw mode, TFM reads image statistics keyed by salvo and shot,
		// with gateIndex unused; GATE reads shot statistics. Any other type throws
		// UnsupportedOperationException.
		if (!getSwSlotCharacteristics().isEmpty() && (shotIndex != 200)) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().hasImageStatistics(salvoIndex, shotIndex);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().hasShotStatistics(salvoIndex, shotIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().hasShotStatistics(salvoIndex, shotIndex);
		}
	}

	@Override
	public int getShotStatisticsDataAddress(int salvoIndex, int shotIndex, int gateIndex) {
		if (!getSwSlotCharacteristics().isEmpty() && (shotIndex != 200)) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				// With the sw slot at 1000 and an image statistics offset of 64, the result is
				// 1064 for every gateIndex.
				return getSwSlotAddress() + getSwSlotCharacteristics().getImageStatisticsDataAddress(salvoIndex, shotIndex);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotAddress() + getSwSlotCharacteristics().getShotStatisticsDataAddress(salvoIndex, shotIndex, gateIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			// The data slot branch covers both an empty sw slot and shotIndex 200. It always
			// passes gateIndex through.
			return getDataSlotAddress() + getDataSlotCharacteristics().getShotStatisticsDataAddress(salvoIndex, shotIndex, gateIndex);
		}
	}

	@Override
	public int getShotStatisticsDataSize(int salvoIndex, int shotIndex, int gateIndex) {
		// Uses the same condition and branches as getShotStatisticsDataAddress, so address and
		// size stay paired.
		if (!getSwSlotCharacteristics().isEmpty() && (shotIndex != 200)) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().getImageStatisticsDataSize(salvoIndex, shotIndex);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().getShotStatisticsDataSize(salvoIndex, shotIndex, gateIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().getShotStatisticsDataSize(salvoIndex, shotIndex, gateIndex);
		}
	}

	@Override
	public boolean hasFrameStatistics() {
		// Frame statistics come from the sw slot when it is non-empty and from the footer
		// otherwise. The address and size methods below switch the same way.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().hasFrameStatistics();
		} else {
			return getFooterCharacteristics().hasFrameStatistics();
		}
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotAddress() + getSwSlotCharacteristics().getFrameStatisticsDataAddress();
		} else {
			// The footer branch rebases on the header's footer address, the same value
			// getFooterSlotAddress returns. For example, footer at 5000 and offset 8 give 5008.
			return getHeaderCharacteristics().getFooterAddress() + getFooterCharacteristics().getFrameStatisticsDataAddress();
		}
	}

	@Override
	public int getFrameStatisticsDataSize() {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().getFrameStatisticsDataSize();
		} else {
			return getFooterCharacteristics().getFrameStatisticsDataSize();
		}
	}
	

	// ///////////////////////////////////////////////////////////////
	// ///////////////// EXTRACTIONS /////////////////////////////////
	// ///////////////////////////////////////////////////////////////

	@Override
	public int extractCoderValue(ByteBuffer frameData, int coderIndex) {
		return getHeaderCharacteristics().extractCoderValue(frameData, coderIndex);
	}

	@Override
	public float extractTimerValue(ByteBuffer frameData) {
		return getHeaderCharacteristics().extractTimerValue(frameData);
	}

	@Override
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer shotData) {
		// Uses the same split as getGainDataAddress: TFM extraction takes no shot index, GATE
		// extraction does, and other types throw. The data slot branch always passes the shot
		// index.
		if (!getSwSlotCharacteristics().isEmpty()) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().extractGainAna(salvoIndex, shotData);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().extractGainAna(salvoIndex, shotIndex, shotData);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().extractGainAna(salvoIndex, shotIndex, shotData);
		}
	}

	@Override
	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().extractGainNum1(salvoIndex, shotData);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().extractGainNum1(salvoIndex, shotIndex, shotData);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().extractGainNum1(salvoIndex, shotIndex, shotData);
		}
	}

	@Override
	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().extractGainNum2(salvoIndex, shotData);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().extractGainNum2(salvoIndex, shotIndex, shotData);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().extractGainNum2(salvoIndex, shotIndex, shotData);
		}
	}

	@Override
	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int pgIndex, int sgIndex, ByteBuffer shotData) {
		// The gate signal and peak extractions use the plain sw/data switch with no shot type
		// test, and pass every index and the buffer through unchanged.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGateSignalGateStart(salvoIndex, shotIndex, pgIndex, sgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGateSignalGateStart(salvoIndex, shotIndex, pgIndex, sgIndex, shotData);
		}
	}

	/**
	 * sampleIndex selects one sample inside the signal gate data held in shotData.
	 */
	@Override
	public float extractGateSignalValue(int salvoIndex, int shotIndex, int pgIndex, int sgIndex, ByteBuffer shotData, int sampleIndex) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGateSignalValue(salvoIndex, shotIndex, pgIndex, sgIndex, shotData, sampleIndex);
		} else {
			return getDataSlotCharacteristics().extractGateSignalValue(salvoIndex, shotIndex, pgIndex, sgIndex, shotData, sampleIndex);
		}
	}

	@Override
	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int pgIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGatePeakGateStart(salvoIndex, shotIndex, pgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGatePeakGateStart(salvoIndex, shotIndex, pgIndex, shotData);
		}
	}

	@Override
	public float extractGatePeakValue(int salvoIndex, int shotIndex, int pgIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGatePeakValue(salvoIndex, shotIndex, pgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGatePeakValue(salvoIndex, shotIndex, pgIndex, shotData);
		}
	}

	@Override
	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int pgIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGatePeakSampleIndex(salvoIndex, shotIndex, pgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGatePeakSampleIndex(salvoIndex, shotIndex, pgIndex, shotData);
		}
	}

	/**
	 * The validity, not-detected and synchro-loss flags are read from the same peak gate buffer as
	 * the peak value and sample index.
	 */
	@Override
	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int pgIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGatePeakValidity(salvoIndex, shotIndex, pgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGatePeakValidity(salvoIndex, shotIndex, pgIndex, shotData);
		}
	}

	@Override
	public boolean extractGatePeakNotDetected(int salvoIndex, int shotIndex, int pgIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGatePeakNotDetected(salvoIndex, shotIndex, pgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGatePeakNotDetected(salvoIndex, shotIndex, pgIndex, shotData);
		}
	}

	@Override
	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int pgIndex, ByteBuffer shotData) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractGatePeakSynchroLoss(salvoIndex, shotIndex, pgIndex, shotData);
		} else {
			return getDataSlotCharacteristics().extractGatePeakSynchroLoss(salvoIndex, shotIndex, pgIndex, shotData);
		}
	}

	@Override
	public float extractTfmPixelValue(int salvoIndex, int shotIndex, ByteBuffer imageData, int columnIndex, int rowIndex) {
		// Uses the same routing as getPixelDataAddress, so the buffer and the decoder are chosen
		// by the same rule for a given shot index. The data slot decoder drops shotIndex.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().extractTfmPixelValue(salvoIndex, imageData, columnIndex, rowIndex);
		} else {
			return getSwSlotCharacteristics().extractPixelValue(salvoIndex, shotIndex, imageData, columnIndex, rowIndex);
		}
	}

	@Override
	public float extractTfmHEchoValue(int salvoIndex, int shotIndex, ByteBuffer imageData, int columnIndex) {
		// H and V echo extraction follow the same rule: the data slot for an empty sw slot or shot
		// 200, the sw slot otherwise.
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().extractTfmHEchoValue(salvoIndex, imageData, columnIndex);
		} else {
			return getSwSlotCharacteristics().extractHEchoValue(salvoIndex, shotIndex, imageData, columnIndex);
		}
	}

	@Override
	public int extractTfmHEchoRowIndex(int salvoIndex, int shotIndex, ByteBuffer imageData, int columnIndex) {
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().extractTfmHEchoRowIndex(salvoIndex, imageData, columnIndex);
		} else {
			return getSwSlotCharacteristics().extractHEchoRowIndex(salvoIndex, shotIndex, imageData, columnIndex);
		}
	}

	@Override
	public float extractTfmVEchoValue(int salvoIndex, int shotIndex, ByteBuffer imageData, int rowIndex) {
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().extractTfmVEchoValue(salvoIndex, imageData, rowIndex);
		} else {
			return getSwSlotCharacteristics().extractVEchoValue(salvoIndex, shotIndex, imageData, rowIndex);
		}
	}

	@Override
	public int extractTfmVEchoColumnIndex(int salvoIndex, int shotIndex, ByteBuffer imageData, int rowIndex) {
		if (getSwSlotCharacteristics().isEmpty() || shotIndex == 200) {
			return getDataSlotCharacteristics().extractTfmVEchoColumnIndex(salvoIndex, imageData, rowIndex);
		} else {
			return getSwSlotCharacteristics().extractVEchoColumnIndex(salvoIndex, shotIndex, imageData, rowIndex);
		}
	}

	/**
	 * The ATFM extractions always use the data slot decoder and take no shot index, matching the
	 * ATFM address methods above.
	 */
	@Override
	public float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex) {
		return getDataSlotCharacteristics().extractAtfmProfilePixelValue(salvoIndex, imageData, columnIndex, rowIndex);
	}

	@Override
	public float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer shotData, int gateIndex) {
		return getDataSlotCharacteristics().extractAtfmProfileCurveDepth(salvoIndex, shotData, gateIndex);
	}

	@Override
	public float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex) {
		return getDataSlotCharacteristics().extractAtfmSpecimenPixelValue(salvoIndex, imageData, columnIndex, rowIndex);
	}

	@Override
	public float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer imageData, int columnIndex) {
		return getDataSlotCharacteristics().extractAtfmSpecimenHEchoValue(salvoIndex, imageData, columnIndex);
	}

	@Override
	public int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer imageData, int columnIndex) {
		return getDataSlotCharacteristics().extractAtfmSpecimenHEchoRowIndex(salvoIndex, imageData, columnIndex);
	}

	@Override
	public float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer imageData, int rowIndex) {
		return getDataSlotCharacteristics().extractAtfmSpecimenVEchoValue(salvoIndex, imageData, rowIndex);
	}

	@Override
	public int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer imageData, int rowIndex) {
		return getDataSlotCharacteristics().extractAtfmSpecimenVEchoColumnIndex(salvoIndex, imageData, rowIndex);
	}

	/**
	 * Max extractions always use the max slot decoder; maxIndex selects one entry among
	 * getMaxCount(salvoIndex, gateIndex).
	 */
	@Override
	public float extractMaxValue(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex) {
		return getMaxSlotCharacteristics().extractMaxValue(salvoIndex, gateIndex, data, maxIndex);
	}

	@Override
	public int extractMaxSampleIndex(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex) {
		return getMaxSlotCharacteristics().extractMaxSampleIndex(salvoIndex, gateIndex, data, maxIndex);
	}

	@Override
	public boolean extractMaxValidity(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex) {
		return getMaxSlotCharacteristics().extractMaxValidity(salvoIndex, gateIndex, data, maxIndex);
	}

	@Override
	public boolean extractMaxNotDetected(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex) {
		return getMaxSlotCharacteristics().extractMaxNotDetected(salvoIndex, gateIndex, data, maxIndex);
	}

	@Override
	public boolean extractMaxSynchroLoss(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex) {
		return getMaxSlotCharacteristics().extractMaxSynchroLoss(salvoIndex, gateIndex, data, maxIndex);
	}

	/**
	 * Fmc values are decoded by the Fmc data slot descriptor; sampleIndex picks one sample of the
	 * given channel.
	 */
	@Override
	public float extractFmcSignalValue(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer fmcData, int sampleIndex) {
		return getFmcDataSlotCharacteristics().extractFmcSignalValue(salvoIndex, shotIndex, channelIndex, fmcData, sampleIndex);
	}

	@Override
	public boolean extractChannelSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer saturationData, int index) {
		// Saturation flags are decoded by the active slot; index selects a position in
		// saturationData.
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractChannelSaturation(salvoIndex, shotIndex, channelIndex, saturationData, index);
		} else {
			return getDataSlotCharacteristics().extractChannelSaturation(salvoIndex, shotIndex, channelIndex, saturationData, index);
		}
	}

	@Override
	public boolean extractSampleSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer saturationData, int index) {
		if (!getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractSampleSaturation(salvoIndex, shotIndex, channelIndex, saturationData, index);
		} else {
			return getDataSlotCharacteristics().extractSampleSaturation(salvoIndex, shotIndex, channelIndex, saturationData, index);
		}
	}

	@Override
	public boolean extractShotHVStatus(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer statusData) {
		// Uses the same routing as hasShotStatistics: shot 200 and an empty sw slot go to the data
		// slot. In sw mode, TFM reads image HV status without gateIndex, and other types throw.
		if (!getSwSlotCharacteristics().isEmpty() && (shotIndex != 200)) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().extractImageHVStatus(salvoIndex, shotIndex, statusData);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().extractShotHVStatus(salvoIndex, shotIndex, gateIndex, statusData);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().extractShotHVStatus(salvoIndex, shotIndex, gateIndex, statusData);
		}
	}

	@Override
	public float extractShotDuration(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer statisticData) {
		// Routed exactly like extractShotHVStatus. In sw mode, TFM reads image duration and GATE
		// reads shot duration.
		if (!getSwSlotCharacteristics().isEmpty() && (shotIndex != 200)) {
			EnumShotType shotType = getShotType(salvoIndex);
			if (shotType == EnumShotType.TFM) {
				return getSwSlotCharacteristics().extractImageDuration(salvoIndex, shotIndex, statisticData);
			} else if (shotType == EnumShotType.GATE) {
				return getSwSlotCharacteristics().extractShotDuration(salvoIndex, shotIndex, gateIndex, statisticData);
			} else {
				throw new UnsupportedOperationException();
			}
		} else {
			return getDataSlotCharacteristics().extractShotDuration(salvoIndex, shotIndex, gateIndex, statisticData);
		}
	}

	/**
	 * The firmware frame duration is always decoded by the footer descriptor, whatever the sw slot
	 * state.
	 */
	@Override
	public float extractFwFrameDuration(ByteBuffer frameStatisticData) {
			return getFooterCharacteristics().extractFrameDuration(frameStatisticData);
	}

	@Override
	public float extractSwFrameDuration(ByteBuffer frameStatisticData) {
		// With no sw slot this returns 0 rather than asking any other descriptor.
		if (! getSwSlotCharacteristics().isEmpty()) {
			return getSwSlotCharacteristics().extractFrameGenerationDuration(frameStatisticData);
		} else {
			return 0;
		}
	}
}
