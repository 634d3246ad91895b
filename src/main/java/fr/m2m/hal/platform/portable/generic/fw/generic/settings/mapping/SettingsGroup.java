/*
 * Immutable holder of one groups.csv line.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * One line of groups.csv: name, repetition (-1 = one iteration per timeslot) and position.
 */
public class SettingsGroup {
    private final String name;
    /**
     * A value of -1 is kept as read; it is not resolved to a timeslot count here.
     */
    private final int repetition;
    private final int position;

    public SettingsGroup(String name, int repetition, int position) {
        this.name = name;
        this.repetition = repetition;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getRepeatition() {
        return repetition;
    }

    public int getPosition() {
        return position;
    }
}
