/*
 * Stores complete generic settings in public fields that callers set directly and the getters
 * return as they are. The copy constructor takes every global option from another settings object
 * through its getters but leaves the salvo list empty, so salvoes must be added afterwards. Given
 * a FullSettingsDataGenericAgregator, it picks up that object's merged trigger and coder.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/** Complete settings of the generic firmwares. */
public class FullSettingsDataGeneric implements IFullSettingsDataGeneric {
    /**
     * This is the only field with an initial value; the others start null, false or 0.0 until they
     * are set.
     */
    public List<ISalvoBase> salvoes = new ArrayList<>();
    public ITrigger trigger;
    public ICoder coder;
    public ICoderSimu coderSimu;
    public List<ITransducerCalibration> transducerCalibrations;
    public boolean isAlwaysRxModeEnabled;
    public boolean isSaturationDetectionEnabled;
    public boolean isCalibrationModeEnabled;
    public double amplitudeRefValue;

    public FullSettingsDataGeneric() {
    }

    /** Settings with the global options of reference and no salvo. */
    public FullSettingsDataGeneric(final IFullSettingsDataGeneric reference) {
        trigger = reference.getTrigger();
        coder = reference.getCoder();
        coderSimu = reference.getCoderSimu();
        transducerCalibrations = reference.getTransducerCalibrations();
        isAlwaysRxModeEnabled = reference.isAlwaysRxModeEnabled();
        isSaturationDetectionEnabled = reference.isSaturationDetectionEnabled();
        isCalibrationModeEnabled = reference.isCalibrationModeEnabled();
        amplitudeRefValue = reference.getAmplitudeRefValue();
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        // Returns the list itself, so adding to the returned list changes these settings.
        return salvoes;
    }

    @Override
    public ITrigger getTrigger() {
        return trigger;
    }

    @Override
    public ICoder getCoder() {
        return coder;
    }

    @Override
    public ICoderSimu getCoderSimu() {
        return coderSimu;
    }

    @Override
    public List<ITransducerCalibration> getTransducerCalibrations() {
        return transducerCalibrations;
    }

    @Override
    public boolean isAlwaysRxModeEnabled() {
        return isAlwaysRxModeEnabled;
    }

    @Override
    public boolean isSaturationDetectionEnabled() {
        return isSaturationDetectionEnabled;
    }

    @Override
    public boolean isCalibrationModeEnabled() {
        return isCalibrationModeEnabled;
    }

    @Override
    public double getAmplitudeRefValue() {
        return amplitudeRefValue;
    }
}
