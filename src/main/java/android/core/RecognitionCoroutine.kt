/*
 * Suspends until the latest recognition result's deferred response completes, then shows its image
 * id and recognized text on the UI thread. When no response is pending it shows the Unavailable
 * panel instead, and when awaiting fails it shows the error.
 */
package android.core

import app.syredex.view.camera.RecognitionActivity

suspend fun runRecognition(activity: RecognitionActivity) {
    val activity1 = activity

    val futureW = RecognitionActivity.getLatestResult()?.deferredResponse

    if (futureW == null) {
        activity1.runOnUiThread {
            // getLatestResult() is read again inside the runnable, so the message comes from
            // whichever result is latest when the UI thread runs it.
            RecognitionActivity.showResultPanel(activity1, ResultPanel.Unavailable, null, false, RecognitionActivity.getLatestResult()?.message)
        }
        return
    }

    try {
        val response = futureW.await()

        activity1.runOnUiThread {
            RecognitionActivity.showImageId(activity1, response.imageId)
            RecognitionActivity.showRecognizedText(activity1, response.latexText, response.ocr)
        }
    } catch (e: Exception) {
        activity1.runOnUiThread {
            RecognitionActivity.showError(activity1, e)
        }
    }
}
