// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX camera-lifecycle, not on Maven Central).
// It stands for a device without cameras: the provider is available at once and has no camera to bind.
package androidx.camera.lifecycle

import android.content.Context
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** Process-wide provider of the device cameras; this device has none. */
class ProcessCameraProvider private constructor() {

    /** Whether the device has a camera: never here. */
    fun hasCamera(): Boolean = false

    /** Releases every bound use case; nothing is bound on a device without cameras. */
    fun unbindAll() {}

    /** A future that is already done with its value. */
    private class DoneFuture<T : Any>(private val value: T) : ListenableFuture<T> {
        override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false
        override fun isCancelled(): Boolean = false
        override fun isDone(): Boolean = true
        override fun get(): T = value
        override fun get(timeout: Long, unit: TimeUnit): T = value
        override fun addListener(listener: Runnable, executor: Executor) {
            executor.execute(listener)
        }
    }

    companion object {
        private val instance = ProcessCameraProvider()

        /** Returns the provider of the process. */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = DoneFuture(instance)
    }
}
