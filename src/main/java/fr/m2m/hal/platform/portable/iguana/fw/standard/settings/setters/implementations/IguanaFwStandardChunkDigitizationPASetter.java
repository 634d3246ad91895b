/*
 * Adapts the PA digitization setter for this platform. Reception delays are written as a
 * whole-sample count plus a quarter-sample fraction. Each PA pulse width also selects a probe
 * frequency index from a fixed frequency table. The midpoints of that table, computed once in the
 * constructor, serve as the bucket boundaries.
 */
package fr.m2m.hal.platform.portable.iguana.fw.standard.settings.setters.implementations;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

public class IguanaFwStandardChunkDigitizationPASetter extends ChunkDigitizationPASetter {

	private final double[] freqs = new double[] { 1, 2.25, 5, 7.5, 10, 12.5, 15 };
	/**
	 * Holds the midpoints between neighbouring freqs entries, one fewer than freqs, for example
	 * 1.625 between 1 and 2.25.
	 */
	private final double[] freqLimits = new double[freqs.length - 1];

	public IguanaFwStandardChunkDigitizationPASetter(IPlatformProperties props, IBufferMapper bufferMapper, Tools.EPAType paType) {
		super(props, bufferMapper, paType);
		
		for (int w = 0; w < freqLimits.length; w++) {
			freqLimits[w] = freqs[w] + (freqs[w + 1] - freqs[w]) / 2;
		}
	}

	@Override
	public void set_dynamicParam_st_reception_delay_ch(int slimSalvoIndex, int channelIndexInSalvo, double values, double samplingStepInMicroSecond) {
		// Delay in quarter samples, split into whole samples (rounded up) and the remaining quarter-sample complement
		final int value = (int) (values * samplingStepInMicroSecond * 4 + 0.5);
		// For example, values 2.6 with a step of 1 gives 10.4, which rounds to 10, so coarse is 2
		// and fine is 2. The fine part is nonzero, so coarse becomes 3 and fine becomes 4-2=2.
		int coarseTimeslotCount = value >> 2;
		int fineSampleCount = value & 0x3;

		if (fineSampleCount > 0) {
			coarseTimeslotCount++;
			fineSampleCount = 4 - fineSampleCount;
		}

		// Register names are 1-based per channel: channel index 0 writes st_reception_delay_ch1
		// and st_reception_delay_ch1_frac.
		bufferMapper.setUnsignedValue("st_reception_delay_ch" + (channelIndexInSalvo + 1), slimSalvoIndex, coarseTimeslotCount);
		set_dynamicParam_st_reception_delay_ch_frac(slimSalvoIndex, channelIndexInSalvo, fineSampleCount);
	}

	private void set_dynamicParam_st_reception_delay_ch_frac(int slimSalvoIndex, int channelIndexInSalvo, int fineSampleCount) {
		bufferMapper.setUnsignedValue("st_reception_delay_ch" + (channelIndexInSalvo + 1) + "_frac", slimSalvoIndex, fineSampleCount);
	}

	@Override
	public void set_dynamicParam_pg_pulse_width_pa(int slimSalvoIndex, double valueInNanosecond) {
		super.set_dynamicParam_pg_pulse_width_pa(slimSalvoIndex, valueInNanosecond);
		// The probe frequency is derived from the same pulse width after the parent has written
		// it.
		set_dynamicParam_ds_probe_freq(slimSalvoIndex, valueInNanosecond);
	}

	private void set_dynamicParam_ds_probe_freq(int slimSalvoIndex, double valueInNanosecond) {
		// 1000 divided by a width in nanoseconds gives MHz, and halving treats the width as half a
		// period. For example, 100 ns gives 5 MHz. That is below the 6.25 midpoint, so the index
		// is 2, which matches freqs[2]=5.
		double freq = 1000 / valueInNanosecond / 2;
		int freqIndex = -1;

		for (int w = 0; w < freqLimits.length; w++) {
			if (freq < freqLimits[w]) {
				freqIndex = w;
				break;
			}
		}

		// Frequencies at or above the last midpoint, 13.75, map to the last index, 6. A zero width
		// gives an infinite frequency and also lands here.
		if (freqIndex == -1) {
			freqIndex = freqLimits.length;
		}

		bufferMapper.setUnsignedValue("ds_probe_freq", slimSalvoIndex, freqIndex);
	}
}
