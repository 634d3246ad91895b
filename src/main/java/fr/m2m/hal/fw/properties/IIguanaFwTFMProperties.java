/*
 * Everything of the TFM properties plus one sample limit.
 */
package fr.m2m.hal.fw.properties;

/**
 * Properties of the Iguana TFM firmware, which adds the double-bank limit.
 */
public interface IIguanaFwTFMProperties extends IGekkoFwTFMProperties {

    int getTFMDoubleBankSampleCountMax();
}
