/*
 * Combines the generic settings-buffer writer with one setter interface per settings chunk into a
 * single type, so one object can both write the buffer and set every chunk. The chunks include
 * frame id and size, trigger, PA and conventional calibration and digitization, salvo info, DAC,
 * gain, block select, coder, FMC, gate peak, general and signal settings, sum mux and sum em, AVM,
 * FIR and saturation. It declares no members of its own, so implementers must provide all methods
 * of every listed interface.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkAVMSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFIRSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSaturationSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSumEmSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSumMuxSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

/**
 * Adding or removing a parent here changes what every implementer must provide and what callers
 * can reach through this one reference. A method signature inherited from two parents must agree
 * in return type, or the interface will not compile.
 */
public interface IGekkoGenericFwGenericSettingsBufferWriter extends
		IGenericFwGenericSettingsBufferWriter, 
		IChunkFrameIdSetter,
		IChunkFrameSizeSetter,
		IChunkTriggerSetter,
		IChunkTransducerCalibrationPASetter,
		IChunkDigitizationPASetter,
		IChunkSalvoInfoSetter,
		IChunkDACSetter,
		IChunkGainSetter,
		IChunkBlockSelectSetter,
		IChunkCoderSetter,
		IChunkCalibrationPASetter,
		IChunkFMCSetter,
		IChunkTransducerCalibrationConvSetter,
		IChunkDigitizationConvSetter,
		IChunkGatePeakSetter,
		IChunkGateGeneralSetter,
		IChunkGateSignalSetter,
		IChunkSumMuxSetter,
		IChunkAVMSetter,
		IChunkFIRSetter,
		IChunkSumEmSetter,
		IChunkSaturationSetter,
		IChunkCalibrationConvSetter
{	
}
