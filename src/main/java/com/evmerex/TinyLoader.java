/*
 * Starts TinyCFW in a new JVM with a 2400 MB heap limit, loaded from tinycfw.jar.
 */
package com.evmerex;

public class TinyLoader {

    public static void main(String[] args) throws Exception {
        execute();
    }

    private static void execute() throws Exception {
        Runtime.getRuntime().exec(new String[]{ "java", "-Xmx2400m", "-cp", "tinycfw.jar", "com.evmerex.TinyCFW" });
    }
}
