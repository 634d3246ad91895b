/*
 * Command-line generator of a binary autotest settings file. File paths and options come from
 * system properties. A buffer mapper is filled from the groups and settings CSV files with default
 * values for the timeslot count, and settings version 13 is stamped. When size adjustment is
 * requested, the at_* parameters pick which autotests are enabled, and the V13 frame analyzer then
 * derives frame, packet and footer sizes from that selection. The buffer is finally exported as a
 * binary file.
 */
package fr.m2m.hal.platform.portable.iguana.fw.autotest;

import fr.m2m.hal.platform.portable.generic.fw.autotest.settings.frame.IguanaFwAutotestFrameSizeV13;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupGenerator;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;

import java.io.File;
import java.io.IOException;

public class IguanaFwAutotestSettingsHelper {

    public static void main(String[] args) {

        final String SETTINGS_CSV_PARAM = "SETTINGS_CSV";
        final String GROUPS_CSV_PARAM = "GROUPS_CSV";
        final String TIMESLOT_COUNT_PARAM = "TIMESLOT_COUNT";
        final String ADJUST_TEST_SIZE_PARAM = "ADJUST_TEST_SIZE";
        final String SETTINGS_BIN_OUT_PARAM = "SETTINGS_BIN_OUT";

        String settingsCsvFileName = System.getProperty(SETTINGS_CSV_PARAM);
        String groupCsvFileName = System.getProperty(GROUPS_CSV_PARAM);
        String timeslotCountParam = System.getProperty(TIMESLOT_COUNT_PARAM);
        String adjustTestSizeParam = System.getProperty(ADJUST_TEST_SIZE_PARAM);
        String settingsBinFileNameOut = System.getProperty(SETTINGS_BIN_OUT_PARAM);

        // TIMESLOT_COUNT is mandatory: a missing or non-numeric value makes parseInt throw
        // NumberFormatException before any file is read.
        final int timeslotCount = Integer.parseInt(timeslotCountParam);
        BufferMapperSupport bufferMapperSupport = new BufferMapperSupport(new GroupGenerator(new File(groupCsvFileName), new File(settingsCsvFileName)));
        // Defaults must be loaded before any set or count call, since those calls work on the
        // initialized buffer.
        bufferMapperSupport.initializeWithDefaultValues(timeslotCount);

        // The version is written at index 0 of settings_version.
        bufferMapperSupport.setUnsignedValue("settings_version", 0, 13);

        // Boolean.parseBoolean is true only for "true" in any case, so an absent ADJUST_TEST_SIZE
        // skips all test sizing.
        final boolean adjustTestSize = Boolean.parseBoolean(adjustTestSizeParam);
        if (adjustTestSize) {
            IguanaFwAutotestFrameSizeV13 analyzer = new IguanaFwAutotestFrameSizeV13();
            // Collects the enabled test groups. The analyzer's sizes below are computed from this
            // selection, so every initializeAtTest call must come before them.
            FullSettingsDataAutotest atFullSettingsData = new FullSettingsDataAutotest();

            // Check if at_ddr_0 is defined.
            // using at_ddr_0!=0 to select the test
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_ddr_0", IFullSettingsDataAutotest.GroupTest.DDR_0);

            // Check if at_ddr_1 is defined.
            // using at_ddr_1!=0 to select the test
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_ddr_1", IFullSettingsDataAutotest.GroupTest.DDR_1);
            // Same rule as the DDR tests: a nonzero at_lvds enables the LVDS test.
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_lvds", IFullSettingsDataAutotest.GroupTest.LVDS);
            // The FLASH_0, FLASH_1, FLASH_2 tests stay disabled
            // if their parameters can not be found in settings.csv file.
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_flash_0", IFullSettingsDataAutotest.GroupTest.FLASH_0);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_flash_1", IFullSettingsDataAutotest.GroupTest.FLASH_1);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_flash_2", IFullSettingsDataAutotest.GroupTest.FLASH_2);
            // The AFE and ADC tests follow the same rule, each keyed by its own at_* parameter.
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_afe_0", IFullSettingsDataAutotest.GroupTest.AFE_0);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_afe_1", IFullSettingsDataAutotest.GroupTest.AFE_1);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_afe_2", IFullSettingsDataAutotest.GroupTest.AFE_2);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_afe_3", IFullSettingsDataAutotest.GroupTest.AFE_3);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_adc_0", IFullSettingsDataAutotest.GroupTest.ADC_0);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_adc_1", IFullSettingsDataAutotest.GroupTest.ADC_1);
            initializeAtTest(bufferMapperSupport, atFullSettingsData, false, "at_ht", IFullSettingsDataAutotest.GroupTest.HT);

            // The frame and footer values are set unconditionally, whereas size_fw_packet_autotest
            // goes through setUnsigned and is skipped with a message when the CSV lacks it.
            bufferMapperSupport.setUnsignedValue("size_frame_lossless", 0, analyzer.getFrameSize(atFullSettingsData));
            setUnsigned(bufferMapperSupport, "size_fw_packet_autotest", 0, analyzer.getAutotestBlockSize(atFullSettingsData));
            bufferMapperSupport.setUnsignedValue("addr_footer_lossless", 0, analyzer.getFrameFooterAddress(atFullSettingsData));
            bufferMapperSupport.setUnsignedValue("size_footer_lossless", 0, analyzer.getFrameFooterSize(atFullSettingsData));
        }

        try {
            // The success message also goes to standard error, like the other diagnostics.
            bufferMapperSupport.exportSettingsInBinaryFile(new File(settingsBinFileNameOut));
            System.err.println("File generated: <" + settingsBinFileNameOut + ">");
        } catch (IOException e) {
            System.err.println("Failed to generate binary settings file !");
            // The IOException is rethrown unchecked, so main ends with that exception instead of
            // returning normally.
            throw new RuntimeException(e);
        }
    }

    /**
     * A key present in the CSV enables the group only if its value at index 0 is nonzero. A
     * present zero leaves the group untouched. An absent key is logged and falls back to
     * defaultValue, and every call in main passes false, so missing keys leave their tests
     * disabled.
     */
    private static void initializeAtTest(BufferMapperSupport bufferMapperSupport,
            FullSettingsDataAutotest atFullSettingsData,
            boolean defaultValue,
            String settingKey,
            IFullSettingsDataAutotest.GroupTest group) {
        if (bufferMapperSupport.countParam(settingKey) > 0) {
            if (bufferMapperSupport.getUnsignedParam(settingKey, 0) != 0) {
                atFullSettingsData.enableTest(group);
            }
        } else {
            System.err.println("Settings " + settingKey + " not defined; default value = " + defaultValue);
            if (defaultValue) {
                atFullSettingsData.enableTest(group);
            }
        }
    }

    /**
     * Writes the value only if the parameter exists in the mapper; otherwise it just logs the
     * missing name.
     */
    private static void setUnsigned(BufferMapperSupport bufferMapperSupport,
            String settingName,
            int index,
            int value) {
        if (bufferMapperSupport.countParam(settingName) > 0) {
            bufferMapperSupport.setUnsignedValue(settingName, index, value);
        } else {
            System.err.println("Settings " + settingName + " not defined");
        }
    }

}
