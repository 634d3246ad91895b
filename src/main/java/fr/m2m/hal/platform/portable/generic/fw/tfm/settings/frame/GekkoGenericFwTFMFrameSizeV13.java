package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.capture.Pair;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.frame.GekkoGenericFwStandardFrameSizeV12;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Frame sizes for firmware format 13. Standard and TFM salvoes may be mixed, invalid salvoes are
 * skipped, and only unknown types throw.
 */
public class GekkoGenericFwTFMFrameSizeV13 extends AGekkoGenericFwTFMFrameSize {

	private final IPlatformTools tools;
	private static final int DATA_AMPLITUDE_SIZE = 2;
	private static final int DATA_INDEX_SIZE = 2;
	private final int FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(13);

	public GekkoGenericFwTFMFrameSizeV13(final IPlatformTools tools){
		this.tools = tools;
	}


	@Override
	public int getFrameHeaderSize(){
		return this.FRAME_HEADER_SIZE;
	}

	@Override
	public int getShotBlockSize(final IFullSettingsData fullSettings){
		boolean allSalvoesDisabled = true;
		int datasSize = 0;
		final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) fullSettings;
		datasSize += 0x2; // number of size elements
		datasSize += 0x2; // size of the first element (ie.generation count)
		datasSize += 0x10; // generation count
		datasSize += 0x2; // ID of the first element
		// A null or empty salvo list leaves the disabled flag set, so the size is 0.
		if(settings.getSalvoes() != null){
			for(final ISalvoBase salvoBase : settings.getSalvoes()){
				if(salvoBase instanceof ISalvo){
					// Standard salvoes are sized by the standard V12 helper. It returns the byte
					// count and whether that salvo is disabled.
					final Pair<Integer, Boolean> result = GekkoGenericFwStandardFrameSizeV12.getShotBlockSize((ISalvo) salvoBase, settings, this.tools);
					datasSize += result.getFirst();
					// AND-ing keeps the flag set only if every standard salvo reports disabled. An
					// enabled TFM salvo clears the flag as well.
					allSalvoesDisabled &= result.getSecond();
				}else if(salvoBase instanceof ISalvoTFM salvo){
					if(salvo.isEnabled()){
						allSalvoesDisabled = false;
						datasSize += 0x2; // ID of the first element
						datasSize += 0x2; // size for the element

						datasSize += 0x4; // encoder A index
						datasSize += 0x4; // encoder B index
						datasSize += 0x4; // trigger counter index

						datasSize += 0x2; // size of the ID = 1
						datasSize += 0x2; // status byte

						datasSize += 0x2; // size of the TFM Index
						datasSize += 0x2; // TFM salvo index

						datasSize += 0x2; // ID of the first element
						datasSize += salvo.getPixelXCount() * salvo.getPixelYCount() * DATA_AMPLITUDE_SIZE;
						datasSize += 0x2; // ID of the last element
					}
				}else if(salvoBase instanceof ISalvoInvalid){
					// invalid salvoes (e.g. from a loaded invalid frame) are ignored
				}else{
					throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvoBase.getClass() + "\"");
				}
			}
		}
		// When every salvo is disabled, the 22-byte preamble is not emitted either.
		if(allSalvoesDisabled){
			return 0;
		}else{
			return datasSize;
		}
	}

	@Override
	public int getFMCBlockSize(final IFullSettingsData data){
		boolean allTFMSalvoesDisabled = true;
		int datasSize = 0;
		final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) data;
		datasSize += 0x2; // number of size elements
		datasSize++; // size of the first element (ie.generation count)
		datasSize++;
		datasSize += 0x10; // generation count
		datasSize += 0x2; // ID of the first element
		if(settings.getSalvoes() != null){
			for(final ISalvoBase salvoBase : settings.getSalvoes()){
				if(salvoBase instanceof ISalvo){
					// Standard salvoes add nothing to the FMC block and leave the disabled flag
					// unchanged.
					continue;
				}else if(salvoBase instanceof ISalvoTFM salvo){
					if(salvo.isFMCEnabled()){
						allTFMSalvoesDisabled = false;
						final double rate = salvo.getTransducerReception().getSamplingFrequency();
						final int dataSamples = this.tools.computeGateSampleCount(rate, salvo.getSamplingDepth(), 1);
						// Each timeslot adds 20 fixed bytes, then the per-channel records, then
						// two 1-byte fields. For example, 4 channels of 100 samples give 20 + 4 x
						// 220 + 2 = 902 bytes.
						for(final Integer i : MathUtil.count(salvo.getTimeslotCount())){
							final int transmissionCount = salvo.getTimeslot(i).getReceptionActiveChannels().size();
							datasSize += 0x2; // ID of the first element
							datasSize += 0x2; // size for the element

							datasSize += 0x4; // encoder A index
							datasSize += 0x4; // encoder B index
							datasSize += 0x4; // trigger counter index

							datasSize += 0x2; // size of the ID = 1
							datasSize += 0x2;

							datasSize += (0x2 + // emission ID
									0x2 + // horizontal index
									0x2 + // vertical index
									0x2 + // zonage ID
									0x2 + // status
									0x2 + // value cumul
									0x2 + // autogain
									0x2 + // gain
									0x2 + // bandpass char
									0x2 + // multi signal size
									dataSamples * DATA_AMPLITUDE_SIZE) * // data
									transmissionCount;

							datasSize++; // Active transmission
							datasSize++; // Active focal step
						}
					}
				}else if(salvoBase instanceof ISalvoInvalid){
					// invalid salvoes (e.g. from a loaded invalid frame) are ignored
				}else{
					throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvoBase.getClass() + "\"");
				}
			}
		}
		// The block is zero unless at least one TFM salvo has FMC enabled, even if standard
		// salvoes are present.
		if(allTFMSalvoesDisabled){
			return 0;
		}else{
			return datasSize;
		}
	}

	@Override
	public int getSwBlockSize(final IFullSettingsData settings){
		return 0;
	}
}
