package android.core

/** Base of the text parsers: turns a text into a node tree. */
abstract class BaseParser {
    /** The node tree of [source], or `null` when it does not parse. */
    abstract fun parse(source: String): Node?
}
