package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Read-only map of a software slot in a frame: where each salvo, shot, gate and image sits and how
 * to decode values from it. Address and size getters come in pairs, each pair marking one region
 * of the frame.
 */
public interface ISwSlotCharacteristics {
	public boolean isEmpty();

	public int getSwHeaderAddress();

	public int getSwHeaderSize();

	/**
	 * Each has... query guards the address, size and extract methods for the same data. For gate
	 * shots, shot statistics methods throw UnsupportedOperationException when that data is absent.
	 */
	public boolean hasFrameStatistics();

	public int getFrameStatisticsDataAddress();

	public int getFrameStatisticsDataSize();

	/**
	 * Extract methods expect a buffer that starts on the region given by the matching address
	 * getter. Offsets are read from there, not from the start of the frame.
	 */
	public float extractFrameGenerationDuration(ByteBuffer buffer);

	/**
	 * Salvo ids are the indices accepted by every per-salvo method below.
	 */
	public Set<Integer> getSalvoIds();

	public int getSalvoAddress(int saloIndex);

	public int getSalvoSize(int salvoIndex);

	public int getShotCount(int salvoIndex);

	public int getShotAddress(int salvoIndex, int shotIndex);

	public int getShotSize(int salvoIndex, int shotIndex);

	public IShotCharacteristics.EnumShotType getShotType(int shotIndex);

	public boolean isSaturationEnabled(int salvoIndex, int shotIndex);

	public boolean hasChannelSaturationData(int salvoIndex, int shotIndex);

	public int getChannelCount(int salvoIndex, int shotIndex);

	public int getChannelCountAddress(int salvoIndex, int shotIndex);

	public int getChannelCountSize(int salvoIndex, int shotIndex);

	public int getChannelIdAddress(int salvoIndex, int shotIndex);

	public int getChannelIdSize(int salvoIndex, int shotIndex);

	/**
	 * Channel and sample saturation are per-shot bit fields. Check hasChannelSaturationData and
	 * hasSampleSaturationData before asking for their regions.
	 */
	public int getChannelSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex);

	public int getChannelSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex);

	public boolean hasSampleSaturationData(int salvoIndex, int shotIndex);

	public int getSampleSaturationDataAddress(int salvoIndex, int shotIndex, int sampleIndex);

	public int getSampleSaturationDataSize(int salvoIndex, int shotIndex, int sampleIndex);

	public boolean extractChannelSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer buffer, int channelId);

	public boolean extractSampleSaturation(int salvoIndex, int shotIndex, int sample, ByteBuffer buffer, int sampleIndex);

	/**
	 * Gate ids are the union of peak and signal gate ids. A signal gate can exist at several
	 * compression factors, so signal methods take the factor as part of the key.
	 */
	public Set<Integer> getGateIds(int salvoIndex);

	public Set<Integer> getPeakGateIds(int salvoIndex);

	public Set<Integer> getSignalGateIds(int salvoIndex);

	public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateId);

	public boolean isGateSynchronized(int salvoIndex, int gateId);

	/**
	 * For a signal-only gate, gate shots return the smallest compression factor times that copy's
	 * length. For example, factor 2 with 50 samples gives 100.
	 */
	public int getGateLength(int salvoIndex, int shotIndex, int gateId);

	public int getCompressedGateLength(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

	public int getPeakGateAddress(int salvoIndex, int shotIndex, int gateId);

	public int getPeakGateSize(int salvoIndex, int shotIndex, int gateId);

	public int getPeakGateCompressionFactor(int salvoIndex, int shotIndex, int gateId);

	public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateId);

	public int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateId);

	public int getSignalGateAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

	public int getSignalGateSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

	public int getSignalGateCompressionFactor(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

	public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

	public int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

	public int getSampleCount(int salvoIndex, int shotIndex);

	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer buffer);

	public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer buffer, int index);

	/**
	 * Validity, not-detected and synchro-loss all come from the one peak sample index. In V10,
	 * 65535 means not detected and 65534 means synchro lost.
	 */
	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer);
	public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer);
	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer);
	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer);
	public boolean extractGatePeakNotDetected(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer);
	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer);

	/**
	 * Image methods take ids from getImageIds(). The pixel, echo and statistics checks guard their
	 * address, size and format getters.
	 */
	public Set<Integer> getImageIds(int salvoIndex);

	public int getImageAddress(int salvoIndex, int imageIndex);

	public int getImageSize(int salvoIndex, int imageIndex);

	public int getColumnCount(int salvoIndex, int imageIndex);

	public int getRowCount(int salvoIndex, int imageIndex);

	public boolean hasPixelData(int salvoIndex, int imageIndex);

	public boolean hasHEcho(int salvoIndex, int imageIndex);

	public boolean hasVEcho(int salvoIndex, int imageIndex);

	public boolean hasShotStatistics(int salvoIndex, int imageIndex);

	public int getShotStatisticsDataAddress(int salvoIndex, int imageIndex, int shotIndex);

	public int getShotStatisticsDataSize(int salvoIndex, int imageIndex, int shotIndex);

	public boolean hasImageStatistics(int salvoIndex, int imageIndex);

	public int getImageStatisticsDataAddress(int salvoIndex, int imageIndex);

	public int getImageStatisticsDataSize(int salvoIndex, int imageIndex);

	public int getPixelDataAddress(int salvoIndex, int imageIndex);

	public int getPixelDataSize(int salvoIndex, int imageIndex);

	public EDataFormat getPixelDataFormat(int salvoIndex, int imageIndex);

	public int getHEchoDataAddress(int salvoIndex, int imageIndex);

	public int getHEchoDataSize(int salvoIndex, int imageIndex);

	/**
	 * Echo entries pair a value with a row or column index, so value and index formats are given
	 * separately.
	 */
	public EDataFormat getHEchoValueDataFormat(int salvoIndex, int imageIndex);

	public EDataFormat getHEchoIndexDataFormat(int salvoIndex, int imageIndex);

	public int getVEchoDataAddress(int salvoIndex, int imageIndex);

	public int getVEchoDataSize(int salvoIndex, int imageIndex);

	public EDataFormat getVEchoValueDataFormat(int salvoIndex, int imageIndex);

	public EDataFormat getVEchoIndexDataFormat(int salvoIndex, int imageIndex);

	/**
	 * Tells whether the salvo carries gain data.
	 * 
	 * @param salvoIndex index of the salvo
	 */
	public boolean hasGainData(int salvoIndex);
	/**
	 * One-argument forms locate the gain block shared by the whole salvo. Two-argument forms
	 * locate the block of one shot.
	 */
	public int getGainDataAddress(int salvoIndex);
	public int getGainDataSize(int salvoIndex);
	public int getGainDataAddress(int salvoIndex, int shotIndex);
	public int getGainDataSize(int salvoIndex, int shotIndex);

	/**
	 * Represents directly, without bias, the GainAna value in dB.<br>
	 * Depending of the hasGainData(), this function
	 * can return a value from the entries for all the shots or for one shot.
	 * 
	 * @param salvoIndex index of the salvo
	 * @param buffer reference on the correct data in internal frame buffer
	 * @return gain in dB
	 */
	public float extractGainAna(int salvoIndex, ByteBuffer buffer);
	public float extractGainNum1(int salvoIndex, ByteBuffer buffer);
	public float extractGainNum2(int salvoIndex, ByteBuffer buffer);

	/**
	 * Represents directly, without bias, the GainAna value in dB.<br>
	 * Depending of the hasGainData(), this function
	 * can return a value from the entries for all the shots or for one shot.
	 * 
	 * @param salvoIndex index of the salvo
	 * @param shotIndex index of the shot
	 * @param buffer reference on the correct data in internal frame buffer
	 * @return gain in dB
	 */
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer buffer);
	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer buffer);
	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer buffer);

	public boolean extractImageHVStatus(int salvoIndex, int imageIndex, ByteBuffer buffer);
	public float extractImageDuration(int salvoIndex, int imageIndex, ByteBuffer buffer);

	/**
	 * 
	 * @param salvoIndex index of the salvo
	 * @param imageIndex index of the image
	 * @param buffer reference on the correct data in internal frame buffer
	 * @param rowIndex index of the row
	 * @param columnIndex index of the column
	 * @return pixel value
	 */
	public float extractPixelValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int rowIndex, int columnIndex);
	/**
	 * index runs over echo entries, not over pixels. The row or column an entry belongs to is read
	 * with the matching index method.
	 */
	public float extractHEchoValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int index);
	public int extractHEchoRowIndex(int salvoIndex, int imageIndex, ByteBuffer buffer, int index);
	public float extractVEchoValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int index);
	public int extractVEchoColumnIndex(int salvoIndex, int imageIndex, ByteBuffer buffer, int index);

	/**
	 * Gate shots do not provide shot duration or HV status, and throw
	 * UnsupportedOperationException.
	 */
	public float extractShotDuration(int salvoIndex, int imageIndex, int shotIndex, ByteBuffer buffer);
	public boolean extractShotHVStatus(int salvoIndex, int imageIndex, int shotIndex, ByteBuffer buffer);
}
