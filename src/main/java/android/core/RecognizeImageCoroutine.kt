/*
 * Sends a bitmap to a recognition server. runRequest PNG-encodes it, passes the bytes to
 * RemoteService.storeImage, Base64-encodes them into a JSON RecognizeImageRequest, and POSTs that
 * to the URL built from serverUrl. A non-success status throws ConnectException carrying the
 * response body text. Otherwise the body is decoded into RecognizeImageResponse. Because
 * runRequest suspends during the network call, it must be called from a coroutine.
 */
package android.core

import android.graphics.Bitmap
import app.syredex.utils.RecognizeImageRequest
import app.syredex.utils.RecognizeImageResponse
import app.syredex.utils.RemoteService
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

class RecognizeImageCoroutine (private val bitmap: Bitmap,
                               private val serverUrl: String) {

    @OptIn(ExperimentalEncodingApi::class)
    suspend fun runRequest(): RecognizeImageResponse {

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the platform ignores the quality value 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val imageBytes = stream.toByteArray()

        RemoteService.storeImage(imageBytes)

        // This Json instance only encodes the request; ignoreUnknownKeys has no effect on
        // encoding. The response is decoded by body(), which uses the client's own configuration.
        val json = Json { ignoreUnknownKeys = true }
        val image = Base64.encode(imageBytes)

        val request = RecognizeImageRequest(
            2,
            ConstantDescriptor.label,
            ConstantDescriptor.code,
            ConstantDescriptor.version.toString(),
            ConstantDescriptor.format.toString(),
            ConstantDescriptor.category.toString(),
            image
        )
        val requestString = json.encodeToString(RecognizeImageRequest.serializer(), request)

        val httpClient = RemoteService.createClient()

        val url = RemoteService.buildUrl(serverUrl,"")
        val ktorResponse =
                httpClient.post(url) {
                    contentType(ContentType.Application.Json)
                    setBody(requestString)
                }

        // Non-success statuses are reported as ConnectException with the raw body text as the
        // message, before any deserialization is attempted.
        if (!ktorResponse.status.isSuccess()) {
            val responseText = ktorResponse.bodyAsText()
            throw ConnectException(responseText)
        }
        val responseObject =
                ktorResponse.body<RecognizeImageResponse>()

        return responseObject
    }
}
