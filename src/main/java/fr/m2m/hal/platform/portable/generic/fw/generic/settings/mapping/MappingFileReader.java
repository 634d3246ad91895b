package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Read parameter file of settingsMapping. The file format is:
 * 
 * <pre>
 * name;nbBits;rightShift;group;type;defaultValue
 * </pre>
 * 
 * Where name a unique identifier per group, nbBits the numbers bits of variable, rightShift is the
 * right shift offset for un-align variable, group a string to define a group, type is the enum of
 * {@link SettingType} and defaultValue a long value for bytebuffer
 * initialisation.
 */
public class MappingFileReader {

  /**
   * Store all entries for each group in the same order as in the file.
   */
  private final Map<String, List<SettingEntry>> entries = new HashMap<>();
  /**
   * Store all groups id in the same order as in the file.
   */
  private final List<String> groupName = new ArrayList<>();
  private final String pathToCsvFile;

  /**
   * Constructor.
   * 
   * @param pathToCsvFile
   *          File to parse
   */
  public MappingFileReader(String pathToCsvFile) {
    this.pathToCsvFile = pathToCsvFile;
  }

  /**
   * Parse file to create all SettingEntry. Check no param with same name is found in a same group.
   * 
   * @throws IOException
   *           Exception during file opening and reading.
   */
  public void initialize() throws IOException {
    // The reader is closed even when a line fails to parse, and entries read before the failure
    // stay in the maps.
    try (BufferedReader reader = new BufferedReader(new FileReader(this.pathToCsvFile));) {
      String line;
      SettingEntry entry;
      // Null never equals a group string, so the first data line always opens a group.
      String previousGroupName = null;
      List<SettingEntry> params = null;
      // Save parameters name. Check if not already declared
      Set<String> alreadyDeclaredParams = new HashSet<>();

      while ((line = reader.readLine()) != null) {
        // # -> comment lines
        if (line.startsWith("#") || line.isEmpty()) {
          continue;
        }
        entry = createEntry(line);
        // we check if this a new group.
        if (!entry.group.equals(previousGroupName)) {
          previousGroupName = entry.group;
          params = entries.get(previousGroupName);
          if (params == null) {
            params = new ArrayList<>();
            // Accumulate new group name
            entries.put(previousGroupName, params);
            // Save first the group name
            groupName.add(previousGroupName);
          }
        }
        // Add param paramName if not already added
        if (alreadyDeclaredParams.contains(entry.group + ";" + entry.paramName)) {
          throw new HALInternalException("Invalid settings.csv file ! <" + entry.paramName
                  + "> is not unique is the group <" + entry.getGroup() + ">");
        } else {
          alreadyDeclaredParams.add(entry.group + ";" + entry.paramName);
        }
        // Save entries
        params.add(entry);
      }
    }
  }

  /**
   * Getter of entries.
   * 
   * @return all entries
   */
  public Map<String, List<SettingEntry>> getEntries() {
    return entries;
  }

  /**
   * Getter of groupName.
   * 
   * @return all group ID
   */
  public List<String> getGroupName() {
    return groupName;
  }

  /**
   * Create a setting entry from string.
   * 
   * @param line
   *          current line
   * @return a SettingEntry
   */
  private SettingEntry createEntry(String line) {
    // StringTokenizer skips empty fields, so an empty column shifts every later value one place
    // left.
    StringTokenizer tokenizer = new StringTokenizer(line, ";");
    int nbTokens = tokenizer.countTokens();
    if (nbTokens < 5) {
      throw new HALInternalException("nbTokens = " + nbTokens + " < 5");
    }
    // Names and groups are lowercased, so lookups by name must use lowercase.
    String paramName = tokenizer.nextToken().toLowerCase();
    // Byte.valueOf rejects values outside -128..127, and surrounding spaces, with
    // NumberFormatException.
    byte nbBits = Byte.valueOf(tokenizer.nextToken());
    byte offsetBits = Byte.valueOf(tokenizer.nextToken());
    String group = tokenizer.nextToken().toLowerCase();
    String type = tokenizer.nextToken();
    long longValue = Long.valueOf(tokenizer.nextToken());

    // Keeps the low 32 bits, so the column may hold signed or unsigned 32-bit values: 4294967295
    // and -1 both give -1, and 4294967296 gives 0.
    int defaultValue = (int) (longValue & 4294967295L);
    return new SettingEntry(paramName, nbBits, offsetBits, group, SettingType.fromString(type),
                            defaultValue);
  }

  /**
   * File internal object use to store data readed in the file.
   */
  public static class SettingEntry {
    public final String paramName;
    public final String group;
    public final byte nbBits;
    public final byte offsetBits;
    public final SettingType type;
    public final int defaultValue;

    /**
     * Constructor of SettingEntry.
     */
    public SettingEntry(String paramName, byte nbBits, byte offsetBits, String group,
            SettingType type, int defaultValue) {
      this.paramName = paramName;
      this.nbBits = nbBits;
      this.offsetBits = offsetBits;
      this.group = group;
      this.type = type;
      this.defaultValue = defaultValue;
    }

    /**
     * Getter of paramName.
     * 
     * @return paramName
     */
    public String getParamName() {
      return paramName;
    }

    /**
     * Getter of nbBits.
     * 
     * @return nbBits
     */
    public byte getNbBits() {
      return nbBits;
    }

    /**
     * Getter of offsetBits.
     *
     * @return offsetBits
     */
    public byte getOffsetBits() {
      return offsetBits;
    }

    /**
     * Getter of group.
     *
     * @return group
     */
    public String getGroup() {
      return group;
    }

    /**
     * Getter of type.
     *
     * @return type
     */
    public SettingType getType() {
      return type;
    }

    /**
     * Getter of defaultValue.
     *
     * @return defaultValue
     */
    public int getDefaultValue() {
      return defaultValue;
    }
  }
}
