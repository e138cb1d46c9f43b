/*
 * Builds a HelpFragment whose "detailId" argument is the given id or, when that is null, the value
 * of the first catalog item.
 */
package android.core

import android.os.Bundle

class DetailFragmentFactory2 {

    fun createDetailFragment(initialId: String?): HelpFragment {
        var detailItemId = initialId
        // A null id falls back to the first catalog entry, so the catalog must be loaded and
        // non-empty here.
        if (detailItemId == null) {
            val catalogItems = ItemCatalog.items!!
            detailItemId = (catalogItems[0] as ValueHolder).value
        }
        val fragment = HelpFragment()
        val args = Bundle()
        args.putString("detailId", detailItemId)
        fragment.arguments = args
        return fragment
    }

}
