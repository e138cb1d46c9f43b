package android.core

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import app.syredex.view.detail.DetailActivity

import cz.syredex.pro.R

class SolverFragment : Fragment() {

  /** View built from the result elements. */
  var resultView: View? = null
    private set

  /** Container receiving the dynamically created element views. */
  private var contentLayout: LinearLayout? = null

  /** Number of element views that have not reported back yet. */
  private var pendingCount = 0

  var scrollView: TouchListenerView? = null
    private set

  override fun onCreateView(
    inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, group, savedInstanceState)
    Analytics.logScreen(Page.unscramble(""))
    val activity: Activity = requireActivity()
    val scroll = TouchListenerView(activity)
    scrollView = scroll
    // Do not populate content if the activity is already finishing.
    if (activity.isFinishing) {
      return scroll
    }

    scroll.layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT
    )
    // Ensure short content still fills the available viewport.
    scroll.isFillViewport = true
    DialogUtils.applyBackgroundColor(scroll)

    val outerLayout = GridBackgroundLayout(activity)
    outerLayout.orientation = LinearLayout.VERTICAL
    outerLayout.layoutParams = FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    scroll.addView(outerLayout)

    // The inner container hosts the generated element views.
    val scrollLayout = LinearLayout(activity)
    contentLayout = scrollLayout
    outerLayout.addView(scrollLayout)
    val displayMetrics = AppHost.instance
    val startPadding = displayMetrics.dpToPx(20f).toInt()
    val endPadding = displayMetrics.dpToPx(15f).toInt()
    val topPadding = displayMetrics.dpToPx(10f).toInt()
    val bottomPadding = displayMetrics.dpToPx(10f).toInt()
    scrollLayout.setPadding(startPadding, topPadding, endPadding, bottomPadding)

    populateResults()
    return DetailSplitLayout(activity, scroll, false)
  }

  /** Called when an element view is loaded; counts it as done. */
  fun onLoaded(item: BaseItem) = decrementAndRefresh()

  /** Counts an element view as done unless [pending] is set. */
  fun onUpdate(item: BaseItem, pending: Boolean) {
    if (!pending) {
      decrementAndRefresh()
    }
  }

  /**
   * Decrements the pending counter and, when it reaches zero, removes the
   * [R.id.cl] view on the next layout pass.
   */
  private fun decrementAndRefresh() {
    synchronized(this) {
      if (--pendingCount == 0) {
        requireView().post {
          val v = view ?: return@post
          val overlay = v.findViewById<View>(R.id.cl) ?: return@post
          (overlay.parent as ViewGroup).removeView(overlay)
        }
      }
    }
  }

  /**
   * Builds the content from the current activity intent and the pending result.
   * Finishes the current activity when no elements could be built.
   */
  fun populateResults() {
    val cl = this.contentLayout ?: return
    if (cl.childCount > 0) cl.removeAllViews()
    val intent = requireActivity().intent
    val mode = intent.getSerializableExtra("mode") as CalcMode
    val trackable = synchronized(SessionController.lock) { DetailActivity.pendingResult }
    if (trackable != null) {
      val base = intent.getSerializableExtra("nBase") as NumberBase
      val sixth = intent.getSerializableExtra("") as Policy
      val angleUnit =
        intent.getSerializableExtra("angularUnit") as AngleUnit
      val elements =
        (getActivity() as DetailActivity?)!!.buildElements(mode, trackable, base, sixth, angleUnit)
      if (elements != null) {
        pendingCount = elements.size
        val factory = ElementViewFactory.getInstance()!!
        resultView = factory.buildElementList(elements)
        cl.addView(resultView)
      } else AppHost.instance.currentActivity?.finish()
    }
  }

  companion object
}
