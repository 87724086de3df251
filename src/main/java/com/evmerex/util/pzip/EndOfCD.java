package com.evmerex.util.pzip;

import java.nio.ByteBuffer;

/**
 * The end of central directory record, read from the buffer's position in the buffer's byte order.
 */
public class EndOfCD {

	private int cdEntries;
	private int cdSize;
	private int cdOffset;

	public EndOfCD(ByteBuffer buff) {
		int start = buff.position();
		// Offset 10 is the total entry count across disks. Offsets 12 and 16 give the directory's
		// size and its start offset.
		cdEntries = buff.getShort(start + 10) & 0xffff;
		cdSize = buff.getInt(start + 12);
		cdOffset = buff.getInt(start + 16);
	}

	/** Total number of entries in the central directory. */
	public int getCDEntries() {
		return cdEntries;
	}

	public int getCDSize() {
		return cdSize;
	}

	public int getCDOffset() {
		return cdOffset;
	}
}
