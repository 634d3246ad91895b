/*
 * Routes calibration queries and updates for the UT_GAIN and PA_GAIN types to the matching tables
 * held by the extended hardware manager, and tracks the calibrated state and date through
 * HwIdentification. PA_GAIN always goes to the PA gain table. UT_GAIN goes to either the conv-gain
 * or the legacy conv-gain table: useCalibConvGainLegacy decides in the has, reset and reload
 * paths, and the platform decides in the get and set paths. The calibrated flag is read lazily and
 * cached until a date is written.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.calibration.CalibrationData;
import fr.m2m.hal.calibration.CalibrationDataType;
import fr.m2m.hal.calibration.ICalibrationData;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.identification.HwIdentification;

import java.util.Date;

public class CalibrationManager implements ICalibrationManager {
	private final IHardwareCalibrationManagerExtended calibrationManagerExtended;
	/**
	 * Tri-state cache: null means not yet read. Both date setters put it back to null so the next
	 * isCalibrated reads the hardware identification again.
	 */
	private Boolean calibrated = null;
	
	public CalibrationManager(IHardwareCalibrationManagerExtended calibrationManagerExtended) {
		this.calibrationManagerExtended = calibrationManagerExtended;
	}
	
	@Override
	public boolean isCalibrated() {
		if (calibrated == null) {
			calibrated = HwIdentification.get().isCalibrated();
			
			// The message is logged only on the first read after construction or a date change,
			// since later calls return the cached value.
			if (calibrated)
				LogSettings.printLn("[HALPP] System is calibrated <" + getCalibrationDate() + ">");
			else
				LogSettings.printLn("[HALPP] System is not calibrated !");
		}
		return calibrated;
	}
	
	public Date getCalibrationDate() {
		return HwIdentification.get().getCalibrationDate();
	}
	
	public boolean resetCalibrationDate() {
		calibrated = null;
		// Writes a fixed constant date rather than the current time; whether isCalibrated then
		// reports false is decided by HwIdentification.
		return HwIdentification.get().setCalibrationDate(new Date(946681200000L));
	}
	
	public boolean setCalibrationDate() {
		calibrated = null;
		return HwIdentification.get().setCalibrationDate(new Date());
	}

	/**
	 * UT_GAIN asks whichever conv-gain table useCalibConvGainLegacy selects, PA_GAIN always asks
	 * the PA table, and any other type throws.
	 */
	public boolean hasCalibration(Type type, int poolId) {
		boolean resp;

		switch (type) {
		case UT_GAIN:
			if (calibrationManagerExtended.useCalibConvGainLegacy()) {
				resp = calibrationManagerExtended.getCalibConvGainLegacy().hasCalibration(poolId);
			} else {
				resp = calibrationManagerExtended.getCalibConvGain().hasCalibration(poolId);
			}
			break;
			
		case PA_GAIN:
			resp = calibrationManagerExtended.getCalibPAGain().hasCalibration(poolId);
			break;
			
		default:
			throw new UnsupportedOperationException();
		}

		return resp;
	}


	/**
	 * Unlike the other type switches, an unknown type yields false instead of throwing; a known
	 * type counts as calibratable when it has at least one group.
	 */
	public boolean canBeCalibrated(Type type) {
		boolean resp;
		
		switch (type) {
		case UT_GAIN:
			resp = calibrationManagerExtended.getGroupConvGainCount() > 0;
			break;
			
		case PA_GAIN:
			resp = calibrationManagerExtended.getGroupPAGainCount() > 0;
			break;
			
		default:
			resp = false;
		}
		
		return resp;
	}

	public boolean resetCalibration(Type type, int poolId) {
		boolean resp;

		switch (type) {
		case UT_GAIN:
			// For UT_GAIN, reset and reload use the table that useCalibConvGainLegacy selects.
			if (calibrationManagerExtended.useCalibConvGainLegacy()) {
				resp = calibrationManagerExtended.getCalibConvGainLegacy().resetCalibrationTable(poolId);
			} else {
				resp = calibrationManagerExtended.getCalibConvGain().resetCalibrationTable(poolId);
			}
			break;
			
		case PA_GAIN:
			resp = calibrationManagerExtended.getCalibPAGain().resetCalibrationTable(poolId);
			break;
			
		default:
			throw new UnsupportedOperationException();
		}

		return resp;
	}

	public int getCalibrationTableCount(Type type) {
		int resp;

		switch (type) {
		case UT_GAIN:
			resp = calibrationManagerExtended.getGroupConvGainCount();
			break;
			
		case PA_GAIN:
			resp = calibrationManagerExtended.getGroupPAGainCount();
			break;
			
		default:
			throw new UnsupportedOperationException();
		}

		return resp;
	}

	public ICalibrationData getCalibrationTable(Type type, int poolId) {
		ICalibrationData resp;

		switch (type) {
		case UT_GAIN:
			// Here the table is picked by platform: IGUANA and IGUANA_EMU read getCalibConvGain,
			// and every other platform reads the legacy table. The hasCalibration flag passed in
			// is still picked by useCalibConvGainLegacy.
			switch (HwIdentification.get().getPlatform()) {
			case IGUANA:
			case IGUANA_EMU:
				{
					CalibrationData data;
					// Both UT_GAIN branches build identical metadata and differ only in the table
					// they read from.
					resp = data = new CalibrationData(
							hasCalibration(type, poolId), 
							null, 
							CalibrationDataType.dB2dB, 
							0.0,
							40.0,
							1.0, 
							0.0, 
							400.0, 
							1.0, 
							calibrationManagerExtended.getCalibConvGain().getCalibrationTableData(poolId));
				}
				break;
				
			default:
				{
					CalibrationData data;
					resp = data = new CalibrationData(
							hasCalibration(type, poolId), 
							null, 
							CalibrationDataType.dB2dB, 
							0.0,
							40.0,
							1.0, 
							0.0, 
							400.0, 
							1.0, 
							calibrationManagerExtended.getCalibConvGainLegacy().getCalibrationTableData(poolId));
				}
				break;
			}
			
			break;
			
		case PA_GAIN:
			{
				CalibrationData data;
				// PA_GAIN shares the first five constructor arguments with UT_GAIN and differs in
				// the next three.
				resp = data = new CalibrationData(
						hasCalibration(type, poolId), 
						null, 
						CalibrationDataType.dB2dB, 
						0.0,
						40.0,
						0.1, 
						509.0, 
						0.0, 
						1.0, 
						calibrationManagerExtended.getCalibPAGain().getCalibrationTableData(poolId));
			}
			break;
			
		default:
			throw new UnsupportedOperationException();
		}

		return resp;
	}

	public boolean setCalibrationTable(Type type, int poolId,
			ICalibrationData calibrationData, boolean persist, double refForLinearization) {
		boolean resp;

		switch (type) {
		case UT_GAIN:
			// IGUANA platforms pass the double table and refForLinearization. Other platforms
			// convert the table to shorts with CalibrationData.toArrayOfShort and do not pass
			// refForLinearization.
			switch (HwIdentification.get().getPlatform()) {
			case IGUANA:
			case IGUANA_EMU:
				resp = calibrationManagerExtended.getCalibConvGain().setCalibrationTableData(
						poolId, calibrationData.getData(),
						persist, refForLinearization);
				break;
			default:
				resp = calibrationManagerExtended.getCalibConvGainLegacy().setCalibrationTableData(
												poolId,
												CalibrationData.toArrayOfShort(calibrationData.getData()),
												persist);
			}
			break;
			
		case PA_GAIN:
			// PA_GAIN uses the same PA table object on every platform; only the setter overload
			// changes.
			switch (HwIdentification.get().getPlatform()) {
			case IGUANA:
			case IGUANA_EMU:
				resp = calibrationManagerExtended.getCalibPAGain().setCalibrationTableData(
						poolId, calibrationData.getData(),
						persist, refForLinearization);
				break;
			default:
				resp = calibrationManagerExtended.getCalibPAGain().setCalibrationTableData(
												poolId,
												CalibrationData.toArrayOfShort(calibrationData.getData()),
												persist);
			}
			break;
			
		default:
			throw new UnsupportedOperationException();
		}

		return resp;
	}

	public boolean reloadCalibration(Type type, int poolId) {
		boolean resp;

		switch (type) {
		case UT_GAIN:
			// Reload follows the same table selection as hasCalibration and resetCalibration.
			if (calibrationManagerExtended.useCalibConvGainLegacy()) {
				resp = calibrationManagerExtended.getCalibConvGainLegacy().reloadCalibration(poolId);
			} else {
				resp = calibrationManagerExtended.getCalibConvGain().reloadCalibration(poolId);
			}
			break;
			
		case PA_GAIN:
			resp = calibrationManagerExtended.getCalibPAGain().reloadCalibration(poolId);
			break;
			
		default:
			throw new UnsupportedOperationException();
		}

		return resp;
	}
}
