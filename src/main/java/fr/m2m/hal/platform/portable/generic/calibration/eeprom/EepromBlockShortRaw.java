/*
 * Stores an array of shorts in an EEPROM system-info block in binary form, using the buffer's
 * native byte order. The data is followed by a CRC32 of its bytes, and every remaining short is
 * set to EMPTY_VALUE (0xFFFF). read() finds the end of the record at the first 0xFFFF short and
 * takes the four bytes before it as the stored CRC. It checks that CRC against one computed over
 * the bytes before it, and caches the data only when they match.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

public class EepromBlockShortRaw extends AEepromBlock
{
	private short[] data;
	public final short EMPTY_VALUE = (short) 0xFFFF;
	
	public EepromBlockShortRaw(IDataProvider dataProvider, IDataProvider.SystemInfoId systemInfoId)
	{
		super(dataProvider, systemInfoId);
	}

	@Override
	public boolean read()
	{	
		ByteBuffer byteBuffer = createSystemInfoDataBlock();	
		if (readBlock(byteBuffer))
		{
			int limit = byteBuffer.limit();
			if (limit != 0)
			{
				ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
				short[] tmpData = new short[byteBuffer.limit() / 2];
				shortBuffer.get(tmpData);
				int i = 0;
				for (i = 0;i < tmpData.length && tmpData[i] != EMPTY_VALUE;i++)
				{
				}
				// Size in bytes of the data, the CRC (4 bytes) stored right after it
				int dataSize = 0;
				// Example: write({a, b, c}) leaves 6 data bytes, the CRC in bytes 6 to 9 and
				// 0xFFFF from short 5 on. With the scan stopping at short 5, dataSize is 10 - 4 =
				// 6. A cleared block stops at short 0, giving dataSize -4, so read fails.
				if (i >= tmpData.length)
				{
					dataSize = (tmpData.length * 2) - (2 * 2);
				}
				else
				{
					dataSize = (i * 2) - (2 * 2);
				}
				if (dataSize <= 0)
				{
					return false;
				}
				byteBuffer.rewind();
				int crcRead = byteBuffer.getInt(dataSize);
				byteBuffer.limit(dataSize);
				CRC32 crc = new CRC32();

				crc.update(byteBuffer);
				int crcExpected = (int) crc.getValue();
				byteBuffer.clear();
				
				if (crcRead != crcExpected)
				{
					LogSettings.printLn(String.format("[SystemInfo] Id=%s is corrupted !", getSystemInfoId()));
					LogSettings.printLn(String.format("[SystemInfo] dataSize=%d (+crc); Crc read==0x%08X; Crc expected==0x%08X", dataSize, crcRead, crcExpected));
					return false;
				}
				LogSettings.printLn(String.format("[EEPROM] Id=%s is loaded (CRC=0x%08X)", getSystemInfoId(), crcRead));

				short[] tmpData2 = new short[(dataSize / 2)];
				System.arraycopy(tmpData, 0, tmpData2, 0, dataSize / 2);
				this.data = tmpData2;
				return true;
			}
		}
		return false;
	}

	
	@Override
	public boolean hasBeenRead()
	{
		return (this.data != null && this.data.length > 0);
	}

	@Override
	public short[] getData()
	{
		return this.data;
	}

	@Override
	public boolean write(short[] writeData)
	{
		ByteBuffer byteBuffer = createSystemInfoDataBlock();

		ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
		short[] tmpData = new short[byteBuffer.capacity() / 2];
		Arrays.fill(tmpData,(short)EMPTY_VALUE);
		shortBuffer.put(tmpData);
		shortBuffer.clear();
		shortBuffer.put(writeData);
		
		int dataSize = writeData.length * 2;
		byteBuffer.rewind();
		// The limit confines the CRC to the data bytes. The clear() that follows restores the full
		// limit, so the absolute putInt at dataSize, just after the data, stays within bounds.
		byteBuffer.limit(dataSize);

		CRC32 crc = new CRC32();
		crc.update(byteBuffer);
		
		byteBuffer.clear();
		byteBuffer.putInt(dataSize, (int)crc.getValue());

		return writeBlock(byteBuffer);
	}

	@Override
	public boolean clear()
	{
		ByteBuffer byteBuffer = createSystemInfoDataBlock();

		ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
		this.data = new short[byteBuffer.capacity() / 2];
		Arrays.fill(this.data,(short)EMPTY_VALUE);
		shortBuffer.put(this.data);
		return writeBlock(byteBuffer);
	}


}
