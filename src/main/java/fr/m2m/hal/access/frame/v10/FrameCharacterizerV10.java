/*
 * Rejects every V10 frame: characterizeFrame throws UnsupportedOperationException for any buffer,
 * so no caller ever gets characteristics back.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame version 10 cannot be read: the code defines its gate shots (GateShotCharacterizerV10) but
 * not its header nor how its slots hold the shots.
 */
public class FrameCharacterizerV10 {

	private FrameCharacterizerV10() {
	}

	public static IFrameCharacteristics characterizeFrame(final ByteBuffer frame) {
		throw new UnsupportedOperationException("Frame version 10 is not supported: its frame layout is not defined");
	}
}
