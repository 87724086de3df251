package com.evmerex.util.pzip;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads single entries of a ZIP archive without reading it whole.
 */
public interface ProtocolHandler {

	/** Reads the central directory and gives its records. */
	List<CDFile> getRecords();

	boolean contains(String name);

	/** The unpacked entry, or null when there is none. */
	ByteBuffer getFile(String filename);

	/**
	 * Reads the entry that a record from getRecords describes.
	 */
	ByteBuffer getFile(CDFile file);
}
