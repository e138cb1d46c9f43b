package android.core

/** The quick-tour page kind: the same values as [AnchorType], which [Page] takes. */
typealias PageType = AnchorType
