/*
 * Flat settings set for the ATFM firmware. It has no salvo list: the transducer pair, a single
 * calibration, the trigger, the coders, the PRF, the sampling window and the gain stages are all
 * given directly. Times are in µs and the PRF in MHz, as on salvoes. getCoderSimu may return null,
 * and the fixture's ATFM settings do return null, so readers have to check it before use.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.ICoder;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.ITrigger;

/** Complete settings of the ATFM firmware: one transducer pair, one shot per active emission channel. */
public interface IFullSettingsDataATFM extends IFullSettingsData {
    ITransducerEmission getTransducerEmission();

    ITransducerReception getTransducerReception();

    ITransducerCalibration getTransducerCalibration();

    ITrigger getTrigger();

    ICoder getCoder();

    /** May be null. */
    ICoderSimu getCoderSimu();

    /** PRF (MHz). */
    double getPRF();

    double getSamplingDelay();

    double getSamplingDepth();

    double getAnalogicGainOnElementaryChannel();

    double getFirstNumericGainOnSum();

    double getSecondNumericGainOnSum();

    /**
     * The only gain here with no counterpart among the gain getters of ISalvoBase.
     */
    double getNumericGainOnSumOfProfil();
}
