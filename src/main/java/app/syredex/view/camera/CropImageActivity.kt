package app.syredex.view.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.core.CropView
import android.core.DialogUtils
import android.core.StringFormatter
import android.core.ValueDecoder
import app.syredex.AlternativeActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shows a picture picked from the gallery in a [CropView]; the user frames the formula and confirms, then the picture
 * goes to the recognition screen.
 */
class CropImageActivity : AlternativeActivity() {

    private var cropView: CropView? = null
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldSkipCreate()) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        bitmap = loadBitmap(intent.getStringExtra(""))
        if (bitmap == null) {
            DialogUtils.showMessageDialog(this, ValueDecoder.decode(""), ValueDecoder.decode(""), true)
            return
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val confirm = Button(this)
        confirm.text = StringFormatter.getMessage(ValueDecoder.decode(""))
        confirm.setOnClickListener { confirmCrop() }
        val view = CropView(this)
        view.setBitmap(bitmap)
        view.setConfirmButton(confirm)
        cropView = view
        layout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        layout.addView(confirm, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(layout)
    }

    private fun loadBitmap(uri: String?): Bitmap? {
        if (uri == null) return null
        return try {
            contentResolver.openInputStream(Uri.parse(uri)).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }

    /** Stores the picture, hands the chosen frame to the recognition session and opens the recognition screen. */
    private fun confirmCrop() {
        val picture = bitmap ?: return
        try {
            FileOutputStream(File(RecognitionActivity.getImagePath(this)!!)).use {
                picture.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: IOException) {
            DialogUtils.showSimpleMessage(this, StringFormatter.getMessage(ValueDecoder.decode(""), e.localizedMessage))
            return
        }
        RecognitionActivity.session.setCropRect(if (cropEnabled) cropView?.getClippedImageRect() else null)
        startActivity(Intent(this, RecognitionActivity::class.java))
        finish()
    }

    companion object {
        /** Whether the chosen frame is cut out of the picture; otherwise the whole picture is sent. */
        private var cropOn = true

        @JvmStatic
        val cropEnabled: Boolean
            get() = cropOn

        @JvmStatic
        fun setCropEnabled(enabled: Boolean) {
            cropOn = enabled
        }
    }
}
