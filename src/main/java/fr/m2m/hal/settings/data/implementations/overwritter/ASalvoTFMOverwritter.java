/*
 * Adds the TFM-salvo members to the shared forwarding. Flags, pixel and time-of-flight counts, the
 * time-of-flight buffer, envelope and filter settings, TCG data and dt all come from the wrapped
 * ISalvoTFM at each call. A subclass overrides only the members it changes, as the merged TFM
 * salvo view does for FMC.
 */
package fr.m2m.hal.settings.data.implementations.overwritter;

import fr.m2m.hal.settings.data.interfaces.EFilterMode;
import fr.m2m.hal.settings.data.interfaces.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.nio.ByteBuffer;
import java.util.List;

/** View of a TFM salvo: every member not overridden is read from the wrapped salvo. */
public abstract class ASalvoTFMOverwritter extends ASalvoBaseOverwritter<ISalvoTFM> implements ISalvoTFM {

    protected ASalvoTFMOverwritter(final ISalvoTFM base) {
        super(base);
    }

    @Override
    public ITimeslotTFM getTimeslot(final int index) {
        // Narrows the return type to ITimeslotTFM, so callers holding a TFM view need no cast.
        return base.getTimeslot(index);
    }

    @Override
    public boolean isEnabled() {
        return base.isEnabled();
    }

    @Override
    public boolean isFMCEnabled() {
        return base.isFMCEnabled();
    }

    @Override
    public boolean isDoubleBankModeEnabled() {
        return base.isDoubleBankModeEnabled();
    }

    @Override
    public boolean isBoostEnabled() {
        return base.isBoostEnabled();
    }

    @Override
    public boolean isPCIEnabled() {
        return base.isPCIEnabled();
    }

    @Override
    public boolean isEchoDynXEnabled() {
        return base.isEchoDynXEnabled();
    }

    @Override
    public boolean isEchoDynZEnabled() {
        return base.isEchoDynZEnabled();
    }

    @Override
    public boolean isPixelDataEnabled() {
        return base.isPixelDataEnabled();
    }

    @Override
    public boolean isTofERIdentical() {
        return base.isTofERIdentical();
    }

    @Override
    public int getPixelXCount() {
        return base.getPixelXCount();
    }

    @Override
    public int getPixelYCount() {
        return base.getPixelYCount();
    }

    @Override
    public int getTofXCount() {
        return base.getTofXCount();
    }

    @Override
    public int getTofYCount() {
        return base.getTofYCount();
    }

    @Override
    public ByteBuffer getTof() {
        // Passes the buffer on as the base returns it, taking no duplicate or slice here, so its
        // position and limit are whatever the base hands out.
        return base.getTof();
    }

    @Override
    public ETfmEnvelopeMode getEnvelopeMode() {
        return base.getEnvelopeMode();
    }

    @Override
    public List<Double> getEnvelopeFilterCoef() {
        return base.getEnvelopeFilterCoef();
    }

    @Override
    public EFilterMode getFilterMode() {
        return base.getFilterMode();
    }

    @Override
    public List<Double> getColummHighPassFilterCoeff() {
        return base.getColummHighPassFilterCoeff();
    }

    @Override
    public int getTCGFirstColumn() {
        return base.getTCGFirstColumn();
    }

    @Override
    public List<ITCGCurve> getTCGCurves() {
        return base.getTCGCurves();
    }

    @Override
    public double getDt() {
        return base.getDt();
    }
}
