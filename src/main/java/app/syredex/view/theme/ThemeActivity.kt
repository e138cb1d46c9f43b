/*
 * Builds a vertical layout in code: a ViewPager over the group keys of the enabled rules, used as
 * theme names, then a page indicator tied to it, then a button that hands the current page to
 * onThemeSelected. The pager starts on the theme that UiHelper reports for ColorKeys.M. Choosing a
 * theme stores its name, saves the session state and closes the screen. A theme without hasCache
 * opens the upgrade instead when the app is not premium.
 */
package app.syredex.view.theme

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import android.core.AppSettings
import android.core.CirclePageIndicator
import android.core.ColorKeys
import android.core.ConstantDescriptor
import android.core.isPremium
import android.core.RuleRegistry
import android.core.SessionController
import android.core.StringFormatter
import android.core.ThemePageAdapter
import android.core.UiHelper
import android.core.ValueDecoder
import app.syredex.AlternativeActivity
import app.syredex.view.upgrade.UpgradeActivity
import cz.syredex.pro.R

/** Theme choice as a screen: a pager of theme previews ([ThemePageAdapter]); premium themes lead to the upgrade. */
class ThemeActivity : AlternativeActivity() {

    private var pager: ViewPager? = null
    private var adapter: ThemePageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        // Disabled rules and rules with no groupKey are dropped, so pager positions count only the
        // kept names.
        val themes: List<String> = RuleRegistry.getRules().filter { it.isEnabled() }.mapNotNull { it.groupKey }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val pageAdapter = ThemePageAdapter(this, themes)
        adapter = pageAdapter
        val themePager = ViewPager(this)
        themePager.id = R.id.themeDialogVP
        themePager.adapter = pageAdapter
        themePager.currentItem = pageAdapter.indexOfTheme(UiHelper.instance.getThemeName(ColorKeys.M))
        pager = themePager
        // A height of 0 with weight 1 gives the pager all the height left after the indicator and
        // the button.
        layout.addView(themePager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val indicator = CirclePageIndicator(this)
        indicator.setViewPager(themePager)
        layout.addView(indicator)
        val choose = Button(this)
        choose.text = StringFormatter.getMessage(ValueDecoder.decode(""))
        // The listener reads currentItem at click time, so it follows the page the user swiped to.
        choose.setOnClickListener { onThemeSelected(themePager.currentItem) }
        layout.addView(choose)
        setContentView(layout)
    }

    /** Takes theme [position] over, or opens the upgrade for a premium theme. */
    fun onThemeSelected(position: Int) {
        // A position for which the adapter has no theme does nothing.
        val theme = adapter!!.getTheme(position) ?: return
        if (!theme.hasCache && !ConstantDescriptor.isPremium()) {
            UpgradeActivity.launch(ValueDecoder.decode(""), ValueDecoder.decode(""), true)
            return
        }
        AppSettings.instance.setThemeName(theme.name)
        SessionController.getInstance()?.saveState(true)
        finish()
    }
}
