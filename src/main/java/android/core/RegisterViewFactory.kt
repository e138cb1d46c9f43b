/*
 * Builds bold register labels: createLabelView creates a ScaledTextView in the current activity,
 * takes its text from getLabelText and passes it to applyStyle for color and scale. Indexes 0 to 2
 * get fixed strings, and any other index shows its one-based number, so index 3 shows 4.
 */
package android.core

import android.graphics.Typeface
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

class RegisterViewFactory {
    fun createLabelView(i: Int, style: ColorKeys?, scale: Float): ScaledTextView {
        val h = UiHelper.getInstance()
        val activity: FragmentActivity = h.getCurrentActivity()!!
        val label = ScaledTextView(activity, style)
        // 20 dp converted to pixels, used only as right padding.
        val paddingPx = h.dpToPx(20.0f).toInt()
        label.setText(this.getLabelText(i))
        label.setPadding(0, 0, paddingPx, 0)
        label.setTypeface(null, Typeface.BOLD)
        this.applyStyle(label, style, scale)
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height with zero weight; gravity 16 is
        // Gravity.CENTER_VERTICAL.
        label.setLayoutParams(LinearLayout.LayoutParams(-2, -1, 0.0f))
        label.setGravity(16)
        return label
    }

    fun getLabelText(i: Int): String {
        when (i) {
            0 -> return TextMetrics.decodeString("")
            1 -> return CheckableGroup.decryptString("")
            2 -> return TextMetrics.decodeString("")
            else -> return (i + 1).toString()
        }
    }

    fun applyStyle(textView: ScaledTextView, style: ColorKeys?, alpha: Float) {
        val h = UiHelper.getInstance()
        val theme = h.getThemeByName(h.getThemeName(style))!!
        val color: Int = theme.getIntegerValue("")!!
        textView.setTextColor(color)
        val metrics: TextMetrics = theme.getStyleFor("", AppSettings.companion.getDefaultScale())!!

        // The final scale multiplies the theme style's scale by 0.8 and by the caller's factor;
        // for example 1.0 * 0.8 * 1.5 = 1.2.
        textView.setScale(metrics.getScale() *  0.8f* alpha)
    }
}
