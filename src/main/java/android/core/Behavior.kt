package android.core

/** How a text-icon view sizes and places its content: the same values as [ElementAlign]. */
typealias Behavior = ElementAlign
