/*
 * Holds one rule: its function, target node, optional condition check and argument list. Both
 * constructors assign every lateinit field, so the getters cannot throw. Setters replace the
 * function, node and args, but not the comparator.
 */
package android.core

class Rule {
    fun setNode(node: Node) { this.node = node }

    fun getNode(): Node {
        return this.node
    }

    fun getFunction(): RuleFunction {
        return this.function
    }

    fun getComparator(): ConditionCheck? {
        return this.comparator
    }

    fun setFunction(function: RuleFunction) { this.function = function }

    fun getArgs(): List<*> {
        return this.args
    }

    fun setArgs(args: List<*>) {
        this.args = args
    }

    private lateinit var function: RuleFunction
    private lateinit var node: Node
    private lateinit var args: List<*>
    private var comparator: ConditionCheck? = null

    /**
     * Wraps the single pattern result in a one-element argument list and leaves the comparator
     * null.
     */
    constructor(function: RuleFunction, node: Node, pattern: PatternResult) {
        this.comparator = null
        this.function = function
        this.node = node
        this.args = listOf(pattern)
    }

    constructor(function: RuleFunction, node: Node, comparator: ConditionCheck?, args: List<*>) {
        this.function = function
        this.node = node
        this.comparator = comparator
        this.args = args
    }

    companion object {
        /**
         * Walks backwards in pairs: the later character is XORed with 0x55 and the earlier with
         * 0x31. For length 3, indices 2, 1 and 0 use 0x55, 0x31 and 0x55. Throws if input is not a
         * String.
         */
        fun decryptString(input: Any?): String {
            val s = input as String
            val length = s.length
            val chars = CharArray(length)
            var index = length - 1
            while (index >= 0) {
                chars[index] = (s[index].code xor 0x55).toChar()
                val next = index - 1
                // Odd lengths end here, because the pair's earlier index would fall below 0.
                if (next < 0) {
                    break
                }
                index -= 2
                chars[next] = (s[next].code xor 0x31).toChar()
            }
            return String(chars)
        }
    }
}
