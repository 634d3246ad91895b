/*
 * Adds to the salvo base what a Total Focusing Method acquisition needs: switches for the streams
 * and modes, the pixel and ToF grid sizes, the ToF byte table, envelope and column filtering, and
 * TCG curves stepped by getDt. getTimeslot is narrowed to ITimeslotTFM, so each shot carries the
 * ToF grid indices that pick tables out of that buffer.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.nio.ByteBuffer;
import java.util.List;

/** A Total Focusing Method salvo: image grid, ToF table, data streams and post-processing. */
public interface ISalvoTFM extends ISalvoBase {
    @Override
    ITimeslotTFM getTimeslot(int index);

    boolean isEnabled();

    boolean isFMCEnabled();

    boolean isDoubleBankModeEnabled();

    boolean isBoostEnabled();

    boolean isPCIEnabled();

    boolean isEchoDynXEnabled();

    boolean isEchoDynZEnabled();

    boolean isPixelDataEnabled();

    boolean isTofERIdentical();

    int getPixelXCount();

    int getPixelYCount();

    int getTofXCount();

    int getTofYCount();

    /** ToF table as computed by the calling program (doubles). */
    ByteBuffer getTof();

    ETfmEnvelopeMode getEnvelopeMode();

    List<Double> getEnvelopeFilterCoef();

    EFilterMode getFilterMode();

    List<Double> getColummHighPassFilterCoeff();

    int getTCGFirstColumn();

    List<ITCGCurve> getTCGCurves();

    /** Time step of the TCG curves. */
    double getDt();
}
