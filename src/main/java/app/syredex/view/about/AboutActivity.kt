package app.syredex.view.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.core.AboutLauncher
import android.core.ColumnLayoutFragment
import android.core.InfoFragment
import android.core.StringFormatter
import android.core.ValueDecoder
import app.syredex.view.MasterDetailActivity

/** About: the version and edition page ([ColumnLayoutFragment]) and the information text ([InfoFragment]). */
class AboutActivity : MasterDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
    }

    override fun createMasterFragment(): Fragment = ColumnLayoutFragment()

    override fun createDetailFragment(id: String?): Fragment {
        val fragment = InfoFragment()
        val args = Bundle()
        args.putString("detailId", id ?: "")
        fragment.arguments = args
        return fragment
    }

    /** Opens the About screen from the calculator. */
    class Starter {
        fun open() {
            AboutLauncher()()
        }
    }

    companion object {
        @JvmStatic
        val starter = Starter()
    }
}
