/*
 * Settings of the autotest firmware, with no salvoes or transducers: only an enabled flag, looked
 * up by GroupTest constant, for each group of hardware tests.
 */
package fr.m2m.hal.settings.data.interfaces.full;

/** Settings of the autotest firmware: which groups of hardware tests run. */
public interface IFullSettingsDataAutotest extends IFullSettingsData {

    /** Groups of tests; the names are those of the first column of testsDescription.csv. */
    enum GroupTest {
        DDR_0, DDR_1, LVDS, FLASH_0, FLASH_1, FLASH_2, AFE_0, AFE_1, AFE_2, AFE_3, ADC_0, ADC_1, HT
    }

    boolean isTestEnabled(GroupTest group);
}
