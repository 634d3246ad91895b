/*
 * Implements the settings-writer contract by delegating to an IBufferMapperSupport, which owns the
 * settings buffer and its group mapping. Value limits are derived here from each parameter's
 * mapped bit size and type; the export methods only choose which groups to hide and pass the
 * output file on. Callers initialize the buffer with initializeWithDefaultValues before values are
 * set or exported.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.SettingType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class AGenericFwGenericSettingsBufferWriter implements IGenericFwGenericSettingsBufferWriter {

  final private IPlatformProperties platformProperties;
  public final IBufferMapperSupport bufferMapperSupport;

  public AGenericFwGenericSettingsBufferWriter(final IPlatformProperties pp, final IBufferMapperSupport bufferMapperSupport) {
    platformProperties = pp;
    this.bufferMapperSupport = bufferMapperSupport;
  }

  @Override
  public void updateSettingsMapping() {
    this.bufferMapperSupport.updateGroups();
  }

  @Override
  public double getSettingMaxValue(String settingName) {
    int bitSize = this.bufferMapperSupport.getParamSizeInBit(settingName);
    SettingType paramType = this.bufferMapperSupport.getParamType(settingName);

    switch(paramType) {
      case Flags:
      case Unsigned:
        // Full unsigned range of the bit width, e.g. 8 bits gives 2^8 - 1 = 255; flag fields use
        // the same limit.
        return Math.pow(2, bitSize) - 1.0;
      case Signed:
        // Two's-complement upper bound, e.g. 8 bits gives 2^7 - 1 = 127.
        return Math.pow(2, bitSize - 1) - 1.0;
      case Float:
        // Only single-precision floats are accepted; any other width is reported as an internal
        // mapping error rather than clamped.
        if (bitSize != 32) {
          throw new HALInternalException("Float type must be coded on 32 bits!");
        } else {
          // Largest finite 32-bit float value, so float settings are bounded by the representable
          // range.
          return 3.4028234663852886e+38; // FLT_MAX in <float.h>
        }
      default:
        throw new HALUnsupportedOperationException();
    }
  }
  
  @Override
  public double getSettingMinValue(String settingName) {
    int bitSize = this.bufferMapperSupport.getParamSizeInBit(settingName);
    SettingType paramType = this.bufferMapperSupport.getParamType(settingName);

    switch(paramType) {
      case Flags:
      case Unsigned:
        return 0.0;
      case Signed:
        // Two's-complement lower bound, e.g. 8 bits gives -2^7 = -128.
        return - Math.pow(2, bitSize - 1);
      case Float:
        if (bitSize != 32) {
          throw new HALInternalException("Float type must be coded on 32 bits!");
        } else {
          return -3.4028234663852886e+38; // -FLT_MAX in <float.h>
        }
      default:
        throw new HALUnsupportedOperationException();
    }
  }

  @Override
  public boolean settingExists(String settingName) {
    // A setting counts as existing as soon as the mapper reports at least one occurrence of its
    // name; several occurrences are also accepted.
    return this.bufferMapperSupport.countParam(settingName) >= 1;
  }

  @Override
  public void initializeWithDefaultValues(int timeslotCount) {
    this.bufferMapperSupport.initializeWithDefaultValues(timeslotCount);
  }

  @Override
  public final void exportSettings(File output, boolean forHumans) throws IOException {
    // Human-readable output hides the DAC_CURVE and FIR_SET groups; the full export passes an
    // empty list so every group is written.
    final String[] hiddenGroups = forHumans ? new String[]{"DAC_CURVE", "FIR_SET"} : new String[]{};
    this.bufferMapperSupport.exportSettingsInTxtFormat(output, hiddenGroups);
  }

  @Override
  public final void exportSettingsOld(File output, boolean forHumans) throws IOException {
    final String[] hiddenGroups = forHumans ? new String[]{"DAC_CURVE", "FIR_SET"} : new String[]{};
    this.bufferMapperSupport.exportSettingsInTxtFormatOld(output, hiddenGroups);
  }

  @Override
  public final void writeBuffer(File output) throws IOException {
    // Binary export writes the raw mapped buffer, the same one returned by getBuff.
    this.bufferMapperSupport.exportSettingsInBinaryFile(output);
  }

  public final IBufferMapperSupport getBufferMapperSupport() {
    return bufferMapperSupport;
  }

  @Override
  public ByteBuffer getBuff() {
    return this.bufferMapperSupport.getBuffer();
  }
  
  public IPlatformProperties getPlatformProperties() {
    return platformProperties;
  }
}
