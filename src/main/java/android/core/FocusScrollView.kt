/*
 * Scroll view that takes fling gestures for itself and can scroll to its bottom while keeping the
 * focused view focused. The constructor connects a gesture detector that uses this same object as
 * its listener. onInterceptTouchEvent passes each event to that detector, and only onFling can
 * report a match. initListeners schedules the focus-keeping scroll, which reads the current
 * activity from UiHelper, so an activity must be set when it runs.
 */
package android.core

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

/**
 * Scroll view yang bisa digulir ke bawah tanpa kehilangan view yang sedang fokus.
 */
class FocusScrollView : GestureScrollView, GestureDetector.OnGestureListener {

    private var gestureDetector: GestureDetectorCompat? = null

    constructor(context: Context) : super(context) {
        initGestures(context)
    }

    private fun ignoreTouch(v: View, m: MotionEvent): Boolean {
        return false
    }

    fun initListeners() {
        postDelayed({ scrollDownAndRestoreFocus() }, 50)
    }

    fun initGestures(context: Context) {
        isSmoothScrollingEnabled = true
        // The listener returns false, so touches still reach the view's own touch handling.
        setOnTouchListener(::ignoreTouch)
        this.gestureDetector = GestureDetectorCompat(context, this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Deteksi gesture menggunakan GestureDetectorCompat
        if (gestureDetector!!.onTouchEvent(ev)) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onDown(p0: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(p0: MotionEvent) {
    }

    override fun onSingleTapUp(p0: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(p0: MotionEvent?, p1: MotionEvent, p2: Float, p3: Float): Boolean {
        return false
    }

    override fun onLongPress(p0: MotionEvent) {
    }

    override fun onFling(p0: MotionEvent?, p1: MotionEvent, p2: Float, p3: Float): Boolean {
        return CalculatorView.isFlingGesture(p0, p1)
    }

    /**
     * Scroll ke bawah lalu kembalikan fokus ke view yang tadinya fokus.
     */
    private fun scrollDownAndRestoreFocus() {
        // The non-null assertion throws if UiHelper has no current activity when the delayed call
        // runs.
        val activity = UiHelper
            .currentActivity!!

        // Simpan view yang sedang fokus
        val prevFocus = activity.currentFocus

        // Scroll ke bawah
        this.fullScroll(FOCUS_DOWN)

        // Kembalikan fokus
        prevFocus?.requestFocus()
    }
}
