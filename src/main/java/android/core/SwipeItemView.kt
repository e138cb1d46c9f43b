/*
 * Draws a horizontally scrollable row whose content a subclass paints through drawItems, and keeps
 * a selection on it as START and END marks on the nodes of itemTree. syncItems copies those marks
 * onto currentRoot, the tree behind layoutModel, and updateItemViews reports the measured handle
 * positions to Journal. Gestures go from onTouchEvent through a GestureDetectorCompat back into
 * this class: scrolls move scrollOffset, taps and double taps place or extend the selection, and
 * taps can open a SelectionMenu anchored below it. Handle drags must run in order: onStateChanged
 * records the marks and the scroll offset, handleDrag moves a mark, and onSwipeEnd clears what was
 * recorded. Changes to the trees are made while holding SessionController.lock.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.ViewParent
import android.widget.ListView

import androidx.core.view.GestureDetectorCompat

abstract class SwipeItemView(
    context: Context,
    style: RenderContext,
) : JournalEntry(context), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

        @JvmField
        protected var behavior: ElementAlign? = null
        /**
         * START mark recorded by onStateChanged. handleDrag keeps it fixed while the END mark
         * moves, and onSwipeEnd sets it back to null.
         */
        private var leftItem: Cursor? = null
        /**
         * END mark recorded by onStateChanged. handleDrag keeps it fixed while the START mark
         * moves.
         */
        private var endItem: Cursor? = null
        /**
         * Created in initialize, which the init block runs, so onTouchEvent always finds it set.
         */
        private lateinit var gestureDetector: GestureDetectorCompat
        /**
         * True when a shared SelectionMenu already existed as the drag began. onSwipeEnd then
         * skips reopening the menu if the drag changed nothing.
         */
        private var animating = false
        @JvmField
        protected var layoutModel: FormulaNode? = null
        private var reserveEnd = false
        private var snapping = false
        @JvmField
        protected var needsLayout = false
        /**
         * Scroll distance gathered since the last onDown. onScroll uses its x part to decide when
         * to stop the parent from intercepting touches.
         */
        private var touchOffset: PointF? = null
        /**
         * Only allocated for the CANVAS style, which is also the only style in which
         * drawBackground reaches it.
         */
        private var bgPaint: Paint? = null
        private var clickListener: ItemTapListener? = null
        private var interactive = false
        private var pendingSide: Bias? = null
        /**
         * Set by handleDrag when an edit actually moved a mark. onSwipeEnd reads it to choose
         * between showing the menu and clearing the selection.
         */
        private var actionTriggered = false
        private var density = 0f
        /**
         * Horizontal translation of the content. After clampOffset it lies between contentWidth -
         * actionAreaWidth and 0, so it is zero or negative. The JvmName accessors keep it from
         * clashing with the explicit getScrollOffset and setScrollOffset.
         */
        var scrollOffset = 0f
            @JvmName("scrollOffsetValue") get
            @JvmName("scrollOffsetValue") set
        private var moveAllowed = false
        private var longPressEnabled = false
        private var itemsSource: ModeSelection? = null
        /**
         * scrollOffset at the start of a handle drag. handleDrag adds it back so that scrolling
         * during the drag does not shift the hit point.
         */
        private var touchStartOffset: Float? = null
        private var direction = 0
        /**
         * Set when a single tap was used by tryActivateItem, and reset at the start of every
         * onSingleTapUp.
         */
        private var tapPending = false

        /**
         * The renamed getter avoids a JVM signature clash with the explicit getStyle below.
         */
        @get:JvmName("styleValue")
        lateinit var style: RenderContext
            private set

        fun getStyle(): RenderContext = style

        fun getScrollOffset(): Float = scrollOffset

        /**
         * Stores the value as given, without clamping, refreshing the handles or redrawing. Use
         * updateScrollOffset for those steps.
         */
        fun setScrollOffset(offset: Float) {
            scrollOffset = offset
        }

        /**
         * Used as the size of the edge arrows and as the base of actionWidth.
         */
        abstract val itemWidth: Float

        abstract val itemHeight: Float

        /**
         * Tree that holds the selection marks. The marks are copied from here to currentRoot, and
         * cursors from other trees are mapped into it by translateItem.
         */
        abstract val itemTree: Node?

        init {
            initialize(context, style)
        }

        /**
         * Opens the selection menu below the selection. The x is the smaller of the two handle x
         * values, and the y is the END handle's y plus its height. Example: START at (40, 10) and
         * END at (120, 30) with height 20 give an anchor of (40, 50). It returns quietly when
         * there is no START mark or it cannot be measured. Once a START mark exists, an END mark
         * is expected.
         */
        private fun snapPosition() {
            val root = itemTree!!
            val first = root.findMark(Bias.START) ?: return
            val firstPoint = measureItem(first).first ?: return
            val last = root.findMark(Bias.END)!!
            val (lastPoint, lastHeight) = measureItem(last)
            if (lastPoint == null) return
            val anchor =
                PointF(
                    minOf(firstPoint.x, lastPoint.x),
                    lastPoint.y + lastHeight!!,
                )
            SelectionMenu(this, style).show(anchor, Journal.instance.isRecording())
        }

        /**
         * Select-all: clears the current marks, puts START at the first position of itemTree and
         * END at its last, copies the marks to the layout tree, then redraws and moves the
         * handles.
         */
        private fun modifySelection() {
            synchronized(SessionController.lock) {
                val root = itemTree ?: return
                val first = root.findFirstPosition() ?: return
                val last = root.findLastPosition() ?: return
                resetAndRefresh()
                first.node.setAttribute(Bias.START, first.pos)
                last.node.setAttribute(Bias.END, last.pos)
                syncItems()
                invalidate()
                updateItemViews()
            }
        }

        // ── Haptics ───────────────────────────────────────────────────────────

        private fun hapticFeedback(begin: Boolean) {
            performHapticFeedback(
                if (begin) {
                    HapticFeedbackConstants.LONG_PRESS
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    HapticFeedbackConstants.TEXT_HANDLE_MOVE
                } else {
                    HapticFeedbackConstants.VIRTUAL_KEY
                },
            )
        }

        /**
         * Renders the term that EditOperations derives from itemTree, puts the text on the
         * clipboard and then clears the selection. Nothing is copied when there is no tree or no
         * term.
         */
        private fun shareItemText() {
            val serializer = ExpressionParser2.defaults.getInstance()!!
            val operations = EditOperations.instance
            val selected = itemTree ?: return
            val term = operations.computeDiff(selected) ?: return
            val text = serializer.render(term)
            ClipboardHelper.instance.copyToClipboard(text)
            resetAndRefresh()
        }

        /**
         * Only a true argument has an effect. Passing false leaves the parent's interception
         * setting unchanged.
         */
        fun requestParentNoIntercept(disallow: Boolean = false) {
            if (disallow) parent!!.requestDisallowInterceptTouchEvent(true)
        }

        /**
         * Removes both marks and reports whether at least one existed. syncItems still runs when
         * neither did, so the layout tree always matches itemTree afterwards.
         */
        private fun resetSwipeItems(): Boolean {
            synchronized(SessionController.lock) {
                val root = itemTree ?: return false
                var changed = false
                val leftAttr = root.findMark(Bias.START)
                if (leftAttr != null) {
                    leftAttr.node.removeAttribute(Bias.START)
                    changed = true
                }
                val rightAttr = root.findMark(Bias.END)
                if (rightAttr != null) {
                    rightAttr.node.removeAttribute(Bias.END)
                    changed = true
                }
                syncItems()
                return changed
            }
        }

        /**
         * Two bounds applied in turn. Example: contentWidth 300 and actionAreaWidth 500 allow
         * -200..0, so -250 becomes -200. When the content is narrower, the lower bound is
         * positive, and the second check then forces 0. A view that is not interactive is always
         * set to 0.
         */
        private fun clampOffset() {
            val visibleWidth = contentWidth
            val fullWidth = actionAreaWidth
            if (scrollOffset < visibleWidth - fullWidth) {
                scrollOffset = visibleWidth - fullWidth
            }
            if (scrollOffset > 0f || !interactive) {
                scrollOffset = 0f
            }
        }

        // ── Layout measurement ────────────────────────────────────────────────

        fun measureItem(pos: Cursor): Pair<PointF?, Float?> {
            // Finds the layout node that matches pos.node in currentRoot, reads the slot offset
            // and height at pos.pos, and converts the point from layout-root coordinates to view
            // coordinates through mapPoint. Returns (null, null) when there is no root or no slot
            // offset. The point alone can also be null if mapPoint gives none.
            val root = currentRoot ?: return Pair(null, null)
            val layout = Calculator.CellRules.findPath(pos.node, root).getPayload() as FormulaNode
            val point = layout.getSlotOffset(pos.pos) ?: return Pair(null, null)
            val height = layout.getHeightAt(pos.pos)
            val viewPoint = mapPoint(layout.getRoot().toLocal(point, layout))
            return Pair(viewPoint, height)
        }

        open val topPadding: Float
            get() = paddingTop.toFloat()

        open val bottomPadding: Float
            get() = paddingBottom.toFloat()

        open fun isEndReserved(): Boolean = reserveEnd

        /**
         * Right padding plus actionInset, with actionWidth added when the end is reserved for the
         * arrow.
         */
        open val endInset: Float
            get() {
                val padding = paddingRight + actionInset
                return if (isEndReserved()) padding + actionWidth else padding
            }

        /**
         * With reset true, it asks whether content is hidden at the start (the offset is below 0).
         * With false, it asks whether content is hidden at the end. Example: contentWidth 300,
         * actionAreaWidth 500 and offset -50 give true for both.
         */
        open fun canScroll(reset: Boolean): Boolean =
            if (reset) scrollOffset < 0f else scrollOffset > contentWidth - actionAreaWidth

        val contentWidth: Float
            get() = width - startPadding - endInset

        abstract fun isItemsDisabled(): Boolean

        /**
         * Full width of the drawn content. It is the scroll extent used by clampOffset and
         * canScroll, and the clip width used by drawClipped.
         */
        abstract val actionAreaWidth: Float

        open val startPadding: Float
            get() = paddingLeft + actionInset

        /**
         * Copies the marks from itemTree onto currentRoot when the two are different objects. It
         * is skipped while items are disabled or no layout root exists.
         */
        open fun syncItems() {
            synchronized(SessionController.lock) {
                if (isItemsDisabled()) return
                val root = currentRoot ?: return
                val tree = itemTree!!
                if (root !== tree) copyItemTree(tree, root)
            }
        }

        fun setLayoutModel(node: FormulaNode?) {
            layoutModel = node
        }

        fun getLayoutModel(): FormulaNode? = layoutModel

        /**
         * For a LabeledTextNode, the tree is taken from its child. Otherwise it comes from the
         * model's own container.
         */
        val currentRoot: Node?
            get() =
                when (val model = layoutModel) {
                    is LabeledTextNode -> model.getChild()?.container
                    null -> null
                    else -> model.container
                }

        /**
         * clampOffset turns this huge negative value into contentWidth - actionAreaWidth, which
         * scrolls fully to the end. For content that fits, it becomes 0.
         */
        fun snapToEnd() {
            updateScrollOffset(-Int.MAX_VALUE.toFloat())
        }

        /**
         * Walks both trees by child index, led by the source's child count. The target must have
         * the same shape at every level.
         */
        fun copyItemTree(
            source: Node,
            target: Node,
        ) {
            target.copyAttributesFrom(source)
            val count = source.childCount
            for (i in 0 until count) {
                copyItemTree(source.getChildAt(i), target.getChildAt(i))
            }
        }

        // ── Scrolling ─────────────────────────────────────────────────────────

        fun updateScrollOffset(dx: Float) {
            scrollOffset = dx
            clampOffset()
            updateItemViews()
            invalidate()
        }

        /**
         * Direction 1 raises the offset, moving the content right toward its start. Any other
         * value lowers it. The step is the spacing value converted from dp to px.
         */
        override fun scrollByDirection(direction: Int) {
            val step = AppHost.instance.dpToPx(AppStrings.INSTANCE.spacing)
            updateScrollOffset(if (direction == 1) scrollOffset + step else scrollOffset - step)
        }

        /**
         * Moves the offset without clamping or refreshing the handles. onDraw applies clampOffset
         * before the next frame is drawn.
         */
        fun scrollLeft() {
            scrollOffset -= 4 * AppHost.instance.getMinScale(style)
            invalidate()
        }

        fun scrollRight() {
            scrollOffset += 4 * AppHost.instance.getMinScale(style)
            invalidate()
        }

        fun resetOffset() {
            updateScrollOffset(0f)
        }

        /**
         * Clip rectangle for the content. It leaves actionWidth free at the start when the start
         * arrow is drawn, and at the end when the end arrow is drawn in unreserved space. With
         * nothing hidden at the end, it reaches the full view width.
         */
        fun getContentBounds(): RectF {
            val insetStart = startPadding
            val startArea = if (canScroll(true)) actionWidth else 0f
            val endArea = if (canScroll(false) && !isEndReserved()) actionWidth else 0f
            val left = insetStart
            val right = if (canScroll(false)) contentWidth + insetStart - endArea else width.toFloat()
            return RectF(left + startArea, paddingTop.toFloat(), right, height.toFloat() - paddingBottom)
        }

        // ── Item state ────────────────────────────────────────────────────────

        fun setBehavior(behavior: ElementAlign) {
            // Lays out again only when the value actually changes.
            if (this.behavior == behavior) return
            this.behavior = behavior
            requestLayout()
        }

        fun getBehavior(): ElementAlign? = behavior

        open fun setReserveEnd(enabled: Boolean) {
            reserveEnd = enabled
        }

        fun setInteractive(interactive: Boolean) {
            this.interactive = interactive
            invalidate()
        }

        fun setSnapping(snapping: Boolean) {
            this.snapping = snapping
        }

        fun isSnapping(): Boolean = snapping

        fun setMoveAllowed(moveAllowed: Boolean) {
            this.moveAllowed = moveAllowed
        }

        fun setLongPressEnabled(enabled: Boolean) {
            longPressEnabled = enabled
        }

        fun isLongPressEnabled(): Boolean = longPressEnabled

        open fun setDensity(density: Float) {
            this.density = density
        }

        open fun getDensity(): Float = density

        fun setDirection(direction: Int) {
            this.direction = direction
        }

        fun setNeedsLayout(value: Boolean) {
            needsLayout = value
        }

        fun getNeedsLayout(): Boolean = needsLayout

        fun setItemsSource(source: ModeSelection?) {
            itemsSource = source
        }

        fun getItemsSource(): ModeSelection? = itemsSource

        /**
         * Actions from itemsSource win whenever it supplies a list. Otherwise COPY is offered once
         * both marks exist. With no marks, the list is empty.
         */
        override fun getAvailableActions(): List<SortOrder> {
            val source = itemsSource
            if (source != null) {
                val sourceActions = source.getActions()
                if (sourceActions != null) return sourceActions
            }
            val actions = ArrayList<SortOrder>()
            val root = itemTree
            if (root != null) {
                val first = root.findMark(Bias.START)
                if (first != null) {
                    val last = root.findMark(Bias.END)
                    if (last != null) {
                        actions.add(SortOrder.COPY)
                        // Select-all is offered unless the selection already spans the whole tree.
                        if (!root.isFirstPosition(first) || !root.isLastPosition(last)) {
                            actions.add(SortOrder.SELECT_ALL)
                            return actions
                        }
                    }
                }
            }
            return actions
        }

        /**
         * Sends both handle positions to Journal. If this view is already the current entry, its
         * two records are updated in place. Otherwise the other entry is removed and new records
         * carrying this view's context, style and width are made. Without a START mark the view is
         * taken out of Journal. If a handle cannot be measured, the method returns early and skips
         * refreshTarget.
         */
        open fun updateItemViews() {
            val root = itemTree
            if (root != null) {
                val leftPos = root.findMark(Bias.START)
                if (leftPos != null) {
                    val journal = Journal.instance
                    val entry = journal.current
                    if (entry == this) {
                        val (point, height) = measureItem(leftPos)
                        if (point == null) return
                        val inRange = EditOperations.instance.isCollapsed(leftPos.node)
                        val bounds = if (isInteractive()) getContentBounds() else null
                        journal.record(false, point, height!!, inRange, bounds)

                        val rightPos = root.findMark(Bias.END)
                        val (rightPoint, rightHeight) = measureItem(rightPos!!)
                        if (rightPoint == null) return
                        journal.record(true, rightPoint, rightHeight!!, inRange, bounds)
                    } else {
                        if (entry != null) journal.remove(entry)
                        val (point, height) = measureItem(leftPos)
                        if (point == null) return
                        val inRange = EditOperations.instance.isCollapsed(leftPos.node)
                        val bounds = if (isInteractive()) getContentBounds() else null
                        journal.record(context, style, this, point, height!!, false, inRange, bounds, 0, width)

                        val rightPos = root.findMark(Bias.END)
                        val (rightPoint, rightHeight) = measureItem(rightPos!!)
                        if (rightPoint == null) return
                        journal.record(context, style, this, rightPoint, rightHeight!!, true, inRange, bounds, 0, width)
                    }
                } else {
                    Journal.instance.remove(this)
                }
                refreshTarget()
            }
        }

        /**
         * Tells the listener of this view's session, if there is one, to refresh everything.
         */
        fun refreshTarget() {
            val session = AppHost.instance.getSessionFor(this)
            if (session != null && session.getListener() != null) {
                session.getListener()!!.refreshAll()
            }
        }

        fun isTapPending(): Boolean = tapPending

        /**
         * Only when EditOperations.flushPending reports true does it refresh the handles, the
         * session and the layout. onSingleTapUp uses the result to decide whether the tap was
         * consumed.
         */
        fun tryActivateItem(): Boolean {
            if (EditOperations.instance.flushPending()) {
                updateItemViews()
                refreshTarget()
                invalidate()
                requestLayout()
                return true
            }
            return false
        }

        // ── Action triggering ─────────────────────────────────────────────────

        override fun onStateChanged(active: Boolean) {
            pendingSide = if (active) Bias.END else Bias.START
            leftItem = itemTree!!.findMark(Bias.START)
            endItem = itemTree!!.findMark(Bias.END)
            touchStartOffset = scrollOffset
            animating = SelectionMenu.sharedMenu != null
            actionTriggered = false
        }

        /**
         * A cursor already in itemTree is returned as it is. A cursor from another tree is mapped
         * by the path of its node, keeping the same position. Returns null while items are
         * disabled.
         */
        fun translateItem(pos: Cursor): Cursor? {
            synchronized(SessionController.lock) {
                if (pos.node.root === itemTree) return pos
                if (isItemsDisabled()) return null
                return Cursor(
                    Calculator.CellRules.findPath(pos.node, itemTree!!),
                    pos.pos,
                )
            }
        }

        /**
         * A tap inside the current range while no menu is shown only opens the menu. Otherwise the
         * range is set at the mapped cursor, copied to the layout tree and shown, and the menu
         * then opens.
         */
        fun applyItem(pos: Cursor) {
            synchronized(SessionController.lock) {
                val mapped = translateItem(pos) ?: return
                hapticFeedback(true)
                val operations = EditOperations.instance
                if (operations.isInsideRange(mapped) && SelectionMenu.sharedMenu == null) {
                    snapPosition()
                    return
                }
                operations.setRange(mapped)
                syncItems()
                updateItemViews()
                onItemsChanged()
                requestLayout()
                invalidate()
                snapPosition()
            }
        }

        /**
         * When itemsSource is set, it handles every action. Otherwise only COPY and SELECT_ALL are
         * handled here. The menu is reopened for any action listed in SortOrder.items.
         */
        override fun onActionTriggered(action: SortOrder) {
            val source = itemsSource
            if (source != null) {
                source.onResult(action)
            } else {
                when (action) {
                    SortOrder.COPY -> shareItemText()
                    SortOrder.SELECT_ALL -> modifySelection()
                    else -> {}
                }
            }
            if (action in SortOrder.items) snapPosition()
        }

        /**
         * With atEnd null both marks move to the same hit (a caret), with true only END moves, and
         * with false only START moves. The hit point is the handle's bottom plus delta, corrected
         * for any scrolling since the drag began. Example: base x 100, delta 30, start offset -20,
         * now -50 gives 100 + 30 + 50 - 20 = 160. onStateChanged must run first so that
         * touchStartOffset is set.
         */
        override fun handleDrag(
            atEnd: Boolean?,
            delta: PointF,
        ) {
            synchronized(SessionController.lock) {
                val item = if (atEnd == null || atEnd) endItem else leftItem
                if (item == null) return
                val (basePoint, baseHeight) = measureItem(item)
                if (basePoint == null) return
                val draggedX = basePoint.x + delta.x - scrollOffset + touchStartOffset!!
                val draggedY = basePoint.y + baseHeight!! + delta.y
                val contentPoint = toContentPoint(PointF(draggedX, draggedY)) ?: return
                val hit = layoutModel!!.hitTest(contentPoint, true, false) ?: return
                val mapped = translateItem(hit) ?: return
                val operations = EditOperations.instance
                val applied: Boolean =
                    when (atEnd) {
                        null -> {
                            // For a caret, only the result of the END edit decides whether haptics
                            // fire.
                            val changed = operations.applyEdit(Bias.END, mapped, mapped, true)
                            operations.applyEdit(Bias.START, mapped, mapped, true)
                            changed
                        }
                        true -> {
                            operations.applyEdit(Bias.END, leftItem!!, mapped, false)
                        }
                        else -> {
                            operations.applyEdit(Bias.START, mapped, endItem!!, false)
                        }
                    }
                if (applied) {
                    hapticFeedback(false)
                    actionTriggered = true
                }
                syncItems()
                updateItemViews()
                invalidate()
            }
        }

        /**
         * Ends a drag and clears its anchors. While Journal is recording, the menu is shown only
         * if the drag changed a mark; otherwise the selection is cleared. When not recording, the
         * menu is shown unless one was already open at the start and nothing changed.
         */
        override fun onSwipeEnd(dragAtEnd: Boolean) {
            pendingSide = null
            leftItem = null
            endItem = null
            touchStartOffset = null
            onItemsChanged()
            if (Journal.instance.isRecording()) {
                if (actionTriggered) {
                    snapPosition()
                    return
                }
                resetAndRefresh()
                return
            }
            if (animating && !actionTriggered) return
            snapPosition()
        }

        /**
         * True when the content is wider than the visible area. onScroll only scrolls in that
         * case.
         */
        val isOverflowing: Boolean
            get() = contentWidth < actionAreaWidth

        /**
         * Clears both marks. The handles, the session and the layout are refreshed only when
         * something was actually removed, and that is what it returns.
         */
        fun resetAndRefresh(): Boolean {
            if (resetSwipeItems()) {
                updateItemViews()
                refreshTarget()
                invalidate()
                requestLayout()
                return true
            }
            return false
        }

        // ── Drawing ───────────────────────────────────────────────────────────

        val colors
            get() = AppHost.instance.getTheme(style)!!

        /**
         * Fills the whole view, but only in the CANVAS style.
         */
        fun drawBackground(canvas: Canvas) {
            if (style !== RenderContext.CANVAS) return
            val bg = AppHost.instance.getTheme(style)!!.getIntegerValue("")!!
            bgPaint!!.color = bg
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint!!)
        }

        /**
         * Filled triangle with its tip at edgeX and its base arrowSize further inward, spanning
         * arrowY minus and plus arrowSize. The left arrow points left from x. The right arrow's
         * tip is at x + actionWidth and it points right.
         */
        fun drawEdgeArrow(
            canvas: Canvas,
            left: Boolean,
            x: Float,
        ) {
            val color = colors.getIntegerValue("")
            val paint = Paint().apply {
                this.color = color!!
                style = Paint.Style.FILL
            }
            val arrowSize = itemWidth
            val edgeX = if (left) x else x + actionWidth
            val arrowY = topPadding + itemHeight - arrowSize
            val path = Path().apply {
                moveTo(edgeX, arrowY)
                lineTo(if (left) edgeX + arrowSize else edgeX - arrowSize, arrowY - arrowSize)
                lineTo(if (left) edgeX + arrowSize else edgeX - arrowSize, arrowSize + arrowY)
                lineTo(edgeX, arrowY)
            }
            canvas.drawPath(path, paint)
        }

        /**
         * Example: an itemWidth of 30 gives 40.
         */
        val actionWidth: Float
            get() = itemWidth / 3 * 4

        val actionInset: Float
            get() = if (style === RenderContext.CANVAS) AppHost.instance.dpToPx(8f) else 0f

        /**
         * In detail mode the content is drawn unscrolled through drawClipped. Otherwise the offset
         * is clamped before drawing, the arrows appear only when interactive, and the content is
         * clipped to getContentBounds and shifted by startPadding + scrollOffset across and by
         * topPadding down.
         */
        public override fun onDraw(canvas: Canvas) {
            if (AppHost.instance.isDetailMode()) {
                drawClipped(canvas)
                return
            }
            drawBackground(canvas)
            val width = contentWidth
            clampOffset()
            val contentX = startPadding
            val topPadding = topPadding
            val hasRightOverflow = canScroll(false)
            if (interactive) {
                if (canScroll(true)) drawEdgeArrow(canvas, true, contentX)
                if (hasRightOverflow) {
                    // With a reserved end, the arrow sits in the space that endInset keeps free.
                    // Without one, it is drawn inside the content area.
                    drawEdgeArrow(canvas, false, width + contentX - if (isEndReserved()) 0f else actionWidth)
                }
            }
            canvas.save()
            canvas.clipRect(getContentBounds(), Region.Op.INTERSECT)
            canvas.translate(contentX + scrollOffset, topPadding)
            drawItems(canvas)
            canvas.restore()
        }

        abstract fun drawItems(canvas: Canvas)

        /**
         * Draws the whole content width without scrolling, clipped to actionAreaWidth and to the
         * top and bottom padding.
         */
        fun drawClipped(canvas: Canvas) {
            val left = startPadding
            val top = topPadding
            val bottom = bottomPadding
            canvas.save()
            canvas.clipRect(left, top, left + actionAreaWidth, height - bottom, Region.Op.INTERSECT)
            canvas.translate(left, top)
            drawItems(canvas)
            canvas.restore()
        }

        // ── Gesture handling ──────────────────────────────────────────────────

        abstract fun toContentPoint(point: PointF): PointF?

        abstract fun mapPoint(point: PointF): PointF?

        abstract fun onContentTapped(point: PointF?): Boolean

        /**
         * Walks up the parent chain and returns the nearest ListView, or null.
         */
        fun findParentListView(): ListView? {
            var current: ViewParent? = parent
            while (current != null) {
                if (current is ListView) return current
                current = current.parent
            }
            return null
        }

        /**
         * If the hit cannot be mapped into itemTree, nothing happens. With no hit, a hit outside
         * the current range, or a menu already shown, EditOperations.setNode gets the root and the
         * hit (which may be null), and the view then refreshes. Every path that continues ends by
         * opening the menu.
         */
        fun handleDoubleTap(ev: MotionEvent) {
            synchronized(SessionController.lock) {
                val root = itemTree ?: return
                val mapped = toContentPoint(PointF(ev.x, ev.y)) ?: return
                var hit = layoutModel!!.hitTest(mapped, false, false)
                if (hit != null) hit = translateItem(hit) ?: return
                hapticFeedback(true)
                val operations = EditOperations.instance
                if (hit == null || !operations.isInsideRange(hit) || SelectionMenu.sharedMenu != null) {
                    operations.setNode(root, hit)
                    syncItems()
                    updateItemViews()
                    onItemsChanged()
                    requestLayout()
                    invalidate()
                    snapPosition()
                    return
                }
                snapPosition()
            }
        }

        fun isInteractive(): Boolean = interactive

        /**
         * Hook called after the selection changes through a tap, a double tap or the end of a
         * drag. The default does nothing.
         */
        open fun onItemsChanged() {}

        fun setClickListener(listener: ItemTapListener) {
            clickListener = listener
        }

        /**
         * Sets the defaults for a new view: interactive, no reserved end, zero offset and density
         * 1. This view is registered as both the gesture and the double-tap listener.
         */
        fun initialize(
            context: Context,
            style: RenderContext,
        ) {
            this.style = style
            interactive = true
            behavior = ElementAlign.DEFAULT
            setReserveEnd(false)
            snapping = false
            scrollOffset = 0f
            touchOffset = PointF()
            gestureDetector =
                GestureDetectorCompat(context, this).apply {
                    setOnDoubleTapListener(this@SwipeItemView)
                }
            setDensity(1f)
            if (style === RenderContext.CANVAS) bgPaint = Paint()
        }

        /**
         * Clears the marks when the model changes. Journal is not updated here.
         */
        override fun onModelChanged(item: JournalEntry) {
            resetSwipeItems()
            invalidate()
        }

        /**
         * Every layout request sets needsLayout, so subclasses can tell that the layout model is
         * stale.
         */
        override fun forceLayout() {
            needsLayout = true
            super.forceLayout()
        }

        override fun requestLayout() {
            super.requestLayout()
            needsLayout = true
        }

        /**
         * Removes this view's handles from Journal once it leaves the window.
         */
        public override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            Journal.instance.remove(this)
        }

        /**
         * Returning true makes onTouchEvent consume ACTION_DOWN, so the rest of the gesture
         * reaches the detector.
         */
        override fun onDown(ev: MotionEvent): Boolean {
            touchOffset!!.set(0f, 0f)
            requestParentNoIntercept(false)
            return true
        }

        /**
         * dx is the distance since the previous scroll event, and it is positive when the finger
         * moves left. Subtracting it moves the content with the finger. After 20dp of horizontal
         * movement, the parent may no longer intercept touches.
         */
        override fun onScroll(
            ev: MotionEvent?,
            ev1: MotionEvent,
            dx: Float,
            dy: Float,
        ): Boolean {
            if (!isOverflowing) return false
            touchOffset!!.x += dx
            touchOffset!!.y += dy
            if (Math.abs(touchOffset!!.x) >= AppHost.instance.dpToPx(20f)) requestParentNoIntercept(true)
            updateScrollOffset(scrollOffset - dx)
            return true
        }

        override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

        override fun onShowPress(ev: MotionEvent) {}

        /**
         * Checks run in order: the click listener, then a tap inside the range with no menu (which
         * opens the menu), then tryActivateItem (skipped for taps inside the range), then
         * onContentTapped, then the ListView item click. A tap inside the range while a menu is
         * open goes on to onContentTapped.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            tapPending = false
            if (!isEnabled) return false
            val listener = clickListener
            if (listener != null) return listener.onTap(e)

            var openSelectionMenu = false
            val contentPoint = toContentPoint(PointF(e.x, e.y))
            if (contentPoint != null) {
                val hit = layoutModel!!.hitTest(contentPoint, false, false)
                if (hit != null) {
                    openSelectionMenu = EditOperations.instance.isInsideRange(hit)
                    if (openSelectionMenu && SelectionMenu.sharedMenu == null) {
                        snapPosition()
                        return true
                    }
                }
            }

            if (!openSelectionMenu && tryActivateItem()) {
                tapPending = true
                return true
            }
            if (onContentTapped(PointF(e.x, e.y))) return true

            val listView = findParentListView() ?: return false
            return listView.performItemClick(this, listView.getPositionForView(this), -1L)
        }

        /**
         * A ListView long-click listener takes priority. Otherwise long press acts as a double tap
         * when enabled, and in the CALCULATOR style it registers the calculator view.
         */
        override fun onLongPress(e: MotionEvent) {
            val listView = findParentListView()
            if (listView != null) {
                val listener = listView.onItemLongClickListener
                if (listener != null) {
                    listener.onItemLongClick(listView, this, listView.getPositionForView(this), -1L)
                    return
                }
            }
            if (longPressEnabled) {
                handleDoubleTap(e)
            } else if (style === RenderContext.CALCULATOR) {
                AppHost.instance.getCalculatorView()!!.register()
            }
        }

        /**
         * Acts only when long press is enabled, the same switch that onLongPress checks.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (longPressEnabled) {
                handleDoubleTap(e)
                return true
            }
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean = false

        override fun onSingleTapConfirmed(ev: MotionEvent): Boolean = false

        /**
         * Flings are passed to CalculatorView only in the CALCULATOR style. All other styles
         * return false.
         */
        override fun onFling(
            down: MotionEvent?,
            up: MotionEvent,
            velocityX: Float,
            velocityY: Float,
        ): Boolean {
            if (style !== RenderContext.CALCULATOR) return false
            return CalculatorView.onFling(down, up)
        }

        companion object
    }
