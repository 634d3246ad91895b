package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Group of all mapping composing a family. This container is simple. Construction Mapping object
 * before to put in this container is needed.
 */
public class MappingGroup {
  /**
   * This is a HashMap, so getValues and getKeys do not follow file order.
   */
  public final Map<String, Mapping> mappings = new HashMap<>();
  public final String name;
  // Total size for iteration is the sum of aligned size of each var
  private int sizeInBytes = 0;
  private ByteBuffer defaultValues;

  /**
   * Constructor.
   * 
   * @param name
   *          group name to store
   */
  public MappingGroup(String name) {
    this.name = name;
  }

  /**
   * Maps a parameter to his name by using a map.
   * 
   * @param mapping
   *          the mapping object to add
   */
  public void add(Mapping mapping) {
    // Compute size of family is the sum of size of each var (aligned). It's needed to compute
    // family
    // byte buffer.
    if (mapping.offsetInBits == 0) {
      sizeInBytes += 4;
    }
    mappings.put(mapping.paramName, mapping);
  }

  /**
   * Retrieve Mapping corresponding to param name.
   * 
   * @param paramName
   *          parameter name
   * @return mapping which has same param name, null otherwise
   */
  public Mapping get(String paramName) {
    return mappings.get(paramName);
  }

  /**
   * Find the numbers of param match the regex.
   * 
   * @param regex
   *          regex for parameters name
   * @return the number of matches
   */
  public int countParam(String regex) {
    // String.matches needs the whole name to match, so a plain name counts only that exact key,
    // not numbered variants.
    int nb = 0;
    for (String key : mappings.keySet()) {
      if (key.matches(regex)) {
        nb++;
      }
    }
    return nb;
  }

  public int getIterationSizeInBytes() {
    return sizeInBytes;
  }

  public ByteBuffer getDefaultValues() {
    return defaultValues;
  }

  public void setDefaultValues(ByteBuffer defaultValues) {
    // The buffer is kept as passed, not copied.
    this.defaultValues = defaultValues;
  }

  public Collection<Mapping> getValues() {
    return mappings.values();
  }

  public Set<String> getKeys() {
    return mappings.keySet();
  }

  public String getName() {
    return name;
  }

}
