/*
 * Turns one frame layout into an IFrameExtractor whose views read lazily from the caller's buffer.
 * create() captures the characteristics, and each extract call returns an anonymous view that
 * keeps the buffer and the ids. Every getter call asks the characteristics again, so nothing is
 * decoded up front. Refilling the buffer with another frame therefore changes what an earlier view
 * returns.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Builds the extractors of one frame layout: peak data from the peak gates, peak echo data from the
 * maxima of the max slot.
 */
public class CaptureFrameExtractorFactory {

	private final IFrameCharacteristics characteristics;

	public CaptureFrameExtractorFactory(final IFrameCharacteristics frameCharacteristics) {
		this.characteristics = frameCharacteristics;
	}

	public IFrameExtractor create() {
		final IFrameCharacteristics fc = this.characteristics;
		return new IFrameExtractor() {

			@Override
			public IEchoData extractPeakEchoData(final ByteBuffer data, final int salvoId, final int dataId) {
				return new IEchoData() {

					@Override
					public boolean isValid(final int shotIndex) {
						// The view's shot index is passed where the characteristics take the max
						// index, and the data id where they take the gate index, so shot n of the
						// echo view is the n-th max of that gate.
						return fc.extractMaxValidity(salvoId, dataId, data, shotIndex);
					}

					@Override
					public int getSampleIndex(final int shotIndex) {
						return fc.extractMaxSampleIndex(salvoId, dataId, data, shotIndex);
					}

					@Override
					public float getValue(final int shotIndex) {
						return fc.extractMaxValue(salvoId, dataId, data, shotIndex);
					}
				};
			}

			@Override
			public IPeakData extractPeakData(final ByteBuffer data, final int salvoId, final int dataId, final int shotIndex) {
				return new IPeakData() {

					@Override
					public boolean isValid() {
						// The characteristics take the shot index before the data id, the reverse
						// of the extractPeakData parameters.
						return fc.extractGatePeakValidity(salvoId, shotIndex, dataId, data);
					}

					@Override
					public int getSampleIndex() {
						return fc.extractGatePeakSampleIndex(salvoId, shotIndex, dataId, data);
					}

					@Override
					public float getValue() {
						return fc.extractGatePeakValue(salvoId, shotIndex, dataId, data);
					}
				};
			}
		};
	}
}
