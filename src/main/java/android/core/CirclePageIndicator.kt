/*
 * Draws one outlined circle per page of an attached ViewPager, plus a filled circle that marks the
 * current page, laid out along a horizontal or vertical axis. setViewPager registers this view as
 * the pager's page-change listener. The onPageScrolled, onPageSelected and
 * onPageScrollStateChanged callbacks then update currentPage, selectedPage, positionOffsetValue
 * and isScrolling and invalidate, so onDraw can place the fill again. Touches on the view become
 * fake drags of the pager, and a tap outside the middle third steps one page. Drawing and touch
 * handling read the pager's adapter count, so they do nothing until a pager with an adapter is
 * attached. The current page is kept across state save and restore through SavedIntState.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.Style
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import cz.syredex.R.styleable
import cz.syredex.pro.R

class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.vpiCirclePageIndicatorStyle) : View(context, attrs, defStyle), OnPageChangeListener {

	private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

	/**
	 * Changed only by onPageSelected and state restore; in snap mode the fill follows this value
	 * instead of tracking the scroll.
	 */
	private var selectedPage = 0
	private var snap: Boolean = false

	private var dragging = false
	private var lastTouchX = -1f

	private var centered = false
	private var currentPage = 0
	private var radius = 0f
	private var activePointerId = -1
	private var touchSlop: Int = 0
	/**
	 * Holds the last scroll state the pager reported; onPageSelected treats 0 as idle.
	 */
	private var isScrolling: Int = 0
	/**
	 * The fraction of the way from currentPage toward the next page, taken from onPageScrolled and
	 * used only when snap is off.
	 */
	private var positionOffsetValue = 0f
	private var viewPager: ViewPager? = null
	private var pageListener: OnPageChangeListener? = null

	// 0 = horizontal, otherwise vertical
	private var orientation: Int = 0

	/**
	 * In edit mode, resources and attributes are skipped, so the paints keep their default colour
	 * and radius and touchSlop stay 0.
	 */
	init {
		if (!isInEditMode()) {
			val res = getResources()
			val defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color)
			val defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color)
			val defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation)
			val defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color)
			val defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width)
			val defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius)
			val defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered)
			val defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap)

			// Retrieve styles attributes
			val typedArray = context.obtainStyledAttributes(attrs, styleable.CirclePageIndicator, defStyle, 0)

			centered = typedArray.getBoolean(2, defaultCentered)
			orientation = typedArray.getInt(0, defaultOrientation)
			pagePaint.setStyle(Style.FILL)
			pagePaint.setColor(typedArray.getColor(4, defaultPageColor))
			strokePaint.setStyle(Style.STROKE)
			strokePaint.setColor(typedArray.getColor(7, defaultStrokeColor))
			strokePaint.setStrokeWidth(typedArray.getDimension(8, defaultStrokeWidth))
			fillPaint.setStyle(Style.FILL)
			fillPaint.setColor(typedArray.getColor(3, defaultFillColor))
			radius = typedArray.getDimension(5, defaultRadius)
			snap = typedArray.getBoolean(6, defaultSnap)

			val background = typedArray.getDrawable(1)
			if (background != null) {
				setBackgroundDrawable(background)
			}

			typedArray.recycle()

			val configuration = ViewConfiguration.get(context)
			// A horizontal move must exceed this many pixels before onTouchEvent starts a drag.
			touchSlop = configuration.getScaledPagingTouchSlop()
		}
	}

	fun measureHeight(measureSpec: Int): Int {
		val mode = MeasureSpec.getMode(measureSpec)
		val size = MeasureSpec.getSize(measureSpec)
		if (mode == MeasureSpec.EXACTLY) return size
		// The height is one circle diameter plus the vertical padding plus 1 px; for example,
		// radius 3 with no padding gives 7.
		val height = (2 * radius + paddingTop + paddingBottom + 1).toInt()
		if (mode == MeasureSpec.AT_MOST) return minOf(height, size)
		return height
	}

	fun setRadius(radius: Float) {
		this.radius = radius
		invalidate()
	}

	fun setFillColor(color: Int) {
		fillPaint.setColor(color)
		invalidate()
	}

	fun measureWidth(measureSpec: Int): Int {
		val mode = MeasureSpec.getMode(measureSpec)
		val size = MeasureSpec.getSize(measureSpec)
		if (mode != MeasureSpec.EXACTLY && viewPager != null) {
			val adapter = viewPager!!.adapter
			val count = adapter!!.getCount()
			// The width allows count circles of diameter 2r, a gap of r between neighbours, the
			// padding and 1 px; for example, 4 pages at radius 3 give 24 + 9 + 1 = 34. In EXACTLY
			// mode, or with no pager, the spec size is returned unchanged.
			val width = (paddingLeft + paddingRight + count * 2 * radius + (count - 1) * radius + 1).toInt()
			if (mode == MeasureSpec.AT_MOST) return minOf(width, size)
			return width
		}
		return size
	}

	fun setStrokeWidth(strokeWidth: Float) {
		strokePaint.setStrokeWidth(strokeWidth)
		invalidate()
	}

	/**
	 * Throws IllegalStateException when no pager is attached; otherwise it moves the pager and
	 * redraws.
	 */
	fun setCurrentItem(item: Int) {
		if (viewPager == null) {
			throw IllegalStateException(StringDecoder.decode(""))
		}
		viewPager!!.setCurrentItem(item)
		currentPage = item
		invalidate()
	}

	/**
	 * Passing the pager that is already attached does nothing. Otherwise the listener is removed
	 * from the old pager, and the new one must be non-null and have an adapter.
	 */
	fun setViewPager(view: ViewPager?) {
		if (viewPager === view) {
			return
		}
		if (viewPager != null) {
			viewPager!!.setOnPageChangeListener(null)
		}
		if (view!!.getAdapter() == null) {
			throw IllegalStateException(MessageDecoder.decode(""))
		}
		viewPager = view
		viewPager!!.setOnPageChangeListener(this)
		invalidate()
	}

	public override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		if (viewPager == null) {
			return
		}
		val count = viewPager!!.adapter!!.getCount()
		if (count == 0) {
			return
		}
		// If the page count has shrunk below currentPage, the pager jumps to the last page and
		// this frame is skipped; setCurrentItem invalidates, so the next draw proceeds.
		if (currentPage >= count) {
			setCurrentItem(count - 1)
			return
		}
		val longSize: Int
		val longPaddingBefore: Int
		val longPaddingAfter: Int
		val shortPaddingBefore: Int
		if (orientation == 0) {
			longSize = getWidth()
			longPaddingBefore = paddingLeft
			longPaddingAfter = paddingRight
			shortPaddingBefore = paddingTop
		} else {
			longSize = getHeight()
			longPaddingBefore = paddingTop
			longPaddingAfter = paddingBottom
			shortPaddingBefore = paddingLeft
		}
		// Circle centres are 3r apart, which is one diameter plus a gap of r.
		val threeRadius = radius * 3f
		val shortOffset = shortPaddingBefore + radius
		var longOffset = longPaddingBefore + radius
		if (centered) {
			// Shifts the row of count × 3r so it sits centred in the padded length; for example,
			// an inner length of 100 with 4 pages at r 5 adds 50 − 30 = 20.
			longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2f - count * threeRadius / 2f
		}
		var drawLong = longOffset
		var drawShort = shortOffset
		// The page fill is drawn with its radius reduced by half the stroke width so it sits
		// inside the stroke, and the stroke is drawn only when that reduction happened.
		var strokeOffset = radius
		if (strokePaint.getStrokeWidth() > 0) {
			strokeOffset -= strokePaint.getStrokeWidth() / 2f
		}

		// Draw stroked circles
		for (i in 0 until count) {
			val x: Float
			val y: Float
			if (orientation == 0) {
				x = drawLong
				y = drawShort
			} else {
				x = drawShort
				y = drawLong
			}
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(x, y, strokeOffset, pagePaint)
			}
			if (strokeOffset != radius) {
				canvas.drawCircle(x, y, radius, strokePaint)
			}
			drawLong += threeRadius
		}

		// Draw the filled circle according to the current scroll
		drawLong = longOffset
		// With snap, the fill sits at selectedPage × 3r. Without snap, it sits at (currentPage +
		// offset) × 3r; for example, page 1, offset 0.5 and r 4 give 18 px past the first centre.
		var lineOffset = (if (snap) selectedPage else currentPage) * threeRadius
		if (!snap) {
			lineOffset += positionOffsetValue * threeRadius
		}
		val fillX: Float
		val fillY: Float
		if (orientation == 0) {
			fillX = drawLong + lineOffset
			fillY = shortOffset
		} else {
			fillX = shortOffset
			fillY = drawLong + lineOffset
		}
		canvas.drawCircle(fillX, fillY, radius, fillPaint)
	}

	public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// In vertical orientation the long axis is the height, so measureWidth sizes the height
		// and measureHeight sizes the width.
		if (orientation == 0) {
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
		} else {
			setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec))
		}
	}

	override fun onPageScrollStateChanged(state: Int) {
		isScrolling = state
		if (pageListener != null) {
			pageListener!!.onPageScrollStateChanged(state)
		}
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
		currentPage = position
		positionOffsetValue = positionOffset
		invalidate()
		if (pageListener != null) {
			pageListener!!.onPageScrolled(position, positionOffset, positionOffsetPixels)
		}
	}

	override fun onPageSelected(position: Int) {
		// Without snap, the selection is applied only while the pager is idle, because during a
		// scroll onPageScrolled keeps currentPage moving.
		if (snap || isScrolling == 0) {
			currentPage = position
			selectedPage = position
			invalidate()
		}
		if (pageListener != null) {
			pageListener!!.onPageSelected(position)
		}
	}

	public override fun onRestoreInstanceState(state: Parcelable) {
		// The state must be the SavedIntState built by onSaveInstanceState; both the current and
		// the selected page restart at the saved page.
		val savedState = state as SavedIntState
		super.onRestoreInstanceState(savedState.getSuperState())
		currentPage = savedState.value
		selectedPage = savedState.value
		requestLayout()
	}

	public override fun onSaveInstanceState(): Parcelable {
		val superState = super.onSaveInstanceState()
		val savedState = SavedIntState(superState!!)
		savedState.value = currentPage
		return savedState
	}

	override fun onTouchEvent(ev: MotionEvent): Boolean {
		if (super.onTouchEvent(ev)) {
			return true
		}
		if (viewPager == null || viewPager!!.adapter!!.getCount() == 0) {
			return false
		}
		// ACTION_MASK strips the pointer-index bits, so the pointer-down and pointer-up cases
		// match for any pointer.
		val action = ev.getAction() and MotionEvent.ACTION_MASK
		when (action) {
			MotionEvent.ACTION_DOWN -> {
				activePointerId = ev.getPointerId(0)
				lastTouchX = ev.getX()
			}
			MotionEvent.ACTION_MOVE -> {
				val activePointerIndex = ev.findPointerIndex(activePointerId)
				val x = ev.getX(activePointerIndex)
				val deltaX = x - lastTouchX
				// Once a move passes touchSlop, dragging stays on until up or cancel, and each
				// later delta is handed to the pager's fake drag, which is started if it is not
				// already running.
				if (!dragging) {
					if (Math.abs(deltaX) > touchSlop) {
						dragging = true
					}
				}
				if (dragging) {
					lastTouchX = x
					if (viewPager!!.isFakeDragging() || viewPager!!.beginFakeDrag()) {
						viewPager!!.fakeDragBy(deltaX)
					}
				}
			}
			MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
				// A touch that never became a drag is treated as a tap. A release left of one
				// third of the width goes back a page, and right of two thirds goes forward; for
				// example, with a width of 300 that means x < 100 or x > 200. A cancel consumes
				// the event without moving.
				if (!dragging) {
					val count = viewPager!!.adapter!!.getCount()
					val width = getWidth()
					val halfWidth = width / 2f
					val sixthWidth = width / 6f
					if (currentPage > 0 && ev.getX() < halfWidth - sixthWidth) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager!!.setCurrentItem(currentPage - 1)
						}
						return true
					} else if (currentPage < count - 1 && ev.getX() > halfWidth + sixthWidth) {
						if (action != MotionEvent.ACTION_CANCEL) {
							viewPager!!.setCurrentItem(currentPage + 1)
						}
						return true
					}
				}
				// Resets the drag state and ends any fake drag, so the pager settles on a page.
				dragging = false
				activePointerId = -1
				if (viewPager!!.isFakeDragging()) viewPager!!.endFakeDrag()
			}
			MotionEvent.ACTION_POINTER_DOWN -> {
				val index = ev.actionIndex
				lastTouchX = ev.getX(index)
				activePointerId = ev.getPointerId(index)
			}
			MotionEvent.ACTION_POINTER_UP -> {
				val pointerIndex = ev.actionIndex
				val pointerId = ev.getPointerId(pointerIndex)
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					val newPointerIndex = if (pointerIndex == 0) 1 else 0
					activePointerId = ev.getPointerId(newPointerIndex)
				}
				lastTouchX = ev.getX(ev.findPointerIndex(activePointerId))
			}
		}
		return true
	}

	companion object {
	}
}
