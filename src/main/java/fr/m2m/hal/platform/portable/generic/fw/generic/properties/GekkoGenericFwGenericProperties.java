/*
 * Holds the numeric limits and settings of the generic firmware, read from a PropertiesHelper.
 * loadProperties first lets the parent class load its own values, then reads each key named in
 * PropertyNames into its own field. The getters only return those fields. Before loadProperties
 * runs, they give 0, 0.0 or null. Some getters are final and the rest can be overridden by the
 * concrete subclasses.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.fw.properties.IGekkoGenericFwGenericProperties;

import java.util.List;

/**
 * Class for properties for generic firmware of gekko.
 */
public abstract class GekkoGenericFwGenericProperties extends AGenericFwProperties implements IGekkoGenericFwGenericProperties {

	/**
	 * Each constant is passed to PropertiesHelper as the key of exactly one value in
	 * loadProperties. The 42 constants match the 42 fields one to one, so adding a property means
	 * adding a constant, a field, a read and a getter.
	 */
	private enum PropertyNames {
		CountOfSalvoMax, CountOfTimeSlotMax, DigitWindowMinCapacity, DigitWindowMaxCapacity, SignalGateMinCapacity, SignalGateMaxCapacity, 
		SignalGateCountMax, PeakGateCountMax, ConvPipeDelay, ConvOffsetEmission_A, ConvOffsetEmission_B, SamplingPeriodList, ConvAmplitudeMaxValue, 
		ConvAmplitudeMinValue, ConvAmplitudeRefValue, PAPipeDelay, PAOffsetEmission_A, PAOffsetEmission_B, 
		PAGainAnaOffset, PAGainNum1Offset, PASumAmplitudeMaxValue, PASumAmplitudeMinValue, PASumAmplitudeRefValue, 
		PAElemAmplitudeMaxValue, PAElemAmplitudeMinValue, PAElemAmplitudeRefValue, AnalogicGainPAMin, AnalogicGainPAMax, 
		AnalogicGainPAMinForCalibration, AnalogicGainPAMaxForCalibration, AnalogicGainPAResolution, AnalogicGainConvMin, 
		AnalogicGainConvMax, AnalogicGainConvMinForCalibration,AnalogicGainConvMaxForCalibration, AnalogicGainConvResolution, 
		NumericGainMin, NumericGainMax, NumericGainResolution, NumericGainAdjustementMin, NumericGainAdjustementMax, NumericGainAdjustementResolution
	}

	/**
	 * None of the fields is final, because they are assigned in loadProperties after construction
	 * rather than in the constructor.
	 */
	private  double convPipeDelay;
	private  double convOffsetEmission_A;
	private  double convOffsetEmission_B;
	private  double convAmplitudeMinValue;
	private  double convAmplitudeMaxValue;
	private  double convAmplitudeRefValue;
	private  double paSumAmplitudeMinValue;
	private  double paSumAmplitudeMaxValue;
	private  double paSumAmplitudeRefValue;
	private  double paPipeDelay;
	private  double paOffsetEmission_A;
	private  double paOffsetEmission_B;
	private  int signalGateCountMax;
	private  int peakGateCountMax;
	private  int signalGateMinCapacity;
	private  int signalGateMaxCapacity;
	private  int countOfSalvoMax;
	private  int countOfTimeSlotMax;
	private  int digitWindowMinCapacity;
	private  int digitWindowMaxCapacity;
	/**
	 * Holds the list exactly as getIntList returned it. The getter hands out this same reference.
	 */
	private  List<Integer> samplingperiodList;
	private  double paGainAnaOffset;
	private  double paGainNum1Offset;
	private  double paElemAmplitudeMinValue;
	private  double paElemAmplitudeMaxValue;
	private  double paElemAmplitudeRefValue;
	private  double analogicGainPAMin;
	private  double analogicGainPAMax;
	private  double analogicGainPAMinForCalibration;
	private  double analogicGainPAMaxForCalibration;
	private  double analogicGainPAResolution;
	private  double analogicGainConvMin;
	private  double analogicGainConvMax;
	private  double analogicGainConvMinForCalibration;
	private  double analogicGainConvMaxForCalibration;
	private  double analogicGainConvResolution;
	private  double numericGainMin;
	private  double numericGainMax;
	private  double numericGainResolution;
	private  double numericGainAdjustementMin;
	private  double numericGainAdjustementMax;
	private  double numericGainAdjustementResolution;

	/**
	 * Constructor
	 * @param frameVersion version of the frame
	 */
	public GekkoGenericFwGenericProperties(int frameVersion) {
		// Only the frame version is forwarded. No property is read here, so the getters stay at
		// their defaults until loadProperties is called.
		super(frameVersion);
	}

	/**
	 * Final, like the other conversion and PA delay and offset getters, the reference amplitude
	 * and the signal gate count, so subclasses cannot change these values.
	 */
	@Override
	public final double getConvPipeDelay() {
		return convPipeDelay;
	}

	@Override
	public final double getConvOffsetEmission_A() {
		return convOffsetEmission_A;
	}

	@Override
	public final double getConvOffsetEmission_B() {
		return convOffsetEmission_B;
	}

	/**
	 * Not final, unlike the reference value, so a subclass may report different amplitude bounds.
	 */
	@Override
	public double getConvAmplitudeMinValue() {
		return convAmplitudeMinValue;
	}

	@Override
	public double getConvAmplitudeMaxValue() {
		return convAmplitudeMaxValue;
	}
	
	@Override
	public final double getConvAmplitudeRefValue() {
		return convAmplitudeRefValue;
	}

	/**
	 * Minimum, maximum and reference of the PA sum amplitude are each read from their own key.
	 * loadProperties does not check how they relate to one another.
	 */
	public double getPASumAmplitudeMinValue() {
		return paSumAmplitudeMinValue;
	}

	public double getPASumAmplitudeMaxValue() {
		return paSumAmplitudeMaxValue;
	}

	public double getPASumAmplitudeRefValue() {
		return paSumAmplitudeRefValue;
	}

	@Override
	public final double getPAPipeDelay() {
		return paPipeDelay;
	}

	@Override
	public final double getPAOffsetEmission_A() {
		return paOffsetEmission_A;
	}

	@Override
	public final double getPAOffsetEmission_B() {
		return paOffsetEmission_B;
	}

	@Override
	public final int getSignalGateCountMax() {
		return signalGateCountMax;
	}

	/**
	 * Not final, so a subclass may override it, unlike getSignalGateCountMax.
	 */
	@Override
	public int getPeakGateCountMax() {
		return peakGateCountMax;
	}

	public int getSignalGateMinCapacity() {
		return signalGateMinCapacity;
	}

	public int getSignalGateMaxCapacity() {
		return signalGateMaxCapacity;
	}

	public int getCountOfSalvoMax() {
		return countOfSalvoMax;
	}
	
	public int getCountOfTimeSlotMax() {
		return countOfTimeSlotMax;
	}

	public int getDigitWindowMinCapacity() {
		return digitWindowMinCapacity;
	}

	public int getDigitWindowMaxCapacity() {
		return digitWindowMaxCapacity;
	}

	/**
	 * Null until loadProperties has run.
	 */
	public List<Integer> getSamplingPeriodList() {
		return samplingperiodList;
	}

	public double getPAGainAnaOffset() {
		return paGainAnaOffset;
	}

	public double getPAGainNum1Offset() {
		return paGainNum1Offset;
	}

	public double getPAElemAmplitudeMinValue() {
		return paElemAmplitudeMinValue;
	}

	public double getPAElemAmplitudeMaxValue() {
		return paElemAmplitudeMaxValue;
	}

	public double getPAElemAmplitudeRefValue() {
		return paElemAmplitudeRefValue;
	}

	/**
	 * The getter names say "AnalogGain" while the fields and keys say "AnalogicGain". Each getter
	 * returns the matching value; for example, getAnalogGainPAMax returns the value read from
	 * AnalogicGainPAMax.
	 */
	@Override
	public double getAnalogGainPAMaxForCalibration() {
		return analogicGainPAMaxForCalibration;
	}

	public double getAnalogGainPAMinForCalibration() {
		return analogicGainPAMinForCalibration;
	}

	@Override
	public double getAnalogGainPAMax() {
		return analogicGainPAMax;
	}

	public double getAnalogGainPAMin() {
		return analogicGainPAMin;
	}

	public double getAnalogGainPAResolution() {
		return analogicGainPAResolution;
	}

	/**
	 * Conversion gains follow the same pattern as the PA gains above: minimum, maximum,
	 * calibration bounds and resolution, each read from its own key.
	 */
	@Override
	public double getAnalogGainConvMaxForCalibration() {
		return analogicGainConvMaxForCalibration;
	}

	public double getAnalogGainConvMinForCalibration() {
		return analogicGainConvMinForCalibration;
	}

	@Override
	public double getAnalogGainConvMax() {
		return analogicGainConvMax;
	}

	public double getAnalogGainConvMin() {
		return analogicGainConvMin;
	}

	public double getAnalogGainConvResolution() {
		return analogicGainConvResolution;
	}

	/**
	 * The getter names say "Ajustement" while the fields and keys say "Adjustement", so
	 * getNumericGainAjustementMax returns the value read from NumericGainAdjustementMax.
	 */
	public double getNumericGainAjustementMax() {
		return numericGainAdjustementMax;
	}

	public double getNumericGainAjustementMin() {
		return numericGainAdjustementMin;
	}

	public double getNumericGainAjustementResolution() {
		return numericGainAdjustementResolution;
	}

	/**
	 * Numeric gain bounds and resolution come from their own keys, separate from the adjustment
	 * range above.
	 */
	public double getNumericGainMin() {
		return numericGainMin;
	}

	public double getNumericGainMax() {
		return numericGainMax;
	}

	public double getNumericGainResolution() {
		return numericGainResolution;
	}
	
	/**
	 * Each read assigns only its own field, so the order of the reads after the parent call
	 * carries no dependency. If one read throws, the fields assigned before it keep their new
	 * values and those after it keep their previous ones.
	 */
	@Override
	public void loadProperties(PropertiesHelper properties) {
		// Runs first, so the parent's values are in place before any value of this class is read.
		super.loadProperties(properties);

		countOfSalvoMax = properties.getInt(PropertyNames.CountOfSalvoMax);
		countOfTimeSlotMax = properties.getInt(PropertyNames.CountOfTimeSlotMax);
		digitWindowMinCapacity = properties.getInt(PropertyNames.DigitWindowMinCapacity);
		digitWindowMaxCapacity = properties.getInt(PropertyNames.DigitWindowMaxCapacity);
		// The only list-valued property, read with getIntList instead of a scalar getter.
		samplingperiodList = properties.getIntList(PropertyNames.SamplingPeriodList);
		paGainAnaOffset = properties.getDouble(PropertyNames.PAGainAnaOffset);
		paGainNum1Offset = properties.getDouble(PropertyNames.PAGainNum1Offset);
		signalGateCountMax = properties.getInt(PropertyNames.SignalGateCountMax);
		peakGateCountMax = properties.getInt(PropertyNames.PeakGateCountMax);
		signalGateMinCapacity = properties.getInt(PropertyNames.SignalGateMinCapacity);
		signalGateMaxCapacity = properties.getInt(PropertyNames.SignalGateMaxCapacity);
		convPipeDelay = properties.getDouble(PropertyNames.ConvPipeDelay);
		convOffsetEmission_A = properties.getDouble(PropertyNames.ConvOffsetEmission_A);
		convOffsetEmission_B = properties.getDouble(PropertyNames.ConvOffsetEmission_B);
		convAmplitudeMinValue = properties.getDouble(PropertyNames.ConvAmplitudeMinValue);
		convAmplitudeMaxValue = properties.getDouble(PropertyNames.ConvAmplitudeMaxValue);
		convAmplitudeRefValue = properties.getDouble(PropertyNames.ConvAmplitudeRefValue);
		paSumAmplitudeMinValue = properties.getDouble(PropertyNames.PASumAmplitudeMinValue);
		paSumAmplitudeMaxValue = properties.getDouble(PropertyNames.PASumAmplitudeMaxValue);
		paSumAmplitudeRefValue = properties.getDouble(PropertyNames.PASumAmplitudeRefValue);
		paPipeDelay = properties.getDouble(PropertyNames.PAPipeDelay);
		paOffsetEmission_A = properties.getDouble(PropertyNames.PAOffsetEmission_A);
		paOffsetEmission_B = properties.getDouble(PropertyNames.PAOffsetEmission_B);
		paElemAmplitudeMinValue = properties.getDouble(PropertyNames.PAElemAmplitudeMinValue);
		paElemAmplitudeMaxValue = properties.getDouble(PropertyNames.PAElemAmplitudeMaxValue);
		paElemAmplitudeRefValue = properties.getDouble(PropertyNames.PAElemAmplitudeRefValue);
		analogicGainPAMin = properties.getDouble(PropertyNames.AnalogicGainPAMin);
		analogicGainPAMax = properties.getDouble(PropertyNames.AnalogicGainPAMax);
		analogicGainPAMinForCalibration = properties.getDouble(PropertyNames.AnalogicGainPAMinForCalibration);
		analogicGainPAMaxForCalibration = properties.getDouble(PropertyNames.AnalogicGainPAMaxForCalibration);
		analogicGainPAResolution = properties.getDouble(PropertyNames.AnalogicGainPAResolution);
		analogicGainConvMin = properties.getDouble(PropertyNames.AnalogicGainConvMin);
		analogicGainConvMax = properties.getDouble(PropertyNames.AnalogicGainConvMax);
		analogicGainConvMinForCalibration = properties.getDouble(PropertyNames.AnalogicGainConvMinForCalibration);
		analogicGainConvMaxForCalibration = properties.getDouble(PropertyNames.AnalogicGainConvMaxForCalibration);
		analogicGainConvResolution = properties.getDouble(PropertyNames.AnalogicGainConvResolution);
		numericGainMin = properties.getDouble(PropertyNames.NumericGainMin);
		numericGainMax = properties.getDouble(PropertyNames.NumericGainMax);
		numericGainResolution = properties.getDouble(PropertyNames.NumericGainResolution);
		numericGainAdjustementMin = properties.getDouble(PropertyNames.NumericGainAdjustementMin);
		numericGainAdjustementMax = properties.getDouble(PropertyNames.NumericGainAdjustementMax);
		// Last of the 42 reads. Each constant of PropertyNames is read exactly once in this
		// method.
		numericGainAdjustementResolution = properties.getDouble(PropertyNames.NumericGainAdjustementResolution);
	}
}
