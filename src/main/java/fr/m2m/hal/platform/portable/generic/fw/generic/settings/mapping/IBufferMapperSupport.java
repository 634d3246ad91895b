package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * A buffer mapper that rebuilds its buffer when the group definitions or the timeslot count
 * change.
 */
public interface IBufferMapperSupport extends IBufferMapper {
    /**
     * Reloads the group definitions and resets the buffer to its defaults.
     */
    void updateGroups();

    /**
     * Resets the buffer to its defaults, sized for the given timeslot count.
     */
    void initializeWithDefaultValues(int timeslotCount);
}
