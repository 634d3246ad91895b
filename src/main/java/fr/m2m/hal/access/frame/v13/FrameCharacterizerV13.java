/*
 * Assembles the layout of a whole version 13 frame from a byte buffer, starting at the buffer's
 * position. characterizeFrame parses the header first, because every other block is located by the
 * offsets and sizes it holds. It then parses the data slot, the FMC data slot and the software
 * slot, each with its own characterizer, and finally the footer. A slot whose header size is zero
 * is not parsed; a shared empty placeholder stands in for it. Any part that fails to parse throws
 * out of characterizeFrame, so no partial frame is returned, and the getters only hand back what
 * that single call stored.
 */
package fr.m2m.hal.access.frame.v13;

import fr.m2m.hal.access.frame.AFrameCharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderAddresses;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptyDataSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptySwSlotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;
import fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13.DataSlotCharacterizerV13;
import fr.m2m.hal.access.frame.v13.fmcDataSlotCharacterizerV13.DataSlotFMCCharacterizerV13;
import fr.m2m.hal.access.frame.v13.swSlotCharacterizerV13.SwSlotCharacterizerV13;

import java.nio.ByteBuffer;

public class FrameCharacterizerV13 extends AFrameCharacterizer implements IFrameCharacteristics {


	/**
	 * Frame header characteristics.
	 */
	private IHeaderCharacteristics headerInfo;

	/**
	 * Frame generic data slot characteristics.
	 */
	private IDataSlotCharacteristics dataSlotInfo;


	/**
	 * Frame FMC data slot characteristics.
	 */
	private IDataSlotCharacteristics fmcDataSlotInfo;

	/**
	 * Frame software slot characteristics.
	 */
	private ISwSlotCharacteristics swSlotInfo;


	/**
	 * Frame footer characteristics.
	 */
	private IFooterCharacteristics footerInfo;

	/**
	 * Header field addresses for this frame version.
	 */
	static final private IHeaderAddresses headerAddresses = new HeaderAddressesV13();

	/**
	 * Frame respresents a container occupying contiguous memory area, each block of memory having its own layout
	 * description.
	 */
	private FrameCharacterizerV13() {

	}
	
	/**
	 * Instances come only from this method, since the constructor is private. Slot and footer
	 * addresses read from the header are relative to base, so each one is added to base before its
	 * part is parsed.
	 */
	public static IFrameCharacteristics characterizeFrame(ByteBuffer buffer) {
	FrameCharacterizerV13 characteristics=new FrameCharacterizerV13();
	
	int base = buffer.position();
	
			characteristics.headerInfo = HeaderCharacterizerV13.characterizeHeader(subBufferView(buffer,base));
	
			// ---------------- Get infos for data slot ---------------
			if (characteristics.headerInfo.getDataSlotSize()> 0) {
				characteristics.dataSlotInfo = DataSlotCharacterizerV13.characterizeDataSlot(subBufferView(buffer, base + characteristics.headerInfo.getDataSlotAddress()));
			}
			else {
				// With a zero data slot size no slot bytes are read, and callers get the
				// placeholder instead of null.
				characteristics.dataSlotInfo = EmptyDataSlotCharacteristics.get();
			}

			if (characteristics.headerInfo.getFmcDataSlotSize()> 0) {
				characteristics.fmcDataSlotInfo = DataSlotFMCCharacterizerV13.characterizeDataSlot(subBufferView(buffer, base + characteristics.headerInfo.getFmcDataSlotAddress()));
			}
			else {
				characteristics.fmcDataSlotInfo = EmptyDataSlotCharacteristics.get();
			}
			
			if (characteristics.headerInfo.getSwSlotSize()> 0) {
				characteristics.swSlotInfo = SwSlotCharacterizerV13.characterizeSwSlot(subBufferView(buffer, base + characteristics.headerInfo.getSwSlotAddress()));
			}
			else {
				// The same rule applies to the software slot: its own characterizer runs only when
				// the header gives it a positive size.
				characteristics.swSlotInfo = EmptySwSlotCharacteristics.get();
			}
			
			// The footer is always parsed, with no size check, and a missing end marker makes
			// FooterCharacterizerV13 throw IllegalStateException.
			int addressFooter=base + characteristics.headerInfo.getFooterAddress();
			// The footer start is passed relative to base. FooterCharacterizerV13 subtracts that
			// start, plus the bytes it reads, from the header's frame size to get the padding
			// size.
			characteristics.footerInfo=FooterCharacterizerV13.characterizeFooter(subBufferView(buffer, addressFooter),addressFooter - base,characteristics.headerInfo.getFrameSize());


			return characteristics;

	}
	
	@Override
	public IHeaderCharacteristics getHeaderCharacteristics() {
		return this.headerInfo;
	}
	
	@Override
	public IDataSlotCharacteristics getDataSlotCharacteristics() {
		return this.dataSlotInfo;
	}
	
	@Override
	public IMaxSlotCharacteristics getMaxSlotCharacteristics() {
		// not handle in v13
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IDataSlotCharacteristics getFmcDataSlotCharacteristics() {
		return this.fmcDataSlotInfo;
	}
	
	@Override
	public ISwSlotCharacteristics getSwSlotCharacteristics() {
		return this.swSlotInfo;
	}
	
	@Override
	public IFooterCharacteristics getFooterCharacteristics() {
		return this.footerInfo;
	}

	/**
	 * All frames share one HeaderAddressesV13 instance that holds fixed offsets of header fields.
	 */
	@Override
	public IHeaderAddresses getHeaderAddresses() {
		return headerAddresses;
	}

}
