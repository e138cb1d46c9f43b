/*
 * Runnable that, under the lock from SessionController's companion, clears the display layout's
 * redraw flag and then applies the stored callback to the layout; ScreenResetTask takes the same
 * lock.
 */
package android.core;

import kotlin.Unit;

/** Clears the layout's redraw flag and applies the callback while holding the session lock. */
public final class RefreshRunnable implements Runnable {

    public final CalcDisplayLayout panel;

    public final ActionCallback callback;

    public RefreshRunnable(CalcDisplayLayout panel, ActionCallback callback) {
        this.panel = panel;
        this.callback = callback;
    }

    /**
     * The flag is cleared before applyEvent, so if the callback sets it again that value stays;
     * both steps run together under the lock.
     */
    @Override
    public void run() {
        Object lock = SessionController.companion.getLock();
        CalcDisplayLayout layout = panel;
        ActionCallback action = callback;
        synchronized (lock) {
            CalcDisplayLayout.setRedrawPending(layout, false);
            CalcDisplayLayout.applyEvent(layout, action);
            Unit unit = Unit.INSTANCE;
        }
    }
}
