/*
 * Represents a data or FMC slot of size 0 with one shared object that has no fields. Its answers
 * are arranged so that a caller walking the slot in order, first the salvo count, then the gate id
 * sets, then the has* checks, finds nothing and never reaches a throwing member. A throw therefore
 * marks a lookup by an index that cannot exist in this slot.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

/**
 * Characteristics of a data or FMC slot of size 0: it holds no salvo, its id sets are empty, its
 * has* queries answer false and every other lookup throws UnsupportedOperationException.
 */
public final class EmptyDataSlotCharacteristics implements IDataSlotCharacteristics {

    /**
     * Built eagerly when the class initializes; with no fields to hold, one object serves every
     * empty slot.
     */
    private static final EmptyDataSlotCharacteristics INSTANCE = new EmptyDataSlotCharacteristics();

    /**
     * Private, so get() is the only way to obtain the object.
     */
    private EmptyDataSlotCharacteristics() {
    }

    /** The same instance every time. */
    public static IDataSlotCharacteristics get() {
        return INSTANCE;
    }

    @Override
    public boolean isEmpty() {
        // Lets a caller skip the whole slot before asking anything else.
        return true;
    }

    @Override
    public int getSalvoCount() {
        // With 0 salvos, a loop from 0 to this count runs no pass, which keeps callers away from
        // every per-salvo member below.
        return 0;
    }

    @Override
    public int getShotCount(int salvoIndex) {
        // Any salvo index is out of range here, since getSalvoCount() is 0.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getShotAddress(int salvoIndex, int shotIndex) {
        // Shot addresses and sizes need a salvo and a shot that do not exist; a caller bounded by
        // getSalvoCount() never gets here.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getShotSize(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IShotCharacteristics.EnumShotType getShotType(int salvoIndex) {
        // No salvo has a type, so none of the shot-type groups applies.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasGainInfo() {
        // Answered for the whole slot with no index, so a caller can rule out the gain block
        // before holding any salvo or shot index.
        return false;
    }

    @Override
    public int getGainDataAddress(int salvoIndex, int shotIndex) {
        // Gain block lookups throw, matching the false answer of hasGainInfo().
        throw new UnsupportedOperationException();
    }

    @Override
    public int getGainDataSize(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer shotData) {
        // The gain extractors throw for the same reason as the gain address, whatever the buffer
        // holds.
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<Integer> getGateIds(int salvoIndex) {
        // Returns an empty set rather than throwing, so iterating the gate ids of any salvo index
        // runs zero times even though that salvo does not exist.
        return Collections.emptySet();
    }

    @Override
    public Set<Integer> getPeakGateIds(int salvoIndex) {
        // Empty like getGateIds, so iteration never reaches the peak gate lookups.
        return Collections.emptySet();
    }

    @Override
    public Set<Integer> getSignalGateIds(int salvoIndex) {
        // Empty for signal gates too, which also keeps callers from asking for compression
        // factors.
        return Collections.emptySet();
    }

    @Override
    public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateId) {
        // Throws because no signal gate id ever comes out of the empty set above to be passed
        // here.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isGateSynchronized(int salvoIndex, int gateId) {
        // Synchronization is a per-gate question, and there is no gate to ask about.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getGateLength(int salvoIndex, int shotIndex, int gateId) {
        // Gate lengths, plain or compressed, need a shot and a gate, and neither exists in this
        // slot.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCompressedGateLength(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateAddress(int salvoIndex, int shotIndex, int gateId) {
        // Peak gate record and data lookups throw, as no peak gate id is ever listed.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateSize(int salvoIndex, int shotIndex, int gateId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateCompressionFactor(int salvoIndex, int shotIndex, int gateId) {
        // The compression factor and synchro of a peak gate would be read from a record that does
        // not exist.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateSynchro(int salvoIndex, int shotIndex, int gateId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        // The signal gate lookups need a gate id and a compression factor that no member of this
        // class can supply.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateCompressionFactor(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateSynchro(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer shotData) {
        // No gate data exist, so the signal extractors throw whatever the buffer holds.
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer shotData, int sampleIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData) {
        // Peak start, value, sample index and the three flags all throw, since no peak gate record
        // exists to read.
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractGatePeakNotDetected(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateId, ByteBuffer shotData) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTfmColumnCount(int salvoIndex) {
        // Image sizes have no has* guard of their own; they throw because no salvo index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTfmRowCount(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasTfmPixelData(int salvoIndex) {
        // Answering false spares callers the TFM pixel address, size and extractor.
        return false;
    }

    @Override
    public int getTfmPixelDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTfmPixelDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasTfmHEcho(int salvoIndex) {
        // No horizontal echo exists, so its address, size and extractors are never needed.
        return false;
    }

    @Override
    public int getTfmHEchoDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTfmHEchoDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasTfmVEcho(int salvoIndex) {
        // No vertical echo exists either, with the same effect on its getters.
        return false;
    }

    @Override
    public int getTfmVEchoDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTfmVEchoDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractTfmPixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex) {
        // The TFM extractors throw whatever column or row is asked, since there is no image block.
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractTfmHEchoValue(int salvoIndex, ByteBuffer imageData, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractTfmHEchoRowIndex(int salvoIndex, ByteBuffer imageData, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractTfmVEchoValue(int salvoIndex, ByteBuffer imageData, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractTfmVEchoColumnIndex(int salvoIndex, ByteBuffer imageData, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmProfileColumnCount(int salvoIndex) {
        // ATFM profile sizes throw for the same reason as the TFM ones: no salvo index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmProfileRowCount(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasAtfmProfilePixelData(int salvoIndex) {
        // Answering false keeps callers from the profile pixel block.
        return false;
    }

    @Override
    public int getAtfmProfilePixelDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmProfilePixelDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasAtfmProfileCurve(int salvoIndex) {
        // Answering false keeps callers from the profile curve, whose depth extractor throws
        // further down.
        return false;
    }

    @Override
    public int getAtfmProfileCurveDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmProfileCurveDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmSpecimenColumnCount(int salvoIndex) {
        // Specimen image sizes throw, as no salvo carries an image.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmSpecimenRowCount(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasAtfmSpecimenPixelData(int salvoIndex) {
        // Answering false guards the specimen pixel address and size that follow.
        return false;
    }

    @Override
    public int getAtfmSpecimenPixelDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmSpecimenPixelDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasAtfmSpecimenHEcho(int salvoIndex) {
        // Answering false guards the ATFM horizontal echo getters that follow.
        return false;
    }

    @Override
    public int getAtfmHEchoDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmHEchoDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasAtfmSpecimenVEcho(int salvoIndex) {
        // Answering false guards the ATFM vertical echo getters.
        return false;
    }

    @Override
    public int getAtfmVEchoDataAddress(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAtfmVEchoDataSize(int salvoIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex) {
        // Every ATFM extractor throws, profile and specimen alike, because no image data exist.
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer shotData, int columnIndex) {
        // The curve depth throws even though it reads shot data rather than image data.
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer imageData, int columnIndex, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer imageData, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer imageData, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer imageData, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer imageData, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcChannelCount(int salvoIndex, int shotIndex) {
        // FMC members have no has* check; they throw like the other per-shot lookups because no
        // salvo index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcLength(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcSignalAddress(int salvoIndex, int shotIndex, int channelIndex) {
        // Signal record and data lookups throw, there being no channel to locate.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcSignalSize(int salvoIndex, int shotIndex, int channelIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channelIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractFmcSignalValue(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer fmcData, int sampleIndex) {
        // Reading a sample throws whatever index is passed.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSampleCount(int salvoIndex, int shotIndex) {
        // The sample count is per shot, and no shot exists.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
        // Whether saturation is enabled is a per-shot question, so this throws rather than
        // answering false.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasChannelSaturationData(int salvoIndex, int shotIndex) {
        // Answering false means the channel saturation block below is never looked up.
        return false;
    }

    @Override
    public int getChannelCount(int salvoIndex, int shotIndex) {
        // Channel counts, and the addresses and sizes of the channel count and id fields, all
        // describe a shot, so they throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelCountAddress(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelCountSize(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelIdAddress(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelIdSize(int salvoIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelSaturationDataAddress(int salvoIndex, int channelIndex, int shotIndex) {
        // Channel saturation address and size throw, in line with the false answer of
        // hasChannelSaturationData().
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelSaturationDataSize(int salvoIndex, int channelIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasSampleSaturationData(int salvoIndex, int shotIndex) {
        // Answering false guards the sample saturation block.
        return false;
    }

    @Override
    public int getSampleSaturationDataAddress(int salvoIndex, int sampleIndex, int shotIndex) {
        // Sample saturation address and size throw as well.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSampleSaturationDataSize(int salvoIndex, int sampleIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractChannelSaturation(int salvoIndex, int shotIndex, int gateId, ByteBuffer saturationData, int channelIndex) {
        // Both saturation extractors throw, since there is no saturation block to read from the
        // buffer.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractSampleSaturation(int salvoIndex, int shotIndex, int gateId, ByteBuffer saturationData, int sampleIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasShotStatistics(int salvoIndex, int shotIndex) {
        // Answering false means the statistics address, size and extractors are never needed.
        return false;
    }

    @Override
    public int getShotStatisticsDataAddress(int salvoIndex, int gateIndex, int shotIndex) {
        // Statistics lookups throw whatever gate index is passed.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getShotStatisticsDataSize(int salvoIndex, int gateIndex, int shotIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractShotDuration(int salvoIndex, int gateIndex, int shotIndex, ByteBuffer statisticData) {
        // Duration and HV status extraction throw, which leaves the salvo count, the gate id sets,
        // isEmpty() and the has* checks as the only members that answer.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractShotHVStatus(int salvoIndex, int gateIndex, int shotIndex, ByteBuffer statusData) {
        throw new UnsupportedOperationException();
    }
}
