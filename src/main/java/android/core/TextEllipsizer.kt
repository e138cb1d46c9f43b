/*
 * Shortens formatted text to a pixel width by trimming characters at the ends of marked segments.
 * findSegments records a start/end pair for each occurrence of the marker: the start is just after
 * the marker, the end is the nearest break from findBreakIndex. ellipsize trims the longest
 * segments first through insertEllipsis, which also shifts the later offsets. fitToWidth measures
 * the text and repeats the trimming until it fits or stops shrinking, and formatLabel produces the
 * text that gets fitted.
 */
package android.core

object TextEllipsizer {
    val marker = NodeTypeRegistry.getNumberType().toString() + ""

    fun ellipsize(text: String, count: Int): String {
        var s = text
        var i = count
        var offsets = findSegments(s)

        if (offsets.size == 0) {
            return s
        }

        var threshold = maxGap(offsets)

        // Each round trims every segment at least threshold long, one unit of count each, then
        // lowers threshold by one, so longer segments are trimmed before shorter ones. The inner
        // break only ends the current round; the outer test then ends the loop.
        while (i > 0) {
            for (idx in 0 until offsets.size step 2) {
                val len = offsets.get(idx + 1) - offsets.get(idx)

                if (len >= threshold) {
                    i -= 1

                    s = insertEllipsis(s, offsets, idx)
                }

                if (i == 0) {
                    break
                }
            }

            threshold -= 1
        }

        return s
    }

    /**
     * A missing break character counts as Int.MAX_VALUE, so minOf picks the nearest one actually
     * found.
     */
    fun findBreakIndex(text: String, start: Int): Int {
        var i1 = text.indexOf(';', start)
        if (i1 == -1) {
            i1 = Int.MAX_VALUE
        }

        var i2 = text.indexOf(')', start)
        if (i2 == -1) {
            i2 = Int.MAX_VALUE
        }

        var i3 = text.indexOf("", start)
        if (i3 == -1) {
            i3 = Int.MAX_VALUE
        }

        return minOf(i1, minOf(i2, i3))
    }

    /**
     * Offsets come in start/end pairs, so the list size must be even. An empty list gives 0.
     */
    fun maxGap(offsets: MutableList<Int>): Int {
        var index = 0
        var max = 0

        while (index < offsets.size) {
            max = maxOf(offsets.get(index + 1) - offsets.get(index), max)
            index += 2
        }

        return max
    }

    fun formatLabel(node: Node?, alignment: Alignment?, flags: EvalFlags?, width: Int): String {
        node!!
        val parser = SessionController.instance!!
        val base = parser.getConnectionState()

        val evaluator = Evaluator(parser)

        evaluator.setPolicy(alignment)
        evaluator.setFlags(flags)

        var s = evaluator.evaluate(node).toString()

        s = "" + base.name + "" + s + ""

        // A width of -1 skips fitting.
        if (width != -1) {
            s = fitToWidth(s, width)
        }

        return s
    }

    fun fitToWidth(text: String, width: Int): String {
        var s = text
        var flag = true

        while (true) {
            val measured = ContextMenuDialog2.menuFactory.createMenuItem(s, false)

            measured.measure()

            val lw = measured.getLineWidth()
            val w = width.toFloat()

            if (lw > w) {
                var count = 1

                // The first pass estimates how many characters to drop, later passes drop one
                if (flag) {
                    count = Math.ceil(((lw - w) / measured.getPaint()!!.measureText("")).toDouble()).toInt()

                    flag = false
                }

                val shortened = ellipsize(s, count)

                // Returning when ellipsize no longer changes the length stops the loop once
                // nothing is left to trim.
                if (shortened.length == s.length) {
                    return s
                }

                s = shortened
            }

            if (lw <= w) {
                break
            }
        }

        return s
    }

    fun insertEllipsis(text: String, offsets: MutableList<Int>, index: Int): String {
        var s = text

        var start = offsets.get(index)
        var pos = index + 1
        var end = offsets.get(pos)

        // Segments shorter than 3 characters are left as they are, but ellipsize still counts the
        // call.
        if (end - start < 3) {
            return s
        }

        val flag = s.get(end) != '\u2026'
        var i = end - 1
        var head = s.substring(0, i)
        val s2 = if (flag) "" else ""

        head += s2

        s = head + s.substring(end)

        // The segment now ends one position earlier. Later offsets move by -1 only when the
        // character at the old end was an ellipsis; otherwise they stay.
        offsets.set(pos, i)

        // Shift the following offsets by the change in length
        i = if (flag) 0 else -1
        pos = index + 2

        while (pos < offsets.size) {
            offsets.set(pos, offsets.get(pos) + i)
            ++pos
        }

        return s
    }

    /**
     * Each occurrence adds one start/end pair, and the search resumes at that segment's end.
     */
    fun findSegments(text: String): MutableList<Int> {
        val segments = ArrayList<Int>()
        var start = 0

        while (true) {
            val currentIndex = text.indexOf(marker, start)

            if (currentIndex == -1) {
                break
            }

            start = currentIndex + marker.length

            segments.add(start)

            start = findBreakIndex(text, start)

            segments.add(start)
        }

        return segments
    }
}
