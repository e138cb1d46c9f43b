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

        synchronized(TouchHintDrawable.getLock()) {
            if (TouchHintDrawable.getInstance() != null) return

            val activity = ui.getCurrentActivity()
            if (activity == null || activity.isFinishing) return

            val root = anchor.getRootView()!!
            val hint = TouchHintDrawable(context, feature, root)
            TouchHintDrawable.setInstance(hint)

            val offset = UiHelper.getRelativePosition(anchor, root, size, margin)
            TouchHintDrawable.getInstance()!!.setPosition(anchor, offset.x, offset.y)
            TouchHintDrawable.getInstance()!!.setColor(color)

            root.overlay.add(TouchHintDrawable.getInstance()!!)

            val steps = 2 * TouchHintDrawable.cycleLength
            val tick = HintTickAction(TouchHintDrawable.getInstance()!!)
            val onFinish = HintFinishAction(TouchHintDrawable.getInstance()!!)
            val onInterrupt = HintInterruptAction(TouchHintDrawable.getInstance()!!)

            TouchHintDrawable.setCallback(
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
        synchronized(TouchHintDrawable.getLock()) {
            if (TouchHintDrawable.getInstance() == null || TouchHintDrawable.callback == null) return

            if (feature != null) {
                val instance = TouchHintDrawable.getInstance()!!
                if (instance.getTarget() !== feature) return
            }

            val callback = TouchHintDrawable.callback!!
            callback.interrupt()
        }
    }
}
