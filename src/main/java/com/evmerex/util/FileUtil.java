/*
 * Moves whole ZIP archives between disk and an ordered map of entry name to unpacked bytes.
 * readRawJar fills the map by streaming every entry, dumpRawJar writes a map back as a new
 * deflated archive, and readAll drains a single entry. Both public methods wrap IOException in
 * RuntimeException, so callers handle no checked exceptions.
 */
package com.evmerex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /** Every entry's unpacked bytes keyed by entry name, in the archive's order. */
    public static Map<String, byte[]> readRawJar(File file) {
        // The linked map keeps archive order; a repeated entry name keeps its first position but
        // takes the later entry's bytes.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(file));
            try {
                // getNextEntry positions the stream at the next entry, and readAll then reads only
                // up to that entry's end.
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                    entries.put(entry.getName(), readAll(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return entries;
    }

    /** Writes the entries as a deflated ZIP at path, in the map's order. */
    public static void dumpRawJar(String path, Map<String, byte[]> entries) {
        try {
            // Opening the stream truncates any existing file at path before the first entry is
            // written.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
            try {
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    out.putNextEntry(new ZipEntry(entry.getKey()));
                    out.write(entry.getValue());
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // read gives -1 at the end of the current entry, which stops the loop.
        for (int n; (n = in.read(chunk)) > 0; )
            out.write(chunk, 0, n);
        return out.toByteArray();
    }
}
