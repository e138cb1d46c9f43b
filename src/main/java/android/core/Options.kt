package android.core

/** Another name of [AngleUnit], used for the angle option of evaluators and detail items. */
typealias Options = AngleUnit
