package android.core

class ValidateCommand(val host: ArithmeticSolver) : BaseComparator() {
    /**
     * Assigns the zero node to the rule's substitute variable, evaluates the matched value
     * and returns 0 when the result is zero, otherwise -1.
     */
    public override fun execute(node: Node?, context: RuleContext): Int {

        val builder: Builder = host.context.create()
        val settings: Configuration = builder.getSettings()!!

        val source: VariableSource = settings.getSource()
        val name: String = context.getSubstituteXName()!!
        source.setValue(name, CellRules.zeroNode())


        val matched: PositionList = context.getMatchedValues()!!
        val entry: PositionEntry = matched.findByName("")!!


        val result: Node? = CellRules.resolveNode(
            builder.evaluateAll(entry.getValue())
        )

        if (result == null) {
            return -1
        }

        if (CellRules.isZero(result)) {
            return 0
        } else {
            return -1
        }
    }
}
