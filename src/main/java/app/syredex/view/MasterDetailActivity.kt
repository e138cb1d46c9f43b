package app.syredex.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.syredex.AlternativeActivity
import cz.syredex.pro.R

/**
 * Base of the screens with a list and a detail page (help, settings, constants). On a large screen
 * in landscape both panes stand side by side (dual pane); otherwise the list fills the screen and a
 * detail page replaces it.
 */
abstract class MasterDetailActivity : AlternativeActivity() {

    /** True when the list and the detail page are shown side by side. */
    var isDualPane: Boolean = false
        private set

    /** The fragment of the list pane (null: the subclass adds it itself). */
    open fun createMasterFragment(): Fragment? = null

    /** The fragment of the detail page with the given id (null: the first page). */
    abstract fun createDetailFragment(id: String?): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        val configuration = resources.configuration
        val large = (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        isDualPane = large && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        val root = LinearLayout(this)
        root.orientation = LinearLayout.HORIZONTAL
        val master = FrameLayout(this)
        master.id = R.id.master_fragment
        root.addView(master, LinearLayout.LayoutParams(0, -1, 1f))
        val detail = FrameLayout(this)
        detail.id = R.id.detail_fragment
        if (!isDualPane) {
            detail.visibility = View.GONE
        }
        root.addView(detail, LinearLayout.LayoutParams(0, -1, 2f))
        setContentView(root)

        if (savedInstanceState == null) {
            val masterFragment = createMasterFragment()
            if (masterFragment != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.master_fragment, masterFragment)
                if (isDualPane) {
                    transaction.add(R.id.detail_fragment, createDetailFragment(null))
                }
                transaction.commit()
            }
        }
    }

    /** True when the detail page is shown beside the list. */
    fun isDetailActive(): Boolean = isDualPane
}
