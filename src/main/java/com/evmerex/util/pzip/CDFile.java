/*
 * Decodes one ZIP central directory file header starting at the buffer's current position, reading
 * fields at their fixed offsets with absolute gets and then the name with a relative get. The
 * buffer must be little-endian, as ZIP fields are, for the numbers to come out right.
 */
package com.evmerex.util.pzip;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * One central directory header: 46 fixed bytes, then the name, read from the buffer's position.
 */
public class CDFile {

	private int method;
	private int compressedSize;
	private int size;
	private int lenFileName;
	private int lenExtra;
	private int lenComment;
	private int offset;
	private String filename;

	public CDFile(ByteBuffer buff) {
		int start = buff.position();
		// Two-byte fields are masked to 0..65535 because getShort sign-extends.
		method = buff.getShort(start + 10) & 0xffff;
		compressedSize = buff.getInt(start + 20);
		size = buff.getInt(start + 24);
		lenFileName = buff.getShort(start + 28) & 0xffff;
		lenExtra = buff.getShort(start + 30) & 0xffff;
		lenComment = buff.getShort(start + 32) & 0xffff;
		offset = buff.getInt(start + 42);
		byte[] name = new byte[lenFileName];
		// Leaves the position just after the name; the next header begins lenExtra + lenComment
		// bytes further on.
		buff.position(start + 46);
		buff.get(name);
		filename = new String(name, Charset.forName("UTF-8"));
	}

	public String getFilename() {
		return filename;
	}

	public int getMethod() {
		return method;
	}

	public int getCompressedSize() {
		return compressedSize;
	}

	public int getSize() {
		return size;
	}

	public int getLenFileName() {
		return lenFileName;
	}

	public int getLenExtra() {
		return lenExtra;
	}

	public int getLenComment() {
		return lenComment;
	}

	/** Where the entry's local header starts. */
	public int getOffset() {
		return offset;
	}
}
