/*
 * Animates the camera screen's progress from 0 to 100 and then opens the recognition screen. The
 * shared progress flow is reset and then raised by one per step. Each UI refresh is switched onto
 * the main dispatcher, and the steps are 7 ms apart, so a full run takes at least about 700 ms.
 */
package android.core

import android.content.Intent
import app.syredex.view.camera.CameraActivity
import app.syredex.view.camera.RecognitionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ProgressAnimationJob(private val activity: CameraActivity) {

    // Steps the progress value up to 100, then opens the recognition screen
    suspend fun runSuspend() {
        val progressFlow = activity.getProgressFlow()
        progressFlow.value = 0
        repeat(100) {
            val flow = activity.getProgressFlow()
            flow.value = flow.value + 1
            withContext(Dispatchers.Main) {
                runProgressUpdate(activity)
            }
            // delay is cancellable, so cancelling the coroutine here stops the loop and the
            // recognition screen is never started.
            delay(7)
        }
        val intent = Intent(activity, RecognitionActivity::class.java)
        activity.startActivity(intent)
    }
}
