package android.core

// Top-level decoders of hidden strings. The encoded literals were blanked, so each returns its argument unchanged.

fun unscramble(encoded: Any): String = encoded.toString()

fun decodeBase64(encoded: Any): String = encoded.toString()

fun xorBase64(encoded: Any): String = encoded.toString()

fun decodeWord(encoded: Any): String = encoded.toString()
