/*
 * Turns the wrapped view into a bitmap with a theme-coloured margin, then either shares it as a
 * PNG through a FileProvider URI and an app chooser, or copies it to the clipboard. captureView
 * sizes the bitmap from measureWidth, which walks child views recursively, and from the view's
 * current height. shareView saves the capture under the cache directory before building the
 * intent. Any failure there or when starting the chooser shows a message to the user and returns
 * false.
 */
package android.core

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

class ViewShareHelper(private val view: View) : ShareAction {

    companion object {
        private const val PADDING_DP = 10f
        private const val TEMP_DIR = ""
        private const val AUTHORITY = ""
    }

    fun measureWidth(view: View = this.view): Int {
        if (view is ViewGroup) {
            // Рекурсия, чтобы учитывать в том числе и вложенные лайоуты
            val horizontal = view is LinearLayout && view.orientation == LinearLayout.HORIZONTAL
            var width = 0
            view.apply {
                for (i in 0 until childCount) {
                    val child = getChildAt(i)!!
                    val childWidth = measureWidth(child)
                    if (horizontal) {
                        width += childWidth
                    } else {
                        // иначе берём самый правый край дочерних вью
                        val normalWidth = max(width, child.x.toInt() + childWidth)
                        width = normalWidth
                    }
                }
            }
            return width + view.paddingLeft + view.paddingRight
        }
        // Reached only for views that are not ViewGroups; for these the action area width replaces
        // the laid-out width.
        if (view is SwipeItemView) {
            return view.actionAreaWidth.toInt() + view.paddingLeft + view.paddingRight
        }
        return view.width
    }

    fun captureView(): Bitmap {
        val appHost = AppHost.instance
        val pads = view.run {
            appHost.dpToPx(PADDING_DP)
        }
        val measureWidth = measureWidth()
        // Padding is truncated for the bitmap size but kept fractional for translate: 10dp =
        // 27.5px adds 54 to each dimension while drawing shifts by 27.5.
        val padsInt = pads.toInt()
        val int2 = 2 * padsInt
        val sumWidth = measureWidth + int2
        // Height is not measured recursively; the view's current laid-out height is used.
        val sumHeight = view.height + int2
        val bmOverlay = Bitmap.createBitmap(
            sumWidth,
            sumHeight,
            Bitmap.Config.ARGB_8888
        )
        with(Canvas(bmOverlay)) {
            // Заливаем фон цветом темы, чтобы снимок не был прозрачным
            val theme = appHost.getTheme(RenderContext.DEFAULT)
            val bgPaint = Paint()
            bgPaint.color = theme!!.getIntegerValue("")!!
            drawRect(0f, 0f, sumWidth.toFloat(), sumHeight.toFloat(), bgPaint)
            // отступ по краям
            translate(pads, pads)
            try {
                // The flag is set only while view.draw runs; finally resets it even if drawing
                // throws.
                appHost.setDetailFlag(true)
                // рисуем вью на холсте
                view.draw(this)
            } finally {
                appHost.setDetailFlag(false)
            }
        }
        return bmOverlay
    }

    override fun shareView(): Boolean {
        // контекст
        val context = AppHost.instance.getCurrentActivity()!!

        // сохраняем снимок в файл и получаем его Uri
        val uri = run {
            val bitmap = captureView()
            try {
                val tmpDir = context.cacheDir ?: run {
                    DialogUtils.showMessageDialog(
                        context,
                        StringCodec.decryptString(""),
                        Labels.text(TextCodec.decryptString(""))
                    )
                    return false
                }
                var f = File(
                    tmpDir.path + File.separator + TEMP_DIR
                )
                // A plain file occupying the directory name is deleted and replaced by a
                // directory.
                if (!f.exists()) {
                    f.mkdirs()
                } else {
                    if (!f.isDirectory) {
                        f.delete()
                        f.mkdirs()
                    }
                }
                f = File(f, StringCodec.decryptString(""))
                // An existing file is kept by createNewFile, and the FileOutputStream then
                // overwrites it from the start.
                f.createNewFile()
                val fos = FileOutputStream(f)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                fos.close()
                // This URI is the value of the run block and is put into the intent as an extra
                // below.
                FileProvider.getUriForFile(context, AUTHORITY, f)
            } catch (e: Exception) {
                DialogUtils.showSimpleMessage(
                    context,
                    Labels.text(TextCodec.decryptString(""), e.message)
                )
                return false
            }
        }

        // отправляем файл через выбор приложения
        try {
            val shareIntent = Intent(StringCodec.decryptString(""))
            shareIntent.type = TextCodec.decryptString("")
            shareIntent.putExtra(StringCodec.decryptString(""), uri)
            // Lets the receiving app read the FileProvider URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    Labels.text(TextCodec.decryptString(""))
                )
            )
        } catch (e: Exception) {
            DialogUtils.showSimpleMessage(
                context,
                Labels.text(StringCodec.decryptString(""), e.message)
            )
            return false
        }
        return false
    }

    override fun reportEmptyCapture(): Boolean {
        // Копируем снимок в буфер обмена, при неудаче показываем сообщение
        val capturedView = captureView()
        // The result of copyBitmapToClipboard only decides whether the toast appears; false is
        // returned either way.
        if (!ClipboardHelper.copyBitmapToClipboard(capturedView)) {
            AppHost.instance.showToast(TextCodec.decryptString(""), true)
        }
        return false
    }
}
