package com.evmerex.util;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public class HttpUtil {

    /** The proxy that the JVM's default ProxySelector picks for the URL, or NO_PROXY. */
    public static Proxy getProxy(String url) {
        // Any failure, such as a malformed URL or no default selector, falls back to NO_PROXY.
        try {
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            if (!proxies.isEmpty())
                return proxies.get(0);
        } catch (Exception ignored) {
        }
        return Proxy.NO_PROXY;
    }
}
