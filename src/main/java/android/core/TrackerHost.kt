package android.core

/** Owner of a [ValueTracker]. */
interface TrackerHost
