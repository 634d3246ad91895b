/*
 * Records which autotest groups are enabled in an EnumSet that only grows. enableTest adds a
 * group, enabling one twice has no further effect, and nothing here disables a group.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;

import java.util.EnumSet;
import java.util.Set;

/** Autotest settings; no test is enabled at first. */
public class FullSettingsDataAutotest implements IFullSettingsDataAutotest {
    private final Set<GroupTest> enabledTests = EnumSet.noneOf(GroupTest.class);

    public FullSettingsDataAutotest() {
    }

    public void enableTest(final GroupTest group) {
        enabledTests.add(group);
    }

    @Override
    public boolean isTestEnabled(final GroupTest group) {
        return enabledTests.contains(group);
    }
}
