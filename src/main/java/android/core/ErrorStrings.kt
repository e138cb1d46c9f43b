package android.core

/** Another name of [Version], the version of a saved state stream; its companion also stands for a string holder. */
typealias ErrorStrings = Version

/** Returns the hidden text as it is (the literals are blanked in this build). */
fun Version.Companion.decode(s: String): String = s

/** Returns the hidden text as it is (the literals are blanked in this build). */
fun Version.Companion.decodeString(s: String): String = s

/** Returns the message key as it is (the literals are blanked in this build). */
fun Version.Companion.lookup(s: String): String = s
