/*
 * A custom View that draws its content into an offscreen bitmap and copies that bitmap to the
 * screen, calling the subclass's drawContent only when the view is marked dirty. onMeasure sizes
 * the view from a preferred size set by setCellSize or resetPreferredSize, picks a center once,
 * and calls updateScene. Touches are ignored until showOverlay sets the view active. When
 * isSubscribed is true, one finger drags through onPress and onMove; otherwise a touch starts a
 * FadeThread and only two-finger gestures drag. One companion lock, shared by every instance,
 * guards the bitmap and the fade thread.
 */
package android.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View

import cz.syredex.pro.R

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

abstract class InteractiveGridView(context: Context) : View(context), TouchListener {
	/**
	 * Reference point of the scene; it stays null until the first measure or setCenter, and later
	 * measures keep it.
	 */
	@JvmField
	var center: Point2? = null
	/**
	 * Bound to [bitmap] by resizeBitmap; onDraw draws nothing while it is null.
	 */
	protected var canvas: Canvas? = null
	protected var bitmap: Bitmap? = null
	protected var backgroundPaint: Paint? = null
	protected var linePaint: Paint? = null
	var textPaint: Paint? = null
	protected var dragging: Boolean = false
	protected var overlayDrawable: Drawable? = null
	/**
	 * Stays false until showOverlay, and onTouchEvent returns false for every event while it is
	 * false.
	 */
	protected var active: Boolean = false
	/**
	 * Set when drawContent must repaint the bitmap; onDraw clears it after repainting, so a plain
	 * invalidate reuses the old pixels.
	 */
	protected var dirty: Boolean = false

	abstract fun updateScene(resized: Boolean, final: Boolean)
	abstract fun drawContent(canvas: Canvas)

	@JvmField
	var contentWidth: Int = 0
	@JvmField
	var contentHeight: Int = 0
	private var preferredWidth: Int = 0
	private var preferredHeight: Int = 0
	private var widthUnits: Int = 0
	private var heightUnits: Int = 0
	@get:JvmName("modelValue")
	@set:JvmName("modelValue")
	lateinit var model: HighPrecisionMath
	var thread: Thread? = null
	/**
	 * interruptThread starts FadeThread(this, false) only when this is nonzero.
	 */
	var state: Int = 0

	/**
	 * Read from AppSettings on every access, so a settings change switches the touch mode without
	 * recreating the view.
	 */
	val isSubscribed: Boolean
		get() = AppSettings.settings.isGlow

	val isUnlocked: Boolean
		get() = AppSettings.settings.isSplit

	/**
	 * This block sits after every property initializer, so the paints and model set in initPaints
	 * are not reset by the = null defaults, which run in declaration order.
	 */
	init {
		initPaints()
	}

	/**
	 * Interrupts the running fade thread under the shared lock, then starts FadeThread(this,
	 * false) unless the state is already 0.
	 */
	private fun interruptThread() {
		synchronized(lock) {
			thread?.interrupt()
		}
		if (state != 0) {
			FadeThread(this, false).start()
		}
	}

	private fun startThread() {
		FadeThread(this, true).start()
	}

	open fun canStartDrag(p: PointF): Boolean = true

	/**
	 * Called by the solver scroll view once showOverlay has registered this view. In
	 * non-subscribed mode a lifted finger ends the fade thread, and any event reaching the last
	 * line clears dragging; the !! throws on a null event unless the isSubscribed check returns
	 * first.
	 */
	override fun handleMotionEvent(event: MotionEvent?) {
		if (isSubscribed) {
			return
		}
		if (event!!.action == MotionEvent.ACTION_UP) {
			interruptThread()
		}
		dragging = false
	}

	open fun onMove(c1: MotionEvent.PointerCoords, c2: MotionEvent.PointerCoords?) {
	}

	open fun onPress(c1: MotionEvent.PointerCoords, c2: MotionEvent.PointerCoords?) {
	}

	private fun initPaints() {
		// Colors come from the default theme, and the !! calls throw if the theme or a value is
		// missing; the text size follows the platform's medium text appearance.
		val theme = AppHost.instance.getTheme(RenderContext.DEFAULT)
		backgroundPaint = Paint().apply {
			style = Paint.Style.FILL
		}
		setBackgroundPaintColor(theme!!.getIntegerValue("")!!)
		linePaint = Paint().apply {
			color = theme.getIntegerValue("")!!
		}
		textPaint = Paint().apply {
			color = theme.getIntegerValue("")!!
		}
		textPaint!!.setTextSize(AppHost.instance.getThemeTextSize(android.R.attr.textAppearanceMedium).toFloat())
		textPaint!!.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
		dirty = true
		// Setting the model here means [model] is ready before any subclass initializer runs.
		setModel(HighPrecisionMath.helper.getInstance())
		getModel().configure(BufferSign.DEFAULT, true, 15, 3, false)
	}

	fun showOverlay() {
		active = true
		state = 0
		// Bounds are taken from the view size at call time, so a call before layout gives an empty
		// drawable.
		overlayDrawable = LabelDrawable(this).apply {
			setBounds(0, 0, width, height)
		}
		overlay.add(overlayDrawable!!)
		// Makes this view the touch listener of the solver fragment's scroll view; other fragments
		// get no listener, and the !! throws when no activity is current.
		val fragment = AppHost.instance.getCurrentActivity()!!.supportFragmentManager.findFragmentById(R.id.detail_fragment)
		if (fragment is SolverFragment) {
			fragment.scrollView!!.setTouchListener(this)
		}
	}

	/**
	 * Runs under the lock so onDraw cannot blit while the old bitmap is recycled; w and h must be
	 * nonzero, because Bitmap.createBitmap rejects zero sizes.
	 */
	fun resizeBitmap(w: Int, h: Int) {
		synchronized(lock) {
			if (canvas == null) {
				canvas = Canvas()
			}
			bitmap?.recycle()
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
			dirty = true
			canvas!!.setBitmap(bitmap)
		}
	}

	fun setCenter(point: Point2?) {
		center = point
	}

	/**
	 * Takes dp values and stores the pixel sizes that onMeasure uses; resetPreferredSize sets
	 * pixels directly instead.
	 */
	fun setCellSize(widthDp: Int, heightDp: Int) {
		widthUnits = widthDp
		heightUnits = heightDp
		preferredWidth = AppHost.instance.dpToPx(widthUnits.toFloat()).toInt()
		preferredHeight = AppHost.instance.dpToPx(heightUnits.toFloat()).toInt()
	}

	/**
	 * The default center is the middle of the measured view: 400 by 300 pixels gives (200, 150).
	 */
	open fun createCenter(w: Int, h: Int): Point2 = Point2(w / 2.0f, h / 2.0f)

	/**
	 * Fills the view and strokes a frame along its four edges. Each line is inset by half the
	 * stroke width, so the whole stroke lies inside the view rather than half of it being clipped.
	 */
	fun drawGrid(c: Canvas) {
		val w = width.toFloat()
		val h = height.toFloat()
		val cellSize = 3 * AppHost.instance.dpToPx(0.5f)
		val offset = cellSize / 2
		c.drawRect(0.0f, 0.0f, w, h, backgroundPaint!!)
		linePaint!!.setStrokeWidth(cellSize)
		c.drawLine(0.0f, 0 + offset, w, 0 + offset, linePaint!!)
		c.drawLine(w - offset, 0.0f, w - offset, h, linePaint!!)
		c.drawLine(0.0f, h - offset, w, h - offset, linePaint!!)
		c.drawLine(0 + offset, 0.0f, 0 + offset, h, linePaint!!)
	}

	/**
	 * Returns four fifths of the display width or height, dividing by 5 first: 1080 gives 216 * 4
	 * = 864, and 1084 also gives 864.
	 */
	fun getScreenDimension(isHeight: Boolean): Int {
		val display = AppHost.instance.getCurrentActivity()!!.windowManager.getDefaultDisplay()
		val size = Point()
		display.getSize(size)
		val portrait = isHeight && size.y > size.x
		val dimension = if (isHeight) size.y else size.x
		return if (portrait) (dimension / 5) * 4 else (dimension / 5) * 4
	}

	/**
	 * Frees the bitmap under the lock; onDraw creates a new one if the view is drawn again.
	 */
	public override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		synchronized(lock) {
			bitmap?.recycle()
			bitmap = null
		}
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		if (!active) {
			return false
		}
		val action = event.action
		val pointerCount = event.pointerCount
		// The action is masked so that pointer-down and pointer-up events match whatever pointer
		// index they carry.
		when (action and MotionEvent.ACTION_MASK) {
			MotionEvent.ACTION_DOWN -> {
				// In subscribed mode one finger starts a drag when canStartDrag accepts the point,
				// and the parent is told not to intercept the rest of the gesture.
				if (isSubscribed) {
					val c1 = MotionEvent.PointerCoords()
					event.getPointerCoords(0, c1)
					if (canStartDrag(PointF(c1.x, c1.y))) {
						onPress(c1, null)
						dragging = true
						parent!!.requestDisallowInterceptTouchEvent(true)
						markDirty()
					}
				} else {
					// A single touch here only starts FadeThread(this, true); dragging waits for a
					// second finger.
					startThread()
				}
				return true
			}

			MotionEvent.ACTION_POINTER_UP -> {
				// When one of two fingers lifts, the state is saved and the drag goes on with the
				// finger that remains: lifting pointer 0 gives index 1 - 0 = 1, and lifting
				// pointer 1 gives index 0.
				if (isSubscribed && pointerCount == 2) {
					SessionController.getInstance()!!.saveState(true)
					val c1 = MotionEvent.PointerCoords()
					event.getPointerCoords(1 - event.actionIndex, c1)
					onPress(c1, null)
					dragging = true
					parent!!.requestDisallowInterceptTouchEvent(true)
					markDirty()
					return true
				}
			}

			// Pointer 0 becomes onPress's first argument and pointer 1 its second; the event is
			// consumed even with a single pointer.
			MotionEvent.ACTION_POINTER_DOWN -> {
				if (pointerCount >= 2) {
					if (!isSubscribed) {
						interruptThread()
					}
					val c2 = MotionEvent.PointerCoords().also {
						event.getPointerCoords(0, it)
					}
					val c1 = MotionEvent.PointerCoords().also {
						event.getPointerCoords(1, it)
					}
					onPress(c2, c1)
					dragging = true
					parent!!.requestDisallowInterceptTouchEvent(true)
					markDirty()
				}
				return true
			}
		}
		// The raw action is compared, which works because ACTION_MOVE carries no pointer index; a
		// single-finger move drags only in subscribed mode.
		if (action == MotionEvent.ACTION_MOVE && dragging && (isSubscribed || pointerCount >= 2)) {
			val c1 = MotionEvent.PointerCoords().also {
				event.getPointerCoords(0, it)
			}
			val c2 = if (pointerCount >= 2) MotionEvent.PointerCoords().also {
				event.getPointerCoords(1, it)
			} else null
			onMove(c1, c2)
			markDirty()
			invalidate()
			return true
		}
		// ACTION_UP is not in the when above, so it arrives here, ends the drag and saves the
		// session; an unmatched pointer-up returns false.
		if (action == MotionEvent.ACTION_UP) {
			if (!isSubscribed) {
				interruptThread()
			}
			dragging = false
			SessionController.getInstance()!!.saveState(true)
			return true
		}
		return false
	}

	// A preferred size of Int.MAX_VALUE takes the spec size, -3 takes a share of the screen.
	public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// AT_MOST caps the view at the spec size, EXACTLY takes the spec size and fits the content
		// inside it, and other modes take the preferred size plus padding. With padding 10 on each
		// side and a preferred size of 300, AT_MOST 500 gives a 320 view with 300 content, and
		// EXACTLY 500 gives a 500 view with min(300, 480) = 300 content.
		val paddingStart = paddingLeft
		val paddingTop = paddingTop
		val paddingEnd = paddingRight
		val paddingBottom = paddingBottom

		val widthMode = MeasureSpec.getMode(widthMeasureSpec)
		val widthSize = MeasureSpec.getSize(widthMeasureSpec)
		val viewWidth: Int
		when (widthMode) {
			MeasureSpec.AT_MOST -> {
				viewWidth = if (preferredWidth == Int.MAX_VALUE) {
					widthSize
				} else if (preferredWidth == -3) {
					getScreenDimension(false)
				} else {
					Math.min(preferredWidth + paddingStart + paddingEnd, widthSize)
				}
				contentWidth = Math.max(viewWidth - paddingStart - paddingEnd, 1)
			}

			MeasureSpec.EXACTLY -> {
				viewWidth = widthSize
				contentWidth = Math.max(Math.min(preferredWidth, viewWidth - paddingStart - paddingEnd), 1)
			}

			else -> {
				viewWidth = if (preferredWidth == Int.MAX_VALUE) {
					widthSize
				} else if (preferredWidth == -3) {
					getScreenDimension(false)
				} else {
					preferredWidth + paddingStart + paddingEnd
				}
				contentWidth = Math.max(viewWidth - paddingStart - paddingEnd, 1)
			}
		}

		val heightMode = MeasureSpec.getMode(heightMeasureSpec)
		val heightSize = MeasureSpec.getSize(heightMeasureSpec)
		val viewHeight: Int
		when (heightMode) {
			MeasureSpec.AT_MOST -> {
				viewHeight = if (preferredHeight == Int.MAX_VALUE) {
					heightSize
				} else if (preferredHeight == -3) {
					getScreenDimension(true)
				} else {
					Math.min(preferredHeight + paddingTop + paddingBottom, heightSize)
				}
				contentHeight = Math.max(viewHeight - paddingTop - paddingBottom, 1)
			}

			MeasureSpec.EXACTLY -> {
				viewHeight = heightSize
				contentHeight = Math.max(Math.min(preferredHeight, viewHeight - paddingTop - paddingBottom), 1)
			}

			else -> {
				viewHeight = if (preferredHeight == Int.MAX_VALUE) {
					heightSize
				} else if (preferredHeight == -3) {
					getScreenDimension(true)
				} else {
					preferredHeight + paddingTop + paddingBottom
				}
				contentHeight = Math.max(viewHeight - paddingTop - paddingBottom, 1)
			}
		}

		setMeasuredDimension(viewWidth, viewHeight)
		// Only the first measure creates the center; later size changes keep it unless
		// setCenter(null) is called first.
		if (center == null) {
			center = createCenter(viewWidth, viewHeight)
		}
		// Every measure asks the subclass to rebuild its scene with resized true and final false.
		updateScene(true, false)
	}

	fun getCenter(): Point2? = center

	public override fun onDraw(canvas: Canvas) {
		synchronized(lock) {
			// Recreates a bitmap dropped by onDetachedFromWindow once the view has a nonzero size.
			if (bitmap == null && width != 0 && height != 0) resizeBitmap(width, height)
			if (this.canvas != null) {
				if (dirty) {
					drawContent(this.canvas!!)
					dirty = false
				}
				canvas.drawBitmap(bitmap!!, 0.0f, 0.0f, null)
			}
		}
	}

	public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// Zero sizes are skipped because createBitmap would throw.
		if (w != 0 && h != 0) {
			resizeBitmap(w, h)
		}
	}

	fun getModel(): HighPrecisionMath = model

	fun setModel(model: HighPrecisionMath) {
		this.model = model
	}

	/**
	 * Use this rather than invalidate when the content changed, since invalidate alone redraws the
	 * old bitmap.
	 */
	fun markDirty() {
		dirty = true
		invalidate()
	}

	/**
	 * Centers the content inside the padding: a width of 500, padding of 10 and 10 and a content
	 * width of 300 give (500 - 20 - 300) / 2 + 10 = 100.
	 */
	fun getContentLeft(): Int = (width - paddingLeft - paddingRight - contentWidth) / 2 + paddingLeft

	fun getContentTop(): Int = (height - paddingTop - paddingBottom - contentHeight) / 2 + paddingTop

	fun getContentWidth(): Int = contentWidth

	fun getContentHeight(): Int = contentHeight

	fun setBackgroundPaintColor(color: Int) {
		backgroundPaint!!.color = color
	}

	/**
	 * Takes pixels directly and sets the dp units to -1, so they no longer describe the preferred
	 * size.
	 */
	fun resetPreferredSize(width: Int, height: Int) {
		preferredWidth = width
		preferredHeight = height
		widthUnits = -1
		heightUnits = -1
	}

	/**
	 * Being a single object for the class, the companion shares its lock and label layout across
	 * every view, so drawing in one view and a fade thread in another contend for the same lock.
	 */
	companion object {
		/** Guards the bitmap and the fade thread of the views. */
		val lock = Any()

		/** The fade thread running on [view], or null. */
		fun getDrawThread(view: InteractiveGridView): Thread? = view.thread

		fun setDrawThread(view: InteractiveGridView, thread: Thread?) {
			view.thread = thread
		}

		/** The alpha (0-255) the overlay of [view] is drawn with. */
		fun getState(view: InteractiveGridView): Float = view.state.toFloat()

		fun setState(view: InteractiveGridView, alpha: Int) {
			view.state = alpha
		}
		/**
		 * Ten significant digits with halves rounded up, so 1.2345678905 becomes 1.234567891.
		 */
		val mathContext = MathContext(10, RoundingMode.HALF_UP)

		/** Lays out and draws the number labels of the axes. */
		private val labels = DecimalLabelLayout()

		/**
		 * These three calls forward to the one shared DecimalLabelLayout.
		 */
		fun measureLabelHeight(paint: Paint, scientific: Boolean, value: BigDecimal): Float =
			labels.measureLineHeight(paint, scientific, value)

		fun buildLabel(maths: HighPrecisionMath, value: BigDecimal, baseText: Paint, exponentText: Paint, scientific: Boolean, threshold: BigDecimal): GraphLabelInfo =
			labels.buildLabel(maths, value, baseText, exponentText, scientific, threshold)

		fun drawLabel(canvas: Canvas, originX: Float, baselineY: Float, baseText: Paint, exponentText: Paint, info: GraphLabelInfo) =
			labels.drawLabel(canvas, originX, baselineY, baseText, exponentText, info)
	}
}
