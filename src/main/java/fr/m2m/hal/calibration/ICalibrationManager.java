/*
 * Declares the calibration operations that code above this interface calls. Each table-level call
 * names a Type and a pool index. Only the signatures and their javadoc are shown here, so the
 * behaviour lives in the implementations.
 */
package fr.m2m.hal.calibration;

import java.util.Date;

/**
 * The device's gain calibration as the application sees it: the calibration state and date, and
 * the calibration tables of each type, one per pool (group of channels).
 */
public interface ICalibrationManager {

    /** The family of calibration tables a call addresses. */
    enum Type {
        /** conventional UT gain */
        UT_GAIN,
        /** phased-array gain */
        PA_GAIN
    }

    /**
     * Reports the device-wide calibration state, apart from whether any single pool has a device
     * table.
     */
    boolean isCalibrated();

    Date getCalibrationDate();

    /** @return true when the date was written */
    boolean setCalibrationDate();

    /** @return true when the date was written */
    boolean resetCalibrationDate();

    /** @return true when the table of the pool comes from the device rather than the defaults */
    boolean hasCalibration(Type type, int poolId);

    /**
     * Asked per Type, not per pool, so it cannot tell one pool from another.
     */
    boolean canBeCalibrated(Type type);

    /**
     * The count bounds the poolId that the table methods take.
     */
    int getCalibrationTableCount(Type type);

    /**
     * Returns the interface type, so callers needing the axes must know the implementation.
     */
    ICalibrationData getCalibrationTable(Type type, int poolId);

    /**
     * @param persist true to write the table to the device, false to use it until the next reload
     * @param refForLinearization reference the measured values are linearized against
     * @return true on success
     */
    boolean setCalibrationTable(Type type, int poolId, ICalibrationData calibrationData, boolean persist,
            double refForLinearization);

    /** @return true on success; the pool falls back to its default table */
    boolean resetCalibration(Type type, int poolId);

    /** @return true on success */
    boolean reloadCalibration(Type type, int poolId);
}
