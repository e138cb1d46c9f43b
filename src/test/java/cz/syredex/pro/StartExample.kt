package cz.syredex.pro

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.syredex.CalculatorActivity
import cz.syredex.pro.testing.AppTestRunner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: does the host's part and no more. Starts the launcher Activity through the manifest's main
 * intent, types the keys of -Dkeys as hardware key events, prints the display's text and saves a screenshot.
 * Run: mvn -B test -Dtest=StartExample -Dkeys="12+34="
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        val activity = try {
            launch()
        } catch (e: Exception) {
            println("the calculator stopped while starting: $e")
            e.stackTrace.take(8).forEach { println("    at $it") }
            return
        }
        val keys = System.getProperty("keys").orEmpty()
        typeKeys(activity, keys)
        println("display: " + displayText(activity.window.decorView))
        println("screenshot: " + screenshot(activity, "start.png"))
    }

    companion object {
        /** Starts the Activity that the manifest's launcher intent names. */
        fun launch(): CalculatorActivity {
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            val resolved = context.packageManager.resolveActivity(intent, 0)!!.activityInfo!!.name
            val activityClass = Class.forName(resolved).asSubclass(CalculatorActivity::class.java)
            return Robolectric.buildActivity(activityClass, intent).setup().get()
        }

        /** Types the characters as hardware key events, the way a keyboard sends them. */
        fun typeKeys(activity: CalculatorActivity, keys: String) {
            val map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
            for (c in keys) {
                val events = map.getEvents(charArrayOf(c)) ?: continue
                for (event in events) activity.dispatchKeyEvent(event)
            }
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        }

        /** The text of the display: the TextViews of the window, in layout order. */
        fun displayText(view: View): String = when (view) {
            is TextView -> view.text.toString()
            is ViewGroup -> (0 until view.childCount).map { displayText(view.getChildAt(it)) }
                .filter { it.isNotEmpty() }.joinToString(" ")
            else -> ""
        }

        fun screenshot(activity: CalculatorActivity, name: String): File {
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 480, 800)
            val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/$name")
            file.parentFile.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }
    }
}
