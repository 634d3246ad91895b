// Stand-in for outside code: the client interface of the device's hardware-control (HCM)
// service (fr.hcm.client), written from the HAL's calls.
package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

public interface IHCMSystem {

    /** The system's name, which the HAL reports as the device serial number. */
    String getSystemName();

    /** Free physical memory, in KiB. */
    long getAvailablePhysicalMemorySize();

    /** Free paging (swap) space, in KiB. */
    long getAvailablePagingFileSize();

    boolean setPowerSaveMode(EnumPowerSaveMode mode);

    /** Starts sampling the hardware probes every periodMs, into the CSV file csvLogFile when not null. */
    boolean startProbeMonitoring(String csvLogFile, int periodMs);

    boolean stopProbeMonitoring();

    /** Ends the service's toggle helper application. */
    void terminateToggleApp();

    /** Ends everything this client started. */
    void terminate();
}
