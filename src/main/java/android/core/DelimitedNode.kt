package android.core

/** A node drawn between an opening and a closing delimiter, each of which may be hidden. */
interface DelimitedNode {
    fun showsOpening(): Boolean

    fun showsClosing(): Boolean
}
