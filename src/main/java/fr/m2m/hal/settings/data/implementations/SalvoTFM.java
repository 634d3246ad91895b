/*
 * TFM salvo. On top of the shared salvo fields it carries feature flags, the pixel and TOF grid
 * sizes, the TOF table as a ByteBuffer, envelope and column filter settings, and TCG curves. All
 * are public fields that the ISalvoTFM getters return unchanged.
 */
package fr.m2m.hal.settings.data.implementations;

import fr.m2m.hal.settings.data.interfaces.EFilterMode;
import fr.m2m.hal.settings.data.interfaces.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** TFM salvo. */
public class SalvoTFM extends ASalvoBase<ITimeslotTFM> implements ISalvoTFM {
    /**
     * This is the only flag that defaults to true, so a new TFM salvo is enabled unless the flag
     * is cleared. Every other flag starts false.
     */
    public boolean isEnabled = true;
    public boolean isFMCEnabled;
    public boolean isDoubleBankModeEnabled;
    public boolean isBoostEnabled;
    public boolean isPCIEnabled;
    public boolean isEchoDynXEnabled;
    public boolean isEchoDynZEnabled;
    public boolean isPixelDataEnabled;
    public boolean isTOFERIdentical;
    /**
     * The grid counts default to 0. Nothing here ties tofXCount times tofYCount to the size of
     * tof.
     */
    public int pixelXCount;
    public int pixelYCount;
    public int tofXCount;
    public int tofYCount;
    /**
     * This field has no default and stays null until set. getTof returns the buffer itself, so the
     * caller shares its position and limit.
     */
    public ByteBuffer tof;
    /**
     * The envelope and filter modes start at OFF with empty coefficient lists. An untouched salvo
     * therefore reports both as OFF with no coefficients.
     */
    public ETfmEnvelopeMode envelopeMode = ETfmEnvelopeMode.OFF;
    public List<Double> envelopeFilterCoef = new ArrayList<>();
    public EFilterMode filterMode = EFilterMode.OFF;
    public List<Double> colummHighPassFilterCoeff = new ArrayList<>();
    public int tcgFirstColumn;
    public List<ITCGCurve> tcgCurves = new ArrayList<>();
    public double dt;

    public SalvoTFM() {
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean isFMCEnabled() {
        return isFMCEnabled;
    }

    @Override
    public boolean isDoubleBankModeEnabled() {
        return isDoubleBankModeEnabled;
    }

    @Override
    public boolean isBoostEnabled() {
        return isBoostEnabled;
    }

    @Override
    public boolean isPCIEnabled() {
        return isPCIEnabled;
    }

    @Override
    public boolean isEchoDynXEnabled() {
        return isEchoDynXEnabled;
    }

    @Override
    public boolean isEchoDynZEnabled() {
        return isEchoDynZEnabled;
    }

    @Override
    public boolean isPixelDataEnabled() {
        return isPixelDataEnabled;
    }

    @Override
    public boolean isTofERIdentical() {
        // The field is spelled isTOFERIdentical and the getter isTofERIdentical, but both refer to
        // this one flag.
        return isTOFERIdentical;
    }

    @Override
    public int getPixelXCount() {
        return pixelXCount;
    }

    @Override
    public int getPixelYCount() {
        return pixelYCount;
    }

    @Override
    public int getTofXCount() {
        return tofXCount;
    }

    @Override
    public int getTofYCount() {
        return tofYCount;
    }

    @Override
    public ByteBuffer getTof() {
        return tof;
    }

    @Override
    public ETfmEnvelopeMode getEnvelopeMode() {
        return envelopeMode;
    }

    @Override
    public List<Double> getEnvelopeFilterCoef() {
        return envelopeFilterCoef;
    }

    @Override
    public EFilterMode getFilterMode() {
        return filterMode;
    }

    @Override
    public List<Double> getColummHighPassFilterCoeff() {
        return colummHighPassFilterCoeff;
    }

    @Override
    public int getTCGFirstColumn() {
        return tcgFirstColumn;
    }

    @Override
    public List<ITCGCurve> getTCGCurves() {
        return tcgCurves;
    }

    @Override
    public double getDt() {
        return dt;
    }
}
