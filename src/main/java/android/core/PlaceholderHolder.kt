package android.core

// Stateless holder without members.

class PlaceholderHolder
