package android.core

/** The formula layout engine under the name the rich text and the text-icon views use. */
typealias FormulaFactory = LayoutEngine
