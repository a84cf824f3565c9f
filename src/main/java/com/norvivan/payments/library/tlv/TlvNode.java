/*
 * One node of a parsed TLV tree, made through TlvNodeBuilder. isConstructed defers to the tag,
 * which decides whether the value or the children matter, and toString prints the subtree as hex.
 */
package com.norvivan.payments.library.tlv;

import java.util.Collections;
import java.util.List;

/**
 * One parsed TLV: a primitive tag carries a value, a constructed tag carries child nodes.
 */
public class TlvNode {

    private final TlvTag tag;
    private final byte[] value;
    private final List<TlvNode> children;

    TlvNode(TlvTag tag, byte[] value, List<TlvNode> children) {
        this.tag = tag;
        this.value = value;
        // A null list becomes an empty one, so getChildren never returns null and a primitive node
        // can be walked like a constructed one.
        this.children = children == null ? Collections.<TlvNode>emptyList() : children;
    }

    public TlvTag getTag() {
        return tag;
    }

    /**
     * Null for a constructed tag.
     */
    public byte[] getValue() {
        return value;
    }

    public List<TlvNode> getChildren() {
        return children;
    }

    public boolean isConstructed() {
        return tag.isConstructed();
    }

    @Override
    public String toString() {
        // A primitive 9F02 holding 00 00 00 00 10 00 prints 9F02=000000001000. A constructed node
        // prints its tag followed by its children's strings in brackets.
        return tag + (isConstructed() ? children.toString() : "=" + toHex(value));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        // A null value prints nothing after the '='.
        if (bytes != null) {
            for (byte b : bytes) {
                hex.append(String.format("%02X", b));
            }
        }
        return hex.toString();
    }
}
