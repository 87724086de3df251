/*
 * Reads a ZIP archive from local disk with random-access reads. getRecords finds the
 * end-of-central-directory record in the file's tail and parses the central directory into CDFile
 * entries in the shared records list, which it clears on each call. contains and getFile only
 * search that list, so getRecords must run first. getFile reads an entry's local header to find
 * where its data starts, then inflates deflated data to the size the central directory records.
 */
package com.evmerex.util.pzip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;

public class FileProtocolHandler implements ProtocolHandler {

	/**
	 * Filled by getRecords and read by contains and both getFile methods.
	 */
	private List<CDFile> records;
	private String zipfile;

	public FileProtocolHandler(String filePath) {
		zipfile = filePath;
		records = new ArrayList<CDFile>();
	}

	/**
	 * In this function we load all the CD records into a list of CDFile
	 */
	public List<CDFile> getRecords(){
			records.clear();
			File f = new File(zipfile);
			// the end of central directory record lies within the last 65535 + 22 bytes
			int s = Math.max(0, (int) f.length()-65535-22);
			int len  = (int) f.length() - s;
			EndOfCD record = null;
			byte[] bytes = readRandomAccessFile(zipfile, s, len);
			ByteBuffer buff = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
			// The scan runs backward from the last four bytes, so the last match of the
			// end-of-central-directory signature is used.
			for (int k=bytes.length-4; k>=0; k--) {
				buff.position(k);
				if (buff.getInt() == 0x06054b50) {
					buff.position(k);
					record = new EndOfCD(buff);
					break;
				}
			}
			

			if (record == null)
				return records;

			// The long cast keeps offset plus size from overflowing int before it is compared with
			// the file length.
			if (record.getCDOffset() < 0 || record.getCDSize() < 0
					|| (long) record.getCDOffset() + record.getCDSize() > f.length())
				return records;

			buff = ByteBuffer.wrap(readRandomAccessFile(zipfile, record.getCDOffset(), record.getCDSize())).order(ByteOrder.LITTLE_ENDIAN);
			int pos = 0;
			for (int h=0; h<record.getCDEntries(); h++) {
				// Stops once the next fixed 46-byte header would run past the buffer; pos below
				// zero catches int overflow from large length fields.
				if (pos < 0 || pos + 46 > buff.limit())
					break;
				buff.position(pos);
				CDFile cfile = new CDFile(buff);
				records.add(cfile);
				// Each entry takes 46 fixed bytes plus its variable-length name, extra field and
				// comment.
				pos += 46 + cfile.getLenFileName() + cfile.getLenExtra() + cfile.getLenComment(); 
			}
		return records;
	}
	
	private byte[]  readRandomAccessFile(String file, int start, int length) {
		// A bad range gives an empty array. If the read throws, the exception is swallowed and any
		// bytes not read stay zero.
		if (start < 0 || length < 0 || length > new File(file).length())
			return new byte[0];
		byte[] bytes = new byte[length];
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			raf.seek(start);
			raf.read(bytes);
			raf.close();
		} catch (Exception e) {			
		}
		return bytes;
	}

	public boolean contains(String name) {
		for (CDFile file:records) {
			if (file.getFilename().equals(name)) 
				return true;
		}
		return false;
	}

	public ByteBuffer getFile(String filename) {
		for (CDFile file:records) {
			if (file.getFilename().equals(filename))
				return getFile(file);
		}
		return null;
		
	}

	public ByteBuffer getFile(CDFile file) {
		int start = file.getOffset();
		int len = 46 - 1;
		
		try {
		ByteBuffer buff = ByteBuffer.wrap(readRandomAccessFile(zipfile, start, len)).order(ByteOrder.LITTLE_ENDIAN);
		LocalFile localFile = new LocalFile(buff);		
		// The local header's name and extra lengths are used because they can differ from the
		// central directory's.
		start = file.getOffset() + 30 + localFile.getLenFileName() + localFile.getLenExtra();
		len = file.getCompressedSize();
	    // Only deflated entries are handled; any other method returns null.
	    if (file.getMethod() != ZipEntry.DEFLATED) return null;
	    byte[] output = readRandomAccessFile(zipfile, start, len);
	    byte[] result = inflate(output, file.getSize());
        if (result == null) return null;
        return ByteBuffer.wrap(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}

	private static byte[] inflate(byte[] input, int size) throws DataFormatException {
		if (size < 0) return null;
		Inflater decompresser = new Inflater(true); // true means no zlib header
		try {
			decompresser.setInput(input);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int total = 0;
			while (total < size) {
				// Each call asks for at most the bytes still needed, so a size of 10000 is filled
				// as 8192 then 1808.
				int n = decompresser.inflate(chunk, 0, Math.min(chunk.length, size - total));
				if (n == 0) {
					if (decompresser.finished() || decompresser.needsInput() || decompresser.needsDictionary())
						break;
					continue;
				}
				out.write(chunk, 0, n);
				total += n;
			}
			// Output shorter than the recorded size gives null rather than partial data.
			return total == size ? out.toByteArray() : null;
		} finally {
			decompresser.end();
		}
	}
}
