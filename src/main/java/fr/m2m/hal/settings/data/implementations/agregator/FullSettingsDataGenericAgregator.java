/*
 * Builds a merged view of generic settings. The global trigger and coder come from the last
 * acquisition-trigger partial, and every other partial is filed under the salvo index it carries.
 * The first partial for a salvo replaces that salvo's entry in a private copy of the salvo list
 * with a wrapper that reads the salvo's partial record at each call. Later partials only update
 * the record, so the wrapper stays in place. Members that no partial covers fall through the
 * overwriter base classes to the base settings.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.implementations.overwritter.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.ASalvoOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic settings with partial settings merged in, in the order they are given: each value a
 * partial carries replaces the base value (or the value of an earlier partial); all the rest is
 * read from the base settings. The merged salvoes keep their type (conventional or TFM) and stay
 * the same objects from one call to the next.
 */
public class FullSettingsDataGenericAgregator extends AFullSettingsDataGenericOverwritter {
    private final List<ISalvoBase> salvoes;
    private final Map<Integer, SalvoPartials> partialsBySalvo = new HashMap<>();
    private IPartialSettingsAcquisitionTrigger trigger;

    public FullSettingsDataGenericAgregator(final IFullSettingsDataGeneric base) {
        super(base);
        // Copies the list so that wrapping entries never alters the base settings' own list. The
        // entries stay the base's salvo objects until they are wrapped.
        salvoes = new ArrayList<>(base.getSalvoes());
    }

    /**
     * Each check is independent, so a partial implementing several interfaces is filed under
     * several kinds, all under the one salvo index it reports.
     */
    public void setPartialSettings(final IPartialSettingsGeneratorData partial) {
        if (partial instanceof IPartialSettingsAcquisitionTrigger p) {
            trigger = p;
        }
        if (partial instanceof IPartialSettingsPRF p) {
            partialsOf(p.getSalvoIdx()).prf = p;
        }
        if (partial instanceof IPartialSettingsTransducerEmission p) {
            partialsOf(p.getSalvoIdx()).emission = p;
        }
        if (partial instanceof IPartialSettingsUT p) {
            partialsOf(p.getSalvoIdx()).ut = p;
        }
        if (partial instanceof IPartialSettingsGain p) {
            partialsOf(p.getSalvoIdx()).gain = p;
        }
        if (partial instanceof IPartialSettingsGates p) {
            partialsOf(p.getSalvoIdx()).gates = p;
        }
        if (partial instanceof IPartialSettingsSampling p) {
            partialsOf(p.getSalvoIdx()).sampling = p;
        }
        if (partial instanceof IPartialSettingsDataStreamEnabled p) {
            partialsOf(p.getSalvoIdx()).stream = p;
        }
    }

    /** The partials of a salvo; on first use its entry of the salvo list becomes the merged view. */
    private SalvoPartials partialsOf(final int salvoIdx) {
        // computeIfAbsent runs the wrapping only once per index, so a salvo is never wrapped
        // twice. An index outside the list makes get throw IndexOutOfBoundsException, and the map
        // then keeps no entry for it.
        return partialsBySalvo.computeIfAbsent(salvoIdx, idx -> {
            final SalvoPartials partials = new SalvoPartials();
            final ISalvoBase salvo = salvoes.get(idx);
            // The TFM check comes first, so a salvo that is both ISalvoTFM and ISalvo gets the TFM
            // wrapper. A salvo that is neither keeps its entry, and its record is filled but read
            // by no wrapper.
            if (salvo instanceof ISalvoTFM tfm) {
                salvoes.set(idx, new MergedSalvoTFM(tfm, partials));
            } else if (salvo instanceof ISalvo conventional) {
                salvoes.set(idx, new MergedSalvo(conventional, partials));
            }
            return partials;
        });
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        // Returns the internal list itself, not a copy. For example, with salvoes [A, B] and a PRF
        // partial for index 1, get(1) is the wrapper around B and reports the partial's PRF.
        return salvoes;
    }

    @Override
    public ITrigger getTrigger() {
        // Falls back to the base trigger and coder only while no acquisition-trigger partial has
        // been given.
        return trigger != null ? trigger.getTrigger() : super.getTrigger();
    }

    @Override
    public ICoder getCoder() {
        return trigger != null ? trigger.getCoder() : super.getCoder();
    }

    /** Last partial of each kind applied to one salvo (null: none). */
    private static final class SalvoPartials {
        /**
         * These fields are mutable and not private because setPartialSettings writes them after
         * the wrapper holding this record already sits in the list.
         */
        IPartialSettingsPRF prf;
        IPartialSettingsTransducerEmission emission;
        IPartialSettingsUT ut;
        IPartialSettingsGain gain;
        IPartialSettingsGates gates;
        IPartialSettingsSampling sampling;
        IPartialSettingsDataStreamEnabled stream;
    }

    /**
     * Conventional salvo view in which the PRF, emission, UT, sampling, gain and gates partials
     * override their values. The data-stream partial is not read here.
     */
    private static final class MergedSalvo extends ASalvoOverwritter {
        private final SalvoPartials p;

        MergedSalvo(final ISalvo base, final SalvoPartials partials) {
            super(base);
            p = partials;
        }

        @Override
        public double getPRF() {
            return p.prf != null ? p.prf.getPRF() : super.getPRF();
        }

        @Override
        public ITransducerEmission getTransducerEmission() {
            return p.emission != null ? p.emission.getTransducerEmission() : super.getTransducerEmission();
        }

        @Override
        public ITransducerReception getTransducerReception() {
            return p.ut != null ? p.ut.getTransducerReception() : super.getTransducerReception();
        }

        @Override
        public double getSamplingDelay() {
            // Only the delay is taken from a sampling partial; the depth still comes from the
            // wrapped salvo.
            return p.sampling != null ? p.sampling.getSamplingDelay() : super.getSamplingDelay();
        }

        @Override
        public double getAnalogicGainOnElementaryChannel() {
            return p.gain != null ? p.gain.getAnalogicGainOnElementaryChannel() : super.getAnalogicGainOnElementaryChannel();
        }

        @Override
        public double getFirstNumericGainOnSum() {
            return p.gain != null ? p.gain.getFirstNumericGainOnSum() : super.getFirstNumericGainOnSum();
        }

        @Override
        public double getSecondNumericGainOnSum() {
            return p.gain != null ? p.gain.getSecondNumericGainOnSum() : super.getSecondNumericGainOnSum();
        }

        @Override
        public List<Double> getBeamBalancingGains() {
            // A gain partial overrides the beam balancing gains together with the three gains
            // above.
            return p.gain != null ? p.gain.getBeamBalancingGain() : super.getBeamBalancingGains();
        }

        @Override
        public List<IGate> getGates() {
            return p.gates != null ? p.gates.getGates() : super.getGates();
        }
    }

    /**
     * TFM salvo view with the same overrides as MergedSalvo, except that the gates partial is not
     * read and the data-stream partial decides FMC.
     */
    private static final class MergedSalvoTFM extends ASalvoTFMOverwritter {
        private final SalvoPartials p;

        MergedSalvoTFM(final ISalvoTFM base, final SalvoPartials partials) {
            super(base);
            p = partials;
        }

        @Override
        public double getPRF() {
            return p.prf != null ? p.prf.getPRF() : super.getPRF();
        }

        @Override
        public ITransducerEmission getTransducerEmission() {
            return p.emission != null ? p.emission.getTransducerEmission() : super.getTransducerEmission();
        }

        @Override
        public ITransducerReception getTransducerReception() {
            return p.ut != null ? p.ut.getTransducerReception() : super.getTransducerReception();
        }

        @Override
        public double getSamplingDelay() {
            return p.sampling != null ? p.sampling.getSamplingDelay() : super.getSamplingDelay();
        }

        @Override
        public double getAnalogicGainOnElementaryChannel() {
            return p.gain != null ? p.gain.getAnalogicGainOnElementaryChannel() : super.getAnalogicGainOnElementaryChannel();
        }

        @Override
        public double getFirstNumericGainOnSum() {
            return p.gain != null ? p.gain.getFirstNumericGainOnSum() : super.getFirstNumericGainOnSum();
        }

        @Override
        public double getSecondNumericGainOnSum() {
            return p.gain != null ? p.gain.getSecondNumericGainOnSum() : super.getSecondNumericGainOnSum();
        }

        @Override
        public List<Double> getBeamBalancingGains() {
            return p.gain != null ? p.gain.getBeamBalancingGain() : super.getBeamBalancingGains();
        }

        @Override
        public boolean isFMCEnabled() {
            // Only the FMC flag is taken from the data-stream partial; every other TFM member is
            // read from the wrapped salvo.
            return p.stream != null ? p.stream.isFMCEnabled() : super.isFMCEnabled();
        }
    }
}
