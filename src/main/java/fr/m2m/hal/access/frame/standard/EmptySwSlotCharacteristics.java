/*
 * Stands in for a software slot with no content, exposed as one shared object through the
 * ISwSlotCharacteristics interface and holding no mutable state. Its methods fall into three
 * groups: isEmpty answers true, presence flags answer false and id-set queries answer empty sets,
 * while every address, size, format, count and extract method throws
 * UnsupportedOperationException. A caller can avoid the throwing methods by testing isEmpty or the
 * matching has flag first, or by looping over the id sets, since those loops run zero times. A few
 * queries that look like presence checks (isGateSynchronized, isSaturationEnabled,
 * getGateCompressionFactors) still throw, so they are not covered by that pattern.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

/**
 * Characteristics of an empty software slot: it reports no content and rejects every data lookup.
 */
public class EmptySwSlotCharacteristics implements ISwSlotCharacteristics {

    /**
     * Created eagerly during class initialisation; the class declares no constructor, so the
     * implicit public one still allows further instances, and emptiness should be tested with
     * isEmpty rather than by identity with this object.
     */
    private static final EmptySwSlotCharacteristics instance = new EmptySwSlotCharacteristics();

    /**
     * Hands out the shared instance typed as the interface, so callers depend only on
     * ISwSlotCharacteristics.
     */
    public static ISwSlotCharacteristics get() {
        return instance;
    }

    /**
     * Constant true; this is the check to make before any address or extract call, most of which
     * throw here.
     */
    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * Header address and size both throw, because an empty slot has no header offset to report,
     * and a returned number such as 0 could be taken for a real position.
     */
    @Override
    public int getSwHeaderAddress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSwHeaderSize() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws without reading the buffer, so the buffer's position is left unchanged.
     */
    @Override
    public float extractFrameGenerationDuration(ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    /**
     * False for the frame statistics flag; the statistics address and size accessors that follow
     * throw, so callers must honour this flag.
     */
    @Override
    public boolean hasFrameStatistics() {
        return false;
    }

    @Override
    public int getFrameStatisticsDataAddress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFrameStatisticsDataSize() {
        throw new UnsupportedOperationException();
    }

    /**
     * Collections.emptySet is immutable, so a caller that tries to add to the result gets
     * UnsupportedOperationException; per-salvo loops driven by it do nothing.
     */
    @Override
    public Set<Integer> getSalvoIds() {
        return Collections.emptySet();
    }

    /**
     * Throws for every salvoId, including ids another slot would accept, since no salvo is ever
     * listed.
     */
    @Override
    public int getSalvoSize(int salvoId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSalvoAddress(int salvoId) {
        throw new UnsupportedOperationException();
    }

    /**
     * No gain data for any salvo; the salvo-level gain address and size accessors right after it
     * throw.
     */
    @Override
    public boolean hasGainData(int salvoId) {
        return false;
    }

    @Override
    public int getGainDataAddress(int salvoId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getGainDataSize(int salvoId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Every id query returns the same shared empty set for any salvoId, even one not in
     * getSalvoIds, so nested loops over images and gates also run zero times.
     */
    @Override
    public Set<Integer> getImageIds(int salvoId) {
        return Collections.emptySet();
    }

    @Override
    public Set<Integer> getGateIds(int salvoId) {
        return Collections.emptySet();
    }

    @Override
    public Set<Integer> getSignalGateIds(int salvoId) {
        return Collections.emptySet();
    }

    @Override
    public Set<Integer> getPeakGateIds(int salvoId) {
        return Collections.emptySet();
    }

    /**
     * Image placement and grid dimensions throw; with no images listed, no row or column count
     * exists to size a buffer from.
     */
    @Override
    public int getImageAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getImageSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getColumnCount(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getRowCount(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The pixel, H echo, V echo, image statistics and shot statistics flags are all false for
     * every id pair, guarding the matching accessors further down.
     */
    @Override
    public boolean hasPixelData(int salvoId, int imageId) {
        return false;
    }

    @Override
    public boolean hasHEcho(int salvoId, int imageId) {
        return false;
    }

    @Override
    public boolean hasVEcho(int salvoId, int imageId) {
        return false;
    }

    @Override
    public boolean hasImageStatistics(int salvoId, int imageId) {
        return false;
    }
    
    @Override
    public boolean hasShotStatistics(int salvoId, int imageId) {
        return false;
    }

    /**
     * Reached only if hasImageStatistics were ignored; throws for every id pair.
     */
    @Override
    public int getImageStatisticsDataAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getImageStatisticsDataSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Pixel data address, size and format all throw, matching hasPixelData returning false.
     */
    @Override
    public int getPixelDataAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPixelDataSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EDataFormat getPixelDataFormat(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The H echo accessors, including both the value and index formats, throw in line with
     * hasHEcho.
     */
    @Override
    public int getHEchoDataAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHEchoDataSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EDataFormat getHEchoValueDataFormat(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EDataFormat getHEchoIndexDataFormat(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The V echo accessors mirror the H echo group and throw likewise, matching hasVEcho.
     */
    @Override
    public int getVEchoDataAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVEchoDataSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EDataFormat getVEchoValueDataFormat(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EDataFormat getVEchoIndexDataFormat(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Salvo-level gain extraction throws without reading the buffer; the overloads that also take
     * a shot id behave the same.
     */
    @Override
    public float extractGainAna(int salvoId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum1(int salvoId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum2(int salvoId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    /**
     * This boolean extractor throws instead of returning false, unlike the has methods, so a false
     * answer is never available here.
     */
    @Override
    public boolean extractImageHVStatus(int salvoId, int imageId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractImageDuration(int salvoId, int imageId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    /**
     * Row and column are not range-checked; the call throws for every argument, in range or not.
     */
    @Override
    public float extractPixelValue(int salvoId, int imageId, ByteBuffer input, int row, int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractHEchoValue(int salvoId, int imageId, ByteBuffer input, int echo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractHEchoRowIndex(int salvoId, int imageId, ByteBuffer input, int echo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractVEchoValue(int salvoId, int imageId, ByteBuffer input, int echo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractVEchoColumnIndex(int salvoId, int imageId, ByteBuffer input, int echo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shot type and shot count throw even though the id queries return empty sets, so shot
     * enumeration must not start from this slot.
     */
    @Override
    public IShotCharacteristics.EnumShotType getShotType(int salvoId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getShotCount(int salvoId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Peak gate location, compression factor and data span throw for every salvo, gate and shot
     * id.
     */
    @Override
    public int getPeakGateAddress(int salvoId, int peakId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateSize(int salvoId, int peakId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateCompressionFactor(int salvoId, int gateId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateDataAddress(int salvoId, int gateId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPeakGateDataSize(int salvoId, int gateId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The compressionFactor argument is ignored; each signal gate accessor throws whatever its
     * value.
     */
    @Override
    public int getSignalGateAddress(int salvoId, int gateId, int compressionFactor, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateSize(int salvoId, int gateId, int compressionFactor, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateCompressionFactor(int salvoId, int gateId, int compressionFactor, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateDataAddress(int salvoId, int gateId, int compressionFactor, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSignalGateDataSize(int salvoId, int gateId, int compressionFactor, int ashotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gate sample and peak extractors throw for every sample index and buffer.
     */
    @Override
    public int extractGateSignalGateStart(int salvoId, int gateId, int compressionFactor, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGateSignalValue(int salvoId, int gateId, int compressionFactor, int ashotId, ByteBuffer input, int sampleIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractGatePeakGateStart(int salvoId, int gateId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGatePeakValue(int salvoId, int gateId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractGatePeakSampleIndex(int salvoId, int gateId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractGatePeakValidity(int salvoId, int gateId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractGatePeakNotDetected(int salvoId, int gateId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractGatePeakSynchroLoss(int salvoId, int gateId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shot address and size throw; no shot exists to place in a frame.
     */
    @Override
    public int getShotAddress(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getShotSize(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The channel and sample saturation extractors throw; channelId and sampleIndex are not
     * checked.
     */
    @Override
    public boolean extractChannelSaturation(int salvoId, int ashotId, int channelIndex, ByteBuffer input, int channelId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractSampleSaturation(int salvoId, int ashotId, int channelIndex, ByteBuffer input, int sampleIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the id-set queries, this throws instead of giving an empty SortedSet, so iterating
     * compression factors needs an isEmpty check first.
     */
    @Override
    public SortedSet<Integer> getGateCompressionFactors(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gate synchronisation and the saturation-enabled flag throw despite being boolean queries, so
     * they cannot stand in for a presence test.
     */
    @Override
    public boolean isGateSynchronized(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getGateLength(int salvoId, int ashotId, int gateId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCompressedGateLength(int salvoId, int ashotId, int gateId, int rasterNumber) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSampleCount(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSaturationEnabled(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * False for every salvo and shot; the channel count and channel id accessors below throw
     * regardless.
     */
    @Override
    public boolean hasChannelSaturationData(int salvoId, int ashotId) {
        return false;
    }

    @Override
    public int getChannelCount(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelCountAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelCountSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelIdAddress(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelIdSize(int salvoId, int imageId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Channel saturation address and size throw; hasChannelSaturationData is the guard to consult.
     */
    @Override
    public int getChannelSaturationDataAddress(int salvoId, int imageId, int shotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChannelSaturationDataSize(int salvoId, int imageId, int shotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * False for every id pair, guarding the sample saturation address and size that follow.
     */
    @Override
    public boolean hasSampleSaturationData(int salvoId, int imageId) {
        return false;
    }

    @Override
    public int getSampleSaturationDataAddress(int salvoId, int imageId, int shotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSampleSaturationDataSize(int salvoId, int imageId, int shotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shot statistics address and size throw; hasShotStatistics, which returns false, is their
     * guard.
     */
    @Override
    public int getShotStatisticsDataAddress(int salvoId, int imageId, int shotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getShotStatisticsDataSize(int salvoId, int imageId, int shotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shot duration and HV status extraction throw without touching the buffer.
     */
    @Override
    public float extractShotDuration(int salvoId, int imageId, int shotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractShotHVStatus(int salvoId, int imageId, int shotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    /**
     * The per-shot gain overloads are keyed by salvo and shot id, distinct from the salvo-only
     * versions, and throw the same way.
     */
    @Override
    public int getGainDataAddress(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getGainDataSize(int salvoId, int ashotId) {
        throw new UnsupportedOperationException();
    }

    /**
     * The per-shot gain extractors throw for every shot id and buffer, as the salvo-level ones do.
     */
    @Override
    public float extractGainAna(int salvoId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum1(int salvoId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum2(int salvoId, int ashotId, ByteBuffer input) {
        throw new UnsupportedOperationException();
    }

}
