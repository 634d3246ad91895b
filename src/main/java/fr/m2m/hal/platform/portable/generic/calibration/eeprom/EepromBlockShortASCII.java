/*
 * Stores an array of shorts in an EEPROM system-info block as text: one decimal value per line, a
 * newline after each, and the rest of the block filled with 0xFF bytes. read() gets a new block
 * from the base class and reads into it. It then parses lines until the first one that is not a
 * valid short, and caches the result for getData and hasBeenRead. write() and clear() rebuild the
 * whole block and write it back without touching that cache.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EepromBlockShortASCII extends AEepromBlock
{
	private short[] data;
	
	
	public EepromBlockShortASCII(IDataProvider dataProvider, IDataProvider.SystemInfoId systemInfoId)
	{
		super(dataProvider, systemInfoId);
	}
	
	@Override
	public boolean hasBeenRead()
	{
		return (data != null && data.length > 0);
	}

	@Override
	public boolean read()
	{
		ByteBuffer byteBuffer = createSystemInfoDataBlock();	
		readBlock(byteBuffer);

		byteBuffer.limit(byteBuffer.capacity());
		this.data = parseArray(byteBuffer);
		byteBuffer.clear();

		if (this.data == null)
		{
			return false;
		}
		// An empty parse is stored as null, so hasBeenRead keeps reporting false.
		if (this.data.length == 0)
		{
			this.data = null;
			return false;
		}
		
		return true;
	}

	private static short[] parseArray(ByteBuffer byteBuffer)
	{
		int limit = byteBuffer.limit();
		if (limit == 0)
		{
			return null;
		}

		byteBuffer.rewind();
		byte[] array = new byte[byteBuffer.capacity()];
		byteBuffer.get(array);
		String str = new String(array);
		String[] lines = str.split("\n");
		short[] tmp = new short[lines.length];
		int j = 0;
		try 
		{
			for(j = 0; j < tmp.length; j++)
			{
				tmp[j] = Short.parseShort(lines[j]);
			}
		} 
		catch (NumberFormatException err) 
		{
			// do nothing and return index of failure
		}
		
		// Example: the bytes "12\n-3\n" followed by 0xFF bytes split into "12", "-3" and a
		// trailing 0xFF line. That line fails to parse, so j stops at 2 and the array is cut to
		// {12, -3}. If the first line fails, j is 0 and the result is empty.
		if(j != tmp.length)
		{
			tmp = Arrays.copyOf(tmp, j);
		}		
		
		return tmp;
	}

	@Override
	public short[] getData()
	{
		return this.data;
	}


	@Override
	public boolean write(short[] writeData)
	{
		StringBuilder builder = new StringBuilder();
		for(short itArray : writeData)
		{
			builder.append(itArray);
			builder.append("\n");
		}
		
		ByteBuffer byteBuffer = createSystemInfoDataBlock();
		byteBuffer.put(builder.toString().getBytes());
		// The rest of the block is set to 0xFF, so no older lines remain after the text.
		while (byteBuffer.hasRemaining())
		{
			byteBuffer.put((byte)0xFF);
		}
		byteBuffer.rewind();

		return writeBlock(byteBuffer);
	}

	@Override
	public boolean clear()
	{
		ByteBuffer byteBuffer = createSystemInfoDataBlock();

		byte[] tmpData = new byte[byteBuffer.capacity()];
		Arrays.fill(tmpData,(byte)0xFF);
		byteBuffer.put(tmpData);
		byteBuffer.rewind();
		
		return writeBlock(byteBuffer);
	}
	
	
}
