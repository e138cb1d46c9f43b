package app.syredex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.core.StringFormatter
import android.core.SupportConfig
import android.core.ValueDecoder

/** Shows the report of a crash and lets the user send it to the support by e-mail or close the app. */
class SendCrashReportActivity : AppCompatActivity() {

    /** The report text handed over by the crash handler. */
    var report: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        report = intent.getStringExtra(EXTRA_REPORT)
        title = StringFormatter.getMessage(ValueDecoder.decode(""))

        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val text = TextView(this)
        text.text = report ?: ""
        text.setTextIsSelectable(true)
        val scroll = ScrollView(this)
        scroll.addView(text)
        layout.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        val buttons = LinearLayout(this)
        buttons.orientation = LinearLayout.HORIZONTAL
        val send = Button(this)
        send.text = StringFormatter.getMessage(ValueDecoder.decode(""))
        send.setOnClickListener { sendReport() }
        val close = Button(this)
        close.text = StringFormatter.getMessage(ValueDecoder.decode(""))
        close.setOnClickListener { finish() }
        buttons.addView(send, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(close, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        layout.addView(buttons)
        setContentView(layout)
    }

    /** Hands the report to an e-mail app, addressed to the support. */
    fun sendReport() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(SupportConfig.getFeedbackAddress()))
        intent.putExtra(Intent.EXTRA_SUBJECT, StringFormatter.getMessage(ValueDecoder.decode("")))
        intent.putExtra(Intent.EXTRA_TEXT, report ?: "")
        startActivity(Intent.createChooser(intent, StringFormatter.getMessage(ValueDecoder.decode(""))))
        finish()
    }

    companion object {
        /** Intent extra holding the report text. */
        const val EXTRA_REPORT = "CRASH_REPORT_DATA"

        /** Opens the report screen for [text] in a new task (the app is going down). */
        @JvmStatic
        fun launch(activity: Activity, text: String) {
            val intent = Intent(activity, SendCrashReportActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(EXTRA_REPORT, text)
            activity.startActivity(intent)
        }
    }
}
