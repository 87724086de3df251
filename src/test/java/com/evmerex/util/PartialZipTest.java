package com.evmerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs the Apple stand-in of stubs/ running (see README). */
public class PartialZipTest {
    static final String FIRMWARE = "iPhone3,1_4.1_8B117_Restore.ipsw";
    static final String BASEBAND = "ICE3_05.13.04_BOOT_02.13.Release.bbfw";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readsEntriesFromDiskAndOverHttp() throws Exception {
        File file = new File("stubs/www/" + FIRMWARE);
        Map<String, byte[]> expected = FileUtil.readRawJar(file);
        for (String location : new String[]{file.getPath(), "http://127.0.0.1:8047/" + FIRMWARE}) {
            PartialZip pzip = new PartialZip(location);
            // Compared as lists, so order counts; the location is the failure message, telling
            // which reader differed.
            assertEquals(location, new ArrayList<String>(expected.keySet()), pzip.getFileNames());
            for (String name : expected.keySet())
                assertArrayEquals(location, expected.get(name), bytes(pzip.getFile(name)));
            // The archive has no Restore.plist, so null is expected.
            assertNull(pzip.getFile("Restore.plist"));
        }
        // A file without an end of central directory record, such as a text file, has no entries.
        File text = temp.newFile("notes.ipsw");
        Files.write(text.toPath(), "not a zip".getBytes());
        assertEquals(new ArrayList<String>(), new PartialZip(text.getPath()).getFileNames());
    }

    @Test
    public void rawJarWrittenBackReadsTheSame() throws Exception {
        Map<String, byte[]> entries = FileUtil.readRawJar(new File("stubs/www/" + FIRMWARE));
        String copy = new File(temp.getRoot(), "copy.ipsw").getPath();
        FileUtil.dumpRawJar(copy, entries);

        Map<String, byte[]> again = FileUtil.readRawJar(new File(copy));
        assertEquals(new ArrayList<String>(entries.keySet()), new ArrayList<String>(again.keySet()));
        for (String name : entries.keySet())
            assertArrayEquals(entries.get(name), again.get(name));
        // PartialZip must also inflate the deflated entries that dumpRawJar writes.
        assertArrayEquals(entries.get(BASEBAND), bytes(new PartialZip(copy).getFile(BASEBAND)));
    }

    static byte[] bytes(ByteBuffer buffer) {
        // Copies the backing array from position to limit, which suits heap buffers; a null
        // buffer, as for an absent entry, stays null.
        return buffer == null ? null : Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }
}
