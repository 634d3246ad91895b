/*
 * Supplies the mapping groups and the groups.csv lines from which a buffer layout is built.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.util.List;

/**
 * Source of the group and mapping definitions of a settings buffer.
 */
public interface IGroupGenerator {
    List<MappingGroup> getMappingGroups();

    SettingsGroup[] getSettingsGroups();
}
