package fr.m2m.hal.access.frame.v13;

import fr.m2m.hal.access.frame.IHeaderAddresses;

/**
 * Byte offsets from the header start, in the order HeaderCharacterizerV13 reads them. Fixed fields
 * take 0x00-0x13 and coder data 0x14-0x2B. Address/size pairs follow from 0x2C: data 0x2C, FMC
 * 0x34, sw 0x3C, autotest 0x44, footer 0x4C. The header ends at 0x54.
 */
public class HeaderAddressesV13 implements IHeaderAddresses {

	/**
	 * Address of the shot slot address
	 */
	private static final int addrSlotShotAddr = 0x2C;

	/**
	 * Address of the shot slot size
	 */
	private static final int addrSlotShotSize = 0x30;

	/**
	 * Address of the sw Slot address
	 */
	private static final int addrSlotSwAddr = 0x3C;

	
	/**
	 * Address of the sw Slot size
	 */
	private static final int addrSlotSwSize = 0x40;	
	
	/**
	 * Address of the fMC Slot address
	 */
	private static final int addrSlotFmcAddr = 0x34;

	
	/**
	 * Address of the fMC Slot size
	 */
	private static final int addrSlotFmcSize = 0x38;	
	
	
	/**
	 * Address of the footer address
	 */
	private static final int addrFooterAddr = 0x4C;
	
	/**
	 * Address of the footer size
	 */
	private static final int addrFooterSize = 0x50;
	
	/**
	 * Address of the frame size
	 */
	private static final int addrFrameSize = 0x04;
	
	/**
	 * Address of the frame type
	 */
	private static final int addrFrameType = 0x08;	
	
	/**
	 * Address of the frame version
	 */
	private static final int addrFrameVersion = 0x0A;	
	
	/**
	 * Address of the Fw Auto Test address
	 */
	private static final int addrFwAutoTestAddr = 0x44;
	
	/**
	 * Address of the Fw Auto Test size
	 */
	private static final int addrFwAutoTestSize = 0x48;
	
	/**
	 * Values are constants for version 13, so one shared instance serves every frame.
	 */
	@Override
	public int getAddrSlotShotAddr() {
		return addrSlotShotAddr;
	}
	@Override
	public int getAddrSlotShotSize() {
		return addrSlotShotSize;
	}
	@Override
	public int getAddrSlotSwAddr() {
		return addrSlotSwAddr;
	}
	@Override
	public int getAddrSlotSwSize() {
		return addrSlotSwSize;
	}
	@Override
	public int getAddrSlotFmcAddr() {
		return addrSlotFmcAddr;
	}
	@Override
	public int getAddrSlotFmcSize() {
		return addrSlotFmcSize;
	}
	@Override
	public int getAddrFooterAddr() {
		return addrFooterAddr;
	}
	@Override
	public int getAddrFooterSize() {
		return addrFooterSize;
	}
	@Override
	public int getAddrFrameSize() {
		return addrFrameSize;
	}
	@Override
	public int getAddrFrameType() {
		return addrFrameType;
	}
	@Override
	public int getAddrFrameVersion() {
		return addrFrameVersion;
	}
	@Override
	public int getAddrSlotFwAutoTestAddr() {
		return addrFwAutoTestAddr;
	}
	@Override
	public int getAddrSlotFwAutoTestSize() {
		return addrFwAutoTestSize;
	}

}
