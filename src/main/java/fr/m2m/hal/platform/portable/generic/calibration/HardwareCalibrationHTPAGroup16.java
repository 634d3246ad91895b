/*
 * Four-group PA HT calibration without the 50 ohm load, whose linearizeValue reduces the index
 * modulo 16 before the range check.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import java.io.File;

public class HardwareCalibrationHTPAGroup16 extends HardwareCalibrationHTPA {

	public HardwareCalibrationHTPAGroup16(final File calibrationFileRoot) {
		super(new String[] { "grp_1", "grp_2", "grp_3", "grp_4" }, calibrationFileRoot, false);
	}

	@Override
	public double linearizeValue(final int groupIdx, final double value) {
		return super.linearizeValue(groupIdx % 16, value);
	}
}
