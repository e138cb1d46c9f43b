package android.core

/** Where a parser's text comes from. */
interface ParserContext
