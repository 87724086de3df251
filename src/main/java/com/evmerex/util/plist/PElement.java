package com.evmerex.util.plist;

import java.util.List;

/**
 * One value of a property list: its element name (string, integer, real, date, data, true, false,
 * array, dict) and its value, the text for scalars, a List for arrays and a Map for dicts.
 */
public class PElement {
    String type;
    Object value;

    PElement(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    /** The entry of a dict under key; null for other elements. */
    public PElement get(String key) {
        // Overridden by DictionaryElement. Here it makes a path through a scalar or an array end
        // in null.
        return null;
    }

    /**
     * Follows keys separated by '/' from this element; "Key[n]" takes item n of the array under
     * Key. Gives null when the path isn't there.
     */
    public PElement getPath(String path) {
        PElement element = this;
        for (String part : path.split("/")) {
            // Empty parts are skipped, so "/A/B", "A/B" and "A//B" name the same element.
            if (part.isEmpty()) continue;
            int bracket = part.indexOf('[');
            element = element.get(bracket < 0 ? part : part.substring(0, bracket));
            if (element != null && bracket >= 0) {
                // The index lies between '[' and the last character, so "BuildIdentities[2]" gives
                // 2. A non-number throws NumberFormatException.
                int index = Integer.parseInt(part.substring(bracket + 1, part.length() - 1));
                List<PElement> items = element.asArray();
                // An index past the end, or a key whose value isn't an array, ends the path with
                // null.
                element = items != null && index < items.size() ? items.get(index) : null;
            }
            if (element == null) return null;
        }
        return element;
    }

    /** The text of a scalar, "true" or "false" for booleans; null for arrays and dicts. */
    public String asString() {
        return value instanceof String ? (String) value : null;
    }

    @SuppressWarnings("unchecked")
    public List<PElement> asArray() {
        return value instanceof List ? (List<PElement>) value : null;
    }

    /** Replaces the value: a text for scalars, a List for arrays, a Map for dicts. */
    public void setValue(Object value) {
        this.value = value;
    }
}
