package app.syredex

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/** The launcher Activity: the calculator's main screen. */
open class CalculatorActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { gravity = Gravity.END; textSize = 32f; text = "0" })
    }
}
