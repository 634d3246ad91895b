/*
 * Parses a V13 data slot once, up front, into per-salvo lists of shot characterizers and their
 * offsets. After that, every query picks a shot by salvo and position and hands the work to it.
 * Each address returned here is an offset from the slot start: the shot's recorded offset plus the
 * offset that the shot, gate or image reports from its own start. Salvo-wide questions about
 * gates, TFM and ATFM images are answered from the salvo's first shot. The two lists are filled in
 * step and do not change after characterizeDataSlot returns.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * A V13 firmware data slot (also the layout of the FMC slot). A 22-byte preamble: s16 shot count,
 * s16 flags (bit 0: gate shots carry saturation data), 18 bytes not read here; then the shots back to
 * back (ShotCharacterizerV13). A shot of index 0 opens the next salvo, so salvos are indexed in
 * frame order. A TFM or ATFM salvo holds one shot.
 */
public class DataSlotCharacterizerV13 extends ACharacterizer implements IDataSlotCharacteristics {

	/**
	 * 22 = s16 shot count + s16 flags + 18 unread bytes; the first shot starts at this offset from
	 * the slot start.
	 */
	private static final int PREAMBLE_SIZE = 22;

	/**
	 * The outer index is the salvo and the inner index the shot's position in it; the same pair of
	 * indices addresses shotAddresses.
	 */
	private final List<List<IShotCharacteristics>> shots = new ArrayList<>();
	/**
	 * Offset of each shot from the slot start, matching shots entry for entry.
	 */
	private final List<List<Integer>> shotAddresses = new ArrayList<>();
	/**
	 * Bit 0 of the flags word. It is passed to every shot parser and reported for every shot by
	 * isSaturationEnabled.
	 */
	private boolean saturation;

	/**
	 * Instances come only from characterizeDataSlot, which fills both lists before returning the
	 * object.
	 */
	private DataSlotCharacterizerV13() {
	}

	/**
	 * Walks the shots in order, and each shot's size gives the start of the next. A shot whose
	 * reported size is off therefore misplaces every later shot. The buffer's position marks the
	 * slot start, and the reads here use absolute indices.
	 */
	public static IDataSlotCharacteristics characterizeDataSlot(final ByteBuffer dataSlot) {
		final DataSlotCharacterizerV13 slot = new DataSlotCharacterizerV13();
		final int base = dataSlot.position();
		// Read signed: a negative count makes the loop run zero times and leaves no salvo.
		final int shotCount = dataSlot.getShort(base);
		slot.saturation = (dataSlot.getShort(base + SHORT_SIZE) & 1) == 1;
		// Absolute buffer index of the current shot; mark - base is its offset in the slot.
		int mark = base + PREAMBLE_SIZE;
		for (int i = 0; i < shotCount; i++) {
			// The shot parser takes mark as the shot start. The saturation flag tells it whether
			// gate shots carry saturation data.
			final IShotCharacteristics shot = ShotCharacterizerV13.charaterizeShot(subBufferView(dataSlot, mark), slot.saturation);
			// Index 0 opens a new salvo, and the empty check lets the first shot open one even
			// when its index is not 0. For example, indices 0,1,2,0,1 give two salvos of 3 and 2
			// shots, and 1,2,0 give salvos of 2 and 1.
			if (shot.getShotIndex() == 0 || slot.shots.isEmpty()) {
				slot.shots.add(new ArrayList<>());
				slot.shotAddresses.add(new ArrayList<>());
			}
			slot.shots.get(slot.shots.size() - 1).add(shot);
			// Stored relative to the slot start. For example, with base 100 the first shot sits at
			// mark 122 and is stored as 22; if it is 300 bytes long, the next is stored as 322.
			slot.shotAddresses.get(slot.shotAddresses.size() - 1).add(mark - base);
			mark += shot.getShotSize();
		}
		return slot;
	}

	/**
	 * Both indices are list positions, not the shot index field, which may not start at 0 in the
	 * first salvo. Values out of range throw IndexOutOfBoundsException from the list.
	 */
	private IShotCharacteristics shot(final int salvoIndex, final int shotIndex) {
		return this.shots.get(salvoIndex).get(shotIndex);
	}

	/**
	 * For a shot built on AShotCharacterizerV13, asking for another kind throws
	 * UnsupportedOperationException from the base class. Only the getter for its own kind returns
	 * the shot.
	 */
	private IGateShotCharacteristics gate(final int salvoIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).getGateShotCharacteristics();
	}

	private IFmcShotCharacteristics fmc(final int salvoIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).getFmcShotCharacteristics();
	}

	/**
	 * TFM and ATFM salvos hold a single shot, so the image always comes from position 0.
	 */
	private IImageCharacteristics tfm(final int salvoIndex) {
		return shot(salvoIndex, 0).getTfmShotCharacteristics().getImageCharacteristics();
	}

	/** Offset of the TFM image of the salvo from the slot start. */
	private int tfmAddress(final int salvoIndex) {
		// Two offsets add up here: the shot's offset in the slot plus the image's offset in the
		// shot. The callers below add the block's offset within the image on top.
		return getShotAddress(salvoIndex, 0) + shot(salvoIndex, 0).getTfmShotCharacteristics().getImageAddress();
	}

	private IAtfmShotCharacteristics atfm(final int salvoIndex) {
		return shot(salvoIndex, 0).getAtfmShotCharcteristics();
	}

	private int profileAddress(final int salvoIndex) {
		// The profile sits 16 bytes into the shot and the specimen right after it. For example,
		// with a shot at 22 and a 200-byte profile, the profile is at 38 and the specimen at 238.
		return getShotAddress(salvoIndex, 0) + atfm(salvoIndex).getProfileImageAddress();
	}

	private int specimenAddress(final int salvoIndex) {
		return getShotAddress(salvoIndex, 0) + atfm(salvoIndex).getSpecimenImageAddress();
	}

	@Override
	public boolean isEmpty() {
		// Answers false whatever the shot count, including zero.
		return false;
	}

	@Override
	public int getSalvoCount() {
		// The number of salvos, not of shots; getShotCount gives the shots in each salvo.
		return this.shots.size();
	}

	@Override
	public int getShotCount(final int salvoIndex) {
		return this.shots.get(salvoIndex).size();
	}

	@Override
	public int getShotAddress(final int salvoIndex, final int shotIndex) {
		return this.shotAddresses.get(salvoIndex).get(shotIndex);
	}

	@Override
	public int getShotSize(final int salvoIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).getShotSize();
	}

	@Override
	public IShotCharacteristics.EnumShotType getShotType(final int salvoIndex) {
		// The first shot's type stands for the whole salvo.
		return shot(salvoIndex, 0).getShotType();
	}

	/** Every V13 shot carries its gains. */
	@Override
	public boolean hasGainInfo() {
		return true;
	}

	@Override
	public int getGainDataAddress(final int salvoIndex, final int shotIndex) {
		// Example: a shot at slot offset 22 has its 12-byte gain block at 22 + 4 = 26.
		return getShotAddress(salvoIndex, shotIndex) + shot(salvoIndex, shotIndex).getGainDataAddress();
	}

	@Override
	public int getGainDataSize(final int salvoIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).getGainDataSize();
	}

	@Override
	public float extractGainAna(final int salvoIndex, final int shotIndex, final ByteBuffer shotData) {
		// For shots built on AShotCharacterizerV13, the buffer must start at the gain block,
		// because the three ints are read at 0, 4 and 8.
		return shot(salvoIndex, shotIndex).extractGainAna(shotData);
	}

	@Override
	public float extractGainNum1(final int salvoIndex, final int shotIndex, final ByteBuffer shotData) {
		return shot(salvoIndex, shotIndex).extractGainNum1(shotData);
	}

	@Override
	public float extractGainNum2(final int salvoIndex, final int shotIndex, final ByteBuffer shotData) {
		return shot(salvoIndex, shotIndex).extractGainNum2(shotData);
	}

	// gates: salvo-wide answers come from the first shot; a salvo of another type has no gate

	private boolean isGateSalvo(final int salvoIndex) {
		// Guards only the three id-set queries, which give an empty set for other salvos. Every
		// other gate query goes straight to the shot and throws there for a non-gate shot built on
		// AShotCharacterizerV13.
		return getShotType(salvoIndex) == IShotCharacteristics.EnumShotType.GATE;
	}

	@Override
	public Set<Integer> getGateIds(final int salvoIndex) {
		return isGateSalvo(salvoIndex) ? gate(salvoIndex, 0).getGateIds() : Collections.emptySet();
	}

	@Override
	public Set<Integer> getPeakGateIds(final int salvoIndex) {
		return isGateSalvo(salvoIndex) ? gate(salvoIndex, 0).getPeakGateIds() : Collections.emptySet();
	}

	@Override
	public Set<Integer> getSignalGateIds(final int salvoIndex) {
		return isGateSalvo(salvoIndex) ? gate(salvoIndex, 0).getSignalGateIds() : Collections.emptySet();
	}

	@Override
	public SortedSet<Integer> getGateCompressionFactors(final int salvoIndex, final int gateId) {
		// Compression factors and synchronization are read from the salvo's first shot, whatever
		// shot is asked about later.
		return gate(salvoIndex, 0).getGateCompressionFactors(gateId);
	}

	@Override
	public boolean isGateSynchronized(final int salvoIndex, final int gateId) {
		return gate(salvoIndex, 0).isGateSynchronized(gateId);
	}

	@Override
	public int getGateLength(final int salvoIndex, final int shotIndex, final int gateId) {
		// Per-shot gate queries use the shot named by salvo and position. The address variants add
		// its slot offset, so their results are offsets from the slot start.
		return gate(salvoIndex, shotIndex).getGateLength(gateId);
	}

	@Override
	public int getCompressedGateLength(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return gate(salvoIndex, shotIndex).getCompressedGateLength(gateId, compressionFactor);
	}

	@Override
	public int getPeakGateAddress(final int salvoIndex, final int shotIndex, final int gateId) {
		// Example: a peak gate at offset 40 in a shot stored at 322 is reported at 362.
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getPeakGateAddress(gateId);
	}

	@Override
	public int getPeakGateSize(final int salvoIndex, final int shotIndex, final int gateId) {
		return gate(salvoIndex, shotIndex).getPeakGateSize(gateId);
	}

	@Override
	public int getPeakGateDataAddress(final int salvoIndex, final int shotIndex, final int gateId) {
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getPeakGateDataAddress(gateId);
	}

	@Override
	public int getPeakGateDataSize(final int salvoIndex, final int shotIndex, final int gateId) {
		return gate(salvoIndex, shotIndex).getPeakGateDataSize(gateId);
	}

	@Override
	public int getPeakGateCompressionFactor(final int salvoIndex, final int shotIndex, final int gateId) {
		return gate(salvoIndex, shotIndex).getPeakGateCompressionFactor(gateId);
	}

	@Override
	public int getPeakGateSynchro(final int salvoIndex, final int shotIndex, final int gateId) {
		return gate(salvoIndex, shotIndex).getPeakGateSynchro(gateId);
	}

	@Override
	public int getSignalGateAddress(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getSignalGateAddress(gateId, compressionFactor);
	}

	@Override
	public int getSignalGateSize(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return gate(salvoIndex, shotIndex).getSignalGateSize(gateId, compressionFactor);
	}

	@Override
	public int getSignalGateDataAddress(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getSignalGateDataAddress(gateId, compressionFactor);
	}

	@Override
	public int getSignalGateDataSize(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return gate(salvoIndex, shotIndex).getSignalGateDataSize(gateId, compressionFactor);
	}

	@Override
	public int getSignalGateCompressionFactor(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return gate(salvoIndex, shotIndex).getSignalGateCompressionFactor(gateId, compressionFactor);
	}

	@Override
	public int getSignalGateSynchro(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor) {
		return gate(salvoIndex, shotIndex).getSignalGateSynchro(gateId, compressionFactor);
	}

	@Override
	public int extractGateSignalGateStart(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor, final ByteBuffer shotData) {
		// Extraction calls pass the buffer on as given and add no slot offset; the caller
		// positions it where the gate expects its data.
		return gate(salvoIndex, shotIndex).extractSignalGateStart(gateId, compressionFactor, shotData);
	}

	@Override
	public float extractGateSignalValue(final int salvoIndex, final int shotIndex, final int gateId, final int compressionFactor, final ByteBuffer shotData, final int sampleIndex) {
		return gate(salvoIndex, shotIndex).extractSignalValue(gateId, compressionFactor, shotData, sampleIndex);
	}

	@Override
	public int extractGatePeakGateStart(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer shotData) {
		return gate(salvoIndex, shotIndex).extractPeakGateStart(gateId, shotData);
	}

	@Override
	public float extractGatePeakValue(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer shotData) {
		return gate(salvoIndex, shotIndex).extractPeakValue(gateId, shotData);
	}

	@Override
	public int extractGatePeakSampleIndex(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer shotData) {
		return gate(salvoIndex, shotIndex).extractPeakSampleIndex(gateId, shotData);
	}

	@Override
	public boolean extractGatePeakValidity(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer shotData) {
		return gate(salvoIndex, shotIndex).extractPeakValidity(gateId, shotData);
	}

	@Override
	public boolean extractGatePeakNotDetected(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer shotData) {
		return gate(salvoIndex, shotIndex).extractPeakNotDetected(gateId, shotData);
	}

	@Override
	public boolean extractGatePeakSynchroLoss(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer shotData) {
		return gate(salvoIndex, shotIndex).extractPeakSynchroLoss(gateId, shotData);
	}

	// TFM image of the salvo

	@Override
	public int getTfmColumnCount(final int salvoIndex) {
		// TFM geometry and flags pass through unchanged; only the address getters are moved to
		// slot offsets.
		return tfm(salvoIndex).getColumnCount();
	}

	@Override
	public int getTfmRowCount(final int salvoIndex) {
		return tfm(salvoIndex).getRowCount();
	}

	@Override
	public boolean hasTfmPixelData(final int salvoIndex) {
		return tfm(salvoIndex).hasPixelData();
	}

	@Override
	public int getTfmPixelDataAddress(final int salvoIndex) {
		// Example: a TFM shot at 22, its image at offset i in the shot and the pixel block at p in
		// the image give 22 + i + p.
		return tfmAddress(salvoIndex) + tfm(salvoIndex).getPixelDataAddress();
	}

	@Override
	public int getTfmPixelDataSize(final int salvoIndex) {
		return tfm(salvoIndex).getPixelDataSize();
	}

	@Override
	public boolean hasTfmHEcho(final int salvoIndex) {
		return tfm(salvoIndex).hasHEcho();
	}

	@Override
	public int getTfmHEchoDataAddress(final int salvoIndex) {
		return tfmAddress(salvoIndex) + tfm(salvoIndex).getHEchoDataAddress();
	}

	@Override
	public int getTfmHEchoDataSize(final int salvoIndex) {
		return tfm(salvoIndex).getHEchoDataSize();
	}

	@Override
	public boolean hasTfmVEcho(final int salvoIndex) {
		return tfm(salvoIndex).hasVEcho();
	}

	@Override
	public int getTfmVEchoDataAddress(final int salvoIndex) {
		return tfmAddress(salvoIndex) + tfm(salvoIndex).getVEchoDataAddress();
	}

	@Override
	public int getTfmVEchoDataSize(final int salvoIndex) {
		return tfm(salvoIndex).getVEchoDataSize();
	}

	@Override
	public float extractTfmPixelValue(final int salvoIndex, final ByteBuffer imageData, final int columnIndex, final int rowIndex) {
		// Value buffers start at their block, so no address is added for extraction.
		return tfm(salvoIndex).extractPixelValue(imageData, columnIndex, rowIndex);
	}

	@Override
	public float extractTfmHEchoValue(final int salvoIndex, final ByteBuffer imageData, final int columnIndex) {
		return tfm(salvoIndex).extractHEchoValue(imageData, columnIndex);
	}

	@Override
	public int extractTfmHEchoRowIndex(final int salvoIndex, final ByteBuffer imageData, final int columnIndex) {
		return tfm(salvoIndex).extractHEchoRowIndex(imageData, columnIndex);
	}

	@Override
	public float extractTfmVEchoValue(final int salvoIndex, final ByteBuffer imageData, final int rowIndex) {
		return tfm(salvoIndex).extractVEchoValue(imageData, rowIndex);
	}

	@Override
	public int extractTfmVEchoColumnIndex(final int salvoIndex, final ByteBuffer imageData, final int rowIndex) {
		return tfm(salvoIndex).extractVEchoColumnIndex(imageData, rowIndex);
	}

	// ATFM images of the salvo

	@Override
	public int getAtfmProfileColumnCount(final int salvoIndex) {
		// The profile and the specimen are two separate images, and each address adds its own
		// image's start.
		return atfm(salvoIndex).getProfileImageCharacteristics().getColumnCount();
	}

	@Override
	public int getAtfmProfileRowCount(final int salvoIndex) {
		return atfm(salvoIndex).getProfileImageCharacteristics().getRowCount();
	}

	@Override
	public boolean hasAtfmProfilePixelData(final int salvoIndex) {
		return atfm(salvoIndex).getProfileImageCharacteristics().hasPixelData();
	}

	@Override
	public int getAtfmProfilePixelDataAddress(final int salvoIndex) {
		return profileAddress(salvoIndex) + atfm(salvoIndex).getProfileImageCharacteristics().getPixelDataAddress();
	}

	@Override
	public int getAtfmProfilePixelDataSize(final int salvoIndex) {
		return atfm(salvoIndex).getProfileImageCharacteristics().getPixelDataSize();
	}

	@Override
	public boolean hasAtfmProfileCurve(final int salvoIndex) {
		// The profile curve is the profile image's horizontal echo block, so its presence, address
		// and size come from that image's HEcho.
		return atfm(salvoIndex).getProfileImageCharacteristics().hasHEcho();
	}

	@Override
	public int getAtfmProfileCurveDataAddress(final int salvoIndex) {
		return profileAddress(salvoIndex) + atfm(salvoIndex).getProfileImageCharacteristics().getHEchoDataAddress();
	}

	@Override
	public int getAtfmProfileCurveDataSize(final int salvoIndex) {
		return atfm(salvoIndex).getProfileImageCharacteristics().getHEchoDataSize();
	}

	@Override
	public int getAtfmSpecimenColumnCount(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().getColumnCount();
	}

	@Override
	public int getAtfmSpecimenRowCount(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().getRowCount();
	}

	@Override
	public boolean hasAtfmSpecimenPixelData(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().hasPixelData();
	}

	@Override
	public int getAtfmSpecimenPixelDataAddress(final int salvoIndex) {
		return specimenAddress(salvoIndex) + atfm(salvoIndex).getSpecimenImageCharacteristics().getPixelDataAddress();
	}

	@Override
	public int getAtfmSpecimenPixelDataSize(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().getPixelDataSize();
	}

	@Override
	public boolean hasAtfmSpecimenHEcho(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().hasHEcho();
	}

	@Override
	public int getAtfmHEchoDataAddress(final int salvoIndex) {
		// The unprefixed HEcho and VEcho getters refer to the specimen image, not the profile.
		return specimenAddress(salvoIndex) + atfm(salvoIndex).getSpecimenImageCharacteristics().getHEchoDataAddress();
	}

	@Override
	public int getAtfmHEchoDataSize(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().getHEchoDataSize();
	}

	@Override
	public boolean hasAtfmSpecimenVEcho(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().hasVEcho();
	}

	@Override
	public int getAtfmVEchoDataAddress(final int salvoIndex) {
		return specimenAddress(salvoIndex) + atfm(salvoIndex).getSpecimenImageCharacteristics().getVEchoDataAddress();
	}

	@Override
	public int getAtfmVEchoDataSize(final int salvoIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().getVEchoDataSize();
	}

	@Override
	public float extractAtfmProfilePixelValue(final int salvoIndex, final ByteBuffer imageData, final int columnIndex, final int rowIndex) {
		return atfm(salvoIndex).getProfileImageCharacteristics().extractPixelValue(imageData, columnIndex, rowIndex);
	}

	/** The depth of the curve at a column is the row index of its horizontal echo. */
	@Override
	public float extractAtfmProfileCurveDepth(final int salvoIndex, final ByteBuffer shotData, final int columnIndex) {
		// The int row index is widened to float with no scaling: row 37 gives 37.0.
		return atfm(salvoIndex).getProfileImageCharacteristics().extractHEchoRowIndex(shotData, columnIndex);
	}

	@Override
	public float extractAtfmSpecimenPixelValue(final int salvoIndex, final ByteBuffer imageData, final int columnIndex, final int rowIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().extractPixelValue(imageData, columnIndex, rowIndex);
	}

	@Override
	public float extractAtfmSpecimenHEchoValue(final int salvoIndex, final ByteBuffer imageData, final int columnIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().extractHEchoValue(imageData, columnIndex);
	}

	@Override
	public int extractAtfmSpecimenHEchoRowIndex(final int salvoIndex, final ByteBuffer imageData, final int columnIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().extractHEchoRowIndex(imageData, columnIndex);
	}

	@Override
	public float extractAtfmSpecimenVEchoValue(final int salvoIndex, final ByteBuffer imageData, final int rowIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().extractVEchoValue(imageData, rowIndex);
	}

	@Override
	public int extractAtfmSpecimenVEchoColumnIndex(final int salvoIndex, final ByteBuffer imageData, final int rowIndex) {
		return atfm(salvoIndex).getSpecimenImageCharacteristics().extractVEchoColumnIndex(imageData, rowIndex);
	}

	// FMC

	@Override
	public int getFmcChannelCount(final int salvoIndex, final int shotIndex) {
		// FMC queries go to the named shot; a non-FMC shot built on AShotCharacterizerV13 throws
		// here.
		return fmc(salvoIndex, shotIndex).getChannelCount();
	}

	@Override
	public int getFmcLength(final int salvoIndex, final int shotIndex) {
		return fmc(salvoIndex, shotIndex).getLength();
	}

	@Override
	public int getFmcSignalAddress(final int salvoIndex, final int shotIndex, final int channelIndex) {
		return getShotAddress(salvoIndex, shotIndex) + fmc(salvoIndex, shotIndex).getSignalAddress(channelIndex);
	}

	@Override
	public int getFmcSignalSize(final int salvoIndex, final int shotIndex, final int channelIndex) {
		return fmc(salvoIndex, shotIndex).getSignalSize(channelIndex);
	}

	@Override
	public int getFmcSignalDataAddress(final int salvoIndex, final int shotIndex, final int channelIndex) {
		return getShotAddress(salvoIndex, shotIndex) + fmc(salvoIndex, shotIndex).getSignalDataAddress(channelIndex);
	}

	@Override
	public int getFmcSignalDataSize(final int salvoIndex, final int shotIndex, final int channelIndex) {
		return fmc(salvoIndex, shotIndex).getSignalDataSize(channelIndex);
	}

	@Override
	public float extractFmcSignalValue(final int salvoIndex, final int shotIndex, final int channelIndex, final ByteBuffer fmcData, final int sampleIndex) {
		return fmc(salvoIndex, shotIndex).extractSignalValue(fmcData, sampleIndex);
	}

	// saturation and channels

	@Override
	public int getSampleCount(final int salvoIndex, final int shotIndex) {
		// For shots built on AShotCharacterizerV13, this is the unsigned 16-bit prefix field, from
		// 0 to 65535.
		return shot(salvoIndex, shotIndex).getSampleCount();
	}

	@Override
	public boolean isSaturationEnabled(final int salvoIndex, final int shotIndex) {
		// The slot-wide flag, the same for every salvo and shot.
		return this.saturation;
	}

	@Override
	public boolean hasChannelSaturationData(final int salvoIndex, final int shotIndex) {
		// Shots built on AShotCharacterizerV13 answer false to both saturation checks unless a
		// subclass overrides them.
		return shot(salvoIndex, shotIndex).hasChannelSaturationData();
	}

	@Override
	public int getChannelCount(final int salvoIndex, final int shotIndex) {
		return gate(salvoIndex, shotIndex).getChannelCount(shotIndex);
	}

	@Override
	public int getChannelCountAddress(final int salvoIndex, final int shotIndex) {
		// Channel and saturation block addresses come from gate shots and are moved to slot
		// offsets by adding the shot's offset, like every other address here.
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getChannelCountAdress();
	}

	@Override
	public int getChannelCountSize(final int salvoIndex, final int shotIndex) {
		return gate(salvoIndex, shotIndex).getChannelCountSize();
	}

	@Override
	public int getChannelIdAddress(final int salvoIndex, final int shotIndex) {
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getChannelIdAdress();
	}

	@Override
	public int getChannelIdSize(final int salvoIndex, final int shotIndex) {
		return gate(salvoIndex, shotIndex).getChannelIdSize();
	}

	@Override
	public int getChannelSaturationDataAddress(final int salvoIndex, final int channelIndex, final int shotIndex) {
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getChannelSaturationDataAddress();
	}

	@Override
	public int getChannelSaturationDataSize(final int salvoIndex, final int channelIndex, final int shotIndex) {
		return gate(salvoIndex, shotIndex).getChannelSaturationDataSize();
	}

	@Override
	public boolean hasSampleSaturationData(final int salvoIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).hasSampleSaturationData();
	}

	@Override
	public int getSampleSaturationDataAddress(final int salvoIndex, final int sampleIndex, final int shotIndex) {
		return getShotAddress(salvoIndex, shotIndex) + gate(salvoIndex, shotIndex).getSampleSaturationDataAddress();
	}

	@Override
	public int getSampleSaturationDataSize(final int salvoIndex, final int sampleIndex, final int shotIndex) {
		return gate(salvoIndex, shotIndex).getSampleSaturationDataSize();
	}

	@Override
	public boolean extractChannelSaturation(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer saturationData, final int channelIndex) {
		return gate(salvoIndex, shotIndex).extractChannelSaturation(gateId, saturationData, channelIndex);
	}

	@Override
	public boolean extractSampleSaturation(final int salvoIndex, final int shotIndex, final int gateId, final ByteBuffer saturationData, final int sampleIndex) {
		return gate(salvoIndex, shotIndex).extractSampleSaturation(gateId, saturationData, sampleIndex);
	}

	// statistics

	@Override
	public boolean hasShotStatistics(final int salvoIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).hasShotStatistics();
	}

	@Override
	public int getShotStatisticsDataAddress(final int salvoIndex, final int gateIndex, final int shotIndex) {
		// Example: an ATFM shot at 22 whose profile image has its statistics at 10 gives 22 + 16 +
		// 10 = 48.
		return getShotAddress(salvoIndex, shotIndex) + shot(salvoIndex, shotIndex).getShotStatisticsDataAddress();
	}

	@Override
	public int getShotStatisticsDataSize(final int salvoIndex, final int gateIndex, final int shotIndex) {
		return shot(salvoIndex, shotIndex).getShotStatisticsDataSize();
	}

	@Override
	public float extractShotDuration(final int salvoIndex, final int gateIndex, final int shotIndex, final ByteBuffer statisticData) {
		// For shots built on AShotCharacterizerV13, the buffer must start at the statistics word:
		// a raw 0x0064 gives 100 microseconds, or 0.0001 seconds.
		return shot(salvoIndex, shotIndex).extractShotDuration(statisticData);
	}

	@Override
	public boolean extractShotHVStatus(final int salvoIndex, final int gateIndex, final int shotIndex, final ByteBuffer statusData) {
		return shot(salvoIndex, shotIndex).extractShotHVStatus(statusData);
	}
}
