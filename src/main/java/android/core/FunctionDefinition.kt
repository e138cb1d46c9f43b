package android.core

/** Another name of [FunctionCall], a user function (name, arguments, body). */
typealias FunctionDefinition = FunctionCall
