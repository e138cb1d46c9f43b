/*
 * Resolves two named matched values and returns -1 when comparing the first to the second with
 * Compare.LESS holds, otherwise 0.
 */
package android.core

class ValueComparator2 : BaseComparator() {

  override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
    val v1 = context.matchedValues!!.findByName(FormatSettings.decodeString(""))!!.value
    val v2 = context.matchedValues.findByName(StringTable.decodeString(""))!!.value
    if (!context.expression.resolve(v1).compare(context.expression.resolve(v2), Compare.LESS)) {
      return 0
    } else {
      return -1
    }
  }
}
