/*
 * Gives a read-only view of one device's limits and identity; it has no setters, and callers query
 * it to bound the settings they build. Each component comes back as its own properties object. The
 * CPU and OS objects carry a revision from the shared enum. Many limits come in pairs: a plain
 * range and a SettingsFw range for the same quantity. PA pulse tension has both a global range and
 * a range per pulser group, and getPaPulseTensionGroupCount gives the number of groups.
 */
package fr.m2m.hal.platform;

import java.util.Date;

/**
 * Limits of one device, loaded from its platform.properties: channel counts, storage and FIFO
 * sizes (MiB), FIR bands, PRF, pulse tensions per pulser group and pulse widths (ns); with its
 * identification: revisions, calibration date, battery and temperature thresholds, and what its
 * touch screen, CPU, OS and GPU offer.
 */
public interface IPlatformProperties extends IHardwareRevision {

    EnumPlatform getPlatform();

    Revision getRevision();

    boolean isCalibrated();

    Date getCalibrationDate();

    ITouchScreenProperties getTouchScreenProperties();

    ICPUProperties getCPUProperties();

    IOSProperties getOSProperties();

    IGPUProperties getGPUProperties();

    int getCountOfCoderMax();

    /**
     * This is the total PA channel count; the emission and reception counts below are separate
     * queries.
     */
    int getCountOfPAChannelMax();

    /** @return the emission channels of the fitted mux */
    int getCountOfPAChannelEmissionMax();

    /** @return the reception channels of the fitted mux */
    int getCountOfPAChannelReceptionMax();

    /** @return the reception channels the file declares, upper bound of the mux's */
    int getCountOfMUXPAChannelReceptionMax();

    int getCountOfConvChannelMax();

    int getCountOfConvChannelEmissionMax();

    int getCountOfConvChannelReceptionMax();

    int getCountOfCustomChannelTofdMax();

    /** @return true when the two conventional channels disturb each other */
    boolean hasConvCrossTalk(int index1, int index2);

    double getStorageSpeedMax();

    double getStorageReservedSize();

    double getPhysicalMemoryReservedFreeSpaceSize();

    double getPagingFileReservedFreeSpaceSize();

    double getFifoFrameUnprocessedSizeMax();

    double getFifoFrameProcessedSizeMax();

    /**
     * The name is spelled with "Fame", so an implementation must use that exact spelling to
     * override it.
     */
    double getFifoFameToWriteSizeMax();

    /**
     * The name is spelled "Simulataneous"; overriding requires the same spelling.
     */
    int getFrameSimulataneousUpdatedCountMax();

    double getMonoFIRFreqMin();

    double getMonoFIRFreqMax();

    double getPaFIRFreqMin();

    double getPaFIRFreqMax();

    double getPrfMin();

    double getPrfMax();

    double getPaPulseTensionMin();

    double getPaPulseTensionMax();

    /**
     * This is the SettingsFw counterpart of the plain minimum above, a second range for the same
     * PA tension.
     */
    double getPaPulseTensionMinSettingFw();

    double getPaPulseTensionMaxSettingFw();

    int getPaPulseTensionGroupCount();

    /**
     * The group argument is a pulser group index, and getPaPulseTensionGroupCount gives how many
     * groups exist.
     */
    double getPaPulseTensionMinPerGroup(int group);

    double getPaPulseTensionMaxPerGroup(int group);

    double getPaPulseTensionMinPerGroupSettingFw(int group);

    double getPaPulseTensionMaxPerGroupSettingFw(int group);

    double getConvPulseTensionMin();

    double getConvPulseTensionMax();

    double getConvPulseTensionMinSettingFw();

    double getConvPulseTensionMaxSettingFw();

    /**
     * Gives the number of conventional HT modules, next to the global conventional tension range
     * above.
     */
    int getConvHTModuleCount();

    boolean enableGainConvCalibrationLegacy();

    boolean useCharge50Ohm();

    boolean isTFMDoubleBankModeAllowed();

    double getPaPulseWidthNsMin();

    double getPaPulseWidthNsMax();

    double getPaPulseWidthNsResolution();

    double getConvPulseWidthNsMin();

    double getConvPulseWidthNsMax();

    double getConvPulseWidthNsResolution();

    /**
     * The four battery levels are ints, ordered by name from full down to shutdown; the
     * temperature levels below are doubles.
     */
    int getBatteryFullLevel();

    int getBatteryWarningLevel();

    int getBatteryCriticalLevel();

    int getBatteryShutdownLevel();

    /** @return the level of a battery reference, or the DEFAULT one */
    double getBatteryTemperatureWarningLevel(String batteryRef);

    /**
     * Like the warning level, this is chosen by a battery reference string.
     */
    double getBatteryTemperatureShutdownLevel(String batteryRef);

    /** @return the threshold of the fitted temperature cut sensor's revision */
    double getSystemTemperatureWarningLevel();

    double getSystemTemperatureShutdownLevel();

    /**
     * The cut sensor revision uses the shared enum, while the converter below takes the revision
     * as an int.
     */
    Revision getTemperatureCutSensorRevision();

    /** @return the cut temperature of a sensor revision; unknown revisions throw */
    double convertTemperatureCutSensorRevision(int temperatureCutSensorRevision);
}
