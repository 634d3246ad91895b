/*
 * Builds an ATFM shot by parsing two V13 images inside it and deriving every offset from their
 * sizes. The order in characterizeShot matters. The profile must be parsed first, because
 * getSpecimenImageAddress reads the profile's size and fails before it is set. The shot size then
 * follows from both images.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;
import fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13.ImageCharacterizerV13;

import java.nio.ByteBuffer;

/**
 * An ATFM shot (type 2) of a V13 data slot: the shot prefix, whose type field doubles as the image
 * id of the profile image (a V13 image at +16, whose horizontal echo block is the profile curve:
 * one row index per column), then the specimen image (a whole V13 image). The shot statistics are
 * those of the profile image.
 */
public class AtfmShotCharacterizerV13 extends AShotCharacterizerV13 implements IAtfmShotCharacteristics {

	private static final int PROFILE_ADDRESS = 16;

	private IImageCharacteristics profile;
	private IImageCharacteristics specimen;

	private AtfmShotCharacterizerV13() {
	}

	/**
	 * Example: a 200-byte profile puts the specimen at 16 + 200 = 216. A 300-byte specimen then
	 * makes the shot 516 bytes long, and the data slot uses that length to find the next shot.
	 */
	public static IShotCharacteristics characterizeShot(final ByteBuffer shot) {
		final AtfmShotCharacterizerV13 atfm = new AtfmShotCharacterizerV13();
		atfm.readPrefix(shot);
		atfm.profile = ImageCharacterizerV13.characterizeImage(subBufferView(shot, shot.position() + PROFILE_ADDRESS));
		atfm.specimen = ImageCharacterizerV13.characterizeImage(subBufferView(shot, shot.position() + atfm.getSpecimenImageAddress()));
		// The shot's statistics word is the profile image's word, moved from an offset within the
		// image to an offset from the shot start.
		atfm.statisticsAddress = PROFILE_ADDRESS + atfm.profile.getImageStatisticsDataAddress();
		atfm.shotSize = atfm.getSpecimenImageAddress() + atfm.specimen.getImageSize();
		return atfm;
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.ATFM;
	}

	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		// Returning itself is what lets DataSlotCharacterizerV13 reach the two images; the base
		// class throws here.
		return this;
	}

	@Override
	public IImageCharacteristics getProfileImageCharacteristics() {
		return this.profile;
	}

	@Override
	public int getProfileImageAddress() {
		return PROFILE_ADDRESS;
	}

	@Override
	public IImageCharacteristics getSpecimenImageCharacteristics() {
		return this.specimen;
	}

	@Override
	public int getSpecimenImageAddress() {
		return PROFILE_ADDRESS + this.profile.getImageSize();
	}
}
