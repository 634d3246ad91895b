/*
 * Mutable holder of the settings every salvo shares. Whoever builds a salvo fills the public
 * fields directly, and the getters return them through ISalvoBase. The type parameter fixes the
 * timeslot kind: Salvo holds ITimeslot and SalvoTFM holds ITimeslotTFM. Nothing is validated or
 * copied, so every getter returns the live field.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.IFIR;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;

import java.util.ArrayList;
import java.util.List;

/** Values shared by {@link Salvo} and {@link SalvoTFM}. Times in µs, PRF in MHz. */
public abstract class ASalvoBase<T extends ITimeslotBase> implements ISalvoBase {
    public ITransducerEmission transducerEmission;
    public ITransducerReception transducerReception;
    /**
     * The list starts empty. Its order gives the timeslot index that getTimeslotCount and
     * getTimeslot rely on.
     */
    public List<T> timeslots = new ArrayList<>();
    public double prf;
    public boolean isIirFilterEnabled;
    public double samplingDelay;
    public double samplingDelayOffset;
    public double samplingDepth;
    public IFIR fir;
    public double analogicGainOnElementaryChannel;
    public double firstNumericGainOnSum;
    public double secondNumericGainOnSum;
    public boolean isAnaFirst;
    /**
     * This is the only field reached through a setter. It stays null until setBeamBalancingGains
     * is called, and until then getBeamBalancingGains returns null.
     */
    private List<Double> beamBalancingGains;

    public void setBeamBalancingGains(final List<Double> gains) {
        beamBalancingGains = gains;
    }

    @Override
    public ITransducerEmission getTransducerEmission() {
        return transducerEmission;
    }

    @Override
    public ITransducerReception getTransducerReception() {
        return transducerReception;
    }

    @Override
    public int getTimeslotCount() {
        return timeslots.size();
    }

    @Override
    public T getTimeslot(final int index) {
        // The index is 0-based. An index outside 0 to size-1 throws IndexOutOfBoundsException from
        // the list.
        return timeslots.get(index);
    }

    @Override
    public List<T> getTimeslots() {
        // Returns the list itself, so changes the caller makes to it change this salvo.
        return timeslots;
    }

    @Override
    public double getPRF() {
        return prf;
    }

    @Override
    public boolean isIirFilterEnabled() {
        return isIirFilterEnabled;
    }

    @Override
    public double getSamplingDelay() {
        return samplingDelay;
    }

    @Override
    public double getSamplingDelayOffset() {
        return samplingDelayOffset;
    }

    @Override
    public double getSamplingDepth() {
        return samplingDepth;
    }

    @Override
    public IFIR getFIR() {
        return fir;
    }

    @Override
    public double getAnalogicGainOnElementaryChannel() {
        return analogicGainOnElementaryChannel;
    }

    @Override
    public double getFirstNumericGainOnSum() {
        return firstNumericGainOnSum;
    }

    @Override
    public double getSecondNumericGainOnSum() {
        return secondNumericGainOnSum;
    }

    @Override
    public List<Double> getBeamBalancingGains() {
        return beamBalancingGains;
    }

    @Override
    public boolean isAnaFirst() {
        return isAnaFirst;
    }
}
