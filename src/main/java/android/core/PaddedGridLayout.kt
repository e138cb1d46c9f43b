/*
 * A grid layout whose stored padding is scaled on each measure pass, with the left and right sides
 * scaled by the mode's minimum scale and the top and bottom by its maximum scale.
 */
package android.core

import android.content.Context
import android.graphics.RectF
import android.widget.GridLayout

open class PaddedGridLayout(context: Context, val mode: ColorKeys) : GridLayout(context) {

	var padding: RectF? = null

	/** Sets the padding in unscaled pixels (scaled when measured). */
	fun setPaddingRect(rect: RectF?) {
		padding = rect
	}

	override fun onMeasure(widthSpec: Int, heightSpec: Int) {
		val p = padding
		// With no padding set, the view's existing padding is left as it is.
		if (p != null) {
			val host = AppHost.getInstance()
			val minScale = host.getMinScale(mode)
			val maxScale = host.getMaxScale(mode)
			setPadding(
				(p.left * minScale).toInt(),
				(p.top * maxScale).toInt(),
				(p.right * minScale).toInt(),
				(p.bottom * maxScale).toInt()
			)
		}
		super.onMeasure(widthSpec, heightSpec)
	}

}
