/*
 * Two-group PA HT calibration for the "+" and "-" groups, with the 50 ohm load selectable.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import java.io.File;

public class HardwareCalibrationHTPAPolarized extends HardwareCalibrationHTPA {

	public HardwareCalibrationHTPAPolarized(final File calibrationFileRoot, final boolean useCharge50Ohm) {
		super(new String[] { "+", "-" }, calibrationFileRoot, useCharge50Ohm);
	}

}
