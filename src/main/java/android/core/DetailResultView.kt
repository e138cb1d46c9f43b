/*
 * A LinearLayout that shows one BaseItem's element view and reports to the SolverFragment in a
 * DetailActivity's detail_fragment slot. refresh() may request the model's default state and
 * passes the enabled flag to that fragment. updateContent() rebuilds the child view when the model
 * is enabled, notifies the listener and tells the fragment the model loaded. showIn() hands this
 * view to ElementViewFactory for updating. Both fragment calls happen only when the current
 * activity is a DetailActivity holding a SolverFragment.
 */
package android.core

import android.content.Context
import android.widget.LinearLayout
import app.syredex.view.detail.DetailActivity
import cz.syredex.pro.R

class DetailResultView(context: Context?, model: BaseItem) : LinearLayout(context), DetailSection {

    val model: BaseItem = model

    /**
     * When set, receives the model on every updateContent call.
     */
    var listener: ElementGroup? = null

    /**
     * Becomes true once rebuildView has added a view; nothing here sets it back to false.
     */
    var loaded: Boolean = false

    override fun refresh() {
        // The default state is requested only for a model that is not FAILED and is enabled;
        // getEnabled() returning null throws here.
        if (model.getState() !== DetailState.FAILED) {
            if (model.getEnabled()!!) {
                model.requestDefaultState()
            }
        }

        val activity = AppHost.instance.currentActivity
        if (activity != null) {
            if (activity is DetailActivity) {
                val detailFragment = activity.supportFragmentManager.findFragmentById(R.id.detail_fragment) as SolverFragment?
                if (detailFragment != null) {
                    detailFragment.onUpdate(model, model.getEnabled()!!)
                }
            }
        }
    }

    override fun showIn() {
        val builder = ElementViewFactory.getInstance()!!
        builder.updateDetailView(model, this)
    }

    override fun updateContent() {
        if (model.getEnabled()!!) {
            rebuildView()
        }

        listener?.update(model)

        val activity = AppHost.instance.currentActivity
        if (activity != null) {
            if (activity is DetailActivity) {
                val detailFragment = activity.supportFragmentManager.findFragmentById(R.id.detail_fragment) as SolverFragment?
                if (detailFragment != null) {
                    detailFragment.onLoaded(model)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.requestRefresh()
    }

    fun rebuildView() {
        // The rebuild runs later through post, so loaded changes only after the runnable adds a
        // view; a null view from the factory leaves the layout empty and loaded unchanged.
        post(
            Runnable {
                if (this.childCount > 0) {
                    this.removeAllViews()
                }
                val builder = ElementViewFactory.getInstance()!!
                val view = builder.buildElementView(this.model)
                if (view != null) {
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    this.addView(view, LayoutParams(-1, -2))
                    this.loaded = true
                }
            }
        )
    }

    init {
        // Lets children draw outside this layout's bounds and padding.
        setClipChildren(false)
        setClipToPadding(false)
    }
}
