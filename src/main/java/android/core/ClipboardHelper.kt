/*
 * Connects the calculator to the Android clipboard and media store. It reads the first clip item
 * as text and parses it through the session, and it copies plain text or a bitmap out. It also
 * exposes the session's title and history entries, turning a CalcException into null. Every
 * clipboard method gets its Context from UiHelper.calculatorActivity, so that activity must be set
 * before any call or the !! throws.
 */
package android.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import java.io.ByteArrayOutputStream

object ClipboardHelper {

    /** This object (callers write `ClipboardHelper.instance`). */
    val instance: ClipboardHelper get() = this

    fun readClipboardText(): String? {
        val context = UiHelper.calculatorActivity!!
        val clipboard = context.getSystemService(ArgumentDecoder.decodeString(""))
        val primaryClip = (clipboard as ClipboardManager).primaryClip
        // An absent clip, or an item with no text, gives null through the safe calls instead of
        // throwing.
        val item = primaryClip?.getItemAt(0)
        val text = item?.text
        return text?.toString()
    }

    fun readClipboardExpression(): TreeNode? {
        val input = readClipboardText()

        // Null input returns null without logging or parsing; otherwise the result is whatever the
        // session's parse gives, and a missing session throws from !!.
        input?.let {
            Analytics.log("" + input + "")

            val session = SessionController.getInstance()
            return session!!.parse(it)
        }

        return null
    }

    fun insertBitmapIntoMediaStore(context: Context, image: Bitmap): Uri? {
        val outputStream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

        // insertImage returns null when the media store insert fails; that case and an unparsable
        // string both give a null Uri, which copyBitmapToClipboard reports as false.
        val urlstring = MediaStore.Images.Media.insertImage(context.contentResolver, image, StateHolder2.decodeString(""), null)

        if (urlstring == null) {
            return null
        }
        try {
            return Uri.parse(urlstring)
        } catch (ex: Exception) {
            return null
        }
    }

    fun getLastEntry(): String? {
        var entry: String?

        val session = SessionController.getInstance()
        // Only CalcException is caught; a null session still throws from !! instead of giving
        // null.
        try {
            entry = session!!.getTitle()
        } catch (ce: CalcException) {
            entry = null
        }

        return entry
    }

    fun getEntries(): List<*>? {
        var entries: List<*>?

        val session = SessionController.getInstance()
        try {
            entries = session!!.buildHistoryItems()
        } catch (ce: CalcException) {
            entries = null
        }

        return entries
    }

    fun copyToClipboard(str: String) {
        val context = UiHelper.calculatorActivity!!
        val clipboard = context.getSystemService(StateHolder2.decodeString(""))
        (clipboard as ClipboardManager).setPrimaryClip(ClipData.newPlainText(UiDefaults.getLabelText(), str))
    }

    fun copyBitmapToClipboard(bitmap: Bitmap): Boolean {
        val context = UiHelper.calculatorActivity!!
        val clipboard = context.getSystemService(StateHolder2.decodeString(""))
        val cbManager = clipboard as ClipboardManager
        // The bitmap is saved to the media store first because the clip carries a content Uri, not
        // the pixels; if that save fails, the clipboard is left untouched.
        val uri = ClipboardHelper.insertBitmapIntoMediaStore(context, bitmap)
        if (uri == null) {
            return false
        }
        cbManager.setPrimaryClip(ClipData.newUri(context.contentResolver, StateHolder2.decodeString(""), uri))
        return true
    }

}
