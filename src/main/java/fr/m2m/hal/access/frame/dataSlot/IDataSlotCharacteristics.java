/*
 * Answers every layout query about a slot by salvo and shot index. Queries are grouped by shot
 * type, and each group has has* checks that tell whether its blocks exist. An empty slot reports
 * isEmpty() true and a salvo count of 0. Salvo-level members, such as shot type, gate ids and the
 * TFM and ATFM image layout, take no shot index, so all shots of a salvo share them.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Layout of a firmware data slot or FMC slot: salvos of shots. Addresses are offsets from the slot
 * start. In the three-index statistics and saturation members the last index is the shot index.
 */
public interface IDataSlotCharacteristics {

    /**
     * EmptyDataSlotCharacteristics answers true here together with a salvo count of 0.
     */
    boolean isEmpty();

    int getSalvoCount();

    int getShotCount(int salvoIndex);

    int getShotAddress(int salvoIndex, int shotIndex);

    int getShotSize(int salvoIndex, int shotIndex);

    /**
     * The type is per salvo, not per shot, so it picks which group of members below applies to
     * every shot of that salvo.
     */
    IShotCharacteristics.EnumShotType getShotType(int salvoIndex);

    boolean hasGainInfo();

    int getGainDataAddress(int salvoIndex, int shotIndex);

    int getGainDataSize(int salvoIndex, int shotIndex);

    float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer shotData);

    float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer shotData);

    float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer shotData);

    // gates

    Set<Integer> getGateIds(int salvoIndex);

    Set<Integer> getPeakGateIds(int salvoIndex);

    Set<Integer> getSignalGateIds(int salvoIndex);

    /**
     * A signal gate is recorded once per compression factor. The factors come from this
     * salvo-level set, and each one is passed back as the compressionFactor of the signal members
     * below.
     */
    SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateId);

    boolean isGateSynchronized(int salvoIndex, int gateId);

    /**
     * Taken per shot, unlike the compression factors, which are per salvo.
     */
    int getGateLength(int salvoIndex, int shotIndex, int gateId);

    int getCompressedGateLength(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    /**
     * The Address/Size pair locates the whole gate record, and the DataAddress/DataSize pair only
     * its data block.
     */
    int getPeakGateAddress(int salvoIndex, int shotIndex, int gateId);

    int getPeakGateSize(int salvoIndex, int shotIndex, int gateId);

    int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateId);

    int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateId);

    int getPeakGateCompressionFactor(int salvoIndex, int shotIndex, int gateId);

    int getPeakGateSynchro(int salvoIndex, int shotIndex, int gateId);

    int getSignalGateAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    int getSignalGateSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    /**
     * Takes a compression factor and returns one: the argument selects the stored signal gate
     * record whose factor is read.
     */
    int getSignalGateCompressionFactor(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    int getSignalGateSynchro(int salvoIndex, int shotIndex, int gateId, int compressionFactor);

    int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer shotData);

    float extractGateSignalValue(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer shotData, int sampleIndex);

    /**
     * A peak gate yields a start, a peak value with its sample index, and three flags: validity,
     * not detected and synchro loss.
     */
    int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData);

    float extractGatePeakValue(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData);

    int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData);

    boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData);

    boolean extractGatePeakNotDetected(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData);

    boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData);

    // TFM image of the salvo

    int getTfmColumnCount(int salvoIndex);

    int getTfmRowCount(int salvoIndex);

    boolean hasTfmPixelData(int salvoIndex);

    int getTfmPixelDataAddress(int salvoIndex);

    int getTfmPixelDataSize(int salvoIndex);

    boolean hasTfmHEcho(int salvoIndex);

    int getTfmHEchoDataAddress(int salvoIndex);

    int getTfmHEchoDataSize(int salvoIndex);

    boolean hasTfmVEcho(int salvoIndex);

    int getTfmVEchoDataAddress(int salvoIndex);

    int getTfmVEchoDataSize(int salvoIndex);

    float extractTfmPixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex);

    /**
     * The horizontal echo has one entry per column, holding a value and the row where it lies. The
     * vertical echo mirrors it with one entry per row and a column index.
     */
    float extractTfmHEchoValue(int salvoIndex, ByteBuffer imageData, int columnIndex);

    int extractTfmHEchoRowIndex(int salvoIndex, ByteBuffer imageData, int columnIndex);

    float extractTfmVEchoValue(int salvoIndex, ByteBuffer imageData, int rowIndex);

    int extractTfmVEchoColumnIndex(int salvoIndex, ByteBuffer imageData, int rowIndex);

    // ATFM images of the salvo

    int getAtfmProfileColumnCount(int salvoIndex);

    int getAtfmProfileRowCount(int salvoIndex);

    boolean hasAtfmProfilePixelData(int salvoIndex);

    int getAtfmProfilePixelDataAddress(int salvoIndex);

    int getAtfmProfilePixelDataSize(int salvoIndex);

    boolean hasAtfmProfileCurve(int salvoIndex);

    int getAtfmProfileCurveDataAddress(int salvoIndex);

    int getAtfmProfileCurveDataSize(int salvoIndex);

    int getAtfmSpecimenColumnCount(int salvoIndex);

    int getAtfmSpecimenRowCount(int salvoIndex);

    boolean hasAtfmSpecimenPixelData(int salvoIndex);

    int getAtfmSpecimenPixelDataAddress(int salvoIndex);

    int getAtfmSpecimenPixelDataSize(int salvoIndex);

    boolean hasAtfmSpecimenHEcho(int salvoIndex);

    /**
     * Checked with hasAtfmSpecimenHEcho before use, just as the vertical echo getters go with
     * hasAtfmSpecimenVEcho.
     */
    int getAtfmHEchoDataAddress(int salvoIndex);

    int getAtfmHEchoDataSize(int salvoIndex);

    boolean hasAtfmSpecimenVEcho(int salvoIndex);

    int getAtfmVEchoDataAddress(int salvoIndex);

    int getAtfmVEchoDataSize(int salvoIndex);

    float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex);

    /**
     * The curve depth takes a shotData buffer and a column index, where the pixel and echo
     * extractors take imageData.
     */
    float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer shotData, int columnIndex);

    float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex);

    float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer imageData, int columnIndex);

    int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer imageData, int columnIndex);

    float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer imageData, int rowIndex);

    int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer imageData, int rowIndex);

    // FMC

    int getFmcChannelCount(int salvoIndex, int shotIndex);

    int getFmcLength(int salvoIndex, int shotIndex);

    int getFmcSignalAddress(int salvoIndex, int shotIndex, int channelIndex);

    int getFmcSignalSize(int salvoIndex, int shotIndex, int channelIndex);

    int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channelIndex);

    int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channelIndex);

    /**
     * sampleIndex ranges over the samples of the chosen channel only.
     */
    float extractFmcSignalValue(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer fmcData, int sampleIndex);

    // saturation and channels

    int getSampleCount(int salvoIndex, int shotIndex);

    boolean isSaturationEnabled(int salvoIndex, int shotIndex);

    /**
     * Channel and sample saturation have separate has* checks, so each block is tested on its own.
     */
    boolean hasChannelSaturationData(int salvoIndex, int shotIndex);

    int getChannelCount(int salvoIndex, int shotIndex);

    int getChannelCountAddress(int salvoIndex, int shotIndex);

    int getChannelCountSize(int salvoIndex, int shotIndex);

    int getChannelIdAddress(int salvoIndex, int shotIndex);

    int getChannelIdSize(int salvoIndex, int shotIndex);

    /**
     * Unlike the gain and gate members, which take the shot index second, this one takes it third,
     * after the channel index. Both are ints, so a swap compiles without any error.
     */
    int getChannelSaturationDataAddress(int salvoIndex, int channelIndex, int shotIndex);

    int getChannelSaturationDataSize(int salvoIndex, int channelIndex, int shotIndex);

    boolean hasSampleSaturationData(int salvoIndex, int shotIndex);

    int getSampleSaturationDataAddress(int salvoIndex, int sampleIndex, int shotIndex);

    int getSampleSaturationDataSize(int salvoIndex, int sampleIndex, int shotIndex);

    /**
     * The saturation extractors take the shot index second again, then a gate id, with the channel
     * or sample index last.
     */
    boolean extractChannelSaturation(int salvoIndex, int shotIndex, int gateId, ByteBuffer saturationData, int channelIndex);

    boolean extractSampleSaturation(int salvoIndex, int shotIndex, int gateId, ByteBuffer saturationData, int sampleIndex);

    // statistics

    boolean hasShotStatistics(int salvoIndex, int shotIndex);

    int getShotStatisticsDataAddress(int salvoIndex, int gateIndex, int shotIndex);

    int getShotStatisticsDataSize(int salvoIndex, int gateIndex, int shotIndex);

    float extractShotDuration(int salvoIndex, int gateIndex, int shotIndex, ByteBuffer statisticData);

    /**
     * At shot level the HV status is read from the same statistics buffer as the duration.
     */
    boolean extractShotHVStatus(int salvoIndex, int gateIndex, int shotIndex, ByteBuffer statusData);
}
