/*
 * Writes the phased-array chunk digitization parameters for the ATFM firmware through the
 * inherited bufferMapper. The two delay setters accept only a sampling frequency of 100 and
 * otherwise defer to the parent. The digit depth is written directly as an unsigned value.
 * set_staticParam_gl_sampling_pa snaps the requested frequency to the nearest supported one
 * through EnumSamplingFrequency. It then writes the IIR flag, a fixed coefficient pair and that
 * frequency's coefficient.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

public class ATFMChunkDigitizationPASetter extends ChunkDigitizationPASetter
{

	public ATFMChunkDigitizationPASetter(IPlatformProperties platformProperties, IBufferMapper bufferMapper, Tools.EPAType paType)
	{
		super(platformProperties, bufferMapper, paType);
	}

	@Override
	public void set_dynamicParam_sq_digit_delay(int sequence_index, double sq_digit_delay, double samplingFrequency) {
		// Any frequency other than exactly 100 throws before the parent is called, so nothing is
		// written for this parameter on a rejected call.
		if (samplingFrequency != 100) {
			throw new HALInvalidValueException("samplingFrequency", samplingFrequency);
		}
		super.set_dynamicParam_sq_digit_delay(sequence_index, sq_digit_delay, samplingFrequency);
	}

	@Override
	public void set_dynamicParam_pa_pipe_delay(int sequence_index,double pa_pipe_delay, double samplingFrequency) {
		if (samplingFrequency != 100) {
			throw new HALInvalidValueException("samplingFrequency", samplingFrequency);
		}
		super.set_dynamicParam_pa_pipe_delay(sequence_index, pa_pipe_delay, samplingFrequency);
	}
	

	@Override
	public void set_dynamicParam_sq_digit_depth(int sequence_index,int sq_digit_depth) {
		// Does not call the parent implementation: the depth is stored unchanged at index
		// sequence_index.
		bufferMapper.setUnsignedValue("sq_digit_depth", sequence_index, sq_digit_depth);
	}

	/**
	 * Supported sampling frequencies, each paired with the coefficient that
	 * set_staticParam_gl_sampling_pa writes to gl_sampling_pa.
	 */
	public enum EnumSamplingFrequency
	{
		F100MHZ(100, 0),
		F50MHZ(50, 1),
		F25MHZ(25, 3),
		F12_5MHZ(12.5, 7),
		F6_25MHZ(6.25, 15),
		;

		private final double samplingFrequency;
		private final int samplingCoeff;

		EnumSamplingFrequency(double samplingFrequency, int samplingCoeff)
		{
			this.samplingFrequency = samplingFrequency;
			this.samplingCoeff = samplingCoeff;
		}

		public int getSamplingCoeff() {
			return samplingCoeff;
		}

		public double getSamplingFrequency()
		{
			return samplingFrequency;
		}

		public static EnumSamplingFrequency findBestValueFor(double expectedValue)
		{
			EnumSamplingFrequency[] values = EnumSamplingFrequency.values();

			double minGap = Double.MAX_VALUE;
			int minIndex = -1;

			for(int i = 0, count = values.length ; i < count ; ++i)
			{
				double gap = Math.abs(values[i].getSamplingFrequency()-expectedValue);
				// Strict < keeps the first constant in declaration order on a tie; for an expected
				// 30 the gaps are 70, 20, 5, 17.5 and 23.75, so F25MHZ is picked.
				if (gap < minGap)
				{
					minGap = gap;
					minIndex = i;
				}
			}

			EnumSamplingFrequency valueToUse = values[minIndex];

			// If there is a too large gap between expected frequency and setted frequency ==> display a warning
			if (minGap > (expectedValue * 0.01)) {
				StringBuilder sb = new StringBuilder();
				sb.append("WARNING: Gap between sampling frequency expected and setted is greater than 1% ! (");
				sb.append("Expected: ").append(expectedValue).append("MHz");
				sb.append(" ; Setted: ").append(valueToUse.getSamplingFrequency()).append("MHz");
				sb.append(" ; Gap: ")  .append(minGap)                            .append("MHz");
				sb.append(")");

				LogSettings.printLn(sb.toString());
			}

			return valueToUse;
		}
	}

	@Override
	public void set_staticParam_gl_sampling_pa(double pa_sampling) {
		int pa_iir_coeff_num;
		int pa_iir_coeff_den;

		EnumSamplingFrequency enumSamplingFrequency = EnumSamplingFrequency.findBestValueFor(pa_sampling);

		// Each supported frequency selects its own fixed numerator/denominator pair; the default
		// branch throws HALInvalidValueException.
		switch (enumSamplingFrequency)
		{
			case F100MHZ:
				pa_iir_coeff_num = 0x7CDC;
				pa_iir_coeff_den = 0x79B8;
				break;
			case F50MHZ:
				pa_iir_coeff_num = 0x79DE;
				pa_iir_coeff_den = 0x73BC;
				break;
			case F25MHZ:
				pa_iir_coeff_num = 0x7445;
				pa_iir_coeff_den = 0x688B;
				break;
			case F12_5MHZ:
				pa_iir_coeff_num = 0x6A54;
				pa_iir_coeff_den = 0x54A8;
				break;
			case F6_25MHZ:
				pa_iir_coeff_num = 0x59CE;
				pa_iir_coeff_den = 0x339C;
				break;
			default :
				throw new HALInvalidValueException("Sampling frequency", enumSamplingFrequency.toString());
		}

		// The IIR flag is set at index 0 with true before the coefficients are written;
		// gl_sampling_pa receives the coefficient of the snapped frequency, not the requested one.
		set_staticOrDynamicParam_iir_e(0, true);
		set_staticParam_pa_iir_coeff_num(pa_iir_coeff_num);
		set_staticParam_pa_iir_coeff_den(pa_iir_coeff_den);
		bufferMapper.setUnsignedValue("gl_sampling_pa", 0, enumSamplingFrequency.getSamplingCoeff());
	}

	private void set_staticParam_pa_iir_coeff_num(int pa_iir_coeff_num)
	{
		bufferMapper.setUnsignedValue("pa_iir_coeff_num", 0, pa_iir_coeff_num);
	}

	private void set_staticParam_pa_iir_coeff_den(int pa_iir_coeff_den)
	{
		bufferMapper.setUnsignedValue("pa_iir_coeff_den", 0, pa_iir_coeff_den);
	}
	
}
