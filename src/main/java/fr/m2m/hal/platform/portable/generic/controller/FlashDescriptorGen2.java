/*
 * Concrete FlashDescriptor with no members beyond those it inherits.
 */
package fr.m2m.hal.platform.portable.generic.controller;

public class FlashDescriptorGen2 extends FlashDescriptor implements IFirmwareAvailableInfo {
}
