/*
 * Replacement Window.Callback for a ContextMenuDialog2. Every callback except touch is forwarded
 * unchanged to the callback saved for that dialog. dispatchTouchEvent adds outside-tap handling.
 * When cancelOnOutside is false and the dialog is showing, an ACTION_DOWN outside the decor view's
 * bounds dismisses the dialog and is consumed. All other touches pass through. The saved callback
 * must already exist when this object is constructed, because it is read once with !!.
 */
package android.core

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

class DialogWindowCallback(

        private val dialog: ContextMenuDialog2,
        private val cancelOnOutside: Boolean

        ) : Window.Callback {

    /**
     * Captured once at construction and throws if nothing is saved yet. dispatchTouchEvent does
     * not use it: it re-reads the saved callback on each touch and returns false if that callback
     * is gone.
     */
    private val wrappedCallback = ContextMenuDialog2.getSavedCallback(dialog)!!

    //--------------------------------------------------------------------------------------

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return wrappedCallback.dispatchGenericMotionEvent(event)
    }
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return wrappedCallback.dispatchKeyEvent(event)
    }
    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return wrappedCallback.dispatchKeyShortcutEvent(event)
    }
    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return wrappedCallback.dispatchPopulateAccessibilityEvent(event)
    }
    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return wrappedCallback.dispatchTrackballEvent(event)
    }
    override fun onActionModeFinished(mode: ActionMode?) {
        wrappedCallback.onActionModeFinished(mode)
    }
    override fun onActionModeStarted(mode: ActionMode?) {
        wrappedCallback.onActionModeStarted(mode)
    }
    override fun onAttachedToWindow() {
        wrappedCallback.onAttachedToWindow()
    }
    override fun onContentChanged() {
        wrappedCallback.onContentChanged()
    }
    override fun onCreatePanelMenu(
        featureId: Int,
        menu: Menu
    ): Boolean {
        return wrappedCallback.onCreatePanelMenu(featureId, menu)
    }
    override fun onCreatePanelView(featureId: Int): View? {
        return wrappedCallback.onCreatePanelView(featureId)
    }
    override fun onDetachedFromWindow() {
        wrappedCallback.onDetachedFromWindow()
    }
    override fun onMenuItemSelected(
        featureId: Int,
        item: MenuItem
    ): Boolean {
        return wrappedCallback.onMenuItemSelected(featureId, item)
    }
    override fun onMenuOpened(
        featureId: Int,
        menu: Menu
    ): Boolean {
        return wrappedCallback.onMenuOpened(featureId, menu)
    }
    override fun onPanelClosed(
        featureId: Int,
        menu: Menu
    ) {
        wrappedCallback.onPanelClosed(featureId, menu)
    }
    override fun onPreparePanel(
        featureId: Int,
        view: View?,
        menu: Menu
    ): Boolean {
        return wrappedCallback.onPreparePanel(featureId, view, menu)
    }
    override fun onSearchRequested(): Boolean {
        return wrappedCallback.onSearchRequested()
    }
    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return wrappedCallback.onSearchRequested(searchEvent)
    }
    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        wrappedCallback.onWindowAttributesChanged(attrs)
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        wrappedCallback.onWindowFocusChanged(hasFocus)
    }
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return wrappedCallback.onWindowStartingActionMode(callback)
    }
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?,
                                            type: Int): ActionMode? {
        return wrappedCallback.onWindowStartingActionMode(callback, type)
    }

    //--------------------------------------------------------------------------------------

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

            // Once the dialog is no longer showing, touches go straight to the saved callback with
            // no bounds check.
            if (!dialog.isShowing) {
                val callback = ContextMenuDialog2.getSavedCallback(dialog)
                return callback?.dispatchTouchEvent(event) ?: false
            }

            // Only ACTION_DOWN is tested, and only when cancelOnOutside is false. Moves, ups and
            // every touch with cancelOnOutside true fall through to the forwarding at the end.
            if (event.actionMasked == MotionEvent.ACTION_DOWN &&
                    !cancelOnOutside) {

                val window = dialog.window
                if (window != null) {
                    val decorView = window.decorView
                    if (decorView != null) {

                        val helper = UiHelper.instance
                        // pos1 is the decor view's top-left corner and pos2 its bottom-right. They
                        // are compared with rawX/rawY, so the test holds only if
                        // getRelativePosition with a null second argument yields screen
                        // coordinates.
                        val pos1 = helper.getRelativePosition(decorView, null,
                                0, 0)
                        val pos2 = helper.getRelativePosition(decorView, null,
                            decorView.width, decorView.height)

                        val x = event.rawX.toInt()
                        val y = event.rawY.toInt()
                        // The bounds are half-open. For example, with pos1.x = 100 and pos2.x =
                        // 500, x = 499 counts as inside and x = 500 as outside.
                        val inside = x >= pos1.x && x < pos2.x &&
                                y >= pos1.y && y < pos2.y
                        if (inside) {
                            val callback = ContextMenuDialog2.getSavedCallback(dialog)
                            return callback?.dispatchTouchEvent(event) ?: false
                        } else {

                            // Returning true consumes the down event, so the saved callback never
                            // sees it.
                            dialog.dismiss()
                            return true
                        }
                    }
                }
                // With no window or decor view, the down event is consumed and dropped: it is
                // neither forwarded nor does it dismiss.
                return true
            }

            val callback = ContextMenuDialog2.getSavedCallback(dialog)
            return callback?.dispatchTouchEvent(event) ?: false
        }
}
