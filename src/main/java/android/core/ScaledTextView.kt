/*
 * A TextView whose pixel text size is the stored scale times UiHelper's maximum scale for
 * sizeSetting. The size is set in setScale and again on each measure, so a changed maximum takes
 * effect before layout.
 */
package android.core

import android.content.Context
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

class ScaledTextView(
    context: Context?,
    private val sizeSetting: ColorKeys?
) : AppCompatTextView(context!!) {
    /**
     * Until setScale is called, the text size works out to 0 px.
     */
    private var scale: Float = 0f

    fun applyScale() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * UiHelper.instance.getMaxScale(sizeSetting))
    }

    public fun setScale(f: Float) {
        scale = f
        applyScale()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        applyScale()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
