/*
 * Shows the recognition screen's finishing dialog, with a title and a message that are both
 * decoded from stored strings each time it is called.
 */
package android.core

import app.syredex.utils.decryptString
import app.syredex.view.camera.RecognitionActivity

import kotlinx.coroutines.CoroutineScope

class RemoteServiceCoroutine(private val activity: RecognitionActivity) {
    fun invokeOnScope(scope: CoroutineScope) {
        DialogUtils.showFinishingDialog(
            activity,
            LabeledValue.decryptString(""),
            StringFormatter.getMessage(decryptString(""), "")
        )
    }
}
