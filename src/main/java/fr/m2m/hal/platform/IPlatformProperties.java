package fr.m2m.hal.platform;

/**
 * Limits of one device, loaded from its platform.properties: channel counts, storage and FIFO
 * sizes (MiB), FIR bands, PRF, pulse tensions per pulser group and pulse widths (ns).
 */
public interface IPlatformProperties extends IHardwareRevision {

    int getCountOfPAChannelMax();

    /** @return the emission channels of the fitted mux */
    int getCountOfPAChannelEmissionMax();

    /** @return the reception channels of the fitted mux */
    int getCountOfPAChannelReceptionMax();

    /** @return the reception channels the file declares, upper bound of the mux's */
    int getCountOfMUXPAChannelReceptionMax();

    int getCountOfConvChannelEmissionMax();

    int getCountOfConvChannelReceptionMax();

    double getStorageSpeedMax();

    double getPhysicalMemoryReservedFreeSpaceSize();

    double getFifoFrameUnprocessedSizeMax();

    double getFifoFrameProcessedSizeMax();

    double getFifoFameToWriteSizeMax();

    double getMonoFIRFreqMin();

    double getMonoFIRFreqMax();

    double getPaFIRFreqMin();

    double getPaFIRFreqMax();

    double getPrfMin();

    double getPrfMax();

    int getPaPulseTensionGroupCount();

    double getPaPulseTensionMinPerGroup(int group);

    double getPaPulseTensionMaxPerGroup(int group);

    double getPaPulseTensionMinPerGroupSettingFw(int group);

    double getPaPulseTensionMaxPerGroupSettingFw(int group);

    double getConvPulseTensionMin();

    double getConvPulseTensionMax();

    double getConvPulseTensionMinSettingFw();

    double getConvPulseTensionMaxSettingFw();

    int getConvHTModuleCount();

    boolean enableGainConvCalibrationLegacy();

    boolean useCharge50Ohm();

    double getPaPulseWidthNsMin();

    double getPaPulseWidthNsMax();

    double getConvPulseWidthNsMin();

    double getConvPulseWidthNsMax();
}
