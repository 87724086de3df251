package com.evmerex.util.pzip;

import java.nio.ByteBuffer;

/**
 * A local file header, read from the buffer's start.
 */
public class LocalFile {

	private int lenFileName;
	private int lenExtra;

	public LocalFile(ByteBuffer buff) {
		// These are absolute indexes, so the header must begin at index 0. Its data starts at 30 +
		// lenFileName + lenExtra.
		lenFileName = buff.getShort(26) & 0xffff;
		lenExtra = buff.getShort(28) & 0xffff;
	}

	public int getLenFileName() {
		return lenFileName;
	}

	public int getLenExtra() {
		return lenExtra;
	}
}
