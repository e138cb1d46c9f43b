/*
 * Builds its layout in code. A bare FrameLayout with the resource id resulthistory_fragment
 * becomes the content view, and a HistoryFragment is added into it on a first start.
 */
package app.syredex.view.resulthistory

import android.os.Bundle
import android.widget.FrameLayout
import android.core.HistoryFragment
import android.core.StringFormatter
import android.core.ValueDecoder
import app.syredex.AlternativeActivity
import cz.syredex.pro.R

/** Screen with the list of earlier results ([HistoryFragment]); a tapped result is put into the calculator. */
class ResultHistoryActivity : AlternativeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops before building anything when the base says creation should be skipped.
        if (shouldSkipCreate()) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        val frame = FrameLayout(this)
        // The transaction finds its container by this id, so the id must be set before the
        // fragment is added.
        frame.id = R.id.resulthistory_fragment
        setContentView(frame)
        // Only a first start adds the fragment. After re-creation the fragment manager restores
        // the earlier one, so adding again would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.resulthistory_fragment, HistoryFragment())
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .commit()
        }
    }
}
