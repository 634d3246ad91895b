/*
 * Read-only contract shared by every kind of salvo: the transducer pair, ordered timeslots, the
 * sampling window, the FIR and the gain stages. ISalvo and ISalvoTFM override getTimeslot
 * covariantly, so code that holds only this base sees ITimeslotBase. The wildcard list type of
 * getTimeslots lets an implementation return a list of a timeslot subtype as it is.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.List;

/**
 * What every salvo has: an ordered group of timeslots (shots) sharing an emission and a reception
 * transducer. Times in µs, PRF in MHz.
 */
public interface ISalvoBase {
    ITransducerEmission getTransducerEmission();

    ITransducerReception getTransducerReception();

    int getTimeslotCount();

    ITimeslotBase getTimeslot(int index);

    List<? extends ITimeslotBase> getTimeslots();

    double getPRF();

    boolean isIirFilterEnabled();

    double getSamplingDelay();

    double getSamplingDelayOffset();

    double getSamplingDepth();

    IFIR getFIR();

    double getAnalogicGainOnElementaryChannel();

    double getFirstNumericGainOnSum();

    double getSecondNumericGainOnSum();

    /** One gain per timeslot; may be null or empty. */
    List<Double> getBeamBalancingGains();

    boolean isAnaFirst();
}
