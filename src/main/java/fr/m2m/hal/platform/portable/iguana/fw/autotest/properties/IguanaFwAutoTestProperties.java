/*
 * Supplies the autotest firmware's property values to the generic firmware-properties base and
 * fixes the frame version at 13. The digit window capacities both report 0, while the salvo,
 * time-slot and sampling-period queries throw UnsupportedOperationException on every call, so
 * callers of this autotest configuration must not rely on them.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest.properties;

import fr.m2m.hal.fw.properties.IGekkoGenericFwAutoTestProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.properties.AGenericFwProperties;

import java.util.List;

/**
 * The firmware properties for iguana.
 */
public class IguanaFwAutoTestProperties extends AGenericFwProperties implements IGekkoGenericFwAutoTestProperties {

	/** The version. */
	private static final int FRAME_VERSION = 13;

	/**
	 * Instantiates a new HAL firmware properties.
	 */
	public IguanaFwAutoTestProperties() {
		// Hands the fixed frame version 13 to the base class, so every instance carries the same
		// version.
		super(FRAME_VERSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.fw.properties.IGekkoGenericFwAutoTestProperties#getCountOfSalvoMax()
	 */
	public int getCountOfSalvoMax() {
		// Throws on every call, so no salvo maximum can be read from these properties.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.fw.properties.IGekkoGenericFwAutoTestProperties#getCountOfTimeSlotMax()
	 */
	public int getCountOfTimeSlotMax() {
		// Throws on every call, like the salvo maximum.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.fw.properties.IGekkoGenericFwAutoTestProperties#getDigitWindowMinCapacity()
	 */
	public int getDigitWindowMinCapacity() {
		// Together with the maximum below, this gives a window capacity range of 0 to 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.fw.properties.IGekkoGenericFwAutoTestProperties#getDigitWindowMaxCapacity()
	 */
	public int getDigitWindowMaxCapacity() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see fr.m2m.hal.fw.properties.IGekkoGenericFwAutoTestProperties#getSamplingPeriodList()
	 */
	public List<Integer> getSamplingPeriodList() {
		// Throws instead of returning a list, so there is no empty-list fallback for callers.
		throw new UnsupportedOperationException();
	}

}
