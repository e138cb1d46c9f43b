/*
 * Bitmap toolbar button whose fill follows AppSettings.isEnabledFlag and whose tap calls
 * onSameScaleClicked. Its listener must be set before the first tap.
 */
package android.core

import android.content.Context

import cz.syredex.pro.R

class SameScaleButton constructor(context: Context?) : TintedBitmapView(
    context,
    RenderContext.STANDARD, R.drawable.ic_same_scale
) {
    private var listener: ChartListener? = null
    fun setListener(l: ChartListener?) {
        listener = l
    }

    override fun hasFill(): Boolean {
        return AppSettings.isEnabledFlag()
    }

    override fun onTap() {
        listener!!.onSameScaleClicked()
    }
}
