/*
 * Checks how FullSettingsDataGenericAgregator layers partial settings over a base
 * FullSettingsDataGeneric. Each partial names a salvo by index and replaces only its own values on
 * that salvo. Partials are applied in the order they are set, so a later one wins over an earlier
 * one for the same value. Values no partial touches come from the base, and the base objects must
 * be left unchanged. The nested records implement the partial interfaces directly: each component
 * is named after an interface getter, so its generated accessor is that interface method.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.settings.data.implementations.Gate;
import fr.m2m.hal.settings.data.implementations.Salvo;
import fr.m2m.hal.settings.data.implementations.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.ISalvo;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.util.List;
import org.junit.jupiter.api.Test;

class FullSettingsDataGenericAgregatorTest {

    /**
     * Record components such as getSalvoIdx produce accessors with the same names, which is what
     * makes these records valid implementations without any method bodies.
     */
    record Gain(int getSalvoIdx, double getAnalogicGainOnElementaryChannel, double getFirstNumericGainOnSum,
            double getSecondNumericGainOnSum, List<Double> getBeamBalancingGain) implements IPartialSettingsGain {
    }

    record PRF(int getSalvoIdx, double getPRF) implements IPartialSettingsPRF {
    }

    record UT(int getSalvoIdx, double getPRF, ITransducerEmission getTransducerEmission,
            ITransducerReception getTransducerReception) implements IPartialSettingsUT {
    }

    record Gates(int getSalvoIdx, List<IGate> getGates) implements IPartialSettingsGates {
    }

    record Stream(int getSalvoIdx, boolean isFMCEnabled) implements IPartialSettingsDataStreamEnabled {
    }

    /**
     * Unlike the other partials, Trigger has no salvo index: it applies to the whole settings, and
     * its coder is read back through agregator.getCoder().
     */
    record Trigger(ITrigger getTrigger, ICoder getCoder) implements IPartialSettingsAcquisitionTrigger {
    }

    @Test
    void partialsOverrideTheirValuesInOrderAndLeaveTheRestToTheBase() {
        // Salvo 0 starts with PRF 0.002 and analog gain 10, both of which partials will replace.
        // The TFM salvo 1 has PRF 0.004, which no partial changes, so it must survive the merge.
        final Salvo salvo = new Salvo();
        salvo.prf = 0.002;
        salvo.analogicGainOnElementaryChannel = 10;
        salvo.transducerEmission = new TransducerEmission();
        salvo.transducerReception = new TransducerReception();
        final SalvoTFM tfm = new SalvoTFM();
        tfm.prf = 0.004;
        final FullSettingsDataGeneric base = new FullSettingsDataGeneric();
        base.salvoes.add(salvo);
        base.salvoes.add(tfm);

        final FullSettingsDataGenericAgregator agregator = new FullSettingsDataGenericAgregator(base);
        final TransducerEmission emission = new TransducerEmission();
        final TransducerReception reception = new TransducerReception();
        // Gain and UT both target salvo 0. The UT partial sets PRF 0.001 and the later PRF partial
        // sets 0.003. The assertion expects 0.003, so the last partial set for a value is the one
        // that counts.
        agregator.setPartialSettings(new Gain(0, 20, 3, 4, List.of(1d)));
        agregator.setPartialSettings(new UT(0, 0.001, emission, reception));
        agregator.setPartialSettings(new PRF(0, 0.003));
        agregator.setPartialSettings(new Gates(0, List.of(new Gate())));
        // Index 1 reaches the TFM salvo. Turning FMC on there must not affect salvo 0 or the base
        // TFM object.
        agregator.setPartialSettings(new Stream(1, true));
        // The coder lambda returns null and is never called. Only its identity is checked, and the
        // trigger itself is passed as null.
        final ICoder coder = input -> null;
        agregator.setPartialSettings(new Trigger(null, coder));

        // assertInstanceOf returns the value already cast. The second get(0) must be the same
        // object, so getSalvoes must give the same merged salvo on each call, not a fresh one.
        final ISalvo merged = assertInstanceOf(ISalvo.class, agregator.getSalvoes().get(0));
        assertSame(merged, agregator.getSalvoes().get(0));
        assertEquals(20, merged.getAnalogicGainOnElementaryChannel());
        // The beam balancing gains come from the Gain partial's list, compared by equality, while
        // emission and reception must be the exact objects the UT partial carried.
        assertEquals(List.of(1d), merged.getBeamBalancingGains());
        assertSame(emission, merged.getTransducerEmission());
        assertSame(reception, merged.getTransducerReception());
        assertEquals(0.003, merged.getPRF());
        assertEquals(1, merged.getGates().size());
        // Salvo 1 keeps its TFM type after merging. FMC comes from the Stream partial, while PRF
        // 0.004 falls through from the base.
        final ISalvoTFM mergedTfm = assertInstanceOf(ISalvoTFM.class, agregator.getSalvoes().get(1));
        assertTrue(mergedTfm.isFMCEnabled());
        assertEquals(0.004, mergedTfm.getPRF());
        assertSame(coder, agregator.getCoder());

        // The base must be unchanged: its list still holds the original salvo, which keeps PRF
        // 0.002, and the original TFM salvo still has FMC off. So the aggregator writes nothing
        // into the objects it was built from.
        assertSame(salvo, base.salvoes.get(0));
        assertEquals(0.002, salvo.getPRF());
        assertFalse(tfm.isFMCEnabled());
    }
}
