/*
 * Shows and cancels one touch-hint overlay whose state lives in TouchHintDrawable's static fields.
 * show attaches a hint drawable, colored from the hint theme, to the anchor's root overlay and
 * drives it with a TickerThread. hide interrupts that thread. Both methods lock
 * TouchHintDrawable.lock, so only one hint runs at a time and activeInstance and callback change
 * together.
 */
package android.core

import android.content.Context
import android.view.View

class OverlayAnimator {

    /**
     * Starts the hint animation on the specified view unless a hint is already showing.
     */
    fun show(context: Context, feature: Feature?, anchor: View, size: Int, margin: Int) {
        val ui = UiHelper
        val registry = ui.getTheme(ColorKeys.HINT)!!
        val color = registry.getIntegerValue("")!!

        // The color is read before locking. The check-and-install below runs under the lock, so
        // two callers cannot both start a hint.
        synchronized(TouchHintDrawable.lock) {
            if (TouchHintDrawable.activeInstance != null) return

            val activity = ui.getCurrentActivity()
            // No hint is attached when there is no current activity or it is finishing.
            if (activity == null || activity.isFinishing) return

            val root = anchor.getRootView()!!
            val hint = TouchHintDrawable(context, feature, root)
            TouchHintDrawable.activeInstance = hint

            val offset = UiHelper.getRelativePosition(anchor, root, size, margin)
            TouchHintDrawable.activeInstance!!.setPosition(anchor, offset.x, offset.y)
            TouchHintDrawable.activeInstance!!.setColor(color)

            root.overlay.add(TouchHintDrawable.activeInstance!!)

            // The animation runs two cycles of ticks once, after an 800 ms delay, with one tick
            // every 15 ms. For example, a cycle of 30 gives 60 ticks, about 0.9 s.
            val steps = 2 * TouchHintDrawable.cycleLength
            val tick = HintTickAction(TouchHintDrawable.activeInstance!!)
            val onFinish = HintFinishAction(TouchHintDrawable.activeInstance!!)
            val onInterrupt = HintInterruptAction(TouchHintDrawable.activeInstance!!)

            TouchHintDrawable.callback = (
                TickerThread(
                    initialDelay = 800,
                    ticksPerCycle = steps,
                    interval = 15,
                    onTick = tick,
                    onFinish = onFinish,
                    onInterrupt = onInterrupt,
                    repeat = false
                )
            )
            TouchHintDrawable.callback!!.start()
        }
    }

    /**
     * Interrupts the running hint animation, optionally only when it belongs to the given feature.
     */
    fun hide(feature: Feature?) {
        synchronized(TouchHintDrawable.lock) {
            // Returns quietly when no hint is running.
            if (TouchHintDrawable.activeInstance == null || TouchHintDrawable.callback == null) return

            if (feature != null) {
                val instance = TouchHintDrawable.activeInstance!!
                // Reference comparison, so only the hint created for this exact feature is
                // stopped.
                if (instance.target !== feature) return
            }

            val callback = TouchHintDrawable.callback!!
            callback.interrupt()
        }
    }
}
