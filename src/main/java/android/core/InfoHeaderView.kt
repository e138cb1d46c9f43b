/*
 * A HeaderView whose tap hands the owning fragment's context and the label to
 * DialogUtils.openLinkOrToast instead of asking the parent to relayout.
 */
package android.core

import android.content.Context

internal class InfoHeaderView(
    private val fragment: InfoDialogFragment,
    private val label: String,
    context: Context,
    colorKeys: ColorKeys
) : HeaderView(context, colorKeys) {

    override fun onTap() {
        DialogUtils.instance.openLinkOrToast(
            fragment.requireContext(),
            "" + label,
            ExpressionTransformer.decodeString("")
        )
    }
}
