package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.frame;

import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameProcessor;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFrameSize;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IFrameSize;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Sizes the software-built TFM frame. The shot and FMC blocks come from the wrapped firmware frame
 * size, and only the software block is computed here.
 */
public abstract class AGekkoGenericSwTFMFrameSize extends AGenericFrameSize {

	private final IPlatformTools tools;
	private static final int DATA_AMPLITUDE_SIZE = 2;
	private static final int DATA_INDEX_SIZE = 2;
	private final int FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(13);

	private final IFrameSize fwFrameSize;


	public AGekkoGenericSwTFMFrameSize(final IPlatformTools tools, final IFrameSize fwFrameSize){
		this.tools = tools;
		this.fwFrameSize = fwFrameSize;
	}


	@Override
	public int getFrameHeaderSize(){
		return this.FRAME_HEADER_SIZE;
	}

	@Override
	public int getShotBlockSize(final IFullSettingsData settings){
		// The shot block is counted only while the processor keeps the firmware data slot.
		// Otherwise the frame carries no shot block.
		if(FrameProcessor.KEEP_FW_DATA_SLOT){
			return this.fwFrameSize.getShotBlockSize(settings);
		}
		return 0;
	}

	@Override
	public int getFMCBlockSize(final IFullSettingsData settings){
		return this.fwFrameSize.getFMCBlockSize(settings);
	}

	@Override
	public int getSwBlockSize(final IFullSettingsData data){
		int datasSize = 0;
		// This cast throws ClassCastException unless the settings are the generic kind.
		final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) data;

		datasSize += 0x4; // scan sequence count
		datasSize += 0x4; // number file
		datasSize += 0x4; // max trigger counter
		datasSize += 0x2; // salvo count

		for(int indSalvo = 0 ; indSalvo < settings.getSalvoes().size() ; indSalvo++){
			final ISalvoBase salvoBase = settings.getSalvoes().get(indSalvo);
			datasSize += 0x2; // salvo heater interval
			datasSize += 0x2; // scan id

			if(salvoBase instanceof ISalvoTFM salvo){
				datasSize += 0x4; // encosure index
				datasSize += 0x4; // encoder A index
				datasSize += 0x4; // encoder B index

				datasSize += 0x2; // timeslot count
				// A TFM salvo always contributes exactly one timeslot record here, whatever its
				// timeslot count.
				for(int indTimeslot = 0 ; indTimeslot<1 ; indTimeslot++){
					datasSize += 0x2; // signal heater interval
					datasSize += 0x2; // XProcess start
					datasSize += 0x2; // XProcess step
					datasSize += 0x2; // XProcess end
					datasSize += 0x2; // pixel data
					if(salvo.isPixelDataEnabled()){
						datasSize += 0x2; // size in bytes
						// Two bytes per pixel, so 64 x 32 pixels add 4096 bytes.
						datasSize += salvo.getPixelXCount() * salvo.getPixelYCount() * DATA_AMPLITUDE_SIZE;
					}
					if(salvo.isEchoDynXEnabled()){
						datasSize += 0x2; // size in bytes
						// There are two per-column index arrays, and each has its own 2-byte size
						// field before it.
						datasSize += salvo.getPixelXCount() * DATA_INDEX_SIZE;
						datasSize += 0x2; // size in bytes
						datasSize += salvo.getPixelXCount() * DATA_INDEX_SIZE;

					}
					if(salvo.isEchoDynZEnabled()){
						datasSize += 0x2; // size in bytes
						datasSize += salvo.getPixelYCount() * DATA_INDEX_SIZE;
						datasSize += 0x2; // size in bytes
						datasSize += salvo.getPixelYCount() * DATA_INDEX_SIZE;
					}
				}
			}else if(salvoBase instanceof ISalvo salvo){
				final double rate = salvo.getTransducerReception().getSamplingFrequency();

				datasSize += 0x2; // timeslot count

				for(int indTimeslot = 0 ; indTimeslot < salvo.getTimeslotCount() ; indTimeslot++){
					datasSize += 0x2; // signal heater interval
					datasSize += 0x2; // scan id
					datasSize += 0x4; // ultrasonic index
					datasSize += 0x4; // azimuthal index
					datasSize += 0x4; // vertical index
					datasSize += 0x2; // hardware encoder A (feed index)
					datasSize += 0x2; // hardware encoder B (vertical index)

					datasSize += 0x2; // gate count

					for(final IGate gate : salvo.getGates()){
						for(final int amplitudeSignal : gate.getSignalEnabled()){
							datasSize += 0x2; // Gate index in the salvo

							datasSize += 0x2; // signal size

							datasSize += 0x2; // flags color
							datasSize += 0x2; // flags cumul
							datasSize += 0x2; // flags autogain
							datasSize += 0x2; // flags gain value (decibels)
							datasSize += 0x2; // flags bandpass char
							// The sample count depends on the sampling rate, this timeslot's gate
							// length and the signal, so each enabled signal is sized separately.
							datasSize += this.tools.computeGateSampleCount(rate, gate.getLength(indTimeslot), amplitudeSignal) * DATA_AMPLITUDE_SIZE;
						}

						if(gate.isPeakEnabled()){
							datasSize += 0x2; // Gate index in the salvo

							datasSize += 0x2; // peak data size

							datasSize += 0x2; //	peak ascan index
							datasSize += 0x2; // peak recalculated index
							datasSize += 0x2; // peak amplitude
							datasSize += 0x2; // peak bandpass char
							datasSize += 0x2; // peak time of flight size
						}
					}
					datasSize += 0x2; // trailer
				}
			}
		}

		// An empty salvo list still gives 16 bytes: the 14-byte preamble plus this end marker.
		datasSize += 0x2; // end of file

		return datasSize;
	}

	@Override
	public int getAutotestBlockSize(final IFullSettingsData settings){
		return 0;
	}
}
