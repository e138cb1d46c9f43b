/*
 * Computes and caches the evaluated entries of a list node under its own angleMode. loadNode picks
 * the source children, stores them in pageList and builds a tree from them. createCachedNode
 * resolves each page with an Evaluator built from the shared SessionController, stores the results
 * in resultList and builds the cached tree. A CalcException or an unbuildable page list clears
 * pageList instead. computeFlag and parseActions use these lists and the base node to decide what
 * can be shown and offered.
 */
package android.core

open class ExpressionNode : DetailBase {
    /**
     * Fixed at Column.r and returned unchanged by createKind.
     */
    private val nodeType: Column = Column.r;
    /**
     * Read by isExpanded, by loadNode's source lookup and by the Evaluator, so changing it alters
     * which pages load and how they resolve.
     */
    var angleMode: Alignment = Alignment.AUTO;

    constructor(node: TreeNode, sign: BufferSign): super(node, sign) {
    }

    override fun createKind(): Column {
        return nodeType;
    }

    /** Whether the result list has more than one entry. */
    fun hasMultiple(): Boolean = Calculator.CellRules.listSize(resultList) > 1;

    /** Whether the entries are written in another representation than the plain one. */
    fun isExpanded(): Boolean = angleMode != Alignment.DEFAULT;

    fun getResultType(): ErrorCode {
        return baseNode.getKind();
    }

    override fun createCachedNode(): TreeNode? {
        val tree: TreeNode? = Calculator.CellRules.buildTree(pageList);
        if (tree == null) {
            pageList = null;
            return null;
        }
        return try {
            val list = ArrayList<TreeNode>();
            // Requires a SessionController instance and its model state; a null there throws
            // NullPointerException, which the CalcException catch below does not handle.
            val parser = SessionController.instance!!;
            val session = currentSession;
            val sign = base;
            val mode = angleMode;
            val filter = Filter.NONE;
            val sort = Sort.NATURAL;
            val modelState = parser.getModelState()!!;
            val level = modelState.level;
            val evaluator = Evaluator(session, sign, mode, filter, sort, level);
            val pages = pageList!!;
            // Pages resolve in order, so resultList index i holds the result for pageList index i.
            for (page in pages) {
                list.add(evaluator.resolve(page));
            }
            // resultList is replaced only after every page resolves; a failure midway leaves it
            // unchanged and clears pageList.
            resultList = list;
            Calculator.CellRules.buildTree(list)!!
        } catch (error: CalcException) {
            pageList = null;
            null
        }
    }

    override fun loadNode(): TreeNode? {
        val parser = SessionController.instance!!;
        val source = parser.getSource(angleMode);
        // The children are re-evaluated only when angleMode maps to a different source than the
        // display mode; when the sources match, baseNode's children are used as they are.
        val list = if (parser.getSource(parser.getDisplayMode()) != source) evaluate(baseNode, source) else baseNode.getChildren();
        pageList = list;
        return Calculator.CellRules.buildTree(list);
    }

    override fun canEvaluate(): Boolean {
        return true;
    }

    override fun parseActions(index: String?): Array<ActionSpec> {
        // A null index means entry 0; a non-numeric string throws NumberFormatException.
        val node: TreeNode? = findNode(index?.toInt() ?: 0, false, true);
        if (node == null) {
            return arrayOf(ActionSpec.CANCEL);
        }
        // A node that counts as number one gets only CANCEL, just like a missing node.
        if (Calculator.CellRules.isNumberOne(node)) {
            return arrayOf(ActionSpec.CANCEL);
        }
        return arrayOf(ActionSpec.SIMPLIFY, ActionSpec.EXPAND, ActionSpec.CANCEL);
    }

    override fun computeFlag(): Boolean {
        // Only an EXPLICIT base can set the flag; a non-LIST kind sets it at once, while an empty
        // list clears it.
        if (base != BufferSign.EXPLICIT) {
            return false;
        }
        if (baseNode.getKind() != ErrorCode.LIST) {
            return true;
        }
        if (baseNode.getFirstChild() == null) {
            return false;
        }
        val node = result;
        val rules = Calculator.CellRules;
        if (rules.isNumberOne(node)) {
            return true;
        }
        val list = pageListLoaded;
        if (rules.listSize(list) == 0) {
            return false;
        }
        // Nothing to show when every entry is already a plain number
        var allNumbers = true;
        for (item in list!!) {
            if (!Calculator.CellRules.isNumber(item)) {
                allNumbers = false;
            }
        }
        if (allNumbers) {
            return false;
        }
        // Past the checks above, the flag holds only when getResultItems has at least one entry.
        return Calculator.CellRules.listSize(getResultItems()) != 0;
    }
}
