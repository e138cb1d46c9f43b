/*
 * Creates a ConversionListFragment whose arguments hold a group and unit index, mapping -1 to 0;
 * for example (-1, 3) stores groupId 0 and unitFromIndexId 3.
 */
package android.core

import android.os.Bundle

class UnitFragmentFactory {

	fun createFragment(groupId: Int, unitFromIndex: Int): ConversionListFragment {
		val gid = if (groupId == -1) 0 else groupId
		val unit = if (unitFromIndex == -1) 0 else unitFromIndex
		val fragment = ConversionListFragment()

		val args = Bundle()
		args.putInt("groupId", gid)
		args.putInt("unitFromIndexId", unit)
		fragment.setArguments(args)
		return fragment
	}

}
