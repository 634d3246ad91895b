package fr.m2m.hal.platform.portable.iguana.fw.standard.settings;

import com.sun.jna.Library;

import java.util.Map;

/**
 * The native processing-time estimator of the Iguana firmwares (HALPPEstimator.dll, loaded through
 * JNA): its STANDARD and TFM function sets.
 */
public interface IIguanaHALPPEstimator extends Library, IIguanaHALPPEstimatorSTD, IIguanaHALPPEstimatorTFM {

	/**
	 * JNA's default mapping: a boolean is a C int, a String a const char*.
	 */
	Map<String, ?> OPTIONS = Map.of();
}
