/*
 * Writes standard-mode per-timeslot channel settings into the firmware buffer for a 128-channel PA
 * layout, where the base writer sees only 64 positions per timeslot. Channel indices are folded
 * with % 64 before they reach the base writer, while the unfolded index drives four 32-bit mux
 * words. Channel k and channel k + 64 may not both be on. resetMuxConstraint must be called with
 * the timeslot count before any sum_active_ch or reception delay call.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

public class SalamanderFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter
{

	/**
	 * Channels 0 to 127 are accepted by the mux setter; this value also sizes each timeslot's
	 * delay row.
	 */
	private final int						RECEPTION_APERTURE_MAX	= 64;

	/**
	 * Holds one 64-bit mask per timeslot of the folded positions turned on so far; bits are only
	 * set, never cleared, until the next reset.
	 */
	private long							sum_active_ch[];

	/** Multiplexer constraint per-channel delay*/
	private double							st_reception_delay_ch[][];


	/**
	 * Constructor.
	 * 
	 * @param platformProperties - also called "Properties::Platform properties" - Properties of the selected platform.
	 * @param fwProperties - also called "Properties::Firmware properties" - Properties of the selected FW version.
	 */
	public SalamanderFwStandardSettingsBufferWriter(IPlatformProperties platformProperties,
													IGekkoGenericFwGenericProperties fwProperties,
													IBufferMapperSupport bufferMapperSupport)
	{
		super(	platformProperties,
				fwProperties,
				bufferMapperSupport,
				Tools.EPAType.PA_128);
	}

	/**
	 * Replaces both arrays, which clears every recorded bit and delay; any later stateOfOperation
	 * must be below timeslotCount, or the array access throws.
	 */
	public void resetMuxConstraint(int timeslotCount)
	{
		sum_active_ch = new long[timeslotCount];
		st_reception_delay_ch = new double[timeslotCount][RECEPTION_APERTURE_MAX];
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
		// example, channel 100 sets bit 4 of msb1.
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

		// The check runs with the new bit in place and before the write, so a rejected change
		// leaves the buffer as it was.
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
		// For example, channels 40 and 104 both set bit 8, one in msb and one in msb1, so the AND
		// is non-zero and this throws.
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
		// Channel 70 gives mask bit 6, which it shares with channel 6. When enable is false the
		// stored bit is sent, so a position turned on earlier in this timeslot stays on in the
		// base writer.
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

	@Override
	public int get_dynamicParam_st_reception_delay_ch_raw(	int stateOfOperation,
															int channelIdx)
	{
		// Reads the raw value at the folded position, so channels 3 and 67 return the same value.
		return super.get_dynamicParam_st_reception_delay_ch_raw(stateOfOperation,
																channelIdx % 64);
	}

	@Override
	public void set_dynamicParam_st_reception_delay_ch(	int stateOfOperation,
														int channelIdx,
														double delay,
														double delayAlt)
	{
		// For example, channel 3 with delay 1.5 stores 1.5 at [timeslot][3]; a later call for
		// channel 67 with delay 2.0 folds to 3, finds 1.5 > 0 and throws. A delay of zero or less
		// records nothing, and the stored value (0 if none) is what reaches the base writer;
		// delayAlt passes through unchanged.
		channelIdx = channelIdx % 64;

		if (delay > 0)
		{
			if (st_reception_delay_ch[stateOfOperation][channelIdx] > 0)
			{
				throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
			}
			else
			{
				st_reception_delay_ch[stateOfOperation][channelIdx] = delay;
			}
		}

		super.set_dynamicParam_st_reception_delay_ch(	stateOfOperation,
														channelIdx,
														st_reception_delay_ch[stateOfOperation][channelIdx],
														delayAlt);
	}

	/**
	 * Set always in RX
	 * 
	 * @param enabled - If always in RX
	 */
	public void set_dynamicParam_pg_rx_override(int stateOfOperation,
												boolean enabled)
	{
		// Stored per state of operation under pg_rx_override through the buffer mapper.
		getBufferMapperSupport().setBoolean("pg_rx_override", stateOfOperation, enabled);
	}
}
