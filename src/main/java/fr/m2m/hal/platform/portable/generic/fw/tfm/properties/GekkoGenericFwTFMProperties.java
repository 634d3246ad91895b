package fr.m2m.hal.platform.portable.generic.fw.tfm.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwGenericProperties;

import java.util.Collections;
import java.util.List;

/**
 * Abstract class for TFM based on Gekko implementations.
 */
public abstract class GekkoGenericFwTFMProperties extends GekkoGenericFwGenericProperties implements IGekkoFwTFMProperties
{
	/** Property names */
	public static enum PropertyNames {
		/** Analog gain offset */
		TFMGainAnaOffset,
		/** Numerical offset */
		TFMGainNum1Offset,
		/** Max amplitude */
		TFMAmplitudeMaxValue,
		/** Min amplitude */
		TFMAmplitudeMinValue,
		/** Amplitude reference */
		TFMAmplitudeRefValue,
		/** Reference ToF */
		TFMTofCountRef,
		/** Resolution factor list */
		TFMResolutionFactorList,
		/** Maximum value for number of ToF */
		TFMTofFwCountMax,
		/** Maximum value of ToF for T2d */
		TFMTofCountMax,
		/** Maximum number of sample per TFM segment */
		TFMSampleCountMax,
		/** Data scale factor maximum value */
		TFMDataScaleFactorMaxValue,
		/** Data scale factor 0dB */
		TFMDataScaleFactor0dBValue;
	}


	// constructor -------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param version
	 *            The version of the properties
	 */
	public GekkoGenericFwTFMProperties(final int version)
	{
		// redirection au constructeur parent
		super(version);
	}


	// fields ------------------------------------------------------------------------------------------------------------------------------------------

	/** @see #getTFMGainAnaOffset() */
	private double tfmGainAnaOffset;

	/** @see #getTFMGainNum1Offset() */
	private double tfmGainNum1Offset;

	/** @see #getTFMAmplitudeMinValue() */
	private double tfmAmplitudeMinValue;

	/** @see #getTFMAmplitudeMaxValue() */
	private double tfmAmplitudeMaxValue;

	/** @see #getTFMAmplitudeRefValue() */
	private double tfmAmplitudeRefValue;

	/** @see #getTFMResolutionFactorList() */
	private List<Double> resolutionFactorList;

	/** @see #getTFMTofCountRef() */
	private int tfmTofCountRef;

	/** @see #getTFMTofCountMax() */
	private int tfmTofCountMax;

	/** @see #getTFMTofFwCountMax() */
	private int tfmTofFwCountMax;

	/** @see #getTFMSampleCountMax() */
	private int tfmSampleCountMax;

	/** @see #getTFMDataScaleFactorMaxValue() */
	private int tfmDataScaleFactorMaxValue;

	/** @see #getTFMDataScaleFactor0dBValue() */
	private int tfmDataScaleFactor0dBValue;


	// getters/setters -------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}<br>
	 * Properties must consist in the following :
	 * <ul>
	 * <li>{@link PropertyNames#TFMGainAnaOffset} = ...</li>
	 * <li>{@link PropertyNames#TFMGainNum1Offset} = ...</li>
	 * <li>{@link PropertyNames#TFMAmplitudeMinValue} = ...</li>
	 * <li>{@link PropertyNames#TFMAmplitudeMaxValue} = ...</li>
	 * <li>{@link PropertyNames#TFMAmplitudeRefValue} = ...</li>
	 * <li>{@link PropertyNames#TFMTofCountRef} = ...</li>
	 * <li>{@link PropertyNames#TFMResolutionFactorList} = ...</li>
	 * <li>{@link PropertyNames#TFMTofFwCountMax} = ...</li>
	 * <li>{@link PropertyNames#TFMTofCountMax} = ...</li>
	 * <li>{@link PropertyNames#TFMSampleCountMax} = ...</li>
	 * <li>{@link PropertyNames#TFMDataScaleFactorMaxValue} = ...</li>
	 * <li>{@link PropertyNames#TFMDataScaleFactor0dBValue} = ...</li>
	 * </ul>
	 */
	@Override
	public void loadProperties(final PropertiesHelper props)
	{
		// redirection à la méthode parente
		super.loadProperties(props);

		// lecture simple des propriétés
		tfmGainAnaOffset = props.getDouble(GekkoGenericFwTFMProperties.PropertyNames.TFMGainAnaOffset);
		// Every value is read once here into a field, and the getters only return those fields.
		// Before this method runs they hold 0, 0.0 or null. The parent properties load first, so
		// parent values are already set when these are read.
		tfmGainNum1Offset = props.getDouble(GekkoGenericFwTFMProperties.PropertyNames.TFMGainNum1Offset);
		tfmAmplitudeMinValue = props.getDouble(GekkoGenericFwTFMProperties.PropertyNames.TFMAmplitudeMinValue);
		tfmAmplitudeMaxValue = props.getDouble(GekkoGenericFwTFMProperties.PropertyNames.TFMAmplitudeMaxValue);
		tfmAmplitudeRefValue = props.getDouble(GekkoGenericFwTFMProperties.PropertyNames.TFMAmplitudeRefValue);
		// ToF and sample counts are read as integers, while the gain and amplitude values above
		// are read as doubles.
		tfmTofCountRef = props.getInt(GekkoGenericFwTFMProperties.PropertyNames.TFMTofCountRef);
		tfmTofCountMax = props.getInt(GekkoGenericFwTFMProperties.PropertyNames.TFMTofCountMax);
		tfmSampleCountMax = props.getInt(GekkoGenericFwTFMProperties.PropertyNames.TFMSampleCountMax);
		// TFMTofFwCountMax and TFMTofCountMax are separate keys and separate fields. Keep each
		// getter paired with its own key.
		tfmTofFwCountMax = props.getInt(GekkoGenericFwTFMProperties.PropertyNames.TFMTofFwCountMax);

		// construction de la liste des facteurs de résolution (en lecture seule)
		resolutionFactorList = Collections.unmodifiableList(props.getDoubleList(GekkoGenericFwTFMProperties.PropertyNames.TFMResolutionFactorList));

		// lecture des valeurs
		tfmDataScaleFactorMaxValue = props.getInt(GekkoGenericFwTFMProperties.PropertyNames.TFMDataScaleFactorMaxValue);
		// ChunkGainTFMSetter uses this value as the multiplier for 0 dB when it computes
		// tfm_data_scale_factor. A change here scales every TFM gain written.
		tfmDataScaleFactor0dBValue = props.getInt(GekkoGenericFwTFMProperties.PropertyNames.TFMDataScaleFactor0dBValue);
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMGainAnaOffset}.
	 */
	@Override
	public double getTFMGainAnaOffset()
	{
		// Returns the value from the last loadProperties call. ChunkGainTFMSetter adds it to the
		// entered analog gain for daca_offset and for the PA threshold test.
		return tfmGainAnaOffset;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMGainNum1Offset}.
	 */
	@Override
	public double getTFMGainNum1Offset()
	{
		return tfmGainNum1Offset;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMAmplitudeMinValue}.
	 */
	@Override
	public double getTFMAmplitudeMinValue()
	{
		return tfmAmplitudeMinValue;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMAmplitudeMaxValue}.
	 */
	@Override
	public double getTFMAmplitudeMaxValue()
	{
		return tfmAmplitudeMaxValue;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMAmplitudeRefValue}.
	 */
	@Override
	public double getTFMAmplitudeRefValue()
	{
		return tfmAmplitudeRefValue;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMResolutionFactorList} .
	 */
	@Override
	public List<Double> getTFMResolutionFactorList()
	{
		// This is a read-only view built in loadProperties, so callers cannot add or remove
		// factors through it. It is null until loadProperties has run.
		return resolutionFactorList;
	}


	/**
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMTofCountRef}.
	 * 
	 * @return Reference ToF count
	 */
	public int getTFMTofCountRef()
	{
		return tfmTofCountRef;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMTofCountMax}.
	 */
	@Override
	public int getTFMTofCountMax()
	{
		// Returns the TFMTofCountMax key, not TFMTofFwCountMax.
		return tfmTofCountMax;
	}


	/**
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMSampleCountMax}.
	 * 
	 * @return Maximum number of sample per TFM segment
	 */
	public int getTFMSampleCountMax()
	{
		// Maximum sample count per TFM segment, read as an integer in loadProperties.
		return tfmSampleCountMax;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMTofFwCountMax}.
	 */
	@Override
	public int getTFMTofFwCountMax()
	{
		// Returns the TFMTofFwCountMax key, not TFMTofCountMax.
		return tfmTofFwCountMax;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMDataScaleFactorMaxValue}.
	 */
	@Override
	public int getTFMDataScaleFactorMaxValue()
	{
		// Read as an integer in loadProperties. It is 0 until that method has run.
		return tfmDataScaleFactorMaxValue;
	}


	/**
	 * {@inheritDoc}<br>
	 * Property : {@link GekkoGenericFwTFMProperties.PropertyNames#TFMDataScaleFactor0dBValue}.
	 */
	@Override
	public int getTFMDataScaleFactor0dBValue()
	{
		// Integer read from properties. It is 0 until loaded, and then every computed TFM scale
		// factor is 0.
		return tfmDataScaleFactor0dBValue;
	}


	/**
	 * Fixed at 64 and not read from properties, so loadProperties never changes it.
	 */
	public int getFMCMaxChannelCount()
	{
		/* Maximum FMC channel count */
		return 64;
	}
}
