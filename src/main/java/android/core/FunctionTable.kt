package android.core

/** Another name of [GameOptions], the user's memory, read as the table of user functions. */
typealias FunctionTable = GameOptions

/** The entries of the table (variables and functions). */
fun GameOptions.getFunctionCalls(): MutableList<FunctionCall> = getEntries()

/** The entry named [name], or `null`. */
fun GameOptions.lookupFunction(name: String?): FunctionCall? = getCall(name)
