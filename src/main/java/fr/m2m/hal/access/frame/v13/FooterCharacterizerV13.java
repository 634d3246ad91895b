package fr.m2m.hal.access.frame.v13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

public class FooterCharacterizerV13 extends ACharacterizer implements IFooterCharacteristics {

	/**
	 * The Address of the frame footer statistics in the frame buffer
	 */
	private int frameStatiticsDataAdress;

	/**
	 * The size of the frame footer statistics in the frame buffer
	 */
	private int frameStatiticsDataSize;

	/**
	 * If needed, size of footer padding for alignment
	 */
	private int footerPaddingSize;


	/**
	 * Parses the footer and return the layout structure.
	 */
	public static IFooterCharacteristics characterizeFooter(ByteBuffer buffer, int footerStart, int frameSize) {
		FooterCharacterizerV13 characteristics = new FooterCharacterizerV13();
		int base = buffer.position();
		int index = base;


		// Always 0: the statistics sit at the very start of the footer.
		characteristics.frameStatiticsDataAdress = index - base;
		// Read only so that a short buffer fails here.
		buffer.getInt(index); // frame duration
		characteristics.frameStatiticsDataSize = 4;

		index += characteristics.frameStatiticsDataSize; // frame duration
		// Compared as an unsigned 16-bit value. A frame that does not end with this word is
		// rejected.
		if ((buffer.getShort(index) & 0xFFFF) != 0xCEAC) {
			throw new IllegalStateException("End of frame not detected");
		}
		// Padding is frameSize - (footerStart + index). With position 0, frameSize 1000 and
		// footerStart 990, index is 6 and padding is 4.
		index += 2;

		//Calculate padding offset after the footer, if any
		characteristics.footerPaddingSize = frameSize - (footerStart + index);

		return characteristics;

	}


	@Override
	public boolean hasFooterPadding() {
		return true;
	}

	@Override
	public int getFooterPaddingSize() {
		return footerPaddingSize;
	}

	@Override
	public boolean hasFrameStatistics() {
		return true;
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		return frameStatiticsDataAdress;
	}

	@Override
	public int getFrameStatisticsDataSize() {
		return frameStatiticsDataSize;
	}

	@Override
	public float extractFrameDuration(ByteBuffer buffer) {
		// The stored int is divided by 1e6, so 3000000 gives 3.0f.
		return buffer.getInt(0) / 1.0e6f;
	}

}
