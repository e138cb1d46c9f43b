package android.core

/** Another name of [Point2], a sampled point (x, y); its companion also holds hidden strings. */
typealias ItemStrings = Point2
