package app.syredex.view.valueEdit

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.core.StringFormatter
import android.core.ToolbarMenu
import android.core.TreeNode
import android.core.ValueDecoder
import android.core.ValueEditFragment
import app.syredex.AlternativeActivity
import cz.syredex.pro.R

/**
 * Screen with a small calculator ([ValueEditFragment]) for editing one value. It gets the value as an intent extra
 * and returns the edited value; values picked from memory, history or the constants are put into it.
 */
open class ValueEditActivity : AlternativeActivity() {

    /** The calculator session of the editor. */
    @JvmField
    var session: ToolbarMenu? = null

    /** A value taken over from another screen is applied and the fragment not yet refreshed. */
    private var refreshPending = false

    /** Confirming waits while a taken-over value is still being applied. */
    val isConfirmLocked: Boolean
        get() = refreshPending

    fun hasPendingWork(): Boolean = refreshPending

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldSkipCreate()) {
            return
        }
        setContentView(getLayoutId())
        session = ToolbarMenu()
        initFragment(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) {
            return
        }
        if (requestCode == 1) {
            val node = data.getSerializableExtra(ValueDecoder.decode("")) as TreeNode?
            val asValue = data.getSerializableExtra(ValueDecoder.decode("")) as Boolean? ?: false
            if (node != null) {
                applyValue(node, asValue)
            }
        }
    }

    /** Puts [node] into the editor and refreshes the fragment on the next pass of the message loop. */
    fun applyValue(node: TreeNode, asValue: Boolean) {
        session?.addExpression(node, asValue)
        val fragment = getValueEditFragment()
            ?: supportFragmentManager.fragments.filterIsInstance<ValueEditFragment>().firstOrNull() ?: return
        refreshPending = true
        Handler(Looper.getMainLooper()).post {
            refreshPending = false
            if (!isFinishing) {
                fragment.bindView()
            }
        }
    }

    open fun initFragment(savedInstanceState: Bundle?) {
        title = getActivityTitle()
        if (savedInstanceState != null) {
            return
        }
        val fragment = ValueEditFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.value_edit_fragment, fragment)
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
            .commit()
        fragment.setSavedState(intent.getSerializableExtra("") as TreeNode?)
    }

    /** The layout holding the fragment. */
    protected open fun getLayoutId(): Int = R.layout.activity_value_edit

    private fun getActivityTitle(): String = StringFormatter.getMessage(ValueDecoder.decode(""))

    fun getValueEditFragment(): ValueEditFragment? =
        supportFragmentManager.findFragmentById(R.id.value_edit_fragment) as ValueEditFragment?
}
