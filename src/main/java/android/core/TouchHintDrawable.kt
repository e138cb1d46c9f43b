/*
 * Draws an animated touch hint over a view: an icon slides in diagonally, then a circle grows
 * under it and fades out. A ticker calls setFrame, and draw maps the frame onto a 120-frame cycle.
 * The companion fields hold state shared between the ticker and the UI, guarded by lock. setFrame,
 * markShown and cancel act on activeInstance rather than on this object, so activeInstance must be
 * set first, and setPosition must run before drawing.
 */
package android.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View

import cz.syredex.pro.R

class TouchHintDrawable(context: Context, feature: Feature?, view: View) : Drawable() {
    companion object {
        /**
         * Frames per cycle; step 0 of each cycle draws nothing, steps 1 to 59 slide the icon and
         * steps 60 to 119 pulse the circle.
         */
        val cycleLength: Int = 120
        var callback: TickerThread? = null
        val lock = Object()
        /**
         * The instance that setFrame, markShown and cancel act on; dismissInUi clears it.
         */
        var activeInstance: TouchHintDrawable? = null
    }

    var target: Feature? = null
        private set
    private var hostView: View? = null;
    private var position: PointF? = null;
    private var centerX: Float = 0.0f;
    private var icon: Drawable? = null;
    private var paint: Paint? = null;
    private var frame: Int = 0;

    fun markShown() {
        synchronized(lock) {
            val set = AppSettings.instance.features;
            val instance = activeInstance!!;
            val shown = instance.target!!;
            // The target feature of the active hint is added to the settings' features set before
            // the hint is dismissed.
            set.add(shown);
            // The overlay is cleared later on the UI thread, while callback is nulled right away
            // under the lock.
            dismissInUi();
            callback = null;
        }
    }

    fun setColor(color: Int) {
        paint!!.setColor(color);
    }

    fun cancel() {
        synchronized(lock) {
            dismissInUi();
            callback = null;
        }
    }

    fun setFrame(value: Int) {
        synchronized(lock) {
            val instance = activeInstance!!;
            instance.frame = value;
            val current = activeInstance!!;
            val view = current.hostView!!;
            // postInvalidate asks for a redraw and may be called from the ticker thread.
            view.postInvalidate();
        }
    }

    init {
        this.bind(context, feature, view);
    }

    private fun bind(context: Context, feature: Feature?, view: View) {
        target = feature;
        hostView = view;
        // setPosition and drawIcon both require this icon.
        icon = context.getDrawable(R.drawable.ic_touch_app_black_24);
        val paint1 = Paint();
        paint = paint1;
        paint1.setStyle(Paint.Style.FILL);
    }

    private fun drawIcon(canvas: Canvas, left: Float, top: Float) {
        // Bounds are the given top-left corner plus the icon's intrinsic size, truncated to whole
        // pixels.
        val right = (icon!!.getIntrinsicWidth() + left).toInt();
        val bottom = (icon!!.getIntrinsicHeight() + top).toInt();
        icon!!.setBounds(left.toInt(), top.toInt(), right, bottom);
        icon!!.draw(canvas);
    }

    fun setPosition(view: View?, x: Int, y: Int) {
        this.centerX = x.toFloat();
        val drawable = icon!!;
        // Centers the icon horizontally on x with integer division; for example, x=100 and width
        // 48 give left 76, and y becomes the icon's top.
        val left = x - drawable.getIntrinsicWidth() / 2;
        val pointF = PointF(left.toFloat(), y.toFloat());
        this.position = pointF;
    }

    fun dismissInUi() {
        val activity = AppHost.instance.currentActivity!!;
        activity.runOnUiThread({
            val instance = activeInstance!!;
            val view = instance.hostView!!;
            val overlay = view.getOverlay();
            overlay.clear();
            activeInstance = null;
        });
    }

    override fun draw(canvas: Canvas) {
        // Only the frame read is locked; the rest of draw reads position and icon without the
        // lock.
        val step = synchronized(lock) {
            frame % cycleLength
        };
        if (step == 0) {
            return;
        }
        if (step < 60) {
            // First phase: the icon slides in diagonally towards its position
            val unit = AppHost.instance.dpToPx(2.0f);
            val x = position!!.x;
            // At step 1 the icon sits 59 units below and 29.5 units left of its position; by step
            // 59 it is 1 unit below and half a unit left.
            val remaining = (60 - step).toFloat();
            val y = position!!.y;
            val offset = remaining * unit;
            val top = y + offset;
            drawIcon(canvas, x - (unit / 2) * remaining, top);
            return;
        }
        // Second phase: a circle grows under the icon, then fades out
        val pulse = step - 60;
        val alpha: Int;
        var radius = AppHost.instance.dpToPx(30.0f);
        // Pulses 0 to 19 grow the radius linearly toward 30dp at alpha 200; pulses 20 to 59 keep
        // the full radius while alpha falls from 200 to 5.
        if (pulse < 20) {
            alpha = 200;
            radius = radius / 20 * pulse;
        } else {
            alpha = (40 - (pulse - 20)) * 5;
        }
        paint!!.setAlpha(alpha);
        val circleX = centerX;
        // The circle is centered on the x given to setPosition and on the icon's top edge.
        val circleY = position!!.y;
        canvas.drawCircle(circleX, circleY, radius, paint!!);
        val iconX = position!!.x;
        val iconY = position!!.y;
        drawIcon(canvas, iconX, iconY);
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(filter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        // -1 is PixelFormat.TRANSLUCENT.
        return -1;
    }
}
