/*
 * A fluent holder for a tag, value and children. build passes the stored array and list to TlvNode
 * as they are, without copying them.
 */
package com.norvivan.payments.library.tlv;

import java.util.List;

/**
 * Collects the parts of one TlvNode while it is parsed.
 */
public class TlvNodeBuilder {

    private final TlvTag tag;
    private byte[] value;
    private List<TlvNode> children;

    private TlvNodeBuilder(TlvTag tag) {
        this.tag = tag;
    }

    public static TlvNodeBuilder forTag(TlvTag tag) {
        return new TlvNodeBuilder(tag);
    }

    public TlvNodeBuilder setValue(byte[] value) {
        this.value = value;
        return this;
    }

    /**
     * Leaving children unset is fine, since TlvNode turns null into an empty list.
     */
    public TlvNodeBuilder setChildren(List<TlvNode> children) {
        this.children = children;
        return this;
    }

    public TlvNode build() {
        return new TlvNode(tag, value, children);
    }
}
