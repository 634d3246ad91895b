/*
 * Answers IFrameInfo queries for one characterized layout by forwarding each one to the frame
 * characteristics. Every frame id of the layout therefore gets the same sizes and addresses. Peak
 * data come from the peak gates of each shot of a gate salvo. Peak echo data come from the max
 * slot, one block per salvo and data id.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics.EnumShotType;

import java.util.Set;
import java.util.TreeSet;

/**
 * The frame info of one characterized frame. Peak data are the peak gates of gate salvos; peak
 * echo data are the maxima of the max slot, in the frame versions that have one.
 */
public class CaptureFrameInfo implements IFrameInfo {

	private final IFrameCharacteristics characteristics;

	public CaptureFrameInfo(final IFrameCharacteristics frameCharacteristics,
			final IGeneralPlatformProperties platformProperties) {
		this.characteristics = frameCharacteristics;
	}

	@Override
	public long getFrameSize(final int frameId) {
		// The frame id plays no part, since a single characterization serves all frames of the
		// entry.
		return this.characteristics.getFrameSize();
	}

	@Override
	public Set<Integer> getSalvoIds() {
		// Salvo ids are the indices 0 to count - 1 in ascending order: a count of 3 gives {0, 1,
		// 2}, and a count of 0 gives the empty set. The count is read again on each pass.
		final Set<Integer> ids = new TreeSet<>();
		for (int salvoIndex = 0; salvoIndex < this.characteristics.getSalvoCount(); salvoIndex++) {
			ids.add(salvoIndex);
		}
		return ids;
	}

	@Override
	public Set<Integer> getDataIds(final int salvoId) {
		return this.characteristics.getDataIds(salvoId);
	}

	@Override
	public int getShotCount(final int salvoId) {
		return this.characteristics.getShotCount(salvoId);
	}

	@Override
	public boolean hasPeakData(final int salvoId, final int dataId) {
		// A salvo of any other shot type answers false before its peak gate ids are looked up,
		// because && stops at the first false operand.
		return this.characteristics.getShotType(salvoId) == EnumShotType.GATE
				&& this.characteristics.getPeakGateIds(salvoId).contains(dataId);
	}

	@Override
	public boolean hasPeakEchoData(final int salvoId, final int dataId) {
		// With a max slot size of 0 the result is false and getMaxGateIds is never called, so it
		// is asked only in layouts that have a max slot.
		return this.characteristics.getMaxSlotSize() > 0 && this.characteristics.getMaxGateIds(salvoId).contains(dataId);
	}

	@Override
	public long getPeakEchoDataAddress(final int frameId, final int salvoId, final int dataId) {
		// The data id is passed where the characteristics take a gate index; no shot index is
		// needed because one block covers every shot.
		return this.characteristics.getMaxDataAddress(salvoId, dataId);
	}

	@Override
	public int getPeakEchoDataSize(final int frameId, final int salvoId, final int dataId) {
		return this.characteristics.getMaxDataSize(salvoId, dataId);
	}

	@Override
	public long getPeakDataAddress(final int frameId, final int salvoId, final int dataId, final int shotIndex) {
		// The characteristics take the shot index before the data id, unlike this method's own
		// parameter order.
		return this.characteristics.getPeakGateDataAddress(salvoId, shotIndex, dataId);
	}

	@Override
	public int getPeakDataSize(final int frameId, final int salvoId, final int dataId, final int shotIndex) {
		return this.characteristics.getPeakGateDataSize(salvoId, shotIndex, dataId);
	}

	@Override
	public boolean hasDataStatistics(final int salvoId, final int shotIndex) {
		return this.characteristics.hasShotStatistics(salvoId, shotIndex);
	}

	@Override
	public long getImageDataAddress(final int frameId, final int salvoId, final int shotIndex) {
		return this.characteristics.getPixelDataAddress(salvoId, shotIndex);
	}

	@Override
	public int getImageDataSize(final int frameId, final int salvoId, final int shotIndex) {
		return this.characteristics.getPixelDataSize(salvoId, shotIndex);
	}
}
