/*
 * Contract for named access to the settings buffer, plus its sizes, the extra settings zone, the
 * timeslot count and export to text or binary files.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Read and write by name the settings of a firmware settings buffer, whose layout comes from the
 * firmware folder's groups.csv and settings.csv. The iteration selects the repetition of the
 * group holding the setting (the timeslot for group setting_dynamic).
 */
public interface IBufferMapper {
    void initializeWithDefaultValues();

    int getParamSizeInBit(String name);

    SettingType getParamType(String name);

    /**
     * @return count of settings whose name matches the regular expression
     */
    int countParam(String nameRegex);

    /**
     * An iteration of 0 addresses the first repetition; the setters use it for settings that are
     * not per timeslot.
     */
    void setSignedValue(String name, int iteration, int value);

    int getSignedParam(String name, int iteration);

    void setUnsignedValue(String name, int iteration, int value);

    int getUnsignedParam(String name, int iteration);

    void setFloatValue(String name, int iteration, float value);

    void setBoolean(String name, int iteration, boolean value);

    /**
     * Array setters take no iteration argument.
     */
    void setFloatArray(String name, double[] values);

    void setUnsignedArray(String name, int[] values);

    void setSignedArray(String name, int[] values);

    void exportSettingsInTxtFormatOld(File file, String... excludedGroups) throws IOException;

    void exportSettingsInTxtFormat(File file, String... excludedGroups) throws IOException;

    void exportSettingsInBinaryFile(File file) throws IOException;

    /**
     * SettingsComputerATFM writes its profiler block straight into this buffer.
     */
    ByteBuffer getBuffer();

    int getSettingsSize();

    int getExtraSettingsSize();

    /**
     * Byte offset of the extra settings zone, where SettingsComputerATFM places its 12 words.
     */
    int getExtraSettingsOffset();

    int getTimeslotCount();

    /**
     * @return value divided by step, rounded half up
     */
    int round(double value, double step);
}
