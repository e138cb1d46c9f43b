/*
 * Coroutine body that shows a message dialog over the RecognitionActivity with decoded title and
 * text. It then returns Unit without suspending and never uses the scope or continuation.
 */
package android.core

import app.syredex.view.camera.RecognitionActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class FetchSessionSuspendLambda(
    private val activity:  RecognitionActivity
) : Function2<CoroutineScope, Continuation<Unit>, Any> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any {
        DialogHelper2.showMessageDialog(activity,
            Attribute.decode(""),
        NamedEntryList.decode(""))
        return Unit
    }
}
