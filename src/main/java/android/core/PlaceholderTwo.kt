package android.core

/**
 * Empty class with no members, state or behaviour.
 */
class PlaceholderTwo
