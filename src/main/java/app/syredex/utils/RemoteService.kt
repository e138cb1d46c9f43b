package app.syredex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.core.RecognizeImageCoroutine
import app.syredex.view.camera.RecognitionActivity
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json

/**
 * Client of the formula recognition server: it sends the (cropped) picture of a formula and receives its LaTeX and
 * plain text. The server address is a hidden string; the system property `recognition.server` points it at another
 * server (one on this machine).
 */
object RemoteService {
    /** Address of the recognition server: the setting `recognition.server`, else the hidden address. */
    private val serverUrl: String
        get() = System.getProperty("recognition.server") ?: decodeString("")

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The last picture sent to the server, as PNG. */
    @Volatile
    var lastImage: ByteArray? = null
        private set

    /**
     * Starts the recognition of the picture stored at [path], cut to the crop rectangle of the recognition session
     * when [crop] is true. The answer is awaited through [RecognitionActivity.getLatestResult]. Returns false when
     * the picture cannot be read.
     */
    fun recognize(path: String, crop: Boolean): Boolean {
        val picture = BitmapFactory.decodeFile(path)
        if (picture == null) {
            RecognitionActivity.setLatestResult(RecognitionActivity.LatestResult(null, decodeString("")))
            return false
        }
        val rect = RecognitionActivity.session.cropRect
        val bitmap = if (crop && rect != null) cropTo(picture, rect) else picture
        val deferred = scope.async { RecognizeImageCoroutine(bitmap, serverUrl).runRequest() }
        RecognitionActivity.setLatestResult(RecognitionActivity.LatestResult(deferred, null))
        return true
    }

    /** Cuts [bitmap] to [rect] (bitmap coordinates), kept inside the bitmap. */
    private fun cropTo(bitmap: Bitmap, rect: RectF): Bitmap {
        val left = rect.left.toInt().coerceIn(0, bitmap.width - 1)
        val top = rect.top.toInt().coerceIn(0, bitmap.height - 1)
        val right = rect.right.toInt().coerceIn(left + 1, bitmap.width)
        val bottom = rect.bottom.toInt().coerceIn(top + 1, bitmap.height)
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
    }

    /** Keeps the picture that is being sent. */
    fun storeImage(bytes: ByteArray) {
        lastImage = bytes
    }

    /** An HTTP client that reads JSON answers into objects. */
    fun createClient(): HttpClient = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(Json { ignoreUnknownKeys = true })
        }
    }

    /** Joins the server address [url] and the request [path]. */
    fun buildUrl(url: String, path: String): String {
        if (path.isEmpty()) return url
        return url.trimEnd('/') + "/" + path.trimStart('/')
    }
}
