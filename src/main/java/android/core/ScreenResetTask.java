package android.core;

import kotlin.Unit;

/** Clears the view's pending-update flag and refreshes its keypad while holding the session lock. */
public final class ScreenResetTask implements Runnable {

    public final CalculatorView host;

    public ScreenResetTask(CalculatorView callback) {
        this.host = callback;
    }

    @Override
    public void run() {
        Object lock = SessionController.companion.getLock();
        CalculatorView view = host;
        synchronized (lock) {
            CalculatorView.setUpdatePending(view, false);
            view.getKeypad().refresh();
            Unit unit = Unit.INSTANCE;
        }
    }
}
