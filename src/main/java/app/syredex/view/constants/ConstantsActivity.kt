package app.syredex.view.constants

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.core.DetailFragmentFactory
import android.core.ResultHistoryFragment
import android.core.StringFormatter
import android.core.ValueDecoder
import app.syredex.view.MasterDetailActivity

/**
 * Physical constants: the list of tables ([ResultHistoryFragment]) and the constants of a table
 * (`ConstantsPickerFragment`); a picked constant is returned as the result.
 */
class ConstantsActivity : MasterDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
    }

    override fun createMasterFragment(): Fragment = ResultHistoryFragment()

    override fun createDetailFragment(id: String?): Fragment = DetailFragmentFactory().newDetailFragment(id)
}
