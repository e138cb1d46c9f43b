package android.core

/** An expression split into a [factor] free of the variable and the [remainder] that holds it. */
class FactoredNode(@JvmField var factor: Node?, @JvmField var remainder: Node?)
