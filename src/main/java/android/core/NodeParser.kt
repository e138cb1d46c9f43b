package android.core

/** Another name of [FormulaParser], the parser of the node notation `Function(POWY;Variable(P);Number(2))`. */
typealias NodeParser = FormulaParser

/** Parses a node written in the node notation. */
fun FormulaParser.parse(f: String): Node = parseNodeLogged(f)
