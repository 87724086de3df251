package com.evmerex.util;

import com.evmerex.util.pzip.CDFile;
import com.evmerex.util.pzip.FileProtocolHandler;
import com.evmerex.util.pzip.HttpProtocolHandler;
import com.evmerex.util.pzip.ProtocolHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A ZIP archive on disk or behind an http(s) URL whose entries are read one at a time.
 */
public class PartialZip {
    private ProtocolHandler handler;
    private List<CDFile> records;

    public PartialZip(String location) {
        if (location.startsWith("http://") || location.startsWith("https://"))
            handler = new HttpProtocolHandler(location);
        else
            handler = new FileProtocolHandler(location);
        // Records are read once here, and getFileNames never reads the archive again.
        records = handler.getRecords();
    }

    /** The unpacked entry, or null when the archive has none of that name. */
    public ByteBuffer getFile(String name) {
        return handler.getFile(name);
    }

    /** The entry names in central directory order. */
    public List<String> getFileNames() {
        // A duplicate name appears as often as the directory lists it.
        List<String> names = new ArrayList<String>();
        for (CDFile record : records)
            names.add(record.getFilename());
        return names;
    }
}
