/*
 * Forwards the members shared by every salvo type to the wrapped salvo at each call and leaves
 * type-specific members to subclasses. The type parameter lets ASalvoOverwritter and
 * ASalvoTFMOverwritter hold base as ISalvo or ISalvoTFM and call its own members without casts.
 */
package fr.m2m.hal.settings.data.implementations.overwritter;

import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

import java.util.List;

/** View of a salvo: the members common to all salvoes are read from the wrapped salvo unless overridden. */
public abstract class ASalvoBaseOverwritter<S extends ISalvoBase> implements ISalvoBase {
    /**
     * Protected so that subclasses can forward their type-specific members and fall back to it
     * after checking their overrides.
     */
    protected final S base;

    protected ASalvoBaseOverwritter(final S base) {
        this.base = base;
    }

    @Override
    public ITransducerEmission getTransducerEmission() {
        return base.getTransducerEmission();
    }

    @Override
    public ITransducerReception getTransducerReception() {
        return base.getTransducerReception();
    }

    @Override
    public int getTimeslotCount() {
        return base.getTimeslotCount();
    }

    @Override
    public ITimeslotBase getTimeslot(final int index) {
        // Returns the general timeslot type; subclasses narrow it to the timeslot type of their
        // salvo.
        return base.getTimeslot(index);
    }

    @Override
    public List<? extends ITimeslotBase> getTimeslots() {
        // Returns the base's list as it is, so overriding getTimeslot alone does not change what
        // this method returns.
        return base.getTimeslots();
    }

    @Override
    public double getPRF() {
        return base.getPRF();
    }

    @Override
    public boolean isIirFilterEnabled() {
        return base.isIirFilterEnabled();
    }

    @Override
    public double getSamplingDelay() {
        return base.getSamplingDelay();
    }

    @Override
    public double getSamplingDelayOffset() {
        return base.getSamplingDelayOffset();
    }

    @Override
    public double getSamplingDepth() {
        return base.getSamplingDepth();
    }

    @Override
    public IFIR getFIR() {
        return base.getFIR();
    }

    @Override
    public double getAnalogicGainOnElementaryChannel() {
        return base.getAnalogicGainOnElementaryChannel();
    }

    @Override
    public double getFirstNumericGainOnSum() {
        return base.getFirstNumericGainOnSum();
    }

    @Override
    public double getSecondNumericGainOnSum() {
        return base.getSecondNumericGainOnSum();
    }

    @Override
    public List<Double> getBeamBalancingGains() {
        return base.getBeamBalancingGains();
    }

    @Override
    public boolean isAnaFirst() {
        return base.isAnaFirst();
    }
}
