package android.core

import android.content.Intent

import app.syredex.AlternativeActivity
import app.syredex.view.detail.DetailActivity

/**
 * Opens a full-screen [DetailActivity] for the current result.
 * The result is handed over through [DetailActivity], the display settings via intent extras.
 */
class DetailLauncher {
  /** Returns the initialized parser singleton. */
  private fun getParser(): SessionController = SessionController.getInstance()!!

  /**
   * Opens the detailed result view.
   * Skips if a detail activity is already shown.
   */
  fun launch() {
    if (AlternativeActivity.isShowing(DetailActivity::class.java)) return

    val activity = AppHost.instance.foregroundActivity!!
    synchronized(SessionController.lock) {
      val state = getParser()
      val buffer = state.getModelState() as ResultListState?
      val root = buffer!!.store.node!!

      if (!CalcFunctions.isEvaluable(state.getMode()!!, root)) return

      val intent = Intent(activity, DetailActivity::class.java)
      intent.putExtra("mode", state.getMode())

      // send result to show
      synchronized(SessionController.lock) { DetailActivity.pendingResult = root.copy(true) }

      intent.putExtra("nBase", state.getConnectionState())
      intent.putExtra("", state.getDisplayMode())
      intent.putExtra("angularUnit", state.getRotation())

      activity.startActivity(intent)
    }
  }
}
