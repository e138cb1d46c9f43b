@file:JvmName("RemoteService_androidKt")

package app.syredex.utils

// Top-level decoders of hidden strings (JVM facade RemoteService_androidKt). The encoded literals were
// blanked, so each returns its argument unchanged.

fun decodeString(encoded: Any): String = encoded.toString()

fun decryptString(encoded: Any): String = encoded.toString()

fun decodeText(encoded: Any): String = encoded.toString()

fun getMessage(encoded: Any): String = encoded.toString()
