/*
 * A text view split into segments, each with its own text, format, start column and span.
 * parseSegments builds the segment list from a marked-up string, and measuring and drawing hand
 * the work to the theme for the view's colour mode; only segments that have text are drawn.
 * Because the list starts out null, parseSegments must run before any segment accessor, measure or
 * draw.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import androidx.appcompat.widget.AppCompatTextView

class SegmentedTextView(context: Context?, private val mode: ColorKeys) : AppCompatTextView(context!!) {

	var defaultValue = 0
	private var text: String? = null
	private var segments: MutableList<TextSegment>? = null

	// ===== Segments =====
	fun getSegmentValue(i: Int): FormatSpec? = segments!![i].getFormat()
	fun getSegmentText(i: Int): String? = segments!![i].getText()
	fun setSegmentValue(textDataN: FormatSpec?, i: Int) {
		segments!![i].setFormat(textDataN)
	}

	// segments are written as "#<span digit><text>", or "##<span digit>" for an empty one
	fun parseSegments(s: String?) {
		text = s
		segments = mutableListOf()
		var startIndex = 0
		var spanBreadth = defaultValue
		var segment: TextSegment

		if (s != null && s.isNotEmpty() && s.get(0) == '#') {
			var a = 0
			val len = s.length
			while (a < len) {
				// s[a] is the '#'; a second '#' marks an empty segment whose span is the digit
				// after it, so three characters are consumed.
				if (s[a + 1] == '#') {
					spanBreadth = s[a + 2].code - '0'.code
					segment = TextSegment(this, null, null, startIndex, spanBreadth)
					a += 3
				}
				else {
					spanBreadth = s[a + 1].code - '0'.code
					// The text runs up to the next '#' or to the end; for example "#2ab#3c" gives
					// "ab" with span 2 at start 0, then "c" with span 3 at start 2.
					var b = s.indexOf('#', a + 1)
					if (b == -1) b = len
					val substring = s.substring(a + 2, b)
					segment = TextSegment(this, substring, null, startIndex, spanBreadth)
					a = b
				}
				segments!!.add(segment)
				// Starts accumulate the spans, so each segment begins where the previous one's
				// span ended.
				startIndex += spanBreadth
			}
		}
		else {
			// Null, empty or unmarked text becomes a single segment at start 0 that spans
			// defaultValue.
			segment = TextSegment(this, s, null, startIndex, spanBreadth)
			segments!!.add(segment)
		}
	}

	// ===== Draw =====
	override fun onDraw(canvas: Canvas) {
		val theme = AppHost.getInstance().getTheme(mode)
		for (i in segments!!.indices) {
			val segment = segments!![i]
			if (segment.getText() != null) {
				val x = segment.getStart()
				val width = segment.getSpan()
				theme!!.drawSegment(canvas, this, i, x, width)
			}
		}
	}

	// ===== Measure =====
	override fun onMeasure(widthSpec: Int, heightSpec: Int) {
		val theme = AppHost.getInstance().getTheme(mode)
		// The size comes entirely from the theme; the incoming width and height specs are not
		// consulted.
		val size = theme!!.measureSegments(this, false)!!
		setMeasuredDimension(
			MeasureSpec.makeMeasureSpec(size.x.toInt(), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(size.y.toInt(), MeasureSpec.EXACTLY)
		)
	}

}
