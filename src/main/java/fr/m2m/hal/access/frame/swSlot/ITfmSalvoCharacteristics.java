/*
 * Describes a TFM salvo: its images by index, and one gain data block with an analog gain and two
 * numeric gains. The default methods fix the shot type to TFM, return this object as its TFM view,
 * and refuse the gate view.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Set;

public interface ITfmSalvoCharacteristics extends ISalvoCharacteristics {

	public IImageCharacteristics getImageCharacteristics(int imageIndex);

	public int getImageAddress(int imageIndex);
	public int getImageSize(int imageIndex);
	Set<Integer> getImageIds();

	public int getGainDataAddress();
	public int getGainDataSize();
	public float extractGainAna(ByteBuffer buffer);
	public float extractGainNum1(ByteBuffer buffer);
	public float extractGainNum2(ByteBuffer buffer);

	@Override
	default IShotCharacteristics.EnumShotType getShotType() {
		return IShotCharacteristics.EnumShotType.TFM;
	}
	
	@Override
	default ITfmSalvoCharacteristics getTfmSalvoCharacteristics() {
		return this;
	}
	
	/**
	 * A TFM salvo has no gate view, so asking for one throws UnsupportedOperationException.
	 */
	@Override
	default IGateSalvoCharacteristics getGateSalvoCharacteristics() {
		throw new UnsupportedOperationException();
	}

}
