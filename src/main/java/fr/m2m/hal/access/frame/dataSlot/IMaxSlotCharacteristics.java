/*
 * Locates and reads the maxima of each salvo and gate in the max slot. getMaxCount gives how many
 * there are, getMaxDataAddress and getMaxDataSize give where they are, and the extractors read one
 * of them by maxIndex.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * The max slot of the frame versions that have one: per salvo and gate, a list of maxima.
 */
public interface IMaxSlotCharacteristics {

    Set<Integer> getGateIds(int salvoIndex);

    int getMaxCount(int salvoIndex, int gateIndex);

    int getMaxAddress(int salvoIndex, int gateIndex);

    int getMaxSize(int salvoIndex, int gateIndex);

    int getMaxDataAddress(int salvoIndex, int gateIndex);

    int getMaxDataSize(int salvoIndex, int gateIndex);

    /**
     * Each max yields a value, a sample index and three flags, the same set a peak gate gives.
     */
    float extractMaxValue(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex);

    int extractMaxSampleIndex(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex);

    boolean extractMaxValidity(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex);

    boolean extractMaxNotDetected(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex);

    boolean extractMaxSynchroLoss(int salvoIndex, int gateIndex, ByteBuffer data, int maxIndex);
}
