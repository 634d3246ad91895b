/*
 * Extends the generic settings buffer writer and takes on six chunk setter interfaces for
 * conventional digitization, gates and calibration, whose methods this class does not implement
 * itself. It adds two public coefficient-count constants and exposes the raw ByteBuffer behind the
 * buffer mapper that the constructor hands to the parent.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;

import java.nio.ByteBuffer;

public abstract class GekkoGenericFwStandardSettingsBufferWriter extends GekkoGenericFwGenericSettingsBufferWriter implements IChunkTransducerCalibrationConvSetter, IChunkDigitizationConvSetter,
		IChunkGateGeneralSetter, IChunkGateSignalSetter, IChunkGatePeakSetter, IChunkCalibrationConvSetter
{
	/**
	 * Constructor
	 * 
	 * @param platformProperties Properties
	 * @param properties         Properties (Firmware related)
	 * @param buffer             Buffer mapper
	 * @param epaType            Type
	 */
	public GekkoGenericFwStandardSettingsBufferWriter(final IPlatformProperties platformProperties, final IGekkoGenericFwGenericProperties properties, final IBufferMapperSupport buffer,
			final Tools.EPAType epaType)
	{
		// The constructor forwards all four arguments unchanged and adds no state of its own.
		super(platformProperties, properties, buffer, epaType);
	}

	/**
	 * Public static constants, readable by subclasses and callers without an instance.
	 */
	public static final int	NB_COEFFS_LOI_RETARD_EMISSION_CV	= 4;
	public static final int	NB_COEFFS_DAC						= 32;

	/**
	 * What is the Low level Buffer ?
	 * 
	 * @return Buffer
	 */
	@Override
	public ByteBuffer getBuff()
	{
		// Delegates to the inherited bufferMapperSupport field, so the result is whatever buffer
		// that mapper currently holds.
		return this.bufferMapperSupport.getBuffer();
	}
}
