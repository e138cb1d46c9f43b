/*
 * Background thread that animates the alpha state of an InteractiveGridView, writing one value
 * about every millisecond and asking the view to redraw. Each thread registers itself in a shared
 * per-view slot under InteractiveGridView.lock. An interrupt from a newer fade ends the loop
 * through the caught InterruptedException.
 */
package android.core

class FadeThread(
    private val view: InteractiveGridView,
    fadeIn: Boolean
) : Thread(), Runnable {
    private var fadeIn: Boolean = false

    init {
        this.fadeIn = fadeIn
    }

    override fun run() {
        // Only one fade runs per view: a newer thread interrupts the one before it.
        synchronized(InteractiveGridView.lock) {
            val existing = InteractiveGridView.getDrawThread(view)
            if (existing != null) {
                existing.interrupt()
            }
            InteractiveGridView.setDrawThread(view, this)
        }

        try {
            if (fadeIn) {
                // Fade-in starts after 150 ms and climbs by 1.5 from the current state. Starting
                // from 0 it draws 170 frames, and the last frame is 253.
                sleep(150)

                var alpha = InteractiveGridView.getState(view)
                while (alpha < 255) {
                    drawAlpha(alpha.toInt())
                    alpha += 1.5f
                }
            } else {
                var alpha = InteractiveGridView.getState(view)
                // Fade-out steps down by 1 while the state stays above zero, drawing one frame per
                // step.
                while (alpha > 0) {
                    drawAlpha(alpha.toInt())
                    alpha -= 1f
                }
            }
        } catch (e: InterruptedException) {
        } finally {
            synchronized(InteractiveGridView.lock) {
                InteractiveGridView.setDrawThread(view, null)
            }
        }
    }

    @Throws(InterruptedException::class)
    fun drawAlpha(alpha: Int) {
        InteractiveGridView.setState(view, alpha)
        view.postInvalidate()
        // This sleep is where an interrupt from a newer fade is delivered.
        sleep(1)
    }
}
