package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;

/**
 * Generic gain chunk setter.
 */
public class ChunkGainTFMSetter implements IChunkGainTFMSetter
{
	/** Maximum coefficient. */
	private final int COEFF_MAX = ((int) Math.pow(2, 24));
	
	/** Gain norm coefficient. */
	private final int COEFF_GN = ((int) Math.pow(2, 10));
	
	/** Buffer mapper. */
	private final IBufferMapper bufferMapper;
	
	
	/** FW properties. */
	private final IGekkoFwTFMProperties fwProperties;


	/**
	 * Create the chunk setter.
	 * 
	 * @param bufferMapper
	 *            Buffer mapper
	 * @param fwProperties
	 *            FW properties
	 */
	public ChunkGainTFMSetter(final IBufferMapper bufferMapper, final IGekkoFwTFMProperties fwProperties)
	{
		/* Initialize data */
		this.bufferMapper = bufferMapper;

		/* Copy parameters */
		this.fwProperties = fwProperties;
	}


	// setters -----------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void set_dynamicParam_gain(final boolean tfmUsePA, final boolean highGain, final int slotPosition, final double gainParGainAnalogSaisi, final double gainDg)
	{
		// configuration du gain analogique
		this.bufferMapper.setSignedValue("daca_offset", slotPosition,
				this.bufferMapper.round(gainParGainAnalogSaisi + this.fwProperties.getTFMGainAnaOffset(), 0.1));
		// Unlike daca_offset, this field gets the entered gain without the firmware offset,
		// rounded with a 0.01 step.
		this.bufferMapper.setSignedValue("daca_offset_db", slotPosition, this.bufferMapper.round(gainParGainAnalogSaisi, 0.01));
		if (tfmUsePA)
		{
			// gain étages en cascade
			if (this.fwProperties.useAnalogicGainRSBImprovement())
			{
				// Written only when the RSB improvement is on; otherwise pa_afe_lna_gain is left
				// unchanged. The threshold test uses the gain including the firmware offset.
				final int pa_afe_lna_gain;
				// si l'atténuation calculée reste inférieure au seuil, on atténue à moitié
				if ((gainParGainAnalogSaisi + this.fwProperties.getTFMGainAnaOffset()) < this.fwProperties.getAnalogicGainPAThreshold1())
				{
					pa_afe_lna_gain = 2;
				}
				// sinon on atténue pas
				else
				{
					pa_afe_lna_gain = 1;
				}
				this.bufferMapper.setUnsignedValue("pa_afe_lna_gain", slotPosition, pa_afe_lna_gain);
			}
		}
		else
		{
			// Stays 0.0 on the normal path, so dg_gain_value then depends on gainDg alone.
			double parGainAnalogOffset = 0.0;

			// établissement de la sensibilité
			final int analogicGainPESensitivity;

			// Exactly one of cv_vca2615_g and a0_conv_control_bits is written per call, depending
			// on this flag.
			if (this.fwProperties.useAnalogicGainPERSBImprovement())
			{
				// logique améliorant le RSB
				if (gainParGainAnalogSaisi < this.fwProperties.getAnalogicGainPEThreshold())
				{
					// traitement en faible sensibilié
					analogicGainPESensitivity = 0;
					parGainAnalogOffset = this.fwProperties.getAnalogicGainPE_Low_Offset();
					this.bufferMapper.setUnsignedValue("cv_vca2615_g", slotPosition, analogicGainPESensitivity);
				}
				else
				{
					// traitement en forte sensibilié
					analogicGainPESensitivity = 1;
					parGainAnalogOffset = this.fwProperties.getAnalogicGainPE_High_Offset();
					this.bufferMapper.setUnsignedValue("cv_vca2615_g", slotPosition, analogicGainPESensitivity);
				}
			}
			else
			{
				// logique normale
				analogicGainPESensitivity = (highGain) ? this.fwProperties.getAnalogicGainPE_High_Sensitivity() : this.fwProperties.getAnalogicGainPE_Low_Sensitivity();

				this.bufferMapper.setUnsignedValue("a0_conv_control_bits", slotPosition, analogicGainPESensitivity);
			}

			// configuration du gain numérique
			this.bufferMapper.setUnsignedValue("dg_gain_value", slotPosition, this.getGainNumCoeff(gainDg + parGainAnalogOffset));
		}

		// Written on both paths, using gainDg without any analog offset.
		this.bufferMapper.setUnsignedValue("dg_gain_value_db", slotPosition, this.bufferMapper.round(gainDg, 0.01));
	}


	@Override
	public void set_dynamicParam_dg_gain_ajust_value(final boolean tfmAmplitudeGap, final int slotPosition, final double gainNum1)
	{
		// With an amplitude gap the coefficient is the 0 dB one, 1024. The dB field below still
		// records gainNum1.
		if (tfmAmplitudeGap)
		{
			this.bufferMapper.setUnsignedValue("dg_gain_ajust_value", slotPosition, this.getGainNumCoeff(0));
		}
		else
		{
			this.bufferMapper.setUnsignedValue("dg_gain_ajust_value", slotPosition, this.getGainNumCoeff(gainNum1));
		}
		this.bufferMapper.setUnsignedValue("dg_gain_ajust_value_db", slotPosition, this.bufferMapper.round(gainNum1, 0.01));
	}


	@Override
	public void set_dynamicParam_tfm_data_scale_factor(final int acquisitionSettingsTfmGroupPosition, final double gainTfmSaisi)
	{
		// configuration du gain tfm donnée par l'IHM
		final double dataScaleFactor_0dB_value = this.fwProperties.getTFMDataScaleFactor0dBValue();
		// Adding 0.5 before the cast rounds half up for positive values. Example: a 0 dB value of
		// 4096 at +6 dB gives 4096 × 1.995 ≈ 8172.6, stored as 8173. No upper clamp is applied
		// here.
		final int val = (int) ((dataScaleFactor_0dB_value * Math.pow(10, gainTfmSaisi / 20.0)) + 0.5);
		this.bufferMapper.setUnsignedValue("tfm_data_scale_factor", acquisitionSettingsTfmGroupPosition, val);
	}

	
	/**
	 * Get the value in the requested format.
	 * 
	 * @param tfmSaisi
	 *            Gain (dB)
	 * @return computed value
	 */
	private int getGainNumCoeff(final double tfmSaisi)
	{
		// calcul du coefficient multiplicateur issu du gain en dB
		final int coeff = (int) ((this.COEFF_GN * Math.pow(10, tfmSaisi / 20.0)) + 0.5);
		// The coefficient is 1024 × 10^(dB/20): 0 dB gives 1024 and 20 dB gives 10240. It caps at
		// 2^24 = 16777216, reached near 84.3 dB. Very negative gains give 0.
		return ((coeff > this.COEFF_MAX) ? this.COEFF_MAX : coeff);
	}
}
