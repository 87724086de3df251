package com.evmerex.util.plist;

/**
 * A parsed property list; paths start at its root element.
 */
public class PList {
    PElement root;

    PList(PElement root) {
        this.root = root;
    }

    /**
     * A root that isn't a dict gives null for every key.
     */
    public PElement get(String key) {
        return root.get(key);
    }

    public PElement getPath(String path) {
        return root.getPath(path);
    }
}
