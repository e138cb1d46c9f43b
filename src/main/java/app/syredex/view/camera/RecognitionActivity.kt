package app.syredex.view.camera

import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.core.RemoteServiceCoroutine
import android.core.ResultPanel
import android.core.StringFormatter
import android.core.ValueDecoder
import android.core.runAsync
import android.core.runRecognition
import app.syredex.AlternativeActivity
import app.syredex.utils.RecognizeImageResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

/**
 * Sends the captured (or picked) picture of a formula to the recognition server and shows the answer: the formula as
 * LaTeX, the recognised text and the id the server gave the picture, or the error.
 */
class RecognitionActivity : AlternativeActivity() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var pictureView: ImageView? = null
    private var progressView: ProgressBar? = null
    private var statusView: TextView? = null
    private var latexView: TextView? = null
    private var textView: TextView? = null
    private var imageIdView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldSkipCreate()) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        setContentView(buildLayout())
        val path = getImagePath(this)
        if (path != null) {
            pictureView!!.setImageBitmap(BitmapFactory.decodeFile(path))
        }
        showResultPanel(this, ResultPanel.Recognized, null, true, null)
        if (savedInstanceState == null) {
            val crop = session.cropRect != null
            scope.launch(Dispatchers.IO) { runAsync(this@RecognitionActivity, crop) }
        } else {
            onRecognitionSucceeded()
        }
    }

    private fun buildLayout(): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        pictureView = ImageView(this).also { it.adjustViewBounds = true }
        progressView = ProgressBar(this).also { it.isIndeterminate = true }
        statusView = TextView(this)
        latexView = TextView(this).also { it.setTextIsSelectable(true) }
        textView = TextView(this).also { it.setTextIsSelectable(true) }
        imageIdView = TextView(this)
        for (view in listOf(pictureView, progressView, statusView, latexView, textView, imageIdView)) {
            layout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val scroll = ScrollView(this)
        scroll.addView(layout)
        return scroll
    }

    /** The request reached the server: its answer is awaited and shown. */
    fun onRecognitionSucceeded() {
        scope.launch { runRecognition(this@RecognitionActivity) }
    }

    /** The picture could not be sent: the screen closes after a message. */
    fun onRecognitionFailed() {
        RemoteServiceCoroutine(this).invokeOnScope(scope)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** The crop rectangle of the picture to recognise (bitmap coordinates), or null for the whole picture. */
    class Session {
        private var rect: RectF? = null

        val cropRect: RectF?
            get() = rect

        fun setCropRect(rect: RectF?) {
            this.rect = if (rect == null) null else RectF(rect)
        }
    }

    /** The pending answer of the server, or the message why there is none. */
    class LatestResult(val deferredResponse: Deferred<RecognizeImageResponse>?, val message: String?)

    companion object {
        /** File name of the picture to recognise, in the cache folder. */
        private const val IMAGE_FILE = "recognition.png"

        @JvmStatic
        val session = Session()

        @Volatile
        private var latestResult: LatestResult? = null

        @JvmStatic
        fun getLatestResult(): LatestResult? = latestResult

        @JvmStatic
        fun setLatestResult(result: LatestResult?) {
            latestResult = result
        }

        /** Where the picture to recognise is stored. */
        @JvmStatic
        fun getImagePath(activity: android.content.Context): String? = File(activity.cacheDir, IMAGE_FILE).path

        /** Shows [panel]: the progress while [busy], else [text] or [message]. */
        @JvmStatic
        fun showResultPanel(activity: RecognitionActivity, panel: ResultPanel, text: String?, busy: Boolean, message: String?) {
            activity.progressView?.visibility = if (busy) View.VISIBLE else View.GONE
            activity.statusView?.text = when (panel) {
                ResultPanel.Recognized -> text ?: ""
                ResultPanel.Error, ResultPanel.Unavailable -> StringFormatter.getMessage(ValueDecoder.decode(""), message ?: "")
            }
        }

        @JvmStatic
        fun showImageId(activity: RecognitionActivity, imageId: String?) {
            activity.imageIdView?.text = StringFormatter.getMessage(ValueDecoder.decode(""), imageId ?: "")
        }

        @JvmStatic
        fun showRecognizedText(activity: RecognitionActivity, latexText: String?, ocr: String?) {
            showResultPanel(activity, ResultPanel.Recognized, null, false, null)
            activity.latexView?.text = latexText ?: ""
            activity.textView?.text = ocr ?: ""
        }

        @JvmStatic
        fun showError(activity: RecognitionActivity, e: Exception) {
            showResultPanel(activity, ResultPanel.Error, null, false, e.localizedMessage ?: e.toString())
        }
    }
}
