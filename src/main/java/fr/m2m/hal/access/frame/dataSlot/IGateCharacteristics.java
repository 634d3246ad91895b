/*
 * Describes one gate record: whether it is a peak or signal gate, its length, compression factor
 * and synchro, and where its data block sits. It then reads values from a buffer placed at that
 * block.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

/**
 * One parsed gate record. The data address is an offset from the gate start; value buffers start
 * at the data block. Instances are map keys by identity.
 */
public interface IGateCharacteristics {

    /**
     * Tells which extract members fit the record: the peak ones for PEAK and the signal ones for
     * SIGNAL.
     */
    enum EnumGateType {
        PEAK, SIGNAL
    }

    int getGateId();

    /** The whole record: gate fields and data block. */
    int getGateSize();

    EnumGateType getGateType();

    /** Sample count of a signal gate at its compression factor. */
    int getLength();

    boolean isSynchronized();

    int getCompressionFactor();

    int getSynchro();

    int getDataAddress();

    int getDataSize();

    int extractSignalGateStart(ByteBuffer data);

    float extractSignalValue(ByteBuffer data, int sampleIndex);

    int extractPeakGateStart(ByteBuffer data);

    float extractPeakValue(ByteBuffer data);

    int extractPeakSampleIndex(ByteBuffer data);

    boolean extractPeakValidity(ByteBuffer data);

    boolean extractPeakNotDetected(ByteBuffer data);

    boolean extractPeakSynchroLost(ByteBuffer data);
}
