/*
 * Sends the activity's stored image to RemoteService for recognition, then switches to the main
 * dispatcher to call the activity's success or failure callback.
 */
package android.core

import app.syredex.utils.RemoteService
import app.syredex.view.camera.RecognitionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runAsync(activity: RecognitionActivity, bool: Boolean) {
    // The !! throws if the activity has no image path, and then neither callback runs.
    val returnValue = RemoteService.recognize(RecognitionActivity.getImagePath(activity)!!, bool)
    // The outcome is reported on the main thread.
    if (returnValue) {
        withContext(Dispatchers.Main) {
            activity.onRecognitionSucceeded()
        }
    } else {
        withContext(Dispatchers.Main) {
            activity.onRecognitionFailed()
        }
    }
}
