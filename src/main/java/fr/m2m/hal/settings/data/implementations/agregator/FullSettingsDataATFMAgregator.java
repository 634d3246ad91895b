/*
 * Presents an ATFM settings view in which the latest partial settings of each kind override a
 * fixed base. setPartialSettings keeps one reference per partial interface, replacing whatever an
 * earlier partial of the same kind left there. Each getter returns the value from its slot when
 * that slot is set, and from the base otherwise. Calibration, coder simulation, sampling depth and
 * the profile gain are always read from the base. The base must be non-null for any getter that
 * falls back to it.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.agregator.IFullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

/**
 * ATFM settings with partial settings merged in, in the order they are given: each value a partial
 * carries replaces the earlier one; all the rest is read from the base settings. ATFM has a single
 * implicit salvo, so the salvo index of the partials is not used.
 */
public class FullSettingsDataATFMAgregator implements IFullSettingsDataATFMAgregator {
    /**
     * Read for every value that no stored partial supplies; this object never writes to it.
     */
    private final IFullSettingsDataATFM base;
    /**
     * One slot supplies both getTrigger and getCoder, so a trigger partial replaces the trigger
     * and the coder together.
     */
    private IPartialSettingsAcquisitionTrigger trigger;
    private IPartialSettingsPRF prf;
    private IPartialSettingsSampling sampling;
    private IPartialSettingsTransducerEmission emission;
    private IPartialSettingsUT ut;
    private IPartialSettingsGain gain;

    public FullSettingsDataATFMAgregator(final IFullSettingsDataATFM base) {
        this.base = base;
    }

    /**
     * A later partial replaces the whole slot and is not merged field by field, so values that
     * only an earlier partial of the same kind carried are no longer read; a null partial matches
     * no type and changes nothing.
     */
    @Override
    public void setPartialSettings(final IPartialSettingsGeneratorData partial) {
        // These are independent ifs, not else-ifs, so a partial implementing several of these
        // interfaces fills every matching slot in one call.
        if (partial instanceof IPartialSettingsAcquisitionTrigger p) {
            trigger = p;
        }
        if (partial instanceof IPartialSettingsPRF p) {
            prf = p;
        }
        if (partial instanceof IPartialSettingsSampling p) {
            sampling = p;
        }
        if (partial instanceof IPartialSettingsTransducerEmission p) {
            emission = p;
        }
        if (partial instanceof IPartialSettingsUT p) {
            ut = p;
        }
        if (partial instanceof IPartialSettingsGain p) {
            gain = p;
        }
    }

    @Override
    public ITransducerEmission getTransducerEmission() {
        // The emission comes only from an emission partial; a UT partial fills the reception slot
        // through its own type check.
        return emission != null ? emission.getTransducerEmission() : base.getTransducerEmission();
    }

    @Override
    public ITransducerReception getTransducerReception() {
        // The reception is taken from the UT slot, so after setPartialSettings(ut) this returns
        // ut.getTransducerReception().
        return ut != null ? ut.getTransducerReception() : base.getTransducerReception();
    }

    @Override
    public ITransducerCalibration getTransducerCalibration() {
        // No partial kind carries calibration, so setPartialSettings never changes this value.
        return base.getTransducerCalibration();
    }

    @Override
    public ITrigger getTrigger() {
        return trigger != null ? trigger.getTrigger() : base.getTrigger();
    }

    @Override
    public ICoder getCoder() {
        return trigger != null ? trigger.getCoder() : base.getCoder();
    }

    @Override
    public ICoderSimu getCoderSimu() {
        return base.getCoderSimu();
    }

    @Override
    public double getPRF() {
        return prf != null ? prf.getPRF() : base.getPRF();
    }

    @Override
    public double getSamplingDelay() {
        return sampling != null ? sampling.getSamplingDelay() : base.getSamplingDelay();
    }

    @Override
    public double getSamplingDepth() {
        // Only the sampling delay is overridable; the depth always comes from the base.
        return base.getSamplingDepth();
    }

    @Override
    public double getAnalogicGainOnElementaryChannel() {
        // The three gain getters share the gain slot, so one gain partial overrides all three at
        // once.
        return gain != null ? gain.getAnalogicGainOnElementaryChannel() : base.getAnalogicGainOnElementaryChannel();
    }

    @Override
    public double getFirstNumericGainOnSum() {
        return gain != null ? gain.getFirstNumericGainOnSum() : base.getFirstNumericGainOnSum();
    }

    @Override
    public double getSecondNumericGainOnSum() {
        return gain != null ? gain.getSecondNumericGainOnSum() : base.getSecondNumericGainOnSum();
    }

    @Override
    public double getNumericGainOnSumOfProfil() {
        return base.getNumericGainOnSumOfProfil();
    }
}
