package android.core

/**
 * Builds the drawable formula of an expression tree: one [FormulaNode] per tree node, linked both
 * ways (the element's container is the node, the node's payload is the element). Numbers become
 * text blocks, matrices grid items, and every other node a row of its children's elements.
 */
class LayoutEngine(
    private val renderMode: BufferSign?,
    private val style: RenderContext?,
    private val fitWidth: Boolean,
    private val plain: Boolean,
    private val density: Float
) {

    /** Options of the formula text: direction, font, shift and angle state, number format. */
    class Options {
        @set:JvmName("setVerticalValue")
        var vertical: Boolean = false
        @set:JvmName("setFontValue")
        var font: Any? = null
        @set:JvmName("setShiftedValue")
        var shifted: Boolean = false
        @set:JvmName("setRadiansValue")
        var radians: Boolean = false
        @set:JvmName("setRadiansLockedValue")
        var radiansLocked: Boolean = false
        @set:JvmName("setNumberFormatValue")
        var numberFormat: Any? = null

        fun setVertical(value: Boolean) {
            vertical = value
        }

        fun setFont(value: Any?) {
            font = value
        }

        fun setShifted(value: Boolean) {
            shifted = value
        }

        fun setRadians(value: Boolean) {
            radians = value
        }

        fun setRadiansLocked(value: Boolean) {
            radiansLocked = value
        }

        fun setNumberFormat(value: Any?) {
            numberFormat = value
        }
    }

    companion object {
        /** Shows the digits of a number entry in its text block after the entry changed. */
        @JvmStatic
        fun writeState(mode: FormatMode?, buffer: NumberBuffer, payload: TextBlock, renderMode: BufferSign?, compact: Boolean) {
            payload.setText(buffer)
        }
    }

    private val settings: FormatSettings = FormatSettings()

    /** The text options of the formula. */
    val options: Options = Options()

    private var inputMode: ErrorCode? = null
    private var editable: Boolean = false
    private var multiline: Boolean = false
    private var selectionActive: Boolean = false
    private var compact: Boolean = false
    private var highlighted: Boolean = false
    private var subtitle: String? = null

    init {
        settings.alignment = style ?: RenderContext.MAIN
        if (density > 0f) {
            settings.scale = density
        }
    }

    fun getSettings(): FormatSettings = settings

    fun setInputMode(mode: ErrorCode?) {
        inputMode = mode
        settings.overflow = mode
    }

    fun setEditable(value: Boolean) {
        editable = value
    }

    fun setMultiline(value: Boolean) {
        multiline = value
    }

    fun setSelectionActive(value: Boolean) {
        selectionActive = value
    }

    fun setCompact(value: Boolean) {
        compact = value
    }

    fun setHighlighted(value: Boolean) {
        highlighted = value
    }

    fun setBold(value: Boolean) {
        settings.bold = value
    }

    fun setInteractive(value: Boolean) {
        editable = value
    }

    /** The label shown before the formula. */
    fun setLabel(value: String) {
        settings.label = value
    }

    /** The line shown under the formula. */
    fun setSubtitle(value: String) {
        subtitle = value
    }

    /** Builds the element of a tree (null: no tree, no element). */
    fun build(node: Node?, reuse: FormulaNode?): FormulaNode? {
        if (node == null) {
            return null
        }
        return createElement(node, reuse)
    }

    /** Builds the element of the tree, reusing the scale of the given old element. */
    fun createElement(tree: Node, element: FormulaNode?): FormulaNode {
        val created = buildElement(tree, null)
        if (element != null) {
            created.setScale(element.getScale())
        }
        return created
    }

    /** Builds the elements of the tree again and lays them out. */
    fun layoutNode(tree: Node, element: FormulaNode?): FormulaNode {
        val created = createElement(tree, element)
        created.onLayout()
        return created
    }

    /** Builds the element of a node and, recursively, of its children. */
    fun buildElement(node: Node, parent: FormulaNode?): FormulaNode {
        val element: FormulaNode = when (node) {
            is Atom -> {
                val block = TextBlock(settings)
                val buffer = node.getBuffer()
                if (buffer != null) {
                    block.setText(buffer)
                }
                block
            }
            is Grid -> {
                val grid = GridItem(settings)
                val rows = node.rowCount()
                val columns = node.columnCount()
                grid.resize(rows, columns)
                for (r in 0 until rows) {
                    for (c in 0 until columns) {
                        val cell = buildElement(node.getChildAt(r * columns + c), grid)
                        grid.cells[r][c] = cell
                    }
                }
                grid
            }
            else -> {
                val row = RowBox(settings)
                for (i in 0 until node.getChildCount()) {
                    row.addChild(i, buildElement(node.getChildAt(i), row))
                }
                row
            }
        }
        element.setContainer(node)
        element.setParent(parent)
        node.payload = element
        return element
    }
}
