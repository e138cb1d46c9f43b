/*
 * Builds a UnitListFragment2 whose argument Bundle carries a group id and a position.
 */
package android.core

import android.os.Bundle

class FragmentFactory {
    fun createFragment(unitGroupId: Int, position: Int): UnitListFragment2 {
        var groupId = unitGroupId
        // Only -1 is mapped, to group 0; every other value, including other negatives, is stored
        // unchanged.
        if (groupId == -1) groupId = 0
        val fragment = UnitListFragment2()
        val args = Bundle()
        args.putInt("groupId", groupId)
        args.putInt("unitFromIndexId", position)
        fragment.setArguments(args)
        return fragment
    }
}
