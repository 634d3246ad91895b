/*
 * Reads the common shot header only far enough to reach the shot-type short. It then hands the
 * same buffer, with its position unchanged, to the parser for that type: 0 for gate, 1 for TFM, 2
 * for ATFM and 3 for FMC. Any other value throws UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v13.dataSlotCharacterizerV13;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.v13.fmcDataSlotCharacterizerV13.FmcShotCharacterizerV13;

import java.nio.ByteBuffer;

public class ShotCharacterizerV13{
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;
	
	public static IShotCharacteristics charaterizeShot(ByteBuffer bb, boolean withSaturationData){
		int localByteOffset = bb.position();

		int shotIndex = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;

		int sampleCount = bb.getShort(localByteOffset) & 0xFFFF; localByteOffset += SHORT_SIZE;

		// gain data
		int startGain = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		int gainStep = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
		int maxSetGain = bb.getInt(localByteOffset); localByteOffset += INT_SIZE;
				
		// The type sits 16 bytes into the header, after the index, the sample count and three gain
		// ints. Absolute reads leave bb.position() at the shot start for the chosen parser.
		short shotType = bb.getShort(localByteOffset); localByteOffset += SHORT_SIZE;
		
		switch (shotType){
		case 0x0:
			// Only the gate parser receives withSaturationData.
			return GateShotCharacterizerV13.characterizeShot(bb, withSaturationData);
		case 0x1:
			return TfmShotCharacterizerV13.characterizeShot(bb);
		case 0x2:
			return AtfmShotCharacterizerV13.characterizeShot(bb);
		case 0x3:
			return FmcShotCharacterizerV13.characterizeShot(bb);
		default:
			throw new UnsupportedOperationException();
		}
	}
}
