/*
 * Describes the gates of one gate shot and reads their values. Peak members take a gate id. Signal
 * members take a gate id and one of the factors from getGateCompressionFactors. The saturation
 * members read the channel or sample saturation of the whole shot.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * A gate shot: peak gates keyed by gate id, signal gates keyed by gate id and compression factor.
 * Value buffers start at the data block of the gate, or at the saturation block.
 */
public interface IGateShotCharacteristics extends IShotCharacteristics {

    Set<Integer> getGateIds();

    Set<Integer> getPeakGateIds();

    Set<Integer> getSignalGateIds();

    SortedSet<Integer> getGateCompressionFactors(int gateId);

    /**
     * getGateLength takes only a gate id, while getCompressedGateLength gives the length at one
     * chosen compression factor.
     */
    int getGateLength(int gateId);

    int getCompressedGateLength(int gateId, int compressionFactor);

    boolean isGateSynchronized(int gateId);

    int getPeakGateAddress(int gateId);

    int getPeakGateSize(int gateId);

    int getPeakGateDataAddress(int gateId);

    int getPeakGateDataSize(int gateId);

    int getPeakGateCompressionFactor(int gateId);

    int getPeakGateSynchro(int gateId);

    int getSignalGateAddress(int gateId, int compressionFactor);

    int getSignalGateSize(int gateId, int compressionFactor);

    int getSignalGateDataAddress(int gateId, int compressionFactor);

    int getSignalGateDataSize(int gateId, int compressionFactor);

    int getSignalGateCompressionFactor(int gateId, int compressionFactor);

    int getSignalGateSynchro(int gateId, int compressionFactor);

    /**
     * The channel count is asked per gate, yet the channel count and channel id fields have a
     * single address and size for the whole shot.
     */
    int getChannelCount(int gateId);

    int getChannelCountAdress();

    int getChannelCountSize();

    int getChannelIdAdress();

    int getChannelIdSize();

    /**
     * Saturation blocks are per shot, not per gate: each has one address and size, and the gate id
     * is passed again only to the extractors.
     */
    int getChannelSaturationDataAddress();

    int getChannelSaturationDataSize();

    int getSampleSaturationDataAddress();

    int getSampleSaturationDataSize();

    int extractSignalGateStart(int gateId, int compressionFactor, ByteBuffer buffer);

    float extractSignalValue(int gateId, int compressionFactor, ByteBuffer buffer, int sampleIndex);

    int extractPeakGateStart(int gateId, ByteBuffer buffer);

    float extractPeakValue(int gateId, ByteBuffer buffer);

    int extractPeakSampleIndex(int gateId, ByteBuffer buffer);

    boolean extractPeakValidity(int gateId, ByteBuffer buffer);

    boolean extractPeakNotDetected(int gateId, ByteBuffer buffer);

    boolean extractPeakSynchroLoss(int gateId, ByteBuffer buffer);

    /**
     * Takes a channelId where the slot-level counterpart takes a channelIndex.
     */
    boolean extractChannelSaturation(int gateId, ByteBuffer buffer, int channelId);

    boolean extractSampleSaturation(int gateId, ByteBuffer buffer, int sampleIndex);
}
