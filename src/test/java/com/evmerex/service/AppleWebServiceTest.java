package com.evmerex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Needs the Apple stand-in of stubs/ running (see README). */
public class AppleWebServiceTest {

    @Test
    public void newestListedFirmwareIsTheHighestNumberedEntry() throws Exception {
        // Must be set before the shared service's first fetch, since the list it gets is kept for
        // the whole JVM.
        System.setProperty("tinycfw.versionsUrl", "http://127.0.0.1:8047/version.xml");
        AppleWebService service = AppleWebService.getInstance();
        // Entry 10 outranks entry 9, which a comparison of the keys as text would pick.
        assertEquals("http://127.0.0.1:8047/iPhone3,1_4.1_8B117_Restore.ipsw", service.getCurrentFirmwareUrlForDevice("iPhone3,1"));
        assertNull(service.getCurrentFirmwareUrlForDevice("iPad1,1"));
    }
}
