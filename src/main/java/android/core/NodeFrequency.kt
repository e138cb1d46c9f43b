/*
 * Pairs a tree node with a float frequency and gives it value equality over both fields.
 */
package android.core

class NodeFrequency(
    val node: TreeNode, val frequency: Float)
{

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is NodeFrequency) return false
        if (node != other.node) return false
        if (frequency.compareTo(other.frequency) != 0) return false
        return true
    }

    /**
     * Mixes the node hash with the frequency's bit pattern, e.g. node hash 2 and frequency 1.0f
     * (bits 0x3F800000 = 1065353216) give 31*2+1065353216 = 1065353278.
     */
    override fun hashCode(): Int
    {
        var result = node.hashCode()
        result = 31 * result + frequency.toBits()
        return result
    }

    override fun toString(): String
    {
        return "NodeFrequency(node=$node, frequency=$frequency)"
    }


}
