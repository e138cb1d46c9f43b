/*
 * Window and view hooks for an activity that do nothing. findContentView always returns null, and
 * getViewFlags always returns View.VISIBLE.
 */
package android.core

import android.app.Activity
import android.view.View

object ActivityViewHelper {

    fun prepareWindow(activity: Activity) {
    }

    fun resetWindow(activity: Activity?) {
    }

    fun attachView(activity: Activity, view: View) {
    }

    fun bindView(activity: Activity, view: View) {
    }

    fun detachView(activity: Activity, view: View) {
    }

    fun findContentView(activity: Activity): View? {
        return null
    }

    fun getViewFlags(view: View): Int {
        return View.VISIBLE
    }
}
