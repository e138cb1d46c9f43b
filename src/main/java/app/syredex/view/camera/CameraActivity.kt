package app.syredex.view.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import android.core.CameraLauncher
import android.core.CameraOverlayView
import android.core.CameraStartListener
import android.core.DialogUtils
import android.core.ProgressAnimationJob
import android.core.StringFormatter
import android.core.ValueDecoder
import app.syredex.AlternativeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Camera screen: the preview with an overlay ([CameraOverlayView]) that frames the formula, a shutter, a flash
 * toggle and a gallery button. A capture stores the preview picture and, after a short animation, opens the
 * recognition screen.
 */
class CameraActivity : AlternativeActivity() {

    lateinit var previewView: PreviewView

    var overlayView: CameraOverlayView? = null
        private set

    /** Set once the preview has a viewport and the provider was asked for. */
    var cameraBound = false

    var cameraProvider: ProcessCameraProvider? = null

    /** Why the camera could not be started, if it could not. */
    var cameraError: Exception? = null

    /** The camera can be used: the provider came and has a camera. */
    val isCameraReady: Boolean
        get() = cameraError == null && cameraProvider?.hasCamera() == true

    /** Progress of the capture animation, 0 to 100; the overlay dims the frame by it. */
    val overlayAlpha = MutableStateFlow(0)

    fun getProgressFlow(): MutableStateFlow<Int> = overlayAlpha

    private var flashOn = false

    val isFlashOn: Boolean
        get() = flashOn

    fun setFlashOn(on: Boolean) {
        flashOn = on
    }

    private var overlayFrame: RectF? = null

    private lateinit var picker: ActivityResultLauncher<String>

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The gallery picker of this screen. */
    fun getGalleryIntent(): ActivityResultLauncher<String> = picker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        picker = launcher.registerPicker(this, this)
        if (shouldSkipCreate()) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        val layout = FrameLayout(this)
        previewView = PreviewView(this)
        layout.addView(previewView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val overlay = CameraOverlayView(this)
        overlayView = overlay
        layout.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setContentView(layout)
        val future = ProcessCameraProvider.getInstance(this)
        previewView.viewTreeObserver.addOnGlobalLayoutListener(CameraStartListener(this, future))
    }

    /** The frame of the overlay, in preview coordinates. */
    fun setOverlayFrame(frame: RectF) {
        overlayFrame = RectF(frame)
    }

    /** Takes the preview picture cut to [frame] and starts the recognition. */
    fun setCaptureFrame(frame: RectF) {
        val picture: Bitmap? = if (isCameraReady) previewView.bitmap else null
        if (picture == null) {
            DialogUtils.showMessageDialog(this, ValueDecoder.decode(""), ValueDecoder.decode(""))
            return
        }
        try {
            FileOutputStream(File(RecognitionActivity.getImagePath(this)!!)).use {
                picture.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: IOException) {
            DialogUtils.showSimpleMessage(this, StringFormatter.getMessage(ValueDecoder.decode(""), e.localizedMessage))
            return
        }
        RecognitionActivity.session.setCropRect(frame)
        scope.launch { ProgressAnimationJob(this@CameraActivity).runSuspend() }
    }

    override fun onDestroy() {
        scope.cancel()
        cameraProvider?.unbindAll()
        super.onDestroy()
    }

    companion object {
        /** Opens the gallery picker and the crop screen. */
        @JvmStatic
        val launcher = CameraLauncher()

        @JvmStatic
        fun hasCamera(context: Context): Boolean = launcher.hasCamera(context)

        @JvmStatic
        fun launchPicker(picker: ActivityResultLauncher<String>) {
            launcher.launchPicker(picker)
        }
    }
}
