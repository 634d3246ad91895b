package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Frame sizes for firmware format 12 with TFM salvoes only. Any standard or unknown salvo type
 * throws, which aborts the whole size computation.
 */
public class GekkoGenericFwTFMFrameSizeV12 extends AGekkoGenericFwTFMFrameSize {

	private final IPlatformTools tools;
	private static final int DATA_AMPLITUDE_SIZE = 2;
	private static final int DATA_INDEX_SIZE = 2;
	private final int FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(12);

	public GekkoGenericFwTFMFrameSizeV12(final IPlatformTools tools){
		this.tools = tools;
	}


	@Override
	public int getFrameHeaderSize(){
		return this.FRAME_HEADER_SIZE;
	}

	@Override
	public int getShotBlockSize(final IFullSettingsData data){
		// Stays true unless some TFM salvo is enabled. In that case the whole block, preamble
		// included, is reported as zero.
		boolean allTFMSalvoesDisabled = true;
		int datasSize = 0;
		final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) data;
		datasSize += 0x2; // number of size elements
		datasSize += 0x2; // size of the first element (ie.generation count)
		datasSize += 0x10; // generation count
		datasSize += 0x2; // ID of the first element
		// A null salvo list is treated like an empty one, so the result is 0.
		if(settings.getSalvoes() != null){
			for(final ISalvoBase salvoBase : settings.getSalvoes()){
				if(salvoBase instanceof ISalvo){
					throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + salvoBase.getClass() + "\"");
				}else if(salvoBase instanceof ISalvoTFM salvo){
					if(salvo.isEnabled()){
						allTFMSalvoesDisabled = false;
						// Each enabled salvo adds 28 fixed bytes plus 2 bytes per pixel. For
						// example, 10 x 10 pixels give 28 + 200 = 228.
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
				}else{
					throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvoBase.getClass() + "\"");
				}
			}
		}
		if(allTFMSalvoesDisabled){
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
		// Together with the next line this adds 2 bytes, so the preamble is 22 bytes, the same as
		// in the shot block.
		datasSize++; // size of the first element (ie.generation count)
		datasSize++;
		datasSize += 0x10; // generation count
		datasSize += 0x2; // ID of the first element
		if(settings.getSalvoes() != null){
			for(final ISalvoBase salvoBase : settings.getSalvoes()){
				if(salvoBase instanceof ISalvo){
					throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + salvoBase.getClass() + "\"");
				}else if(salvoBase instanceof ISalvoTFM salvo){
					// Only FMC-enabled salvoes count here. This does not depend on isEnabled,
					// which drives the shot block.
					if(salvo.isFMCEnabled()){
						allTFMSalvoesDisabled = false;
						final double rate = salvo.getTransducerReception().getSamplingFrequency();
						// One sample count covers the whole sampling depth and is shared by every
						// timeslot of the salvo.
						final int dataSamples = this.tools.computeGateSampleCount(rate, salvo.getSamplingDepth(), 1);
						for(final Integer i : MathUtil.count(salvo.getTimeslotCount())){
							final int transmissionCount = salvo.getTimeslot(i).getReceptionActiveChannels().size();
							datasSize += 0x2; // ID of the first element
							datasSize += 0x2; // size for the element

							datasSize += 0x4; // encoder A index
							datasSize += 0x4; // encoder B index
							datasSize += 0x4; // trigger counter index

							datasSize += 0x2; // size of the ID = 1
							datasSize += 0x2;

							// Each active reception channel adds 20 header bytes plus its samples.
							// For example, 8 channels of 500 samples give 8 x (20 + 1000) = 8160
							// bytes.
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
				}else{
					throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvoBase.getClass() + "\"");
				}
			}
		}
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
