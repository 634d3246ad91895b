/*
 * Builds the settings layout from two CSV files. GroupFileReader turns the group file into
 * SettingsGroup objects, and MappingFileReader turns the settings file into one MappingGroup per
 * group, each holding a Mapping per parameter and a buffer of default values. Both results are
 * built in the constructor, but each getter parses its file again and returns newly built objects,
 * so the files must still be readable whenever the getters are called.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingFileReader.SettingEntry;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Generator of settings. This class is helper to build Configurations settings objects.
 */
public class GroupGenerator implements IGroupGenerator {
  private final SettingsGroup[] settingsGroup;
  private final List<MappingGroup> mappingGroup;
  private final File settingsGroupCsv;
  private final File settingsCsv;

  /**
   * Constructs a GroupGenerator object to generate and manipulate a SettingGroups object
   *
   * @param settingsGroupCsv
   *          the settings_group.csv file
   * @param settingsCsv
   *          the settings.csv file
   */
  public GroupGenerator(File settingsGroupCsv, File settingsCsv) {
    this.settingsGroupCsv = settingsGroupCsv;
    this.settingsCsv = settingsCsv;
    settingsGroup = new GroupFileReader(this.settingsGroupCsv.getAbsolutePath()).getGroups();
    mappingGroup = createMappingGroupList();
  }

  /**
   * Groups come out in the order in which MappingFileReader first met them in the file, and a read
   * failure is rethrown as HALInternalException.
   */
  private List<MappingGroup> createMappingGroupList() {
    List<MappingGroup> mappingGroups = new ArrayList<>();
    MappingFileReader mappingFileReader = new MappingFileReader(settingsCsv.getAbsolutePath());
    try {
      mappingFileReader.initialize();
    } catch (IOException ex) {
      throw new HALInternalException("Fail to initialize mapping configuration", ex);
    }
    for (String key : mappingFileReader.getGroupName()) {
      List<SettingEntry> settingsEntries = mappingFileReader.getEntries().get(key);
      MappingGroup mappingGroup = new MappingGroup(key);
      // Entries are packed into 4-byte words: an entry with bit offset 0 opens a new word unless
      // it is the group's first, and an entry with a non-zero bit offset shares the current word.
      // Example: a(0), b(16), c(0) land at bytes 0, 0 and 4, and the group size becomes 8.
      int offsetInBytes = 0;
      boolean isFirst = true;
      for (SettingEntry paramConf : settingsEntries) {
        if (!isFirst && paramConf.getOffsetBits() == 0) {
          offsetInBytes += 4;
        }
        Mapping mapping =
                new Mapping(paramConf.getParamName(), offsetInBytes, paramConf.getOffsetBits(),
                            paramConf.getNbBits(), paramConf.getType());
        isFirst = false;
        mappingGroup.add(mapping);
      }
      // This second pass is needed because the buffer size is known only after every mapping has
      // been added; each default is written at its mapping's byte and bit position, in the
      // platform's native byte order.
      ByteBuffer defaultValues = ByteBuffer.allocate(mappingGroup.getIterationSizeInBytes());
      defaultValues.order(ByteOrder.nativeOrder());
      for (SettingEntry paramConf : settingsEntries) {
        Mapping mapping = mappingGroup.get(paramConf.getParamName());
        BufferIO.putSignedCustom(defaultValues, mapping.getOffsetInBytes(),
                                 mapping.getOffsetInBits(), mapping.getNbBits(),
                                 paramConf.getDefaultValue());
      }
      mappingGroup.setDefaultValues(defaultValues);
      mappingGroups.add(mappingGroup);
    }
    return mappingGroups;
  }

  @Override
  public List<MappingGroup> getMappingGroups() {
    return createMappingGroupList();
  }

  @Override
  public SettingsGroup[] getSettingsGroups() {
    return new GroupFileReader(this.settingsGroupCsv.getAbsolutePath()).getGroups();
  }
}
