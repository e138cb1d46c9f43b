package android.core

/** A table layout edited in the table editor, known by its name. */
open class TableFormula(@JvmField var tableName: String)
