/*
 * Draws a round button with a centered label chosen by the checked flag. Tapping it stores that
 * flag as the indicator mode and tells the listener. The button is drawn filled only while the
 * stored mode equals its own flag.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.view.View

class IndicatorView(context: Context, private val checked: Boolean) : CircleButtonView2(context, ColorKeys.INDICATOR) {

	private var label: FormatSpec? = null
	private var listener: IndicatorListener? = null

	/**
	 * Built and prepared on first read, then cached in label, so the text and size are fixed from
	 * the first draw on.
	 */
	private val labelText: FormatSpec
		get() {
			var ts = label
			if (ts == null) {
				val text = Messages.getMessage(if (checked) Rule.decryptString("") else TickerThread.decodeString(""))
				val textSize = UiHelper.instance.getThemeTextSize(android.R.attr.textAppearanceMedium)
				ts = FormatSpec(ColorKeys.INDICATOR, text, "sans-serif", "sans-serif", "Times New Roman", textSize, "", null, 0)

				label = ts
				ts.prepare()
			}

			return ts
		}

	override fun drawContent(canvas: Canvas) {
		val ts = this.labelText

		var w = width
		w -= paddingLeft + paddingRight

		var h = height
		h -= paddingTop + paddingBottom

		// draw label centered
		val messageX = paddingLeft + (w - ts.getWidth()).toFloat() / 2
		// Half the free space on each axis centers the label inside the padding; a label larger
		// than the content area gets a negative offset.
		val messageY = paddingTop + (h - ts.getHeight()).toFloat() / 2
		ts.draw(canvas, messageX, messageY)
	}

	override fun onTap() {
		AppSettings.instance.setIndicatorMode(checked)
		// setListener must be called before any tap, otherwise the !! throws.
		listener!!.onIndicatorChanged(checked)
	}

	override fun hasFill(): Boolean = AppSettings.instance.isIndicatorMode() == checked

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)

		// The size is forced with EXACTLY and ignores parent limits: five base sizes wide and one
		// base size high, plus padding; with scale 1 the base is 22dp converted to pixels.
		val bestSize = UiHelper.instance.dpToPx(scale * 22f)
		val desiredWidth = paddingLeft + bestSize * 5f + paddingRight
		val desiredHeight = paddingTop + bestSize + paddingBottom

		setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(desiredWidth.toInt(), View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(desiredHeight.toInt(), View.MeasureSpec.EXACTLY))
	}

	fun setListener(listener: IndicatorListener) {
		this.listener = listener
	}

	companion object

}
