/*
 * Tests the path from a formula picture to a recognised answer against an HTTP server on the
 * loopback address that each test instance starts itself. The handler stores the request body in
 * received and answers by path: a JSON result for most paths, or status 400 with body "bad" for
 * /refuse. One test points the recognition.server property at that server and checks both the
 * request body and the parsed reply; the other calls the request class directly on /refuse. stop()
 * shuts the server and clears the property after every test.
 */
package app.syredex.utils

import android.core.RecognizeImageCoroutine
import android.graphics.Bitmap
import app.syredex.view.camera.RecognitionActivity
import com.sun.net.httpserver.HttpServer
import cz.syredex.pro.testing.AppTestRunner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.ConnectException
import java.net.InetSocketAddress

/** The picture of a formula goes to the recognition server (one on this machine) and its answer comes back. */
@RunWith(AppTestRunner::class)
class RecognitionTest {
    private var received = ""
    /**
     * Port 0 lets the system pick a free port, which the tests read back through
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            received = exchange.requestBody.readBytes().decodeToString()
            val ok = exchange.requestURI.path != "/refuse"
            // The reply carries an extra field that no assertion reads.
            val answer = (if (ok) """{"imageId":"7","latexText":"\\frac{1}{2}","ocr":"1/2","extra":1}""" else "bad")
                .toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (ok) 200 else 400, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        // Clearing the property keeps later tests from reaching this stopped server.
        System.clearProperty("recognition.server")
    }

    private fun picture(): String {
        val file = File.createTempFile("formula", ".png")
        file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun recognisesThePictureThroughTheServer() {
        System.setProperty("recognition.server", "http://127.0.0.1:${server.address.port}/")
        assertTrue(RemoteService.recognize(picture(), false))
        // The reply is read from RecognitionActivity's latest result, so recognize must have
        // stored it first; await blocks until it arrives.
        val response = runBlocking { RecognitionActivity.getLatestResult()!!.deferredResponse!!.await() }
        assertEquals("\\frac{1}{2}", response.latexText)
        assertEquals("1/2", response.ocr)
        // received holds the body that the handler stored.
        assertTrue(received.contains("\"apiVersion\":2") && received.contains("\"image\":\"iVBOR"))
    }

    @Test
    fun refusedRequestFails() {
        val refused = runCatching {
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            runBlocking { RecognizeImageCoroutine(bitmap, "http://127.0.0.1:${server.address.port}/refuse").runRequest() }
        }
        // The test expects the 400 reply to come out as a ConnectException whose message is the
        // reply body.
        assertEquals("bad", (refused.exceptionOrNull() as ConnectException).message)
    }
}
