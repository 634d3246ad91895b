/*
 * Rebuilds each raw v12 or v13 acquisition frame into a v13 post-processed frame, driven by
 * per-salvo contexts built once from a settings set. The constructor turns each settings salvo
 * into a TFM or normal context, but only for the TFM and TFM_HR firmware categories; otherwise the
 * list stays empty and needPostProcess reports false. processAll copies and widens the header,
 * copies the master and footer slots, and calls processBlockSW to lay out the software slot. It
 * patches slot addresses and sizes into the header with absolute writes as each part's position
 * becomes known. dispose and exportContext act on the TFM contexts only.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderAddresses;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.access.frame.v13.HeaderAddressesV13;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Contains specific logic to build the postprocessed frame, based on the settings.
 */
public class ContextSettings {

	/**
	 * Byte widths used to predict TFM payload sizes: each section is one index field followed by
	 * one amplitude per pixel.
	 */
	private static final int TFM_DATA_AMPLITUDE_SIZE = 2;
	private static final int TFM_DATA_INDEX_SIZE = 2;
	
	/**
	 * Settings identifiers this context was built for; FrameProcessor compares them to the ids
	 * carried in each frame to pick the matching context.
	 */
	private final short settingsMajorId, settingsMinorId;
	/**
	 * One entry per settings salvo, in salvo order; the list position becomes the salvo index
	 * written into the output frame.
	 */
	private final List<ISalvoContext> salvoContexts = new ArrayList<>();
	
	public ContextSettings(short settingsMajorId, short settingsMinorId, IFullSettingsDataGeneric settings, IFirmwareGenericSupport fw, EnumFirmwareCategory category) {
		this.settingsMajorId = settingsMajorId;
		this.settingsMinorId = settingsMinorId;
		// Any other category leaves the list empty, so frames for these settings pass through
		// unprocessed.
		if (category == EnumFirmwareCategory.TFM || category == EnumFirmwareCategory.TFM_HR) {
			for (int idxSalvo = 0; idxSalvo < settings.getSalvoes().size(); idxSalvo++) {
				ISalvoBase salvo = settings.getSalvoes().get(idxSalvo);
				final ISalvoContext buff;
				// ISalvoTFM is tested first, so a salvo matching both interfaces gets a TFM
				// context.
				if (salvo instanceof ISalvoTFM) {
					buff = new SalvoTFMContext(idxSalvo, (ISalvoTFM) salvo, fw);
				} else {
					if (salvo instanceof ISalvo) {
						buff = new SalvoContext(idxSalvo, (ISalvo) salvo);
					} else {
						// A salvo of neither kind aborts construction, so no partially filled
						// context is returned.
						throw new UnsupportedOperationException();
					}
				}
				salvoContexts.add(buff);
			}
		}
	}
	
	/**
	 * Releases the TFM contexts and empties the list, after which needPostProcess returns false.
	 */
	public void dispose() {
		for (ISalvoContext salvoContext : salvoContexts) {
			if (salvoContext instanceof SalvoTFMContext) {
				SalvoTFMContext context = (SalvoTFMContext) salvoContext;
				context.dispose();
			}
		}
		salvoContexts.clear();
	}
	
	public boolean exportContext(String basePath, String prefix) {
		boolean result = true;
		for (ISalvoContext salvoContext : salvoContexts) {
			if (salvoContext instanceof SalvoTFMContext) {
				SalvoTFMContext context = (SalvoTFMContext) salvoContext;
				// The call is placed before "&& result" so every context still exports after an
				// earlier one failed; the result is true only if all succeeded, and true when
				// there is no TFM context.
				result = context.exportContext(basePath, prefix) && result;
			}
		}
		return result;
	}
	
	public short getSettingsMajorId() {
		return settingsMajorId;
	}
	
	public short getSettingsMinorId() {
		return settingsMinorId;
	}
	
	public boolean needPostProcess() {
		// True only when the constructor built at least one salvo context.
		return salvoContexts.size() > 0;
	}
	
	/**
	 * Process the full frame, using each salvocontext previously set.
	 */
	public void processAll(ByteBuffer rawFrame, IFrameInfo frameInfo, ByteBuffer modifiedFrame) {
		// Start time for the post-processing duration stored in the software slot at the end.
		final long tStart = System.nanoTime();
		modifiedFrame.rewind();
		rawFrame.rewind();
		
		final IFrameCharacteristics characteristics = FrameCharacterizer.characterizeFrame(rawFrame);
		// Only v12 and v13 inputs are accepted; the output is always laid out as v13.
		if ((characteristics.getFrameVersion() != 12) && (characteristics.getFrameVersion() != 13)) {
			throw new HALInternalException("Invalid frame version; expected v12 or v13, detected v" +
					characteristics.getFrameVersion() + "!");
		}
		
		// process header
		final int originalHeaderSize = FrameCharacterizer.getHeaderSize(characteristics.getFrameVersion());
		final int outputHeaderSize = FrameCharacterizer.getHeaderSize(13);
		// The copy-then-pad step below only works when the input header is no larger than the v13
		// header.
		if (originalHeaderSize > outputHeaderSize) {
			throw new UnsupportedOperationException ("Header process must be rewritten !");
		}
		
		// header v12 -> v13 conversion
		modifiedFrame.put(ByteBufferTools.subBufferView(rawFrame, 0, originalHeaderSize));
		// header v12 -> v13 extension
		for (int idx = originalHeaderSize; idx < outputHeaderSize; idx++) {
			// Zero-fill the bytes a v12 header lacks, leaving the position at the end of the v13
			// header, where the first slot starts.
			modifiedFrame.put((byte) 0);
		}
		
		// v13 addresses, matching the header built above
		final IHeaderAddresses v13Address = new HeaderAddressesV13();
		// These are header offsets; every write through them is absolute and leaves the buffer
		// position untouched.
		final int addrSlotShotAddr = v13Address.getAddrSlotShotAddr();
		final int addrSlotShotSize = v13Address.getAddrSlotShotSize();
		final int addrSlotSwAddr = v13Address.getAddrSlotSwAddr();
		final int addrSlotSwSize = v13Address.getAddrSlotSwSize();
		final int addrSlotFmcAddr = v13Address.getAddrSlotFmcAddr();
		final int addrSlotFmcSize = v13Address.getAddrSlotFmcSize();
		final int addrSlotFwAutoTestAddr = v13Address.getAddrSlotFwAutoTestAddr();
		final int addrSlotFwAutoTestSize = v13Address.getAddrSlotFwAutoTestSize();
		final int addrFooterAddr = v13Address.getAddrFooterAddr();
		final int addrFooterSize = v13Address.getAddrFooterSize();
		final int addrFrameSize = v13Address.getAddrFrameSize();
				
		// 2) Update frame type (v12->v13)
		final int addrFrameType = v13Address.getAddrFrameType();
		// Absolute writes into the header region already copied, overriding the values taken from
		// the raw header.
		modifiedFrame.putShort(addrFrameType, (short) 0x0001);
		
		final int addrFrameVersion = v13Address.getAddrFrameVersion();
		modifiedFrame.putShort(addrFrameVersion, (short) 13);
			
		if (FrameProcessor.KEEP_FW_DATA_SLOT) {
			// 2) Dump Fw data slot, for debugging
			modifiedFrame.put(ByteBufferTools.subBufferView(rawFrame, characteristics.getDataSlotAddress(), characteristics.getDataSlotSize()));
		} else {
			// 2.bis) Update ShotSlot (Data header)
			modifiedFrame.putInt(addrSlotShotAddr, 0);
			// Without the debug copy, the shot slot is marked absent with address and size 0.
			modifiedFrame.putInt(addrSlotShotSize, 0);
		}
		
		// 3) Update Master Slot
		final int fmcSlotAddress;
		if (characteristics.getFmcDataSlotSize() > 0) {
			// The master slot goes right after whatever was written so far; an empty slot is
			// recorded as address 0, size 0.
			fmcSlotAddress = modifiedFrame.position();
			modifiedFrame.put(ByteBufferTools.subBufferView(rawFrame, characteristics.getFmcDataSlotAddress(), characteristics.getFmcDataSlotSize()));
		} else
			fmcSlotAddress = 0;
		modifiedFrame.putInt(addrSlotFmcAddr, fmcSlotAddress);
		modifiedFrame.putInt(addrSlotFmcSize, characteristics.getFmcDataSlotSize());
		
		// 4) Process SW SLOT with specific algo
		final int swSlotAddress = modifiedFrame.position();
		// The software slot address is known now, but its size only after processBlockSW has
		// written the slot.
		modifiedFrame.putInt(addrSlotSwAddr, swSlotAddress);
		final ByteBuffer dataSlotBuffer = ByteBufferTools.subBufferView(rawFrame, characteristics.getDataSlotAddress(), characteristics.getDataSlotSize());
		// No post-processing if slot is empty
		if (characteristics.getDataSlotSize() > 0) {
			processBlockSW(rawFrame, dataSlotBuffer, characteristics, frameInfo, modifiedFrame);
		}
		// Bytes written by processBlockSW; 0 when the data slot is empty.
		final int swSlotSize = modifiedFrame.position() - swSlotAddress;
		modifiedFrame.putInt(addrSlotSwSize, swSlotSize);
		
		// 5) Update Auto Test slot ; ignored in the frame
		final int autoTestSlotAddress = 0;
		final int autoTestSlotSize = 0;
		modifiedFrame.putInt(addrSlotFwAutoTestAddr, autoTestSlotAddress);
		modifiedFrame.putInt(addrSlotFwAutoTestSize, autoTestSlotSize);
		
		// 6) Update Footer
		final int footerAddress = modifiedFrame.position();
		// Trailing padding of the raw footer is dropped, so the output footer ends at its real
		// data.
		int footerSize = characteristics.getFooterSlotSize();
		if (characteristics.hasFooterPadding()) {
			footerSize -= characteristics.getFooterPaddingSize();
		}
		modifiedFrame.put(ByteBufferTools.subBufferView(rawFrame, characteristics.getFooterSlotAddress(), footerSize));
		modifiedFrame.putInt(addrFooterAddr, footerAddress);
		// The footer size is taken from the bytes actually copied.
		modifiedFrame.putInt(addrFooterSize, modifiedFrame.position() - footerAddress);
		
		// 7) End of frame
		modifiedFrame.putInt(addrFrameSize, modifiedFrame.position());
		
		// 8) Save frame postprocessing time (in microsecond) into the slot
		final int postProcDuration_us = (int) ((System.nanoTime() - tStart) / 1000);
		if (characteristics.getDataSlotSize() > 0) {
			// Offset 8 skips the 4-byte marker and the 4-byte frame duration at the start of the
			// software slot, landing on the placeholder processBlockSW left; no slot header exists
			// when the data slot was empty.
			modifiedFrame.putInt(swSlotAddress + 8, postProcDuration_us);
		}

		// The limit marks the end of the written frame so readers see only the bytes produced
		// here.
		modifiedFrame.limit(modifiedFrame.position());
	}
	
	/**
	 * Packs the enabled TFM outputs into a bit field: pixel data is bit 0, echo dynamic X bit 1,
	 * echo dynamic Z bit 2; pixel data with echo Z only gives 1 + 4 = 5.
	 */
	private static short getFlags(SalvoTFMContext salvo) {
		short result = 0;
		if (salvo.isPixelDataEnabled()) {
			result++;
		}
		if (salvo.isEchoDynXEnabled()) {
			result += 2;
		}
		if (salvo.isEchoDynZEnabled()) {
			result += 4;
		}
		return result;
	}
	
	/**
	 * Writes the software slot body at the current position of modifiedFrame: a three-int slot
	 * header, the salvo count, one block per salvo context in list order, then a closing short
	 * marker. Offsets from characteristics are frame-absolute, so each is reduced by the data slot
	 * address to index into dataSlotBuffer.
	 */
	private void processBlockSW(ByteBuffer rawFrame, ByteBuffer dataSlotBuffer, IFrameCharacteristics characteristics, IFrameInfo frameInfo, ByteBuffer modifiedFrame) {
		
		// 4.1) Slot header for SW stream
		modifiedFrame.putInt(0x91ABBA19);
		
		// 4.2) Slot header - frame duration
		if (characteristics.hasFrameStatistics()) {
			final ByteBuffer modifiedFrameVersion_buff = ByteBufferTools.subBufferView(rawFrame, characteristics.getFrameStatisticsDataAddress(), characteristics.getFrameStatisticsDataSize());
			final float duration_s = characteristics.extractFwFrameDuration(modifiedFrameVersion_buff);
			// Seconds scaled to microseconds, e.g. 0.0125 s is written as 12500.
			modifiedFrame.putInt((int) (duration_s * 1_000_000));
		} else {
			modifiedFrame.putInt(0);
		}
		// 4.3) Slot header - post-processing time ; written once known
		modifiedFrame.putInt(0);
		
		// 5) Salvos (with all TFM/ Trigs)   
		int gainAdressForMultipleTrigBuffer, nbChannels;
		// Salvo count 
		modifiedFrame.putShort((short) this.salvoContexts.size());
		// Incremented as each index is written, so nbSalvos - 1 is the index of the salvo being
		// written for the rest of the loop body.
		int nbSalvos = 0;
		for (ISalvoContext salvoContext : this.salvoContexts) {
			// Salvo index
			modifiedFrame.putShort((short) nbSalvos++);
			if (salvoContext instanceof SalvoTFMContext) {
				final SalvoTFMContext salvo = (SalvoTFMContext) salvoContext;
				// Salvo type TFM
				modifiedFrame.putShort((short) 1);
				
				// Gain data
				gainAdressForMultipleTrigBuffer = characteristics.getGainDataAddress(nbSalvos - 1, 0) - characteristics.getDataSlotAddress();  
				// A TFM salvo carries a single gain table, taken from trigger 0 and located
				// relative to the data slot.
				modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, gainAdressForMultipleTrigBuffer, characteristics.getGainDataSize(nbSalvos - 1, 0)));
				// Trig count
				final int nbTrigs = 1;
				// TFM salvos always produce exactly one trigger, matching nbTrigs.
				modifiedFrame.putShort((short) 1);
								
				// Trig[idTrig]; expected structure is 	Trig index; nbPixelX; nbPixelZ; flags; HV status; TFM; EchoX Sel; Echo Z Sel	
				for (int idxTrig = 0; idxTrig < nbTrigs; idxTrig++) {
					// Trig index
					modifiedFrame.putShort((short) idxTrig);
					
					// nbPixelX; nbPixelZ; Flags
					modifiedFrame.putShort((short) salvo.getPixelXCount());
					modifiedFrame.putShort((short) salvo.getPixelZCount());
					modifiedFrame.putShort(getFlags(salvo));
					
					// Shot duration, with HV status in the highest bit
					if (frameInfo.hasDataStatistics(nbSalvos - 1, idxTrig)) {
						final ByteBuffer statsBuff = ByteBufferTools.subBufferView(dataSlotBuffer, characteristics.getShotStatisticsDataAddress(nbSalvos - 1, idxTrig, 0) - characteristics.getDataSlotAddress(), characteristics.getShotStatisticsDataSize(nbSalvos - 1, idxTrig, 0));
						final float duration_s = characteristics.extractShotDuration(nbSalvos - 1, idxTrig, 0, statsBuff);
						// Seconds become rounded microseconds in a short, and the HV status then
						// takes the top bit, so durations must stay below 0x8000 microseconds; 250
						// microseconds with HV status set is written as 250 | 0x8000.
						final short buff = (short) Math.round(duration_s * 1000000);
						final short saturationStatus = (short) (characteristics.extractShotHVStatus(nbSalvos - 1, idxTrig, 0, statsBuff) ? buff | 0x8000 : buff);
						modifiedFrame.putShort(saturationStatus);
					} else {
						// Without statistics the field is 0, meaning zero duration and no HV flag.
						modifiedFrame.putShort((short) 0);
					}
					// TFM data
					final int addrImage = (int) frameInfo.getImageDataAddress(Integer.MIN_VALUE, nbSalvos - 1, idxTrig) 
							// relative to the data slot, past 2 leading bytes
							- characteristics.getDataSlotAddress() + 2;
					
					// Check data size against the expected TFM size
					final int imgSize = salvo.isPixelDataEnabled() ? frameInfo.getImageDataSize(Integer.MIN_VALUE, nbSalvos - 1, idxTrig) : 0; 
					// With pixel data on, 4 by 3 pixels expect 2 + 2 * 4 * 3 = 26 bytes; a
					// mismatch with the size reported by frameInfo throws, and a salvo without
					// pixel data expects 0.
					final int expectedImageSize = salvo.isPixelDataEnabled() ? TFM_DATA_INDEX_SIZE + (TFM_DATA_AMPLITUDE_SIZE * salvo.getPixelXCount() * salvo.getPixelZCount()) : 0;
					
					if (imgSize != expectedImageSize) {
						throw new HALInternalException("Invalid TFM data size; expected " + expectedImageSize + "bytes, detected " + imgSize + " bytes !");
					}
					
					// EchoDyn X & Z
					final int expectedDynXEchoSize = salvo.isEchoDynXEnabled() ? TFM_DATA_INDEX_SIZE + (TFM_DATA_AMPLITUDE_SIZE * salvo.getPixelXCount()) : 0;
					final int expectedDynXSelSize = salvo.isEchoDynXEnabled() ? TFM_DATA_INDEX_SIZE + (TFM_DATA_AMPLITUDE_SIZE * salvo.getPixelXCount()) : 0;
					final int expectedDynZEchoSize = salvo.isEchoDynZEnabled() ? TFM_DATA_INDEX_SIZE + (TFM_DATA_AMPLITUDE_SIZE * salvo.getPixelZCount()) : 0;
					final int expectedDynZSelSize = salvo.isEchoDynZEnabled() ? TFM_DATA_INDEX_SIZE + (TFM_DATA_AMPLITUDE_SIZE * salvo.getPixelZCount()) : 0;
										
					// processTFM is given the current position as its write offset, so the
					// position is advanced here by the summed sizes; with 4 by 3 pixels and every
					// output enabled that is 26 + 10 + 10 + 8 + 8 = 62 bytes.
					salvo.processTFM(dataSlotBuffer, addrImage, modifiedFrame, modifiedFrame.position());
					modifiedFrame.position(modifiedFrame.position() + imgSize + expectedDynXEchoSize + expectedDynXSelSize + expectedDynZEchoSize + expectedDynZSelSize);
				}
			} else if (salvoContext instanceof SalvoContext) {
				// Salvo type Normal
				modifiedFrame.putShort((short) 0);
				
				// nbTrig
				final int nbTriggers = characteristics.getShotCount(nbSalvos - 1);
				// A normal salvo writes one block per shot reported for it.
				modifiedFrame.putShort((short) nbTriggers);
				
				// Trig[idTrig]
				for (int idxTrig = 0; idxTrig < nbTriggers; idxTrig++) {
					// Trig index
					modifiedFrame.putShort((short) idxTrig);
					// Trig nbSamples
					modifiedFrame.putShort((short) characteristics.getSampleCount(nbSalvos - 1, idxTrig));
					
					// Trig gain table
					gainAdressForMultipleTrigBuffer = characteristics.getGainDataAddress(nbSalvos - 1, idxTrig) - characteristics.getDataSlotAddress();
					// Gain table, channel count and channel id list are copied raw from the data
					// slot for this trigger.
					modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, gainAdressForMultipleTrigBuffer, characteristics.getGainDataSize(nbSalvos - 1, idxTrig)));			
	
					// Trig nbChannels
					final int channelCountAdressForMultipleTrigBuffer = characteristics.getChannelCountAddress(nbSalvos - 1, idxTrig) - characteristics.getDataSlotAddress();
					modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, channelCountAdressForMultipleTrigBuffer, characteristics.getChannelCountSize(nbSalvos - 1, idxTrig)));
					
					// Trig Channels list
					final int channelIdAdressForMultipleTrigBuffer = characteristics.getChannelIdAddress(nbSalvos - 1, idxTrig) - characteristics.getDataSlotAddress();
					modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, channelIdAdressForMultipleTrigBuffer, characteristics.getChannelIdSize(nbSalvos - 1, idxTrig)));
					
					// Trig signals
					final Set<Integer> peakGateIds = characteristics.getPeakGateIds(nbSalvos - 1);
					final Set<Integer> signalGateIds = characteristics.getSignalGateIds(nbSalvos - 1);
					final int idxSalvo = nbSalvos - 1;
					// One channel per peak gate plus one per compression factor of each signal
					// gate: 2 peak gates and signal gates with 3 and 1 factors give 2 + 3 + 1 = 6.
					// The gate sets are per salvo, so each trigger lists the same gates.
					nbChannels = peakGateIds.size() + signalGateIds.stream().mapToInt(sigGate -> characteristics.getGateCompressionFactors(idxSalvo, sigGate).size()).sum();
					modifiedFrame.putShort((short) nbChannels);
					// Signal Peak
					for (int peakGateId : peakGateIds) {
						// Each peak channel is gate id, compression factor, synchro, then the raw
						// samples.
						modifiedFrame.putShort((short) peakGateId);
						modifiedFrame.putShort((short) characteristics.getPeakGateCompressionFactor(nbSalvos - 1, idxTrig, peakGateId));
						modifiedFrame.putShort((short) characteristics.getPeakGateSynchro(nbSalvos - 1, idxTrig, peakGateId));
						// signal data
						modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, characteristics.getPeakGateDataAddress(nbSalvos - 1, idxTrig, peakGateId) - characteristics.getDataSlotAddress(), characteristics.getPeakGateDataSize(nbSalvos - 1, idxTrig, peakGateId)));
					}
					// Signal gates, one entry per compression factor
					for (int sigGateId : signalGateIds) {
						// Signal gates repeat the same four-part entry once per compression
						// factor, matching the channel count written above.
						for (int sigGateCompressFactor: characteristics.getGateCompressionFactors(nbSalvos - 1, sigGateId)) {
							// gate identifier
							modifiedFrame.putShort((short) sigGateId);
							// compression factor & synchro
							modifiedFrame.putShort((short) characteristics.getSignalGateCompressionFactor(nbSalvos - 1, idxTrig, sigGateId, sigGateCompressFactor));
							modifiedFrame.putShort((short) characteristics.getSignalGateSynchro(nbSalvos - 1, idxTrig, sigGateId, sigGateCompressFactor));
							// signal data
							modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, characteristics.getSignalGateDataAddress(nbSalvos - 1, idxTrig, sigGateId, sigGateCompressFactor) - characteristics.getDataSlotAddress(), characteristics.getSignalGateDataSize(nbSalvos - 1, idxTrig, sigGateId, sigGateCompressFactor)));
						}
					}
					
					// Trig Statistics
					final int statsAddressForMultipleTrigBuffer = characteristics.getShotStatisticsDataAddress(nbSalvos - 1, 0, idxTrig) - characteristics.getDataSlotAddress();
					// The trigger's statistics block is copied raw after its channels.
					modifiedFrame.put(ByteBufferTools.subBufferView(dataSlotBuffer, statsAddressForMultipleTrigBuffer, characteristics.getShotStatisticsDataSize(nbSalvos - 1, 0, idxTrig)));
				}
			}
		}
		
		// 6.2) Salvo Footer
		modifiedFrame.putShort((short) 0x7FF7);
	}

}
