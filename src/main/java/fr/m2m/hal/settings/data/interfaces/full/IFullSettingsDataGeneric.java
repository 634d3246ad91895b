/*
 * Settings root for the standard and TFM firmwares. Salvoes are held as the base type, so one list
 * can mix ISalvo and ISalvoTFM entries. Beside them sit the trigger, optional coders and
 * calibrations, and global switches. The coder, the coder simulation and the calibrations may each
 * be null, so consumers must test them before use.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITrigger;

import java.util.List;

/** Complete settings of the generic (standard and TFM) firmwares: ordered salvoes and global options. */
public interface IFullSettingsDataGeneric extends IFullSettingsData {
    /**
     * The ordered salvo set; a partial settings change picks one of these salvoes with its
     * getSalvoIdx value.
     */
    List<ISalvoBase> getSalvoes();

    ITrigger getTrigger();

    /** May be null. */
    ICoder getCoder();

    /** May be null. */
    ICoderSimu getCoderSimu();

    /** May be null. */
    List<ITransducerCalibration> getTransducerCalibrations();

    boolean isAlwaysRxModeEnabled();

    boolean isSaturationDetectionEnabled();

    boolean isCalibrationModeEnabled();

    /** Reference of the peak thresholds (for instance 32767). */
    double getAmplitudeRefValue();
}
