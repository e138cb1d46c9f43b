package app.syredex.view.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.core.InputValidator
import android.core.SessionController
import android.core.StringFormatter
import android.core.UnitListFragment
import android.core.ValueDecoder
import app.syredex.view.MasterDetailActivity
import cz.syredex.pro.R

/** Settings: the list of settings pages ([UnitListFragment]) and the page itself (`Slider`). */
class SettingsActivity : MasterDetailActivity() {

    /** The choice made in the settings choice dialog. */
    var selectedIndex = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
    }

    override fun createMasterFragment(): Fragment = UnitListFragment()

    override fun createDetailFragment(id: String?): Fragment = InputValidator.createDetailFragment(id)

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        reload()
    }

    /** Shows the current settings again, after they were changed from outside the pages. */
    fun reload() {
        val container = if (isDualPane) R.id.detail_fragment else R.id.master_fragment
        val current = supportFragmentManager.findFragmentById(container) ?: return
        val id = current.arguments?.getString("detailId")
        val fresh = if (current is UnitListFragment) createMasterFragment() else createDetailFragment(id)
        supportFragmentManager.beginTransaction().replace(container, fresh).commit()
    }

    override fun onDestroy() {
        if (settingsChanged) {
            settingsChanged = false
            SessionController.getInstance()?.saveState(true)
        }
        super.onDestroy()
    }

    companion object {
        /** Settings were changed while the screen is open; they are stored when it closes. */
        private var settingsChanged = false

        /** The settings were reset. */
        @JvmStatic
        fun refreshSettings() {
            settingsChanged = true
        }

        /** A settings page closed after storing its values. */
        @JvmStatic
        fun onDetailClosed() {
            settingsChanged = true
        }
    }
}
