package android.core

/** The shown titles of the tables of the table editor. */
object TableTitles {
    @JvmStatic
    val instance: TableTitles
        get() = this

    fun titleOf(table: Any?): String = when (table) {
        is TableFormula -> NameFormatter.resolve(table.tableName)
        is NamedItems -> NameFormatter.resolve(table.name)
        else -> table?.toString() ?: ""
    }
}
