package android.core

import android.view.ViewTreeObserver
import androidx.camera.lifecycle.ProcessCameraProvider
import app.syredex.view.camera.CameraActivity
import com.google.common.util.concurrent.ListenableFuture

/**
 * Layout listener that waits until the [androidx.camera.view.PreviewView]
 * has a viewport. It then marks the camera as bound, unregisters itself
 * and hands the provider from the future to the activity; a failure is
 * passed to the activity instead.
 */
internal class CameraStartListener(
    private val activity: CameraActivity,
    private val cameraFuture: ListenableFuture<*>
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val future = cameraFuture
        synchronized(activity) {
            if (activity.previewView.viewPort != null) {
                try {
                    activity.cameraBound = true
                    activity.previewView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    activity.cameraProvider = future.get() as ProcessCameraProvider
                } catch (ex: Exception) {
                    activity.cameraError = ex
                }
            }
        }
    }
}
