/*
 * Forwards every generic-settings getter to the wrapped settings at each call. Subclasses override
 * only what they change and still see later changes in the base. Nothing is cached or copied here.
 */
package fr.m2m.hal.settings.data.implementations.overwritter;

import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

/** View of generic settings: every member not overridden by a subclass is read from the wrapped settings. */
public abstract class AFullSettingsDataGenericOverwritter implements IFullSettingsDataGeneric {
    /**
     * Private, so subclasses reach the base only through super calls. A null base fails at the
     * first getter call, not at construction.
     */
    private final IFullSettingsDataGeneric base;

    protected AFullSettingsDataGenericOverwritter(final IFullSettingsDataGeneric base) {
        this.base = base;
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        return base.getSalvoes();
    }

    @Override
    public ITrigger getTrigger() {
        return base.getTrigger();
    }

    @Override
    public ICoder getCoder() {
        return base.getCoder();
    }

    @Override
    public ICoderSimu getCoderSimu() {
        return base.getCoderSimu();
    }

    @Override
    public List<ITransducerCalibration> getTransducerCalibrations() {
        return base.getTransducerCalibrations();
    }

    @Override
    public boolean isAlwaysRxModeEnabled() {
        return base.isAlwaysRxModeEnabled();
    }

    @Override
    public boolean isSaturationDetectionEnabled() {
        return base.isSaturationDetectionEnabled();
    }

    @Override
    public boolean isCalibrationModeEnabled() {
        return base.isCalibrationModeEnabled();
    }

    @Override
    public double getAmplitudeRefValue() {
        return base.getAmplitudeRefValue();
    }
}
