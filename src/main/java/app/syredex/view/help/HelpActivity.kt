/*
 * Supplies the two fragments that the MasterDetailActivity base needs: the topic list, and, for a
 * topic id, the text fragment that a new DetailFragmentFactory2 builds on each call.
 */
package app.syredex.view.help

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.core.CategoryListFragment
import android.core.DetailFragmentFactory2
import android.core.StringFormatter
import android.core.ValueDecoder
import app.syredex.view.MasterDetailActivity

/** Help: the list of topics ([CategoryListFragment]) and the text of a topic (`HelpFragment`). */
class HelpActivity : MasterDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the base reports isInitialized, this returns before the title is set.
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
    }

    override fun createMasterFragment(): Fragment = CategoryListFragment()

    override fun createDetailFragment(id: String?): Fragment = DetailFragmentFactory2().createDetailFragment(id)
}
