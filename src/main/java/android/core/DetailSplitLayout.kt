/*
 * Hosts a master view in a constraint layout and adds or removes one detail view above or below
 * it, depending on the current activity and stored preferences. Construction assigns ids and runs
 * refresh once. Each refresh first adds or drops the detail view, then rebuilds all constraints
 * and requests a new layout. Callers must call refresh again whenever the deciding conditions
 * change.
 */
package android.core

import android.app.Activity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.syredex.view.MasterDetailActivity
import app.syredex.view.conversions.ConversionsActivity

/**
 * Wraps a master view and optionally adds a detail view above or below it,
 * arranged with constraints.
 */
class DetailSplitLayout(
    private val activity: Activity,
    private val masterView: View,
    private val detailOnTop: Boolean
) : ConstraintLayout(activity) {

    /**
     * Null while no detail view is attached, in which case applyConstraints stretches the master
     * view over the whole parent.
     */
    private var detailView: View? = null

    init {
        // Ids are assigned before refresh because ConstraintSet addresses views only by id.
        id = View.generateViewId()
        masterView.id = View.generateViewId()
        addView(masterView)
        refresh()
    }

    private fun applyConstraints() {
        val constraints = ConstraintSet()
        constraints.clone(constraints)
        constraints.constrainWidth(masterView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraints.constrainHeight(masterView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraints.connect(masterView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraints.connect(masterView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        // With a detail view present, the master view fills the space between one parent edge and
        // the detail view, whose height wraps its content.
        detailView?.let { detail ->
            constraints.constrainWidth(detail.id, ConstraintSet.MATCH_CONSTRAINT)
            constraints.constrainHeight(detail.id, ConstraintSet.WRAP_CONTENT)
            constraints.constrainMinHeight(detail.id, ActivityViewHelper.getViewFlags(detail))
            constraints.connect(detail.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraints.connect(detail.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            if (detailOnTop) {
                constraints.connect(detail.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraints.connect(masterView.id, ConstraintSet.TOP, detail.id, ConstraintSet.BOTTOM)
                constraints.connect(masterView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                constraints.connect(masterView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraints.connect(masterView.id, ConstraintSet.BOTTOM, detail.id, ConstraintSet.TOP)
                constraints.connect(detail.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        } ?: run {
            constraints.connect(masterView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraints.connect(masterView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }
        constraints.applyTo(this)
    }

    private fun addDetailView() {
        // Throws if the helper finds no content view; the found view gets a fresh id so
        // constraints can refer to it.
        val view = ActivityViewHelper.findContentView(activity)!!
        view.id = View.generateViewId()
        addView(view)
        detailView = view
    }

    private fun updateDetailView() {
        // Acts only when the wanted state differs from the current one, so repeated refresh calls
        // never add a second detail view.
        if (shouldShowDetail() && detailView == null) addDetailView()
        else if (!shouldShowDetail() && detailView != null) removeDetailView()
    }

    /**
     * Returns true if the detail view should be shown.
     */
    private fun shouldShowDetail(): Boolean {
        // Preferences are loaded anew on every call, so refresh sees changes made since the last
        // check.
        val preferences = PreferenceStore().apply { loadPreferences() }
        // detail view must be hidden if not enabled in preferences,
        // in master-detail mode, with more than one conversion pane,
        // or if the user has purchased the pro version
        return (context as? MasterDetailActivity)?.isDetailActive() != true
                && ((context as? ConversionsActivity)?.getPaneCount() ?: 0) <= 1
                && preferences.isAdvertsEnabled()
                && !preferences.isIapProPurchased
    }

    private fun removeDetailView() {
        removeView(detailView)
        detailView = null
    }

    fun refresh() {
        updateDetailView()
        applyConstraints()
        requestLayout()
    }
}
