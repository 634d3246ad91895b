/*
 * Concrete FlashDescriptor that adds nothing to the inherited slot index.
 */
package fr.m2m.hal.platform.portable.generic.controller;

public class FlashDescriptorGen1 extends FlashDescriptor implements IFirmwareAvailableInfo {
}
