/*
 * Writes ATFM per-timeslot channel settings into the firmware buffer for a 128-channel PA layout.
 * Each sum_active_ch call records the folded (index % 64) bit in a per-timeslot mask and forwards
 * the folded index to the base writer. It then sets the unfolded channel's bit in one of four
 * 32-bit mux words read back from the buffer mapper. resetMuxConstraint must run first, because it
 * allocates the masks.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

public class SalamanderFwATFMSettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter
{

	/**
	 * Channels below RECEPTION_APERTURE_MAX + 64, that is 0 to 127, are accepted by the mux
	 * setter; anything higher throws HALInvalidValueException.
	 */
	private final int						RECEPTION_APERTURE_MAX	= 64;

	/**
	 * Holds one 64-bit mask per timeslot of the folded channel positions enabled so far; it is
	 * null until resetMuxConstraint, and bits are only set, never cleared, until the next reset.
	 */
	private long							sum_active_ch[];


	/**
	 * Constructor.
	 * 
	 * @param platformProperties - also called "Properties::Platform properties" - Properties of the selected platform.
	 * @param fwProperties - also called "Properties::Firmware properties" - Properties of the selected FW version.
	 */
	public SalamanderFwATFMSettingsBufferWriter(	IPlatformProperties platformProperties,
													IGenericFwATFMProperties fwProperties,
													IBufferMapperSupport bufferMapperSupport)
	{
		super(	platformProperties,
				fwProperties,
				bufferMapperSupport,
				Tools.EPAType.PA_128);
	}

	public void resetMuxConstraint(int timeslotCount)
	{
		sum_active_ch = new long[timeslotCount];
	}

	/**
	 * Set/unset a bit in a value.
	 * 
	 * @param val - Value to modify
	 * @param bitOffset - Bit offset to modify
	 * @param set - true to set the bit, false to unset
	 * @return The modified value
	 */
	private static int setBit(int val, int bitOffset, boolean set)
	{
		if (set)
		{
			val |= (1 << bitOffset);
		}
		else
		{
			val &= ~(1 << bitOffset);
		}
		return val;
	}

	private void set_dynamicParam_pg_mux_ch(int stateOfOperation,
											int channelIdx,
											boolean enable)
	{
		int lsb = getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", stateOfOperation);
		int msb = getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", stateOfOperation);
		int lsb1 = getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb1", stateOfOperation);
		int msb1 = getBufferMapperSupport().getSignedParam("pg_mux_ch_msb1", stateOfOperation);

		String dataName;
		int dataValue;

		// Channels 0–31 map to pg_mux_ch_lsb, 32–63 to msb, 64–95 to lsb1 and 96–127 to msb1; for
		// example, channel 70 sets bit 6 of lsb1.
		if (channelIdx < 32)
		{
			dataName = "pg_mux_ch_lsb";
			dataValue = lsb;
			dataValue = setBit(dataValue, channelIdx, enable);

			lsb = dataValue;
		}
		else if (channelIdx < 32 + 32)
		{
			dataName = "pg_mux_ch_msb";
			dataValue = msb;
			dataValue = setBit(dataValue, channelIdx - 32, enable);

			msb = dataValue;
		}
		else if (channelIdx < 32 + 32 + 32)
		{
			dataName = "pg_mux_ch_lsb1";
			dataValue = lsb1;
			dataValue = setBit(dataValue, channelIdx - 32 - 32, enable);

			lsb1 = dataValue;
		}
		else if (channelIdx < RECEPTION_APERTURE_MAX + 64)
		{
			dataName = "pg_mux_ch_msb1";
			dataValue = msb1;
			dataValue = setBit(dataValue, channelIdx - 32 - 32 - 32, enable);

			msb1 = dataValue;
		}
		else
		{
			throw new HALInvalidValueException("pg_mux_ch.channelIdx",
												channelIdx);
		}

		// The check runs with the updated word in place and before the write, so a conflicting
		// request throws and leaves the buffer unchanged.
		checkMuxConfiguration(	lsb,
								msb,
								lsb1,
								msb1);

		getBufferMapperSupport().setSignedValue(dataName,
											stateOfOperation,
											dataValue);
	}

	private void checkMuxConfiguration(	int lsb,
										int msb,
										int lsb1,
										int msb1)
	{
		// A channel and the one 64 above it may not both be on; for example, channels 5 and 69 set
		// bit 5 in lsb and in lsb1, so the AND is non-zero and this throws.
		if (((lsb & lsb1) != 0) || ((msb & msb1) != 0))
		{
			throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (1to64 MSB=0x%08x LSB=0x%08x ; 65to128 MSB=0x%08x LSB=0x%08x)",
																lsb,
																msb,
																lsb1,
																msb1));
		}
	}

	@Override
	public void set_dynamicParam_sum_active_ch(int stateOfOperation,
												int channelIdx,
												boolean enable)
	{
		// Folds the channel index, so 70 % 64 = 6 and channels 6 and 70 share mask bit 6. When
		// enable is false the stored bit is sent instead, so a position turned on earlier in the
		// timeslot stays on for the base writer.
		long mask = 1l << (channelIdx % 64);

		if (enable)
		{
			sum_active_ch[stateOfOperation] |= mask;
		}

		super.set_dynamicParam_sum_active_ch(stateOfOperation,
												channelIdx % 64,
												(sum_active_ch[stateOfOperation] & mask) != 0);

		set_dynamicParam_pg_mux_ch(	stateOfOperation,
									channelIdx,
									enable);
	}
}
