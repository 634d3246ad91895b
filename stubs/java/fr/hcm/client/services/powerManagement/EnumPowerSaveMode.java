// Stand-in for outside code: the power-save modes of the device's hardware-control (HCM)
// service client (fr.hcm.client), written from the HAL's calls.
package fr.hcm.client.services.powerManagement;

public enum EnumPowerSaveMode {
    /** Power saving off. */
    PSM_None
}
