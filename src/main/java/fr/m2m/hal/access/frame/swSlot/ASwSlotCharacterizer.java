/*
 * Answers layout and value questions about a software-slot frame, salvo by salvo, by fetching each
 * salvo's characteristics through the abstract getSalvoCharacteristics and forwarding the call to
 * that salvo's TFM view or gate view. Methods that return sizes, counts, ids, formats or flags
 * pass their remaining arguments through with the salvo index dropped. So do the extract methods,
 * which read values from a ByteBuffer. Address methods instead add offsets level by level: the
 * salvo start from getSalvoAddress, then the shot offset within the salvo for gate data or the
 * image offset for TFM data, then the item's offset within that shot or image. Nothing is cached,
 * so every call repeats the lookup, and which view may be asked depends on the salvo's shot type.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Holds no fields; every answer is derived from the characteristics object returned for the given
 * salvo index.
 */
public abstract class ASwSlotCharacterizer extends ACharacterizer implements ISwSlotCharacteristics {
	
	//---------------------------------------------------------------------------------------------------------------------------------------
	// Salvo accessors
	//--------------------------------------------------------------------------------------------------------------------------------------- 
	
	public abstract ISalvoCharacteristics getSalvoCharacteristics(int salvoIndex); 

	/**
	 * Narrows the salvo to its TFM view; with the gate interface's default this throws
	 * UnsupportedOperationException for a gate salvo, which is why the TFM-only flags below check
	 * getShotType first.
	 */
	public ITfmSalvoCharacteristics getTfmSalvoCharacteristics(int salvoIndex) {
		return getSalvoCharacteristics(salvoIndex).getTfmSalvoCharacteristics();
	}

	/**
	 * Narrows to the gate view; a gate salvo returns itself here through the interface default.
	 */
	public IGateSalvoCharacteristics getGateSalvoCharacteristics(int salvoIndex) {
		return getSalvoCharacteristics(salvoIndex).getGateSalvoCharacteristics();
	}

	@Override
	public boolean hasGainData(int salvoIndex) {
		// Asked of the salvo itself rather than either view, so it answers for both shot types
		// without a type check.
		return getSalvoCharacteristics(salvoIndex).hasGainData();
	}

	@Override
	public int getGainDataAddress(int salvoIndex) {
		// TFM gain data has one location per salvo, so its absolute address is the salvo start
		// plus the offset the TFM view reports, e.g. salvo at 1000 with gain at 16 gives 1016.
		return getSalvoAddress(salvoIndex) + getTfmSalvoCharacteristics(salvoIndex).getGainDataAddress();
	}
	
	@Override
	public int getGainDataSize(int salvoIndex) {
		// Sizes do not depend on where the salvo sits, so the view's value is returned unchanged.
		return getTfmSalvoCharacteristics(salvoIndex).getGainDataSize();
	}
	
	@Override
	public int getGainDataAddress(int salvoIndex, int shotIndex) {
		// Gate gain data is per shot, so three offsets are summed: salvo start, the shot's offset
		// within the salvo, and the gain offset within the shot; with 1000, 40 and 8 the result is
		// 1048.
		return getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) + getGateSalvoCharacteristics(salvoIndex).getGainDataAddress(shotIndex);
	}

	@Override
	public int getGainDataSize(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getGainDataSize(shotIndex);
	}
	
	@Override
	public Set<Integer> getGateIds(int salvoIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getGateIds();
	}

	@Override
	public Set<Integer> getSignalGateIds(int salvoIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getSignalGateIds();
	}


	@Override
	public Set<Integer> getPeakGateIds(int salvoIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getPeakGateIds();
	}

	@Override
	public int getShotAddress(int salvoIndex, int shotIndex) {
		// Returns the shot's offset relative to the salvo, not an absolute address; the absolute
		// address methods add getSalvoAddress themselves before adding this.
		return getGateSalvoCharacteristics(salvoIndex).getShotAddress(shotIndex);
	}
	
	@Override
	public int getShotSize(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getShotSize(shotIndex);
	}
	
	@Override
	public boolean extractChannelSaturation(int salvoIndex,int shotIndex, int channelIndex , ByteBuffer buffer, int gateIndex) {
		return getGateSalvoCharacteristics(salvoIndex).extractChannelSaturation(shotIndex, channelIndex, buffer, gateIndex);
	}

	@Override
	public boolean extractSampleSaturation(int salvoIndex,  int shotIndex, int sampleIndex, ByteBuffer buffer,  int gateIndex) {
		return getGateSalvoCharacteristics(salvoIndex).extractSampleSaturation(shotIndex, sampleIndex, buffer, gateIndex);
	}

	
	
	@Override
	public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int shotIndex) {
		// Returned as a SortedSet, so callers receive the factors in that set's sort order rather
		// than in insertion order.
		return getGateSalvoCharacteristics(salvoIndex).getGateCompressionFactors(shotIndex);
	}

	@Override
	public boolean isGateSynchronized(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).isGateSynchronized(shotIndex);
	}

	@Override
	public int getGateLength(int salvoIndex, int shotIndex, int gateIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getGateLength(shotIndex, gateIndex);
	}
	
	@Override
	public int getCompressedGateLength(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor) {
		return getGateSalvoCharacteristics(salvoIndex).getCompressedGateLength(shotIndex, gateIndex, compressionFactor);
	}

	@Override
	public int getSampleCount(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getSampleCount(shotIndex);
	}

	@Override
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).isSaturationEnabled(shotIndex);
	}

	@Override
	public boolean hasChannelSaturationData(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).hasChannelSaturationData(shotIndex);
	}

	@Override
	public int getChannelCount(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getChannelCount( shotIndex);
	}

	@Override
	public int getChannelCountAddress(int salvoIndex, int shotIndex) {
		// Same three-level sum as the per-shot gain address: salvo start plus shot offset plus the
		// channel-count offset within the shot.
		return  getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) +getGateSalvoCharacteristics(salvoIndex).getChannelCountAddress(shotIndex);
	}

	@Override
	public int getChannelCountSize(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getChannelCountSize(shotIndex);
	}

	@Override
	public int getChannelIdAddress(int salvoIndex, int shotIndex) {
		return  getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) + getGateSalvoCharacteristics(salvoIndex).getChannelIdAddress(shotIndex);
	}

	@Override
	public int getChannelIdSize(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getChannelIdSize(shotIndex);
	}

	@Override
	public int getChannelSaturationDataAddress(int salvoIndex, int channelIndex, int gateIndex) {
		return  getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, gateIndex) + getGateSalvoCharacteristics(salvoIndex).getChannelSaturationDataAddress(channelIndex, gateIndex);
	}

	@Override
	public int getChannelSaturationDataSize(int salvoIndex, int channelIndex, int gateIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getChannelSaturationDataSize(channelIndex, gateIndex);
	}

	@Override
	public boolean hasSampleSaturationData(int salvoIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).hasSampleSaturationData(shotIndex);
	}

	@Override
	public int getSampleSaturationDataAddress(int salvoIndex, int sampleIndex, int gateIndex) {
		return  getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, gateIndex) + getGateSalvoCharacteristics(salvoIndex).getSampleSaturationDataAddress(sampleIndex, gateIndex);
	}

	@Override
	public int getSampleSaturationDataSize(int salvoIndex, int sampleIndex, int gateIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getSampleSaturationDataSize(sampleIndex, gateIndex);
	}

	@Override
	public int getPeakGateAddress(int salvoIndex, int shotIndex, int gateIndex) {
		// The peak-gate address and the peak-gate data address further down build on the same
		// salvo and shot offsets and differ only in the inner offset the gate view reports; the
		// size methods add no offsets.
		return getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) + getGateSalvoCharacteristics(salvoIndex).getPeakGateAddress(shotIndex, gateIndex);
	}

	@Override
	public int getPeakGateSize(int salvoIndex, int shotIndex, int gateIndex) {
		return  getGateSalvoCharacteristics(salvoIndex).getPeakGateSize(shotIndex, gateIndex);
	}

	@Override
	public int getPeakGateCompressionFactor(int salvoIndex, int imageIndex, int gateIndex) {
		return  getGateSalvoCharacteristics(salvoIndex).getPeakGateCompressionFactor(imageIndex, gateIndex);
	}

	@Override
	public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateIndex) {
		return  getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) +getGateSalvoCharacteristics(salvoIndex).getPeakGateDataAddress(shotIndex, gateIndex);
	}

	@Override
	public int getPeakGateDataSize(int salvoIndex, int imageIndex, int gateIndex) {
		return  getGateSalvoCharacteristics(salvoIndex).getPeakGateDataSize(imageIndex, gateIndex);
	}

	/**
	 * Signal gates take a fourth index, signalIndex, forwarded last; the address is still salvo
	 * start plus shot offset plus the gate view's inner offset.
	 */
	@Override
	public int getSignalGateAddress(int salvoIndex, int shotIndex, int gateIndex, int signalIndex) {
		return getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) + getGateSalvoCharacteristics(salvoIndex).getSignalGateAddress(shotIndex, gateIndex, signalIndex);
	}

	@Override
	public int getSignalGateSize(int salvoIndex, int shotIndex, int gateIndex, int signalIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getSignalGateSize(shotIndex, gateIndex, signalIndex);
	}

	@Override
	public int getSignalGateCompressionFactor(int salvoIndex, int shotIndex,int gateIndex, int  signalIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getSignalGateCompressionFactor(shotIndex, gateIndex, signalIndex);
	}

	@Override
	public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateIndex, int  signalIndex) {
		return getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) + getGateSalvoCharacteristics(salvoIndex).getSignalGateDataAddress(shotIndex, gateIndex, signalIndex);
	}

	@Override
	public int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateIndex, int  signalIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getSignalGateDataSize(shotIndex, gateIndex, signalIndex);
	}

	@Override
	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateIndex, int  signalIndex,ByteBuffer buffer) {
		// Extract methods return values read from the buffer, not addresses; the buffer is handed
		// to the gate view as given, so any positioning of it is left to the caller and the gate
		// view.
		return getGateSalvoCharacteristics(salvoIndex).extractGateSignalGateStart(shotIndex, gateIndex, signalIndex, buffer);
	}

	@Override
	public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateIndex, int  signalIndex,ByteBuffer buffer, int signalValueIndex) {
		return getGateSalvoCharacteristics(salvoIndex).extractGateSignalValue(shotIndex, gateIndex, signalIndex, buffer, signalValueIndex);
	}

	@Override
	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGatePeakGateStart(shotIndex, gateIndex, buffer);
	}

	@Override
	public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGatePeakValue(shotIndex, gateIndex, buffer);
	}

	@Override
	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex,int  gateIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGatePeakSampleIndex(shotIndex, gateIndex, buffer);
	}

	@Override
	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGatePeakValidity(shotIndex,gateIndex,buffer);
	}

	@Override
	public boolean extractGatePeakNotDetected(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGatePeakNotDetected(shotIndex, gateIndex, buffer);
	}

	@Override
	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGatePeakSynchroLoss(shotIndex, gateIndex, buffer);
	}

	/**
	 * Counts shots through the gate view, so it only answers for salvos whose
	 * getGateSalvoCharacteristics yields a view.
	 */
	@Override
	public int getShotCount(int salvoIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getShotCount();
	}

	/**
	 * Image ids come from the TFM view and are the counterpart of getGateIds for gate salvos.
	 */
	@Override
	public Set<Integer> getImageIds(int salvoIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageIds();
	}

	@Override
	public int getImageAddress(int salvoIndex, int imageIndex) {
		// Images are addressed one level shallower than data inside shots: salvo start plus the
		// image offset, with no shot offset involved.
		return getSalvoAddress(salvoIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageAddress(imageIndex);
	}

	@Override
	public int getImageSize(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageSize(imageIndex);
	}
	
	@Override
	public int getColumnCount(int salvoIndex, int imageIndex) {
		// Column and row counts come from the image characteristics with no shot-type check, so
		// they rely on the salvo having a TFM view.
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getColumnCount();
	}
	
	@Override
	public int getRowCount(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getRowCount();
	}

	@Override
	public boolean hasPixelData(int salvoIndex, int imageIndex) {
		// The shot-type check runs before the TFM view is requested, so a gate salvo gets false
		// instead of the UnsupportedOperationException that getTfmSalvoCharacteristics would throw
		// for it; hasHEcho and hasVEcho below follow the same pattern.
		return getShotType(salvoIndex) == IShotCharacteristics.EnumShotType.TFM ? getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).hasPixelData() : false;
	}

	@Override
	public boolean hasHEcho(int salvoIndex, int imageIndex) {
		return getShotType(salvoIndex) == IShotCharacteristics.EnumShotType.TFM ? getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).hasHEcho() : false;
	}

	@Override
	public boolean hasVEcho(int salvoIndex, int imageIndex) {
		return getShotType(salvoIndex) == IShotCharacteristics.EnumShotType.TFM ? getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).hasVEcho() : false;
	}

	@Override
	public boolean hasImageStatistics(int salvoIndex, int imageIndex) {
		// Unlike hasPixelData there is no shot-type check here, so for a gate salvo using the
		// interface default the TFM lookup throws UnsupportedOperationException rather than
		// returning false.
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).hasImageStatistics();
	}

	@Override
	public boolean hasShotStatistics(int salvoIndex, int imageIndex) {
		return getGateSalvoCharacteristics(salvoIndex).hasShotStatistics(imageIndex);
	}
	
	
	@Override
	public int getShotStatisticsDataAddress(int salvoIndex, int imageIndex, int shotIndex) {
		return getSalvoAddress(salvoIndex) + getShotAddress(salvoIndex, shotIndex) + getGateSalvoCharacteristics(salvoIndex).getShotStatisticsDataAddress(imageIndex, shotIndex);
	}

	@Override
	public int getShotStatisticsDataSize(int salvoIndex, int imageIndex, int shotIndex) {
		return getGateSalvoCharacteristics(salvoIndex).getShotStatisticsDataSize(imageIndex, shotIndex);
	}

	@Override
	public int getImageStatisticsDataAddress(int salvoIndex, int imageIndex) {
		// Image statistics sit inside an image, so the sum is salvo start + image offset +
		// statistics offset within the image, e.g. 1000 + 200 + 12 = 1212; the TFM view is fetched
		// twice, once for each inner offset.
		return getSalvoAddress(salvoIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageAddress(imageIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getImageStatisticsDataAddress();
	}

	@Override
	public int getImageStatisticsDataSize(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getImageStatisticsDataSize();
	}

	@Override
	public int getPixelDataAddress(int salvoIndex, int imageIndex) {
		// Same nesting for pixel data: salvo start, then image offset, then the pixel block's
		// offset within the image.
		return getSalvoAddress(salvoIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageAddress(imageIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getPixelDataAddress();
	}

	@Override
	public int getPixelDataSize(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getPixelDataSize();
	}

	@Override
	public EDataFormat getPixelDataFormat(int salvoIndex, int imageIndex) {
		// The format tells how the bytes at the pixel address are encoded; it comes from the image
		// characteristics, so two images in one salvo may differ.
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getPixelDataFormat();
	}

	@Override
	public int getHEchoDataAddress(int salvoIndex, int imageIndex) {
		return getSalvoAddress(salvoIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageAddress(imageIndex)  + getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getHEchoDataAddress();
	}

	@Override
	public int getHEchoDataSize(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getHEchoDataSize();
	}

	@Override
	public EDataFormat getHEchoValueDataFormat(int salvoIndex, int imageIndex) {
		// Echo data carries two formats, one for the echo values and one for their indices, both
		// reported by the image.
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getHEchoValueDataFormat();
	}

	@Override
	public EDataFormat getHEchoIndexDataFormat(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getHEchoIndexDataFormat();
	}

	@Override
	public int getVEchoDataAddress(int salvoIndex, int imageIndex) {
		return getSalvoAddress(salvoIndex) + getTfmSalvoCharacteristics(salvoIndex).getImageAddress(imageIndex)  + getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getVEchoDataAddress();
	}

	@Override
	public int getVEchoDataSize(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getVEchoDataSize();
	}

	@Override
	public EDataFormat getVEchoValueDataFormat(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getVEchoValueDataFormat();
	}

	@Override
	public EDataFormat getVEchoIndexDataFormat(int salvoIndex, int imageIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).getVEchoIndexDataFormat();
	}

	@Override
	public float extractGainAna(int salvoIndex, ByteBuffer buffer) {
		// Salvo-level gain values are read from the buffer through the TFM view; the overloads
		// below with a shotIndex read per-shot gain through the gate view instead.
		return getTfmSalvoCharacteristics(salvoIndex).extractGainAna(buffer);
	}

	@Override
	public float extractGainNum1(int salvoIndex, ByteBuffer buffer) {
		return getTfmSalvoCharacteristics(salvoIndex).extractGainNum1(buffer);
	}

	@Override
	public float extractGainNum2(int salvoIndex, ByteBuffer buffer) {
		return getTfmSalvoCharacteristics(salvoIndex).extractGainNum2(buffer);
	}

	/**
	 * Per-shot gain overload: it has the same name as the TFM version, but the extra shotIndex
	 * routes it to the gate view.
	 */
	@Override
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGainAna(shotIndex, buffer);
	}

	@Override
	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGainNum1(shotIndex, buffer);
	}

	@Override
	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractGainNum2(shotIndex, buffer);
	}

	@Override
	public float extractImageDuration(int salvoIndex, int imageIndex, ByteBuffer buffer) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractImageDuration(buffer);
	}

	@Override
	public boolean extractImageHVStatus(int salvoIndex, int imageIndex, ByteBuffer buffer) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractImageHVStatus(buffer);
	}

	/**
	 * Forwards row then column, in that order, to the image picked by imageIndex within the salvo.
	 */
	@Override
	public float extractPixelValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int rowIndex, int columnIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractPixelValue(buffer, rowIndex, columnIndex);
	}

	@Override
	public float extractHEchoValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int echoIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractHEchoValue(buffer, echoIndex);
	}

	/**
	 * HEcho entries pair a value with a row index and VEcho entries pair a value with a column
	 * index, each selected by echoIndex.
	 */
	@Override
	public int extractHEchoRowIndex(int salvoIndex, int imageIndex, ByteBuffer buffer, int echoIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractHEchoRowIndex(buffer, echoIndex);
	}

	@Override
	public float extractVEchoValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int echoIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractVEchoValue(buffer, echoIndex);
	}

	@Override
	public int extractVEchoColumnIndex(int salvoIndex, int imageIndex, ByteBuffer buffer, int echoIndex) {
		return getTfmSalvoCharacteristics(salvoIndex).getImageCharacteristics(imageIndex).extractVEchoColumnIndex(buffer, echoIndex);
	}

	@Override
	public float extractShotDuration(int salvoIndex, int shotIndex, int imageIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractShotDuration(imageIndex,buffer) ;
	}

	@Override
	public boolean extractShotHVStatus(int salvoIndex, int shotIndex, int imageIndex, ByteBuffer buffer) {
		return getGateSalvoCharacteristics(salvoIndex).extractShotHVStatus(imageIndex,buffer);
	}

}
