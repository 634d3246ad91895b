/*
 * Each getter gives the offset of one header field. Addr/Size pairs point at the address field and
 * at the size field of the same slot, and the rest point at the frame size, type and version
 * fields.
 */
package fr.m2m.hal.access.frame;

/**
 * Byte offsets, from the header start, of the header fields that are patched in place.
 */
public interface IHeaderAddresses {

	int getAddrSlotShotAddr();

	int getAddrSlotShotSize();

	int getAddrSlotSwAddr();

	int getAddrSlotSwSize();

	int getAddrSlotFmcAddr();

	int getAddrSlotFmcSize();

	int getAddrFooterAddr();

	int getAddrFooterSize();

	int getAddrFrameSize();

	int getAddrFrameType();

	int getAddrFrameVersion();

	int getAddrSlotFwAutoTestAddr();

	int getAddrSlotFwAutoTestSize();
}
