package fr.m2m.hal.fw.tools.tfm;

/**
 * Split of a requested TFM gain (dB) between the firmware data scale factor and the host
 * post-processing.
 */
public interface ITFMDigitalGains {

    /** @return the gain applied by the firmware data scale factor */
    double getScaleAdjustGain();

    /** @return the gain left to the post-processing */
    double getPostProcessingGain();
}
