package android.core

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

/** Preview of the display on the settings page: shows a sample result at the chosen display scale. */
class EditView(context: Context?, private val role: ViewRole) : TextView(context) {
    private var config: DisplayConfig? = null
    private var base: BufferSign? = null
    private val baseSize = AppHost.getThemeTextSize(android.R.attr.textAppearanceLarge).toFloat()

    init {
        text = SAMPLE
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize)
    }

    /** Shows the sample at [scale] times the normal size. */
    fun setScale(scale: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * scale)
    }

    fun setDisplayConfig(config: DisplayConfig) {
        this.config = config
    }

    fun setGravityMode(align: DisplayAlign) {
        gravity = if (align == DisplayAlign.CENTER) Gravity.CENTER else Gravity.END or Gravity.CENTER_VERTICAL
    }

    fun setBase(base: BufferSign) {
        this.base = base
    }

    companion object {
        private const val SAMPLE = "1234.5678"
    }
}
