/*
 * Converts between XML property list bytes and the PList/PElement tree. buildPList parses with the
 * JDK DOM parser and hands the first element inside plist to read. read recurses to make a
 * DictionaryElement for dict, a List-valued PElement for array and text-valued PElements for
 * everything else. serialize walks the same tree with write, emitting tab-indented tags under a
 * fixed header. Dict order survives a round trip because read fills a LinkedHashMap.
 */
package com.evmerex.util.plist;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes XML property lists in Apple's format.
 */
public class JPListUtil {
    /**
     * Written before every serialized root; serialize appends the matching close tag.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">\n";

    /** Parses the buffer's remaining bytes; the DOCTYPE's DTD is not fetched. */
    public static PList buildPList(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        // Reads through a duplicate, so the caller's buffer keeps its position.
        buffer.duplicate().get(bytes);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keeps the parser from fetching the DTD named in the DOCTYPE; a factory that doesn't
            // know this feature throws, which ends in the IllegalArgumentException below.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element plist = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
            // Only the first element under plist becomes the root; a plist with no child element
            // fails here.
            return new PList(read(children(plist).get(0)));
        } catch (Exception e) {
            // Any failure, from malformed XML to an empty plist, comes out as this one unchecked
            // exception.
            throw new IllegalArgumentException("Not an XML property list", e);
        }
    }

    public static ByteBuffer serialize(PList plist) {
        StringBuilder out = new StringBuilder(HEADER);
        write(out, plist.root, "");
        out.append("</plist>\n");
        return ByteBuffer.wrap(out.toString().getBytes(Charset.forName("UTF-8")));
    }

    private static PElement read(Element element) {
        String type = element.getTagName();
        if (type.equals("dict")) {
            Map<String, PElement> entries = new LinkedHashMap<String, PElement>();
            // A key element sets the name for the next value element; a value before any key is
            // stored under null, and a repeated key replaces the earlier value but keeps its first
            // position.
            String key = null;
            for (Element child : children(element)) {
                if (child.getTagName().equals("key"))
                    key = child.getTextContent();
                else
                    entries.put(key, read(child));
            }
            return new DictionaryElement(entries);
        }
        if (type.equals("array")) {
            List<PElement> items = new ArrayList<PElement>();
            for (Element child : children(element))
                items.add(read(child));
            return new PElement(type, items);
        }
        // Booleans are empty elements, so the tag name itself serves as the value and asString
        // gives "true" or "false".
        if (type.equals("true") || type.equals("false"))
            return new PElement(type, type);
        // string, integer, real, date and data all keep their raw text, untrimmed.
        return new PElement(type, element.getTextContent());
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<Element>();
        // Only element nodes count, so whitespace text and comments between tags are skipped.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node.getNodeType() == Node.ELEMENT_NODE)
                children.add((Element) node);
        return children;
    }

    private static void write(StringBuilder out, PElement element, String indent) {
        String type = element.type;
        if (element instanceof DictionaryElement) {
            out.append(indent).append("<dict>\n");
            for (Map.Entry<String, PElement> entry : ((DictionaryElement) element).asDict().entrySet()) {
                out.append(indent).append("\t<key>").append(escape(entry.getKey())).append("</key>\n");
                write(out, entry.getValue(), indent + "\t");
            }
            out.append(indent).append("</dict>\n");
        } else if (type.equals("array")) {
            out.append(indent).append("<array>\n");
            for (PElement item : element.asArray())
                write(out, item, indent + "\t");
            out.append(indent).append("</array>\n");
        } else if (type.equals("true") || type.equals("false")) {
            // true and false are written as empty tags, matching how read takes them.
            out.append(indent).append('<').append(type).append("/>\n");
        } else {
            out.append(indent).append('<').append(type).append('>').append(escape(element.asString()))
                    .append("</").append(type).append(">\n");
        }
    }

    private static String escape(String text) {
        // & is replaced first so the ampersands of the later entities aren't escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
