package app.syredex.view.detail

import android.os.Bundle
import android.widget.FrameLayout
import android.core.AngleUnit
import android.core.BaseItem
import android.core.CalcFunctions
import android.core.CalcMode
import android.core.NumberBase
import android.core.Policy
import android.core.SolverFragment
import android.core.StringFormatter
import android.core.TreeNode
import android.core.ValueDecoder
import app.syredex.AlternativeActivity
import cz.syredex.pro.R

/**
 * Full-screen analysis of the current result: [SolverFragment] lists the detail items built for the node that
 * `DetailLauncher` handed over in [pendingResult]; the display settings come as intent extras.
 */
class DetailActivity : AlternativeActivity() {

    /** True while a view of this screen is drawn into a picture (for sharing). */
    var isDetailMode = false
        private set

    fun setDetailFlag(detailMode: Boolean) {
        isDetailMode = detailMode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldSkipCreate()) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        val frame = FrameLayout(this)
        frame.id = R.id.detail_fragment
        setContentView(frame)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.detail_fragment, SolverFragment())
                .commit()
        }
    }

    /** Builds the detail items of [node] for the given calculator mode, number base, display policy and angle unit. */
    fun buildElements(mode: CalcMode, node: TreeNode, base: NumberBase, policy: Policy, angleUnit: AngleUnit): List<BaseItem>? =
        CalcFunctions.addFirstLastLiteralEnd(mode, node, base, policy, angleUnit)

    companion object {
        /** The result to analyse, handed over by `DetailLauncher` (guarded by the parser's lock). */
        @JvmStatic
        var pendingResult: TreeNode? = null

        /** The node chosen in the detail list. */
        private var selectedNode: TreeNode? = null

        @JvmStatic
        fun getSelectedNode(): TreeNode? = selectedNode

        @JvmStatic
        fun setSelectedNode(node: TreeNode?) {
            selectedNode = node
        }
    }
}
