/*
 * Reads a TFM shot of a V13 data slot. The shared shot prefix is read first. The embedded image is
 * then characterized from 16 bytes past the shot start. Its image-relative statistics address and
 * size are rebased onto the shot by adding that fixed offset.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;
import fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13.ImageCharacterizerV13;

import java.nio.ByteBuffer;

/**
 * A TFM shot (type 1) of a V13 data slot: the shot prefix, whose type field doubles as the image id
 * of a V13 image starting at +16: s16 columns, s16 rows, s16 flags, statistics word, then the
 * flagged blocks (the pixel block is a s16 format and columns x rows samples).
 */
public class TfmShotCharacterizerV13 extends AShotCharacterizerV13 implements ITfmShotCharacteristics {

	private static final int IMAGE_ADDRESS = 16;

	private IImageCharacteristics image;

	private TfmShotCharacterizerV13() {
	}

	public static IShotCharacteristics characterizeShot(final ByteBuffer shot) {
		final TfmShotCharacterizerV13 tfm = new TfmShotCharacterizerV13();
		tfm.readPrefix(shot);
		// The image is located relative to the shot's current position. The shot buffer's own
		// position is left as it is.
		tfm.image = ImageCharacterizerV13.characterizeImage(subBufferView(shot, shot.position() + IMAGE_ADDRESS));
		// Example: an image whose statistics sit at image offset 90 and whose size is 120 gives
		// statistics at 106 and a shot size of 136.
		tfm.statisticsAddress = IMAGE_ADDRESS + tfm.image.getImageStatisticsDataAddress();
		tfm.shotSize = IMAGE_ADDRESS + tfm.image.getImageSize();
		return tfm;
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.TFM;
	}

	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics() {
		return this;
	}

	@Override
	public IImageCharacteristics getImageCharacteristics() {
		return this.image;
	}

	@Override
	public int getImageAddress() {
		return IMAGE_ADDRESS;
	}
}
