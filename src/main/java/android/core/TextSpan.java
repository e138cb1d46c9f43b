/*
 * Mutable holder that pairs a SpanStyle and its text with an end index and is tied to a final
 * ExpressionParser owner fixed at construction.
 */
package android.core;

/** A styled run of text together with the index at which the run ends. */
public final class TextSpan {

    public SpanStyle span;
    public String text;
    public int endIndex;

    public final ExpressionParser owner;

    public TextSpan(ExpressionParser owner, SpanStyle span, String text, int endIndex) {
        this.owner = owner;
        this.span = span;
        this.text = text;
        this.endIndex = endIndex;
    }

    public final int getEndIndex() {
        return endIndex;
    }

    public final SpanStyle getSpan() {
        return span;
    }

    public final String getText() {
        return text;
    }

    public final void setSpan(SpanStyle span) {
        this.span = span;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * With a span printing S, text "ab" and end index 2 this gives "S: ab, endIndex = 2"; null
     * fields print as null.
     */
    @Override
    public String toString() {
        return span + ": " + text + ", endIndex = " + endIndex;
    }
}
