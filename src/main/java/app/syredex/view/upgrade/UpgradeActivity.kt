package app.syredex.view.upgrade

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.core.DialogUtils
import android.core.StringFormatter
import android.core.UpgradeLauncher
import android.core.ValueDecoder
import app.syredex.AlternativeActivity
import com.android.vending.billing.PlayBilling

/**
 * Offer of the full version: what it brings and a button to buy it in the store. The purchase answer decides the
 * result of the screen; without a payment nothing is unlocked.
 */
class UpgradeActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        val titleKey = intent.getStringExtra("") ?: ""
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val text = TextView(this)
        text.text = StringFormatter.getMessage(titleKey)
        layout.addView(text)
        val buy = Button(this)
        buy.text = StringFormatter.getMessage(ValueDecoder.decode(""))
        buy.setOnClickListener { purchase() }
        layout.addView(buy)
        val scroll = ScrollView(this)
        scroll.addView(layout)
        setContentView(scroll)
    }

    /** Asks the store to sell the full version; only a completed payment closes the screen with success. */
    fun purchase() {
        PlayBilling.purchase(this, ValueDecoder.decode("")) { paid ->
            if (paid) {
                setResult(RESULT_OK)
                finish()
            } else {
                DialogUtils.showMessageDialog(this, ValueDecoder.decode(""), ValueDecoder.decode(""))
            }
        }
    }

    /** Opens the upgrade screen from a menu. */
    class Starter {
        fun open(source: String, reason: String, fullScreen: Boolean) {
            launch(source, reason, fullScreen)
        }
    }

    companion object {
        /** Handler of the main thread, for retrying the start while the store is not ready. */
        @JvmStatic
        val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        val starter = Starter()

        @JvmStatic
        fun launch(source: String, reason: String, fullScreen: Boolean) {
            UpgradeLauncher().startUpgradeWithoutTag(source, reason, fullScreen)
        }

        @JvmStatic
        fun show(source: String, reason: String, fullScreen: Boolean) {
            launch(source, reason, fullScreen)
        }
    }
}
