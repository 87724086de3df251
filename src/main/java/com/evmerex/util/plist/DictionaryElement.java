package com.evmerex.util.plist;

import java.util.Map;

/**
 * A dict of a property list, its entries in the order they were read.
 */
public class DictionaryElement extends PElement {

    DictionaryElement(Map<String, PElement> entries) {
        super("dict", entries);
    }

    @Override
    public PElement get(String key) {
        return asDict().get(key);
    }

    @SuppressWarnings("unchecked")
    public Map<String, PElement> asDict() {
        // Gives the live map, so edits through it show in get and serialize.
        return (Map<String, PElement>) value;
    }
}
