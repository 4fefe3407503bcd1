package com.teldelin.richedittextlib.base;

/**
 * A span with the range and flags it had in the text when it was recorded.
 */
public class SpanRecord {

    private final Object span;
    private final int start;
    private final int end;
    private final int flags;

    public SpanRecord(Object span, int start, int end, int flags) {
        this.span = span;
        this.start = start;
        this.end = end;
        this.flags = flags;
    }

    public Object getSpan() {
        return span;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFlags() {
        return flags;
    }
}
