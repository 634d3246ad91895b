/*
 * Parses a gate-type salvo from a frame buffer into a description of its layout, then answers
 * per-shot queries by forwarding them to the shot characteristics it built. characterizeSalvo is
 * the only code that fills the fields. It reads a six-byte header (id, a word that must be zero,
 * shot count), hands each shot in turn to GateShotCharacterizerV13, and advances by the size each
 * shot reports. The offsets it records are relative to the salvo start, not absolute buffer
 * positions. The extract methods read values from a buffer the caller passes in, using the layout
 * held here, while the gate-set, statistics, saturation-presence and channel-count queries consult
 * the first shot.
 */
package fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.IGateSalvoCharacteristics;
import fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13.GateShotCharacterizerV13;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

public class GateSalvoCharacterizerV13 extends ACharacterizer implements IGateSalvoCharacteristics {
  /**
   * Taken from the first 16-bit word of the salvo; getSalvoId boxes it.
   */
  private int salvoId;
  /**
   * Total salvo length in bytes, header included, set once every shot is parsed; unlike the local
   * of the same name in characterizeSalvo, it is not the shot count.
   */
  private int salvoSize;
  /**
   * Offset of each shot from the salvo start, in parse order.
   */
  private Integer[] shotAddress;
  /**
   * Parsed layout of each shot, at the same index as shotAddress; its length is the shot count.
   */
  private IShotCharacteristics[] shotInfo;

  /**
   * All reads use absolute offsets, so the buffer's position is left unchanged. The word at +2
   * must be zero, otherwise IllegalStateException; zero is also the type value
   * SalvoCharacterizerV13 dispatches on to reach this parser. Example: a header at position 100
   * followed by shots of 40, 40 and 48 bytes gives shot offsets 6, 46 and 86 and a salvoSize of 6
   * + 128 = 134.
   */
  public static GateSalvoCharacterizerV13 characterizeSalvo(final ByteBuffer buffer, final boolean debugTfm) {
    final GateSalvoCharacterizerV13 salvoDef = new GateSalvoCharacterizerV13();
    int swAddress = buffer.position();
    int mark = swAddress;
    salvoDef.salvoId = (int) (buffer.getShort(mark));
    mark += 2;
    short reserved = buffer.getShort(mark);
    mark += 2;
    if (reserved != 0) {
      throw new IllegalStateException();
    }
    // The shot count is read as a signed short, so a word with the top bit set gives a negative
    // count and array creation throws NegativeArraySizeException. A count of zero leaves both
    // arrays empty, and the methods that read the first shot then throw
    // ArrayIndexOutOfBoundsException.
    int salvoSize = buffer.getShort(mark);
    mark += 2;
    salvoDef.shotAddress = new Integer[salvoSize];
    salvoDef.shotInfo = new IShotCharacteristics[salvoSize];
    for (int shotIndex = 0; shotIndex < salvoSize; shotIndex++) {
      salvoDef.shotAddress[shotIndex] = mark - swAddress;
      // Each shot is parsed where the previous one ended, so each shot's reported size decides
      // where the next one starts.
      IShotCharacteristics tfmShotDef = GateShotCharacterizerV13.characterizeSwShot(subBufferView(buffer, mark), debugTfm);
      salvoDef.shotInfo[shotIndex] = tfmShotDef;
      mark += tfmShotDef.getShotSize();
    }
    // A byte length, not a count: by now mark has moved past every shot.
    salvoDef.salvoSize = mark - swAddress;
    return salvoDef;
  }

  public int getSalvoSize() {
    return this.salvoSize;
  }

  public Integer getSalvoId() {
    return this.salvoId;
  }

  /**
   * Taken from the first shot; no other shot affects the result.
   */
  public Set<Integer> getGateIds() {
    return this.shotInfo[0].getGateShotCharacteristics().getGateIds();
  }

  public Set<Integer> getSignalGateIds() {
    return this.shotInfo[0].getGateShotCharacteristics().getSignalGateIds();
  }

  public Set<Integer> getPeakGateIds() {
    return this.shotInfo[0].getGateShotCharacteristics().getPeakGateIds();
  }

  /**
   * The per-shot getters follow one rule: shotIndex selects the entry in shotInfo (0 to
   * getShotCount() - 1, otherwise ArrayIndexOutOfBoundsException), and the remaining arguments go
   * to that shot's gate characteristics.
   */
  public int getPeakGateAddress(int shotIndex, int gateIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getPeakGateAddress(gateIndex);
  }

  public int getPeakGateCompressionFactor(int shotIndex, int gateIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getPeakGateCompressionFactor(gateIndex);
  }

  public int getPeakGateSize(int shotIndex, int gateIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getPeakGateSize(gateIndex);
  }

  public int getPeakGateDataAddress(int shotIndex, int gateIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getPeakGateDataAddress(gateIndex);
  }

  public int getPeakGateDataSize(int shotIndex, int gateIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getPeakGateDataSize(gateIndex);
  }

  public int getSignalGateAddress(int shotIndex, int gateIndex, int signalIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSignalGateAddress(gateIndex, signalIndex);
  }

  public int getSignalGateSize(int shotIndex, int gateIndex, int signalIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSignalGateSize(gateIndex, signalIndex);
  }

  public int getSignalGateCompressionFactor(int shotIndex, int gateIndex, int signalIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSignalGateCompressionFactor(gateIndex, signalIndex);
  }

  public int getSignalGateDataAddress(int shotIndex, int gateIndex, int signalIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSignalGateDataAddress(gateIndex, signalIndex);
  }

  public int getSignalGateDataSize(int shotIndex, int gateIndex, int signalIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSignalGateDataSize(gateIndex, signalIndex);
  }

  /**
   * This object keeps only layout and no data bytes, so the values returned by the extract methods
   * come from the buffer the caller supplies.
   */
  public int extractGateSignalGateStart(int shotIndex, int gateIndex, int signalIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractSignalGateStart(gateIndex, signalIndex, buffer);
  }

  public float extractGateSignalValue(int shotIndex, int gateIndex, int signalIndex, ByteBuffer buffer, int dataIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractSignalValue(gateIndex, signalIndex, buffer, dataIndex);
  }

  public int extractGatePeakGateStart(int shotIndex, int gateIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractPeakGateStart(gateIndex, buffer);
  }

  public float extractGatePeakValue(int shotIndex, int gateIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractPeakValue(gateIndex, buffer);
  }

  public int extractGatePeakSampleIndex(int shotIndex, int gateIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractPeakSampleIndex(gateIndex, buffer);
  }

  public boolean extractGatePeakValidity(int shotIndex, int gateIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractPeakValidity(gateIndex, buffer);
  }

  public boolean extractGatePeakNotDetected(int shotIndex, int gateIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractPeakNotDetected(gateIndex, buffer);
  }

  public boolean extractGatePeakSynchroLoss(int shotIndex, int gateIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractPeakSynchroLoss(gateIndex, buffer);
  }

  /**
   * Reads the first shot whatever shotIndex is.
   */
  public boolean hasShotStatistics(int shotIndex) {
    return this.shotInfo[0].hasShotStatistics();
  }

  public int getShotCount() {
    return this.shotInfo.length;
  }

  public int getShotAddress(int shotIndex) {
    // The offset is relative to the salvo start; adding the slot's getSalvoAddress for this salvo
    // places the shot within the slot.
    return this.shotAddress[shotIndex];
  }

  public int getShotSize(int shotIndex) {
    return this.shotInfo[shotIndex].getShotSize();
  }

  public boolean extractChannelSaturation(int channelIndex, int shotIndex, ByteBuffer buffer, int dataIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractChannelSaturation(channelIndex, buffer, dataIndex);
  }

  public boolean extractSampleSaturation(int sampleIndex, int shotIndex, ByteBuffer buffer, int dataIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().extractSampleSaturation(sampleIndex, buffer, dataIndex);
  }

  public SortedSet<Integer> getGateCompressionFactors(int shotIndex) {
    // Consults the first shot and passes shotIndex through as the argument to its gate
    // characteristics.
    return this.shotInfo[0].getGateShotCharacteristics().getGateCompressionFactors(shotIndex);
  }

  public boolean isGateSynchronized(int shotIndex) {
    return this.shotInfo[0].getGateShotCharacteristics().isGateSynchronized(shotIndex);
  }

  public int getGateLength(int shotIndex, int gateIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getGateLength(gateIndex);
  }

  public int getCompressedGateLength(int shotIndex, int gateIndex, int signalIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getCompressedGateLength(gateIndex, signalIndex);
  }

  public int getSampleCount(int shotIndex) {
    return this.shotInfo[shotIndex].getSampleCount();
  }

  public boolean isSaturationEnabled(int shotIndex) {
    // Returns false for every shot, whatever saturation data that shot has.
    return false;
  }

  public boolean hasChannelSaturationData(int shotIndex) {
    return this.shotInfo[0].hasChannelSaturationData();
  }

  public int getChannelCount(int shotIndex) {
    // Same pattern: first shot, with shotIndex forwarded as the argument.
    return this.shotInfo[0].getGateShotCharacteristics().getChannelCount(shotIndex);
  }

  public int getChannelCountAddress(int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getChannelCountAdress();
  }

  public int getChannelCountSize(int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getChannelCountSize();
  }

  public int getChannelIdAddress(int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getChannelIdAdress();
  }

  public int getChannelIdSize(int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getChannelIdSize();
  }

  public int getChannelSaturationDataAddress(int channelIndex, int shotIndex) {
    // The result depends only on shotIndex; channelIndex is not passed on.
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getChannelSaturationDataAddress();
  }

  public int getChannelSaturationDataSize(int channelIndex, int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getChannelSaturationDataSize();
  }

  public boolean hasSampleSaturationData(int shotIndex) {
    return this.shotInfo[0].hasSampleSaturationData();
  }

  public int getSampleSaturationDataAddress(int sampleIndex, int shotIndex) {
    // The result depends only on shotIndex; sampleIndex is not passed on.
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSampleSaturationDataAddress();
  }

  public int getSampleSaturationDataSize(int sampleIndex, int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getSampleSaturationDataSize();
  }

  public int getShotStatisticsDataAddress(int beamIndex, int shotIndex) {
    // The result depends only on shotIndex; beamIndex is not passed on.
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getShotStatisticsDataAddress();
  }

  public int getShotStatisticsDataSize(int beamIndex, int shotIndex) {
    return this.shotInfo[shotIndex].getGateShotCharacteristics().getShotStatisticsDataSize();
  }

  public float extractShotDuration(int shotIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].extractShotDuration(buffer);
  }

  public boolean extractShotHVStatus(int shotIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].extractShotHVStatus(buffer);
  }

  // Gains
  public boolean hasGainData() {
    // Gain presence is read from the first shot, while the gain getters below index by shotIndex.
    return this.shotInfo[0].hasGainInfo();
  }

  public int getGainDataSize(int shotIndex) {
    return this.shotInfo[shotIndex].getGainDataSize();
  }

  public int getGainDataAddress(int shotIndex) {
    return this.shotInfo[shotIndex].getGainDataAddress();
  }

  public float extractGainAna(int shotIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].extractGainAna(buffer);
  }

  public float extractGainNum1(int shotIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].extractGainNum1(buffer);
  }

  public float extractGainNum2(int shotIndex, ByteBuffer buffer) {
    return this.shotInfo[shotIndex].extractGainNum2(buffer);
  }
}
