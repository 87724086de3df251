/*
 * Fetches Apple's firmware version list once per service and picks from it the restore firmware
 * URL for a product type. getInstance hands out one shared service. getCurrentFirmwareUrlForDevice
 * asks getVersions, which downloads and parses the list on first use and keeps it. It then scans
 * the MobileDeviceSoftwareVersionsByVersion dict for the highest numbered entry that has a Restore
 * record for the type.
 */
package com.evmerex.service;

import com.evmerex.util.plist.DictionaryElement;
import com.evmerex.util.plist.JPListUtil;
import com.evmerex.util.plist.PElement;
import com.evmerex.util.plist.PList;

import java.nio.ByteBuffer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Finds the newest firmware in Apple's version list. The list's address is the system property
 * tinycfw.versionsUrl, Apple's own by default.
 */
public class AppleWebService {
    private static final String VERSIONS_URL = "http://ax.phobos.apple.com.edgesuite.net/WebObjects/MZStore.woa/wa/com.apple.jingle.appserver.client.MZITunesClientCheck/version";
    /**
     * Made lazily by getInstance; the synchronized accessor keeps two threads from each making a
     * service.
     */
    private static AppleWebService instance;

    /**
     * The parsed list, null until a fetch succeeds; a failed fetch leaves it null, so the next
     * call tries again.
     */
    private PList versions;

    public static synchronized AppleWebService getInstance() {
        if (instance == null)
            instance = new AppleWebService();
        return instance;
    }

    /**
     * The FirmwareURL of the highest numbered entry of MobileDeviceSoftwareVersionsByVersion that
     * lists the product type, or null when none does.
     */
    public String getCurrentFirmwareUrlForDevice(String productType) throws Exception {
        String url = null;
        // Starts at the lowest int so the first entry that lists the type is taken.
        int newest = Integer.MIN_VALUE;
        DictionaryElement byVersion = (DictionaryElement) getVersions().get("MobileDeviceSoftwareVersionsByVersion");
        for (String key : byVersion.asDict().keySet()) {
            PElement restore = byVersion.get(key).getPath("MobileDeviceSoftwareVersions/" + productType + "/Unknown/Universal/Restore");
            // Keys compare as numbers, so entry 10 beats entry 9 where text order would not; every
            // key is parsed, even for entries without the type, so a non-numeric key throws
            // NumberFormatException.
            int number = Integer.parseInt(key);
            if (restore != null && number > newest) {
                newest = number;
                url = restore.get("FirmwareURL").asString();
            }
        }
        return url;
    }

    private synchronized PList getVersions() throws Exception {
        if (versions == null) {
            // The property is read only on the first successful fetch; setting it later has no
            // effect on this instance.
            GetMethod get = new GetMethod(System.getProperty("tinycfw.versionsUrl", VERSIONS_URL));
            try {
                int status = new HttpClient().executeMethod(get);
                if (status != 200)
                    throw new IllegalStateException("Version list answered " + status);
                versions = JPListUtil.buildPList(ByteBuffer.wrap(get.getResponseBody()));
            } finally {
                // Runs on success, on a bad status and on a parse failure alike, so the connection
                // is always freed.
                get.releaseConnection();
            }
        }
        return versions;
    }
}
