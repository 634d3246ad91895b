/*
 * TCG curve: its time and gain points, a gain offset and a synchronisation flag.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.List;

/** Time-corrected gain curve. */
public interface ITCGCurve {
    List<ITCGPoint> getPoints();

    double getGainOffset();

    boolean isSynchronized();
}
