package android.core

/**
 * Holder that can only be created from inside.
 */
class PrivateConstructorHolder private constructor()
