package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Abstract class for data bloc to manage SystemInfo
 */
public abstract class AEepromBlock implements IEepromData
{
	/**
	 * Data Provider of the IO system
	 */
	private final IDataProvider dataProvider;
	
	/**
	 * Id of the systeminfo block
	 */
	private final IDataProvider.SystemInfoId systemInfoId;

	/**
	 * Constructor of abstract class
	 * @param dataProvider Data Provider of the IO system
	 * @param systemInfoId Id of the systeminfo block
	 */
	public AEepromBlock(IDataProvider dataProvider, IDataProvider.SystemInfoId systemInfoId)
	{
		this.dataProvider = dataProvider;
		this.systemInfoId = systemInfoId;
	}

	private IDataProvider getDataProvider()
	{
		return this.dataProvider;
	}

	public IDataProvider.SystemInfoId getSystemInfoId()
	{
		return systemInfoId;
	}

	/**
	 * Returns a direct buffer in native byte order, sized to the block's maximum. Throws
	 * HALInternalException if availability or size cannot be queried, if the block is not
	 * available, or if the size is zero or negative.
	 */
	public ByteBuffer createSystemInfoDataBlock()
	{
		boolean[] isAvailable = new boolean[1];
		// The boolean only says whether the query itself worked; the availability comes back in
		// the one-element array.
		boolean status = getDataProvider().isSystemInfoAvailable(getSystemInfoId(), isAvailable);
		if (status == false)
		{
			throw new HALInternalException("Failed to get system info availability");
		}
		if (isAvailable[0] == false)
		{
			throw new HALInternalException("System info not available");
		}
		
		int[] outSize = new int[1];
		status = getDataProvider().getSystemInfoSizeMax(getSystemInfoId(), outSize);
		if (status == false || outSize[0] <= 0)
		{
			throw new HALInternalException("Failed to get system info size max");
		}
		ByteBuffer buffer = ByteBuffer.allocateDirect(outSize[0]);
		buffer.order(ByteOrder.nativeOrder());
		
		return buffer;
	}
	
	public boolean readBlock(ByteBuffer byteBuffer)
	{
		return getDataProvider().readSystemInfo(getSystemInfoId(), byteBuffer);
	}
	

	public boolean writeBlock(ByteBuffer byteBuffer)
	{
		return getDataProvider().writeSystemInfo(getSystemInfoId(), byteBuffer);
	}

}
