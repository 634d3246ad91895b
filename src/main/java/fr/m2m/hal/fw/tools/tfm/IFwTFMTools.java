/*
 * The sizing methods return ITFMAreaProperties, the TOF conversion and export methods work on
 * ByteBuffers for a given salvo, and computeTFMDigitalGains returns the ITFMDigitalGains split.
 * Only signatures are shown, so the arithmetic lives in the implementations.
 */
package fr.m2m.hal.fw.tools.tfm;

import java.io.File;
import java.nio.ByteBuffer;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;

/**
 * Tools of a TFM firmware: image area sizing, CIVA to firmware TOF table conversion and split of the
 * TFM gain.
 */
public interface IFwTFMTools extends IHALFirmwareTools {

    int computeTFMPixelCountMin();

    /** @return the pixels of a square image over a count of TOF */
    int getCountOfPixelForImage(int tofParam);

    ITFMAreaProperties computeTFMAreaProperties(double xSize, double zSize, double tofLimit);

    ITFMAreaProperties computeTFMAreaOptimizedProperties(double xSize, double zSize, double tofLimit);

    /**
     * Takes separate CIVA and firmware TOF count limits, because the two tables can differ in
     * size.
     */
    ByteBuffer convertCivaTofToFWTof(ByteBuffer civaBuffer, int civaTofCountMax, int fwTofCountMax, ISalvoTFM salvo);

    /**
     * The gains and flags go in, and the split between scale factor and post-processing comes out.
     */
    ITFMDigitalGains computeTFMDigitalGains(double paGain, double analogicGainA, double analogicGainB,
            boolean increaseGainRSB, boolean linearModeEnabled);

    void exportCivaTofToCSV(File file, ByteBuffer buffer, ISalvoTFM salvo);

    /**
     * Unlike the CIVA export, the channel count and TOF length are passed in explicitly.
     */
    void exportFwTofToCSV(File file, ByteBuffer buffer, int channels, int tofLength, ISalvoTFM salvo);
}
