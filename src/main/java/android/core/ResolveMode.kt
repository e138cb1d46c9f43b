package android.core

/** Another name of [Sort], the fraction display form an evaluator writes results in. */
typealias ResolveMode = Sort
