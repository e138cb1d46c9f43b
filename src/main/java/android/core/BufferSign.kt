package android.core

/** Another name of [NumberBase], used where a number buffer or a detail item carries its base. */
typealias BufferSign = NumberBase
