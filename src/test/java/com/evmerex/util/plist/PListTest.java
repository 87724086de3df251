/*
 * Parses a manifest test resource into a property list, checks that path lookups find values or
 * return null, and checks that serializing gives back the source text minus its first comment. It
 * then swaps one dict for the matching dict from an edited copy, serializes and re-reads the
 * result, and compares it with the copy.
 */
package com.evmerex.util.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;

public class PListTest {
    private static final String BASEBAND = "/BuildIdentities[2]/Manifest/BasebandFirmware";

    @Test
    public void pathsAnswerAndASwappedDictIsWrittenWithAllElseKept() {
        // The "\A" delimiter makes the whole stream one token, so next() returns the entire file.
        String text = new Scanner(getClass().getResourceAsStream("/BuildManifest.plist"), "UTF-8").useDelimiter("\\A").next();
        PList manifest = parse(text);
        assertEquals("4.0", manifest.getPath("/ProductVersion").asString());
        assertEquals("iPhone3,1", manifest.getPath("/SupportedProductTypes").asArray().get(0).asString());
        PElement identity = manifest.get("BuildIdentities").asArray().get(2);
        assertEquals("Erase", identity.getPath("Info/RestoreBehavior").asString());
        assertEquals("ICE3_04.12.01_BOOT_02.13.Release.bbfw", manifest.getPath(BASEBAND + "/Info/Path").asString());
        // Null comes back both for an out-of-range array index and, on the next line, for a key
        // under a string value.
        assertNull(manifest.getPath("/BuildIdentities[4]/Info"));
        assertNull(manifest.getPath("/ProductVersion/Info"));
        assertNull(identity.getPath("Info/NoSuchKey"));
        assertEquals(text.replaceFirst("<!--.*-->\n", ""), string(JPListUtil.serialize(manifest)));

        // As handleSaveCustomIpsw swaps them: another manifest's dict replaces this one's entries.
        String target = text.replaceFirst("Zm9yIHRoZSBjdXJyZW50IGJhc2ViYW5k", "bmV3ZXI=").replaceFirst("ICE3_04.12.01", "ICE3_05.13.04");
        DictionaryElement swapped = (DictionaryElement) parse(target).getPath(BASEBAND);
        manifest.getPath(BASEBAND).setValue(swapped.asDict());

        PList read = JPListUtil.buildPList(JPListUtil.serialize(manifest));
        assertEquals("ICE3_05.13.04_BOOT_02.13.Release.bbfw", read.getPath(BASEBAND + "/Info/Path").asString());
        // Matching serialized text shows that only the swapped dict changed and every other entry
        // was kept.
        assertEquals(string(JPListUtil.serialize(parse(target))), string(JPListUtil.serialize(read)));
    }

    private static PList parse(String text) {
        return JPListUtil.buildPList(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String string(ByteBuffer buffer) {
        return new String(buffer.array(), StandardCharsets.UTF_8);
    }
}
