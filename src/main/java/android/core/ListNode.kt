package android.core

/** Another name of [CompositeNode]. */
typealias ListNode = CompositeNode
