package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

/**
 * TFM writer of a platform with a reception multiplexer: it tracks, per timeslot, the mux entries
 * already used.
 */
public interface IGenericFwTFMWithMuxSettingsBufferWriter extends IGenericFwTFMSettingsBufferWriter {
    /**
     * Forgets the mux entries used; to call before the timeslots are written.
     */
    void resetMuxConstraint(int maxTimeslotCount);
}
