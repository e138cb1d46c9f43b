package android.core

// The dialog helpers under the lower-case name some screens use for them.

/** Another name of [DialogUtils]. */
val dialogHelper: DialogUtils
    get() = DialogUtils
