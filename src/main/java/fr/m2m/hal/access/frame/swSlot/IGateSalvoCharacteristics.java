/*
 * Describes a gate-type salvo: per-shot layout offsets and sizes for gates, channels, samples,
 * statistics and gain, plus readers that pull peak, signal, saturation, duration and gain values
 * out of a ByteBuffer. Offsets returned here are relative; ASwSlotCharacterizer turns them into
 * absolute addresses by adding the salvo start and, for data inside a shot, the shot offset from
 * getShotAddress. The default methods fix the shot type to GATE and make the gate view the object
 * itself.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Extends ISalvoCharacteristics, so implementers still supply salvo size, id and hasGainData,
 * while the three type-related methods are filled in by defaults below.
 */
public interface IGateSalvoCharacteristics extends ISalvoCharacteristics {


	int getShotCount();

	Set<Integer> getGateIds();

	Set<Integer> getSignalGateIds();

	Set<Integer> getPeakGateIds();

	int getPeakGateAddress(int shotIndex, int gateId);

	int getPeakGateSize(int shotIndex, int gateId);

	int getPeakGateCompressionFactor(int shotIndex, int gateId);

	int getPeakGateDataAddress(int shotIndex, int gateId);

	int getPeakGateDataSize(int shotIndex, int gateId);

	int getSignalGateAddress(int shotIndex, int gateId, int gateIndex);

	int getSignalGateSize(int shotIndex, int gateId, int gateIndex);

	int getSignalGateCompressionFactor(int shotIndex, int gateId, int gateIndex);

	int getSignalGateDataAddress(int shotIndex, int gateId, int gateIndex);

	int getSignalGateDataSize(int shotIndex, int gateId, int gateIndex);

	int extractGateSignalGateStart(int shotIndex, int gateId, int gateIndex, ByteBuffer byteBuffer);

	float extractGateSignalValue(int shotIndex, int gateId, int gateIndex, ByteBuffer byteBuffer, int valueIndex);

	int extractGatePeakGateStart(int shotIndex, int gateId, ByteBuffer byteBuffer);

	float extractGatePeakValue(int shotIndex, int gateId, ByteBuffer byteBuffer);

	int extractGatePeakSampleIndex(int shotIndex, int gateId, ByteBuffer byteBuffer);

	boolean extractGatePeakValidity(int shotIndex, int gateId, ByteBuffer byteBuffer);

	boolean extractGatePeakNotDetected(int shotIndex, int gateId, ByteBuffer byteBuffer);

	boolean extractGatePeakSynchroLoss(int shotIndex, int gateId, ByteBuffer byteBuffer);
	
	boolean hasShotStatistics(int shotIndex);
	
	int getShotStatisticsDataAddress(int beamIndex, int shotIndex);

	int getShotStatisticsDataSize(int beamIndex, int shotIndex); 

	/**
	 * Offset of a shot from the salvo start; callers add it to the salvo address before adding any
	 * offset within the shot.
	 */
	int getShotAddress(int shotIndex);

	int getShotSize(int shotIndex);
	
	
	boolean extractChannelSaturation(int shotIndex, int channelIndex, ByteBuffer byteBuffer, int gateIndex);

	boolean extractSampleSaturation(int shotIndex, int sampleIndex, ByteBuffer byteBuffer, int gateIndex);
	
	
	SortedSet<Integer> getGateCompressionFactors(int shotIndex);
	
	boolean isGateSynchronized(int shotIndex);

	int getGateLength(int shotIndex, int gateId);

	int getCompressedGateLength(int shotIndex, int gateId, int compressionFactor);

	int getSampleCount(int shotIndex);

	boolean isSaturationEnabled(int shotIndex);

	boolean hasChannelSaturationData(int shotIndex);

	int getChannelCount( int shotIndex);
	
	int getChannelCountAddress( int shotIndex);

	int getChannelCountSize(int shotIndex);

	int getChannelIdAddress( int shotIndex);

	int getChannelIdSize(int shotIndex);

	int getChannelSaturationDataAddress(int channelIndex, int shotIndex);

	int getChannelSaturationDataSize(int channelIndex, int shotIndex);

	boolean hasSampleSaturationData(int shotIndex);
	
	int getSampleSaturationDataAddress(int sampleIndex, int shotIndex);

	int getSampleSaturationDataSize(int sampleIndex, int shotIndex);
	
	float extractShotDuration(int shotIndex, ByteBuffer byteBuffer);
	
	boolean extractShotHVStatus(int shotIndex, ByteBuffer byteBuffer);
	
	int getGainDataSize(int shotIndex);
	
	int getGainDataAddress(int shotIndex);
	
	float extractGainAna(int shotIndex, ByteBuffer byteBuffer);
	
	float extractGainNum1(int shotIndex, ByteBuffer byteBuffer);
	
	float extractGainNum2(int shotIndex, ByteBuffer byteBuffer);


	/**
	 * Fixed to GATE, the value ASwSlotCharacterizer tests before asking for TFM-only image flags.
	 */
	@Override
	default IShotCharacteristics.EnumShotType getShotType() {
		return IShotCharacteristics.EnumShotType.GATE;
	}


	/**
	 * A gate salvo has no TFM view, so any caller reaching TFM data through it gets
	 * UnsupportedOperationException.
	 */
	@Override
	default ITfmSalvoCharacteristics getTfmSalvoCharacteristics() {
		throw new UnsupportedOperationException();

	}


	/**
	 * Returning this lets callers reach the gate methods through getGateSalvoCharacteristics
	 * without knowing the concrete type.
	 */
	@Override
	default IGateSalvoCharacteristics getGateSalvoCharacteristics() {
		return this;
	}



}
