/*
 * Mutable pair of Node references; both fields are public and start null until they are set, so
 * getStart and getEnd may return null.
 */
package android.core;

/** A pair of start and end nodes. */
public final class Range {
    public Node start;
    public Node end;

    public final Node getStart() {
        return this.start;
    }

    public final void setStart(Node node) {
        this.start = node;
    }

    public final Node getEnd() {
        return this.end;
    }

    public final void setEnd(Node node) {
        this.end = node;
    }
}
