/*
 * Shows and edits one expression line: a NodeWrapper model is turned into a tree of layout
 * elements, measured, placed and drawn, and taps and keys are routed back to the model's session.
 * Replacing the model, the render mode or the density sets a dirty flag and requests layout;
 * onMeasure then calls layoutContent, which rebuilds the layout from a deep copy of the model node
 * and sets the baseline that drawItems uses. Selection and cursor live in both trees:
 * syncCursorNode copies them from the model into the layout root, and clampOffset copies them back
 * after touches. All shared state is changed under SessionController.lock, and the dirty flag
 * makes syncing, node lookup and tap handling skip work until a rebuild. Caret bounds are cached
 * and drive the blink task, the selection fill and caret scrolling.
 */
package android.core

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

import app.syredex.view.upgrade.UpgradeActivity

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Registers itself as its own focus listener in resetState, so focus changes reach
 * onFocusStateChanged.
 */
class EditorView(context: Context, renderContext: ColorKeys) : SwipeItemView(context, renderContext), View.OnFocusChangeListener {
    /**
     * Passed to every LayoutEngine built here and to writeState; changing it through setRenderMode
     * forces a full rebuild.
     */
    private var renderMode: NumberBase = NumberBase.DEFAULT
    private var model: NodeWrapper? = null
    /**
     * Handed to the layout engine only while isInputMode holds; otherwise the engine gets null.
     */
    private var inputMode: ErrorCode? = null

    private var inputEnabled: Boolean = false
    private var gesturesEnabled: Boolean = false

    /**
     * True means the layout tree no longer mirrors the model and must be rebuilt by layoutContent;
     * while set, syncItems, resolveNode and onContentTapped do nothing and isItemsDisabled reports
     * true.
     */
    private var dirty: Boolean = false
    /**
     * Recomputed by shareItemText; onDown copies it into wasPending so tap handling sees the value
     * from before the tap changed it.
     */
    var pendingScroll = false
    private var autoScroll = true
    private var wasPending = false

    /**
     * Y of the layout's baseline in view coordinates, set at the end of layoutContent and also
     * reported as itemHeight.
     */
    private var baseline = 0f
    /**
     * Multiplier on the text paint's height, used by lineHeight and the no-layout baseline;
     * resetState sets it to 3.6.
     */
    private var lineSpacing = 0f
    /**
     * Last text scale and max scale seen by layoutContent; a difference from the current values
     * rebuilds the text paint and forces layout.
     */
    private var cachedTextSize = 0f
    var cachedPadding = 0f
    private var textPaint: Paint? = null

    /**
     * Gates the trailing label, the faded offscreen drawing path and the tap target on the label;
     * all four conditions must hold.
     */
    private fun shouldUseGestures(): Boolean {
        return this.gesturesEnabled && ConstantDescriptor.isSupported() && this.getStyle() != ColorKeys.INPUT && ConstantDescriptor.getFormat() != ScreenMode.FULL
    }

    /**
     * Inverse of toContentPoint: adds paddings, layout position and scroll offset. Example:
     * touch.x 1, start padding 8, position.x 3, scroll offset -20 gives 1+8+3-20 = -8.
     */
    override fun mapPoint(touch: PointF): PointF {
        val local = PointF()
        local.x = touch.x + this.getStartPadding() + this.getLayoutModel()!!.position.x + this.getScrollOffset()
        local.y = touch.y + this.getTopPadding() + this.getLayoutModel()!!.position.y
        return local
    }

    /**
     * Returns the cached caret bounds, rebuilding them only when the model's root node is not the
     * cached node object or its cursor differs from the cached index; a missing model fails an
     * assertion and yields null.
     */
    fun updateSnapPosition(): RectF? {
        if (this.model == null) {
            Assert.fail("")
            return null
        }

        val currentRoot = this.model!!.getRootNode()
        // A missing root counts as cursor -1, which matches the value resetCache stores.
        val cursor = currentRoot?.cursor ?: -1

        if (currentRoot !== this.cachedNode || cursor != this.cachedNodeIndex) {
            this.updateCachedBounds()
        }

        return this.cachedBounds
    }

    /**
     * Cache read by updateSnapPosition and filled by updateCachedBounds; bounds are in layout-root
     * coordinates.
     */
    private var cachedNode: TreeNode? = null
    private var cachedNodeIndex = 0
    private var cachedBounds: RectF? = null

    /**
     * INPUT style lines get an extra 5dp at the top and, below, at the bottom.
     */
    override val topPadding: Float
        get() {
            val custom = if (this.getStyle() == ColorKeys.INPUT) UiHelper.dpToPx(5f) else 0f
            return super.topPadding + custom
        }

    override val startPadding: Float
        get() = super.startPadding

    override val endInset: Float
        get() = super.endInset

    override val bottomPadding: Float
        get() {
            val custom = if (this.getStyle() == ColorKeys.INPUT) UiHelper.dpToPx(5f) else 0f
            return super.bottomPadding + custom
        }

    /**
     * With gestures enabled the end area is never reserved, whatever the base class says.
     */
    override fun isEndReserved(): Boolean {
        return if (this.gesturesEnabled) false else super.isEndReserved()
    }

    override fun setReserveEnd(boolean: Boolean) {
        super.setReserveEnd(boolean)
    }

    override fun getDensity(): Float {
        return super.getDensity()
    }

    /**
     * Density changes the whole layout, so the flag is set under the lock and the layout request
     * is made after releasing it.
     */
    override fun setDensity(float: Float) {
        synchronized(SessionController.lock) {
            super.setDensity(float)
            this.dirty = true
        }
        requestLayout()
    }

    fun setRenderMode(mode: NumberBase) {
        synchronized(SessionController.lock) {
            this.renderMode = mode
            this.dirty = true
        }
        requestLayout()
    }

    fun setInputMode(inputMode: ErrorCode?) {
        this.inputMode = inputMode
    }

    /**
     * Ascent is negative, so the result is positive. Example: ascent -20 gives a width of 8.
     */
    override val itemWidth: Float
        get() = this.textPaint!!.ascent() * -0.4f

    override val itemHeight: Float
        get() = this.baseline

    fun setBaseline(baseline: Float) {
        this.baseline = baseline
    }

    override val itemTree: TreeNode?
        get() = this.model?.node

    /**
     * True only when a source exists, is editable and its tree is not parsing; a null source gives
     * false.
     */
    val isSelectionEditable: Boolean
        get() {
            val source = this.getItemsSource()
            if (source != null) {
                val itemTree = source.getAudio()
                if (!source.isEditable) {
                    return false
                } else if (!itemTree!!.isParsing) {
                    return true
                }
            }
            return false
        }

    /**
     * Chooses the message key from the current base mode.
     */
    fun getTrailingLabel(): String {
        return Messages.getMessage(if (AppSettings.current.getBaseMode() == AngleMode.ALTERNATE) "" else "")
    }

    /**
     * Places the label flush against the end inset. Example: width 400, end inset 16, label 60
     * wide gives x = 324.
     */
    val trailingLabelX: Float
        get() {
            val trailingLabel: String = this.getTrailingLabel()
            val textPaint = this.textPaint!!
            val textSize = textPaint.measureText(trailingLabel)
            val measuredWidth = width.toFloat()
            val endInset = this.getEndInset()
            return measuredWidth - endInset - textSize
        }

    /**
     * Used as the layout's left offset and added to the measured width, so the caret has room
     * before the first glyph.
     */
    val cursorWidth: Float
        get() = if (this.isInputEnabled()) UiHelper.dpToPx(3.0f) else 0.0f

    /**
     * Secondary text centre in view-space layout coordinates; null when the layout is not a
     * LabeledTextNode or has no secondary text. onMeasure places the overlay hint here.
     */
    val relativeOffset: PointF?
        get() {
            val model = this.getLayoutModel() as? LabeledTextNode ?: return null
            return if (model.getSecondaryText() == null) {
                null
            } else {
                val center = model.getSecondaryCenter()
                center.x += model.position.x
                center.y += model.position.y
                center
            }
        }

    /**
     * Builds a fresh layout element from a deep copy of the model node, so layout nodes are never
     * the model's own nodes; the previous element's min width is carried over, or NaN when there
     * was none. Returns null with no model.
     */
    fun create(element: LayoutElement?): LayoutElement? {
        if (this.model == null) {
            return null
        }

        val engine = this.createLayoutContext()
        val parentWidth = element?.getContext()?.getMinWidth() ?: Float.NaN
        val tree = this.model!!.node!!.copy(true)
        val newElement = engine.createElement(tree, element)
        newElement.getContext().setMinWidth(parentWidth)

        if (this.autoScroll && this.model!!.isParsing) {
            this.snapToEnd()
        }

        return newElement
    }

    /**
     * Also restarts the caret blink after the base class refreshes its item views.
     */
    override fun updateItemViews() {
        super.updateItemViews()
        this.shareItemText()
    }

    /**
     * A null inputMode still passes the last test, since only NONE turns input mode off.
     */
    val isInputMode: Boolean
        get() = this.model!!.isParsing && !this.model!!.node!!.isReadOnly() && this.inputMode != ErrorCode.NONE

    /**
     * Makes the next updateSnapPosition recompute for any non-null root, since no root equals null
     * and no cursor equals -1.
     */
    fun resetCache() {
        this.cachedNode = null
        this.cachedNodeIndex = -1
    }

    // Caches the top active node and its bounds, shifted by every enclosing layout's position
    fun updateCachedBounds() {
        val currentRoot = this.currentRoot ?: return
        val topActive = currentRoot.getTopActive()
        this.cachedNode = topActive
        // No active node is stored as index -1.
        this.cachedNodeIndex = topActive?.cursor ?: -1

        val node = this.cachedNode
        if (node == null) {
            this.cachedBounds = null
            return
        }

        var layout = node.payload as LayoutElement?
        if (layout == null) {
            this.cachedBounds = null
            return
        }

        // Missing bounds leave cachedBounds null and drop the cached node, so the next call
        // recomputes.
        this.cachedBounds = layout.getBounds()
        if (this.cachedBounds == null) {
            this.cachedNode = null
            this.cachedNodeIndex = -1
            return
        }

        // Starts with the element's own position and walks up to the root. Example: left 5, own
        // position.x 10, parent position.x 20 gives left 35.
        while (layout != null) {
            val offset = layout.position
            this.cachedBounds!!.left += offset.x
            this.cachedBounds!!.right += offset.x
            this.cachedBounds!!.top += offset.y
            this.cachedBounds!!.bottom += offset.y
            layout = layout.getParent()
        }
    }

    /**
     * Re-lays the model node into the existing layout tree without rebuilding it; nothing happens
     * when no layout exists.
     */
    fun refreshLayout() {
        if (this.getLayoutModel() != null) {
            val engine = this.createLayoutContext()
            engine.layoutNode(this.model!!.node!!, this.getLayoutModel())
            this.requestLayout()
        }
    }

    /**
     * In editable mode, restores the caret from the CARET mark: its node becomes the only selected
     * node and gets the mark's position as cursor.
     */
    override fun onItemsChanged() {
        if (this.isInputEnabled() && !this.model!!.isParsing) {
            val rootNode = this.getItemTree()
            if (rootNode != null) {
                val marker = rootNode.findMark(ArgKey.CARET)
                if (marker != null) {
                    marker.getNode()!!.selectOnlyThis()
                    marker.getNode()!!.cursor = marker.pos
                }
            }
        }
    }

    fun isGesturesEnabled(): Boolean {
        return this.gesturesEnabled
    }

    fun setLineSpacing(multiplier: Float) {
        this.lineSpacing = multiplier
    }

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    fun setAutoScroll(autoScroll: Boolean) {
        this.autoScroll = autoScroll
    }

    /**
     * While dirty the layout tree may not match the model, so neither the cursor copy nor the base
     * sync runs.
     */
    override fun syncItems() {
        synchronized(SessionController.lock) {
            if (!this.dirty) {
                this.syncCursorNode()
                super.syncItems()
            }
        }
    }

    /**
     * Walks the model node and the layout root in lockstep by selected child index until the model
     * node is active at its cursor, then selects the matching layout node and copies the cursor.
     * Relies on both trees having the same shape, which create gives by copying. An inactive model
     * clears the layout's active chain.
     */
    fun syncCursorNode() {
        var activeNode = this.currentRoot ?: return
        var parsingCurrent = this.model!!.node!!

        if (!parsingCurrent.isActive) {
            activeNode.clearActiveChain()
            return
        }

        while (!parsingCurrent.isActiveAtCursor()) {
            val index = parsingCurrent.findSelectedIndex()
            parsingCurrent = parsingCurrent.getChildAt(index)
            activeNode = activeNode.getChildAt(index)
        }

        activeNode.selectOnlyThis()
        activeNode.cursor = parsingCurrent.cursor
    }

    /**
     * Finds the layout node at the same position as a model node by recording child indices from
     * byRef up to its root and replaying them from currentRoot. Example: child 2 of child 0 of the
     * root gives path [0, 2]. Returns null when dirty, with no root, or when an index is out of
     * range.
     */
    fun resolveNode(byRef: TreeNode): TreeNode? {
        synchronized(SessionController.lock) {
            if (this.dirty) {
                return null
            }

            val currentRoot = this.currentRoot ?: return null
            var candidate = currentRoot

            val path = mutableListOf<Int>()
            var node = byRef

            var parent = node.getParent()
            while (parent != null) {
                path.add(0, parent.indexOfChild(node))
                node = parent
                parent = node.getParent()
            }

            path.forEach {
                if (candidate.getChildCount() <= it) {
                    return null
                } else {
                    candidate = candidate.getChildAt(it)
                }
            }

            return candidate
        }
    }

    /**
     * Editing is offered only when input is enabled and the model is not parsing; rounding follows
     * parsing; colour scheme and text decorations are fixed.
     */
    fun createLayoutContext(): LayoutEngine {
        val engine = LayoutEngine(this.renderMode, this.getStyle(), true, false, this.getDensity())
        engine.setInputMode(if (this.isInputMode) this.inputMode else null)
        engine.setEditable(this.isInputEnabled() && !this.model!!.isParsing)
        engine.setMultiline(true)

        val settings = engine.getSettings()
        settings.rounded = this.model!!.isParsing
        settings.colorScheme = Filter.DEFAULT
        settings.italic = false
        settings.underline = false
        settings.strike = false
        settings.locked = false

        engine.setSelectionActive(this.isSelectionEditable)
        return engine
    }

    /**
     * Null until a layout exists; otherwise subtracts paddings, layout position and scroll offset.
     */
    override fun toContentPoint(touch: PointF): PointF? {
        if (this.getLayoutModel() == null) {
            return null
        }

        val local = PointF()
        local.x = touch.x - this.getStartPadding() - this.getLayoutModel()!!.position.x - this.getScrollOffset()
        local.y = touch.y - this.getTopPadding() - this.getLayoutModel()!!.position.y
        return local
    }

    fun getModel(): NodeWrapper? {
        return this.model
    }

    /**
     * Dropping the layout model stops anything from drawing or hit-testing the old tree until
     * layoutContent rebuilds it.
     */
    fun setModel(snapshot: NodeWrapper) {
        synchronized(SessionController.lock) {
            this.model = snapshot
            this.dirty = true
            this.setLayoutModel(null)
        }

        this.requestLayout()
    }

    /**
     * Offers a tap or long press at the top-left of the active element's bounds, moving up one
     * parent at a time and converting the point into each parent's coordinates; the first element
     * that handles it ends the walk and clampOffset copies the new selection into the model. A
     * cursor of 0 or 1 skips the innermost element. Acts only in NORMAL mode, and ctx must not be
     * null.
     */
    fun refreshSelection(isTap: Boolean, ctx: CalculatorSession?) {
        if (ctx!!.getMode() != InputMode.NORMAL) {
            return
        }

        val tree = this.currentRoot
        if (tree != null) {
            val parsingCurrent = tree.topActive!!
            val cursor = parsingCurrent.cursor
            var layout = parsingCurrent.getPayload() as LayoutElement?

            if (layout != null) {
                val bounds = layout.getBounds()!!
                var insideFraction = cursor == 0 || cursor == 1
                val touch = PointF(bounds.left, bounds.top)

                while (true) {
                    while (layout != null) {
                        if (!insideFraction &&
                            (isTap && layout.handleHit(touch, ctx) ||
                                    !isTap && layout.onLongPress(touch, ctx))
                        ) {
                            this.clampOffset()
                            return
                        }

                        insideFraction = false
                        touch.x += layout!!.position.x
                        touch.y += layout.position.y
                        layout = layout.getParent()
                    }

                    return
                }
            }
        }
    }

    /**
     * With input disabled, taps only refresh items and return false. Otherwise, if not dirty, a
     * SECONDARY line in NORMAL mode with a parsing model is committed first, then the tap is
     * hit-tested with wasPending; if the model then has no root, its node is handed to the source
     * and activated. Returns true whenever the tap was handled under the lock.
     */
    override fun onContentTapped(point: PointF?): Boolean {
        var committed = false
        if (!this.isInputEnabled()) {
            if (this.isLongPressEnabled() && TouchSettings.isRefreshOnTap()) {
                this.refreshItems()
            }
            return false
        }

        synchronized(SessionController.lock) {
            if (!this.dirty) {
                if (this.getStyle() == ColorKeys.SECONDARY && this.getItemsSource()!!.getMode() == InputMode.NORMAL && this.model!!.isParsing) {
                    this.commitEdit()
                    committed = true
                }

                // wasPending is read instead of pendingScroll because shareItemText may already
                // have recomputed pendingScroll.
                val handled = this.tryHitTest(point!!, committed, this.wasPending)
                if (this.model!!.getRootNode() == null) {
                    val node = this.model!!.node
                    this.getItemsSource()!!.onNodeChanged(node)
                    node!!.activate()
                }

                if (this.isLongPressEnabled() && !handled && TouchSettings.isRefreshOnTap()) {
                    this.refreshItems()
                }

                this.requestLayout()
                this.shareItemText()
                EditorLog.write("" + this.model!!.node)
                return true
            }
        }
        return false
    }

    /**
     * Lets the layout consume the touch first. If it does not, and long press is enabled with no
     * commit just made, a tap during a pending blink that lands exactly on the current caret
     * applies that item and returns true. Any other unconsumed tap moves the selection and
     * repaints its range; those paths return false.
     */
    fun tryHitTest(touch: PointF, committed: Boolean, isSameNode: Boolean): Boolean {
        val local = this.toContentPoint(touch) ?: return false
        val source = this.getItemsSource()!!

        if (!this.getLayoutModel()!!.dispatchTouch(local, source)) {
            if (this.isLongPressEnabled() && !committed) {
                if (isSameNode && !Sessions.isSecondaryShown()) {
                    val found = this.getLayoutModel()!!.hitTest(local, false, false)
                    if (found != null) {
                        val targetRoot = this.currentRoot!!
                        val targetActiveNode = targetRoot.topActive!!
                        val targetActiveNodeCursor = targetRoot.topActive!!
                        val targetCursor = targetActiveNodeCursor.cursor

                        if (CursorPointer(targetActiveNode, targetCursor) == found) {
                            this.applyItem(found)
                            this.clampOffset()
                            return true
                        }
                    }
                }
            }

            val selection = this.getLayoutModel()!!.hitTest(local, true, true) ?: return false
            this.getLayoutModel()!!.invalidateRange(selection)
        }

        this.clampOffset()
        return false
    }

    /**
     * Blink posting in shareItemText also requires this setting.
     */
    fun resetSwipeItems(): Boolean {
        return AppSettings.current.isEvaluated
    }

    /**
     * Cancels any posted blink, then either recomputes pendingScroll and the caret bounds, marks
     * the caret area dirty and schedules the blink after 700 ms, or, when input is off or an
     * unfocused INPUT line, stops the blink through commitSwipe.
     */
    fun shareItemText() {
        this.removeCallbacks(this.blinkTask)
        if (this.isInputEnabled() && (this.isFocused || this.getStyle() != ColorKeys.INPUT)) {
            val current = this.model
            this.pendingScroll = current != null && current.node!!.isActive && !current.isParsing && !Sessions.isSecondaryShown()
            val bounds = this.updateSnapPosition()

            if (bounds != null) {
                this.blinkTask.refreshDirtyRect()
                this.blinkTask.scheduled = this.pendingScroll

                if (this.pendingScroll && this.resetSwipeItems()) {
                    this.postDelayed(this.blinkTask, 700L)
                }
            }
        } else {
            this.commitSwipe()
        }
    }

    /**
     * Its scheduled flag decides whether drawItems paints the selection background.
     */
    val blinkTask = DirtyRectUpdater(this)

    /**
     * Keeps the caret visible. Horizontally the scroll offset is moved so the caret stays between
     * the start inset and content width minus end inset; example: offset 0, caret left -12, start
     * inset 20 gives a new offset of 32, putting the caret at 20. Vertically the parent's scroll
     * view is scrolled to the caret's top or bottom.
     */
    fun scrollCaretIntoView() {
        if (this.isInputEnabled() && !this.model!!.isParsing && !this.model!!.node!!.isCollapsed) {
            if (this.isInteractive()) {
                val bounds = this.updateSnapPosition()
                if (bounds != null) {
                    val contentWidth = this.getContentWidth()
                    val controlWidth = this.actionWidth
                    val containerWidth = if (this.canScroll(true)) controlWidth else 0f
                    val controlWidth2 = if (this.isEndReserved()) 0f else if (this.canScroll(false)) controlWidth else 0f

                    if (this.getScrollOffset() + bounds.left < containerWidth) {
                        this.setScrollOffset(-bounds.left + containerWidth)
                    } else if (this.getScrollOffset() + bounds.right > contentWidth - controlWidth2) {
                        this.setScrollOffset(contentWidth - controlWidth2 - bounds.right)
                    }
                }
            }

            val parent = UiHelper.findParentContainer(this)
            if (parent != null) {
                val caret = this.updateSnapPosition()
                if (caret != null) {
                    val scrollView = parent.getScrollView()!!
                    val viewHeight = scrollView.height
                    val scrollY = scrollView.scrollY

                    if (caret.top < scrollY) {
                        scrollView.scrollTo(0, caret.top.toInt())
                    } else if (caret.bottom >= scrollY + viewHeight) {
                        scrollView.scrollTo(0, caret.bottom.toInt() - viewHeight)
                    }
                }
            }
        }
    }

    fun isInputEnabled(): Boolean {
        return this.inputEnabled
    }

    /**
     * Only INPUT style lines become focusable when input is enabled.
     */
    fun setInputEnabled(enabled: Boolean) {
        this.inputEnabled = enabled
        val focusable = enabled && this.getStyle() == ColorKeys.INPUT
        setFocusable(focusable)
        setFocusableInTouchMode(focusable)
    }

    /** Turns typing on the line on or off and ties the line to the session it edits. */
    fun setKeyFeedback(enabled: Boolean, source: ModeSelection?) {
        setInputEnabled(enabled)
        setItemsSource(source)
    }

    fun applyMode(enabled: Boolean, source: ModeSelection?) {
        setKeyFeedback(enabled, source)
    }

    /**
     * Gesture mode turns off the base interactive mode and installs the detector that onTouchEvent
     * then uses for every event.
     */
    fun setGesturesEnabled(enabled: Boolean) {
        this.gesturesEnabled = enabled
        if (this.shouldUseGestures()) {
            this.setInteractive(false)
            this.gestureDetector2 = GestureDetectorCompat(this.getContext(), this)
        }
    }

    /**
     * Snapshot taken before the tap changes pendingScroll; read by onContentTapped.
     */
    override fun onDown(e: MotionEvent): Boolean {
        this.wasPending = this.pendingScroll
        return super.onDown(e)
    }

    /**
     * With the detector installed, a tap at or right of the trailing label opens UpgradeActivity
     * and consumes the event; other taps go to the base class.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (this.isFocusable) {
            requestFocus()
        }

        if (this.gestureDetector2 == null) {
            return super.onSingleTapUp(e)
        } else {
            val x = e.x.toInt()
            if (this.shouldUseGestures() && x >= this.trailingLabelX.toInt()) {
                UpgradeActivity.show("", "", true)
                return true
            } else {
                return super.onSingleTapUp(e)
            }
        }
    }

    /**
     * Depends on density and base mode; rebuilt by resetState and by layoutContent when the scale
     * changes.
     */
    fun updateTextPaint() {
        this.textPaint = this.colors.createTextPaint("", "", AppSettings.current.getBaseMode(), this.getDensity())
    }

    /**
     * Right edge of the layout, or 0 without one.
     */
    override val actionAreaWidth: Float
        get() = if (this.getLayoutModel() != null) this.getLayoutModel()!!.size.x + this.getLayoutModel()!!.position.x else 0.0f
    /**
     * Example: spacing 3.6, ascent -20, descent 5 gives 3.6 * 25 = 90.
     */
    val lineHeight: Float
        get() = this.lineSpacing * (-this.textPaint!!.ascent() + this.textPaint!!.descent())

    /**
     * The source must be an EditableSelection or the cast throws; after flushing, the layout's
     * overflow follows input mode and the parent's input panel is expanded.
     */
    fun commitEdit() {
        val source = this.getItemsSource()
        (source as EditableSelection).flushSelection()

        if (this.getLayoutModel() != null) {
            val context = this.getLayoutModel()!!.getContext()
            context.overflow = if (this.isInputMode) this.inputMode else null
        }

        val parent = UiHelper.findParentContainer(this)
        if (parent != null) {
            val inputPanel = parent.getInputPanel()
            inputPanel?.setCompact(false)
        }
    }

    /**
     * Fills the caret bounds with the text paint's colour. The clip spans the scroll-adjusted
     * content width widened by the selection width on both sides, minus the scroll insets, and
     * vertically the visible part of the parent scroll view, or the view height without one; save
     * and restore keep the clip local.
     */
    fun drawSelectionBackground(canvas: Canvas) {
        val snapBounds = this.updateSnapPosition()
        if (snapBounds != null) {
            val selectionPaint = Paint(this.textPaint!!)
            selectionPaint.style = Paint.Style.FILL
            canvas.save()

            val parent = UiHelper.findParentContainer(this)
            val scrollView = parent?.getScrollView()
            val selectionWidth = (snapBounds.right - snapBounds.left).toInt()
            val containerWidth = this.actionWidth
            val startInset = if (this.canScroll(true)) containerWidth else 0f
            val endInset = if (!this.canScroll(false) || this.isEndReserved()) 0f else containerWidth
            val clipTop: Int
            val clipBottom: Int
            if (scrollView != null) {
                clipTop = scrollView.scrollY
                clipBottom = scrollView.scrollY + scrollView.height
            } else {
                clipTop = 0
                clipBottom = this.height
            }

            canvas.clipRect(
                Rect(
                    -selectionWidth - this.getScrollOffset().toInt() + startInset.toInt(),
                    clipTop,
                    (this.getContentWidth() + this.getStartPadding() + selectionWidth.toFloat() - this.getScrollOffset() - endInset).toInt(),
                    clipBottom
                )
            )

            canvas.drawRect(snapBounds.left, snapBounds.top, snapBounds.right, snapBounds.bottom, selectionPaint)
            canvas.restore()
        }
    }

    fun drawContent(canvas: Canvas) {
        this.getLayoutModel()!!.drawContent(canvas, null)
    }

    /**
     * Two paths. With gestures, the trailing label is drawn first, which leaves the canvas clipped
     * to its left, and the content is drawn into a bitmap labelX plus two cells wide, shifted
     * right by one cell and faded, then drawn back at -cellWidth to cancel the shift. Otherwise
     * the selection and content are drawn straight onto the canvas at the layout position.
     */
    override fun drawItems(canvas: Canvas) {
        if (this.shouldUseGestures()) {
            this.drawTrailingText(canvas)
        }

        synchronized(SessionController.lock) {
            if (this.getLayoutModel() != null) {
                val position = this.getLayoutModel()!!.position
                if (this.shouldUseGestures()) {
                    val labelX = this.trailingLabelX.toInt()
                    if (labelX > 0) {
                        val cellWidth = this.getLayoutModel()!!.getCellWidth()
                        val bitmapWidth = (labelX.toFloat() + 2.0f * cellWidth).toInt()
                        val bitmapHeight = height
                        val textureBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)

                        val textureCanvas = Canvas(textureBitmap)
                        if (this.blinkTask.scheduled) {
                            this.drawSelectionBackground(textureCanvas)
                        }

                        textureCanvas.translate(position.x + cellWidth, position.y)
                        this.drawContent(textureCanvas)

                        // Fades the content out towards the trailing label
                        val maskPaint = Paint(1)
                        maskPaint.setShader(null)
                        // DST_IN keeps the drawn content and scales its alpha by the gradient's
                        // alpha.
                        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
                        val paint = this.textPaint!!
                        val space = paint.measureText(" ")
                        // Example: bitmap 300 wide, space 6 gives maskStart min(150, 60) = 60 and
                        // maskEnd min(300, 210) = 210; content is at alpha 192 before 60 and
                        // transparent after 210.
                        val maskStart = min(bitmapWidth.toFloat() / 2.0f, space * 10.0f).toInt().toFloat()
                        val maskEnd = min(bitmapWidth.toFloat(), space * 35.0f).toInt().toFloat()
                        val fadeEnd = bitmapHeight.toFloat() / 2.0f
                        maskPaint.setShader(LinearGradient(maskStart, fadeEnd, maskEnd, fadeEnd, Color.argb(192, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP))

                        textureCanvas.drawPaint(maskPaint)
                        canvas.drawBitmap(textureBitmap, -cellWidth, 0.0f, Paint())
                    }
                } else {
                    if (this.blinkTask.scheduled) {
                        this.drawSelectionBackground(canvas)
                    }

                    canvas.save()
                    canvas.translate(position.x, position.y)
                    this.drawContent(canvas)
                    canvas.restore()
                    DeviceReportBuilder.updateStartTime()
                }
            }
        }
    }

    /**
     * Draws the label on the baseline inside its own clip, then leaves the canvas clipped to the
     * area left of the label; drawItems relies on that clip still being in place.
     */
    private fun drawTrailingText(canvas: Canvas) {
        val theme = UiHelper.getTheme(this.getStyle())!!
        val trailingLabel = this.getTrailingLabel()

        val trailingPaint = Paint(this.textPaint!!)
        // Replaces every flag copied from the text paint with the single flag 8.
        trailingPaint.flags = 8
        trailingPaint.color = theme.getIntegerValue("")!!

        val labelX = this.trailingLabelX.toInt()

        canvas.save()
        canvas.clipRect(labelX, 0, width, height)
        canvas.drawText(trailingLabel, labelX.toFloat(), this.getItemHeight(), trailingPaint)
        canvas.restore()
        canvas.clipRect(0.0f, 0.0f, labelX.toFloat(), height.toFloat(), Region.Op.INTERSECT)
    }

    /**
     * Applies an edit to one valid DecimalEntry without a full rebuild: the matching layout node
     * from resolveNode takes the entry's state and its TextBlock is rewritten by writeState, then
     * items are synced and layout is requested. Any failed check returns silently.
     */
    fun applyNodeEdit(byRef: TreeNode) {
        synchronized(SessionController.lock) {
            val cellRules = ExpressionSimplifier2
            if (cellRules.isCellValid(byRef)) {
                val keyedEntry = byRef as DecimalEntry
                val resolved = this.resolveNode(keyedEntry)
                if (resolved != null && cellRules.isCellValid(resolved)) {
                    val payload = resolved.payload
                    if (payload !is TextBlock) {
                        return
                    }

                    (resolved as DecimalEntry).copyFrom(keyedEntry)
                    val mode = keyedEntry.mode!!
                    val buffer = keyedEntry.getBuffer()!!
                    LayoutEngine.writeState(mode, buffer, payload, this.renderMode, false)

                    this.syncItems()
                    this.requestLayout()
                    return
                }

                return
            }
        }
    }

    /**
     * Stops the blink and repaints the caret area so it disappears.
     */
    fun commitSwipe() {
        this.blinkTask.scheduled = false
        this.blinkTask.refreshDirtyRect()
    }

    /**
     * Syncs the trees first so the blink and item views work on the current cursor.
     */
    fun refreshItems() {
        this.syncItems()
        this.shareItemText()
        this.updateItemViews()
        this.requestLayout()
    }

    /**
     * Reverse of syncCursorNode: copies selection and cursor from the layout root into the model
     * node, only when the two trees compare IDENTICAL.
     */
    fun clampOffset() {
        synchronized(SessionController.lock) {
            var current: Node = this.currentRoot ?: return
            if (current != null) {
                var target = this.model!!.node!!
                if (target.isEquivalent(current, Comparison.IDENTICAL)) {
                    if (!current.isActive) {
                        target.clearActiveChain()
                        return
                    }

                    while (!current.isActiveAtCursor()) {
                        val index = current.findSelectedIndex()
                        current = current.getChildAt(index)
                        target = target.getChildAt(index)
                    }

                    target.selectOnlyThis()
                    target.cursor = current.cursor
                }
            }
        }
    }

    /**
     * Returns early when nothing is dirty, no layout is pending and the scale is unchanged. A
     * dirty view gets a rebuilt layout and a sync; otherwise only the caret cache is cleared. Then
     * width, vertical position and baseline are set, the blink is refreshed and, when not parsing,
     * the caret is scrolled into view.
     */
    fun layoutContent(availableWidth: Float) {
        val textScale = UiHelper.getTextScale(this.getStyle())
        val maxScale = UiHelper.getMaxScale(this.getStyle())
        val scaleChanged = this.cachedTextSize != textScale || this.cachedPadding != maxScale
        this.cachedTextSize = textScale
        this.cachedPadding = maxScale

        if (!this.dirty && !this.getNeedsLayout() && !scaleChanged) {
            return
        }

        if (scaleChanged) {
            this.updateTextPaint()
        }

        synchronized(SessionController.lock) {
            if (this.dirty) {
                this.setLayoutModel(this.create(this.getLayoutModel()))
                this.dirty = false
                this.syncItems()
            } else {
                this.resetCache()
            }

            val topPadding = this.getTopPadding()
            if (this.getLayoutModel() != null) {
                val horizontalPadding = this.getStartPadding() + this.getEndInset()
                if (this.isSnapping()) {
                    // Snapping lines stretch to the available width less horizontal padding; NaN
                    // leaves the width free.
                    this.getLayoutModel()!!.getContext().setMinWidth(availableWidth - horizontalPadding)
                } else {
                    this.getLayoutModel()!!.getContext().setMinWidth(Float.NaN)
                }

                this.getLayoutModel()!!.onLayout()

                val behavior = this.getBehavior()!!
                // CONTENT-based behaviours place the baseline at the layout's own baseline, others
                // start at 0.
                var contentTop = if (behavior != ElementAlign.CONTENT && behavior != ElementAlign.CONTENT_AND_LINE && behavior != ElementAlign.EXTENDED) {
                    0.0f
                } else {
                    this.getLayoutModel()!!.getBaseline()
                }

                // Line behaviours push the baseline to at least 2.4 times the ascent height;
                // content reaching below the rest of the line moves it up again. Example: ascent
                // -20 gives minTop 48; lineHeight 90 and depth 50 exceed 42, so contentTop becomes
                // max(baseline, 40).
                if (behavior == ElementAlign.LINE || behavior == ElementAlign.CONTENT_AND_LINE || behavior == ElementAlign.EXTENDED) {
                    val minTop = -this.textPaint!!.ascent() * 2.4f
                    contentTop = max(minTop, contentTop)
                    val lineHeight = this.lineHeight
                    val depth = this.getLayoutModel()!!.size.y - this.getLayoutModel()!!.getBaseline()
                    if (depth > lineHeight - minTop) {
                        contentTop = max(this.getLayoutModel()!!.getBaseline(), lineHeight - depth)
                    }
                }

                // The y offset puts the layout's baseline at contentTop.
                this.getLayoutModel()!!.setPosition(this.cursorWidth, contentTop - this.getLayoutModel()!!.getBaseline())
            }

            // Without a layout the baseline comes from the line spacing and the text ascent, below
            // the top padding.
            val newBaseline = if (this.getLayoutModel() != null) {
                this.getLayoutModel()!!.position.y + this.getLayoutModel()!!.getBaseline()
            } else {
                this.lineSpacing * -this.textPaint!!.ascent() + topPadding
            }

            this.setBaseline(newBaseline)
            this.resetCache()
            this.shareItemText()
            val current = this.model
            if (current != null && !current.isParsing) {
                this.scrollCaretIntoView()
            }
            this.setNeedsLayout(false)
            this.updateItemViews()
        }
    }

    /**
     * Adds padding to a body height chosen by behaviour. Example: layout bottom 60, line height 90
     * under LINE or CONTENT_AND_LINE gives 90; EXTENDED gives 60 plus eight times the max scale.
     */
    private fun computeContentHeight(): Float {
        val behavior = this.getBehavior()!!
        var baselineDepth = 0.0f

        if ((behavior == ElementAlign.CONTENT || behavior == ElementAlign.CONTENT_AND_LINE || behavior == ElementAlign.EXTENDED) && this.getLayoutModel() != null) {
            baselineDepth = this.getLayoutModel()!!.position.y + this.getLayoutModel()!!.size.y
        }

        var contentHeight = baselineDepth
        if (behavior == ElementAlign.LINE || behavior == ElementAlign.CONTENT_AND_LINE) {
            contentHeight = max(baselineDepth, this.lineHeight)
        } else if (behavior == ElementAlign.EXTENDED) {
            contentHeight = baselineDepth + UiHelper.getMaxScale(this.getStyle()) * 8.0f
        }

        return this.getTopPadding() + contentHeight + this.getBottomPadding()
    }

    override fun isItemsDisabled(): Boolean {
        return this.dirty
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        synchronized(SessionController.lock) {
            DeviceReportBuilder.updateStopTime()

            val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
            val parsedWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            // Forces layout when a snapping line gets an AT_MOST (Int.MIN_VALUE) or EXACTLY
            // (1073741824) width that differs from its stored min width.
            if (this.isSnapping() && this.getLayoutModel() != null &&
                (widthMode == Int.MIN_VALUE || widthMode == 1073741824) &&
                this.getLayoutModel()!!.getContext().getMinWidth() != parsedWidth.toFloat()
            ) {
                this.setNeedsLayout(true)
            }

            this.layoutContent(parsedWidth.toFloat())

            var contentWidth = (this.getStartPadding() + this.getEndInset()).toInt()
            if (this.getLayoutModel() != null) {
                contentWidth += ((this.getLayoutModel()!!.position.x + this.getLayoutModel()!!.size.x).toInt() + this.cursorWidth).toInt()
            }

            // EXACTLY takes the given size and UNSPECIFIED takes content plus 3. AT_MOST adds 3
            // and then takes the larger value for MATCH_PARENT (-1) or the smaller one otherwise;
            // example: content 200, limit 300, wrap gives 203.
            val resultWidth = if (widthMode != Int.MIN_VALUE) {
                if (widthMode == 1073741824) parsedWidth else contentWidth + 3
            } else {
                contentWidth += 3
                if (this.getLayoutParams()!!.width == -1) {
                    max(contentWidth, parsedWidth)
                } else {
                    min(contentWidth, parsedWidth)
                }
            }

            // Switches to restricted settings when the reflected context value matches neither expected value
            try {
                val method = Context::class.java.getMethod("")
                if (method.invoke(this.getContext()) != "" && method.invoke(this.getContext()) != "") {
                    if (ActionHandler.MODE_SETTING.getValue() != Flag.LOCKED) {
                        ActionHandler.MODE_SETTING.setValue(Flag.LOCKED)
                        ActionHandler.STYLE_SETTING.setValue(Flag.DISABLED)
                        ActionHandler.FORMAT_SETTING.setValue(Flag.HIDDEN)

                        val activity = UiHelper.getCalculatorActivity()
                        if (activity != null) {
                            activity.runOnUiThread {
                                val view = activity.getCalculatorView()
                                view!!.refreshLayout()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }

            this.setMeasuredDimension(resultWidth, ceil(this.computeContentHeight()).toInt())
            val enumSet = AppSettings.current.getFlagSet()
            val hint = Feature.overlayHint
            // The overlay hint is shown at relativeOffset only while its flag is unset and the
            // selection is editable; otherwise it is hidden.
            val offset = if (!enumSet.contains(hint) && this.isSelectionEditable) this.relativeOffset else null
            if (offset != null) {
                OverlayAnimator().show(this.getContext(), hint, this, offset.x.toInt(), offset.y.toInt())
            } else {
                OverlayAnimator().hide(hint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        this.scrollCaretIntoView()
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        this.onFocusStateChanged()
    }

    /**
     * The context must be an Activity for the window lookup; the source is told about focus and
     * the blink is restarted.
     */
    @Suppress("DEPRECATION")
    fun onFocusStateChanged() {
        UiHelper.hideKeyboard(this)
        val window = (this.getContext() as Activity).window
        UiHelper.setSystemUiFlags(window)
        this.getItemsSource()?.setFocused(this.isFocused)
        this.shareItemText()
    }

    /**
     * A source must be set, or this throws.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val source = this.getItemsSource()!!
        return UiHelper.handleKeyEvent(keyCode, event, source)
    }

    /**
     * Once a detector exists it gets every event, instead of the base class.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.gestureDetector2 != null) this.gestureDetector2!!.onTouchEvent(event) else super.onTouchEvent(event)
    }

    var gestureDetector2: GestureDetectorCompat? = null

    /**
     * Puts every setting back to its default and forces a rebuild; unlike resetCache, the cached
     * index starts at 0.
     */
    fun resetState() {
        this.setNeedsLayout(true)
        this.dirty = true
        this.renderMode = NumberBase.DEFAULT
        this.setLayoutModel(null)
        this.inputEnabled = false
        this.gesturesEnabled = false
        this.pendingScroll = false
        this.cachedBounds = null
        this.cachedNode = null
        this.cachedNodeIndex = 0
        this.lineSpacing = 3.6f
        this.updateTextPaint()
        this.setOnFocusChangeListener(this)
    }

    init {
        resetState()
    }

    companion object
}
