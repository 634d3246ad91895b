/*
 * Reads a V13 TFM salvo from the software slot. It takes the salvo id, then walks the images back
 * to back, characterizing each one. It indexes each image and its salvo-relative offset by image
 * id. Gain values are read later from a buffer that starts at the gain block.
 */
package fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ITfmSalvoCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A TFM salvo of the V13 software slot, as ContextSettings writes it: s16 salvo id, s16 type (1),
 * 3 x int gains in 1/100 dB, s16 image count, then the images back to back (ImageCharacterizerV13),
 * keyed by image id. Image and gain addresses are offsets from the salvo start.
 */
public class TFMSalvoCharacterizerV13 extends ACharacterizer implements ITfmSalvoCharacteristics {

    /**
     * Gain block: three four-byte ints, after the id and type shorts. The image count short lies
     * right before IMAGES_ADDRESS.
     */
    private static final int GAIN_ADDRESS = 4;
    private static final int GAIN_SIZE = 12;
    private static final int IMAGES_ADDRESS = 18;

    private int salvoId;
    private int salvoSize;
    private final Map<Integer, IImageCharacteristics> images = new HashMap<>();
    private final Map<Integer, Integer> imageAddresses = new HashMap<>();

    private TFMSalvoCharacterizerV13() {
    }

    /**
     * All reads are absolute from the buffer's position, which is left unchanged. The type field
     * is not read or checked.
     */
    public static ISalvoCharacteristics characterizeSalvo(final ByteBuffer salvo) {
        final TFMSalvoCharacterizerV13 tfm = new TFMSalvoCharacterizerV13();
        final int base = salvo.position();
        tfm.salvoId = salvo.getShort(base);
        final int imageCount = salvo.getShort(base + IMAGES_ADDRESS - SHORT_SIZE);
        int mark = base + IMAGES_ADDRESS;
        // Each image begins where the previous one ends. Example: images of sizes 100 and 60 sit
        // at offsets 18 and 118, giving a salvo size of 178. A count of 0 or below leaves the maps
        // empty and the size at 18.
        for (int i = 0; i < imageCount; i++) {
            final IImageCharacteristics image = ImageCharacterizerV13.characterizeImage(subBufferView(salvo, mark));
            // A repeated image id overwrites the earlier entry in both maps, while mark still
            // advances past every image.
            tfm.images.put(image.getImageId(), image);
            tfm.imageAddresses.put(image.getImageId(), mark - base);
            mark += image.getImageSize();
        }
        tfm.salvoSize = mark - base;
        return tfm;
    }

    @Override
    public int getSalvoSize() {
        return this.salvoSize;
    }

    @Override
    public Integer getSalvoId() {
        return this.salvoId;
    }

    @Override
    public boolean hasGainData() {
        return true;
    }

    @Override
    public IImageCharacteristics getImageCharacteristics(final int imageId) {
        return this.images.get(imageId);
    }

    /**
     * An id absent from the map yields null, and unboxing it throws NullPointerException.
     */
    @Override
    public int getImageAddress(final int imageId) {
        return this.imageAddresses.get(imageId);
    }

    @Override
    public int getImageSize(final int imageId) {
        return this.images.get(imageId).getImageSize();
    }

    /**
     * Returns the live key set of the image map, not a copy.
     */
    @Override
    public Set<Integer> getImageIds() {
        return this.images.keySet();
    }

    @Override
    public int getGainDataAddress() {
        return GAIN_ADDRESS;
    }

    @Override
    public int getGainDataSize() {
        return GAIN_SIZE;
    }

    /**
     * Gains are stored in hundredths of a dB, so a stored 1250 reads as 12.5. The buffer's index 0
     * must be the gain block start.
     */
    @Override
    public float extractGainAna(final ByteBuffer buffer) {
        return buffer.getInt(0) / 100.0f;
    }

    @Override
    public float extractGainNum1(final ByteBuffer buffer) {
        return buffer.getInt(INT_SIZE) / 100.0f;
    }

    @Override
    public float extractGainNum2(final ByteBuffer buffer) {
        return buffer.getInt(2 * INT_SIZE) / 100.0f;
    }
}
