/*
 * Returns 0 when a named matched value is within Category.C's range, otherwise -1.
 */
package android.core

class StateComparator : BaseComparator() {

  override fun compare(node: TreeNode?, context: MatchFunctionContext): Int {
    val v1 = context.matchedValues!!.findByName("")!!.value
    if (ValueHelper2.checkInRange(Category.C, v1)) {
      return 0
    } else {
      return -1
    }
  }
}
