/*
 * Creates a picker fragment with a detail id in its argument bundle, and gathers the named values
 * it lists. Index 0 resolves each saved detail id through the constants table; any other index
 * copies one table's entries.
 */
package android.core

import android.os.Bundle

class DetailFragmentFactory {
    fun newDetailFragment(detailId: String?): ConstantsPickerFragment {
        // A null id falls back to "0".
        val id = detailId ?: "0"
        val fragment = ConstantsPickerFragment()
        val arguments = Bundle()
        arguments.putString("detailId", id)
        fragment.setArguments(arguments)
        return fragment
    }

    fun loadDetails(i: Int): MutableList<NamedValue?> {
        val details = ArrayList<NamedValue?>()
        if (i == 0) {
            val detailIds = AppSettings.getDetailIds()!!
            for (detailId in detailIds) {
                details.add(PhysicalConstantsTable.findProperty(detailId))
            }
        } else {
            // Index i reads table i - 1, so index 1 reads the first table.
            for (detail in PhysicalConstantsTable.tables[i - 1].entries) {
                details.add(detail)
            }
        }
        return details
    }
}
