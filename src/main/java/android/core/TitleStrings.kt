package android.core

/** Another name of [ExpressionTransformer], which turns typed input into engine nodes. */
typealias TitleStrings = ExpressionTransformer
