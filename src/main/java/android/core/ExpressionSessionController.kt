package android.core

/** Another name of [EditableSelection], the session controller of the expression mode. */
typealias ExpressionSessionController = EditableSelection
