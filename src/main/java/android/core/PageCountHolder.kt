/*
 * Exposes pageCount, which is read from ListDivider.dividerColor on every access; the class holds
 * no state of its own.
 */
package android.core

class PageCountHolder {
    val pageCount: Int
        get() = ListDivider.dividerColor
}
