package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import com.sun.jna.Library;

import java.util.Map;

/**
 * The native processing-time estimator of the Gen1 firmwares (HALPPEstimator.dll, loaded through
 * JNA): its STANDARD and TFM function sets.
 */
public interface IGen1HALPPEstimator extends Library, IGen1HALPPEstimatorSTD, IGen1HALPPEstimatorTFM {

	/**
	 * JNA's default mapping: a boolean is a C int, a String a const char*.
	 */
	Map<String, ?> OPTIONS = Map.of();
}
