/*
 * Holds the firmware's capacity, sampling-period and ATFM limits, read once from a
 * PropertiesHelper and then returned by plain getters. A new instance holds only the firmware
 * version until loadProperties runs, so every field-backed getter returns 0, 0.0 or null before
 * that call. The salvo and time-slot maxima are fixed in code and are not read from the
 * properties.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.properties.AGenericFwProperties;

import java.util.List;

/**
 * Class for GekkoGenericFwATFM properties.
 */
public abstract class GekkoGenericFwATFMProperties extends AGenericFwProperties implements IGenericFwATFMProperties
{
	/**
	 * Keys passed to the helper's getInt, getDouble and getIntList calls in loadProperties; each
	 * constant fetches exactly one field.
	 */
	private enum PropertyNames
	{
		DigitWindowMinCapacity,
		DigitWindowMaxCapacity,
		SamplingPeriodList,

    	ATFMAmplitudeMinValue,
    	ATFMAmplitudeMaxValue,
    	ATFMAmplitudeRefValue,
    	PAPipeDelay,
    	ATFMSampleCountMax,
    	ATFMTofCountRef,
    	AnalogicGainMax,
	}

	private int digitWindowMinCapacity;
	private int digitWindowMaxCapacity;
	private List<Integer> samplingperiodList;
	
	// ATFM properties:
    private double atfmAmplitudeMinValue;
    private double atfmAmplitudeMaxValue;
    private double atfmAmplitudeRefValue;
    private double paPipeDelay;
    private int atfmSampleCountMax;
    private int atfmTofCountRef;
	private double analogicGainMax;

	/**
	 * Creation of a GekkoGenericFwATFMProperties.<br/>
	 * This instance is not initialized (loadProperties has to be called).
	 * @param firmwareVersion the firmware version
	 */
	public GekkoGenericFwATFMProperties(int firmwareVersion)
	{
		super(firmwareVersion);
	}
	
	/**
	 * Load the properties using helper.
	 * @param helper the helper to read properties
	 */
	@Override
	public void loadProperties(PropertiesHelper helper)
	{
		// The superclass reads its own properties from the same helper first, before any of the
		// ATFM-specific values are read.
		super.loadProperties(helper);

		digitWindowMinCapacity = helper.getInt(PropertyNames.DigitWindowMinCapacity);
		digitWindowMaxCapacity = helper.getInt(PropertyNames.DigitWindowMaxCapacity);
		// getSamplingPeriodList returns this same list reference, so callers see whatever list the
		// helper produced.
		samplingperiodList = helper.getIntList(PropertyNames.SamplingPeriodList);
		
		atfmAmplitudeMinValue = helper.getDouble(PropertyNames.ATFMAmplitudeMinValue);
		atfmAmplitudeMaxValue = helper.getDouble(PropertyNames.ATFMAmplitudeMaxValue);
		atfmAmplitudeRefValue = helper.getDouble(PropertyNames.ATFMAmplitudeRefValue);
		paPipeDelay = helper.getDouble(PropertyNames.PAPipeDelay);
		atfmSampleCountMax = helper.getInt(PropertyNames.ATFMSampleCountMax);
		atfmTofCountRef = helper.getInt(PropertyNames.ATFMTofCountRef);
		analogicGainMax = helper.getDouble(PropertyNames.AnalogicGainMax);
	}

	public int getCountOfSalvoMax()
	{
		// Constant that does not come from the loaded properties: at most one salvo, whatever the
		// helper holds.
		return 1;
	}
	
	public int getCountOfTimeSlotMax()
	{
		// Constant 2048 that does not depend on the loaded properties or the firmware version.
		return 2048;
	}
	
	public int getDigitWindowMinCapacity()
	{
		return digitWindowMinCapacity;
	}
	
	public int getDigitWindowMaxCapacity()
	{
		return digitWindowMaxCapacity;
	}

	/**
	 * Get the valid sampling period values.
	 * @return the valid sampling period values
	 */	
	public List<Integer> getSamplingPeriodList()
	{
		return samplingperiodList;
	}

	public double getATFMAmplitudeMinValue() {
		return this.atfmAmplitudeMinValue;
	}

	public double getATFMAmplitudeMaxValue() {
		return this.atfmAmplitudeMaxValue;
	}

	public double getATFMAmplitudeRefValue() {
		return this.atfmAmplitudeRefValue;
	}

	@Override
	public double getPAPipeDelay() {
		return this.paPipeDelay;
	}

	public int getATFMSampleCountMax() {
		return this.atfmSampleCountMax;
	}

	public int getATFMTofCountRef() {
		return this.atfmTofCountRef;
	}
	
	public double getAnalogGainMax() {
		return analogicGainMax;
	}
}
