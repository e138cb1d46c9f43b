/*
 * A dialog that pages through themes in a ViewPager with a circle indicator and applies the
 * visible theme when the positive button is pressed. A theme without hasCache, chosen without
 * premium, closes the dialog and opens the upgrade screen instead. Otherwise the theme name is
 * stored in AppSettings, the controller state is saved and the view model applies the theme. The
 * page index is saved in onSaveInstanceState and restored in onCreateDialog once the pager exists.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.viewpager.widget.ViewPager

import app.syredex.view.upgrade.UpgradeActivity

import cz.syredex.pro.R

class ThemeDialogFragment: CalcDialogFragment() {
    companion object {
        // Share of the screen height used by the theme pager
        val HEIGHT_RATIO: Float =
        if (ConstantDescriptor.getFormat() != ScreenMode.HiPER) {
            // Example: on an 1800 px tall screen the pager gets 1080 px, or 900 px when the format
            // is HiPER.
            0.6f
        } else 0.5f
    }

    /**
     * pager and adapter are created in onCreateDialog; the methods that use them with !! depend on
     * it having run.
     */
    private var pager: ViewPager? = null
    private var adapter: FilteredPageAdapter? = null

    private fun openUpgrade() {
        val decoded = TickerThread.decodeString("")
        val encoded = FormatSettings.xorDecode("")
        UpgradeActivity.launch(decoded, encoded, true)
    }

    /**
     * i is a pager position, which is also the adapter index.
     */
    fun onThemeSelected(i: Int) {
        val pageAdapter = adapter!!
        val theme = pageAdapter.getItem(i)
        if(!theme.hasCache && !ConstantDescriptor.isPremium()) {
            dismissSafely()
            openUpgrade()
        } else {
            val viewModel = UiHelper.instance.getCalculatorViewModel()!!
            // Read before the new name is stored and must be non-null; applyTheme receives this
            // value, not the selected theme.
            val current = viewModel.resolveResult() as CalcTheme?
            AppSettings.instance.setThemeName(theme.name)
            val controller = SessionController.companion.getInstance()!!
            controller.saveState(true)
            viewModel.applyTheme(current!!)
            dismissSafely()
        }
    }

    fun restorePage(savedInstanceState: Bundle) {
        // -1 means no page was saved, and the pager keeps its initial page.
        val i = savedInstanceState.getInt("", -1)
        if(i != -1) {
            val pager = this.pager!!
            pager.setCurrentItem(i)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Analytics.instance.logEvent(TickerThread.decodeString(""))
        val helper = UiHelper.instance
        val activity = helper.getCalculatorActivity()!!
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Messages.getMessage(FormatSettings.xorDecode("")))
        val view = ScrollView(activity)
        ViewHelper.requireView(view, true)
        val layout = LinearLayout(activity)
        ViewHelper.requireView(layout, true)
        layout.orientation = LinearLayout.VERTICAL
        this.pager = ViewPager(activity)
        pager!!.id = R.id.themeDialogVP
        this.adapter = FilteredPageAdapter(this)
        pager!!.adapter = adapter
        // Opens on the page of the current theme name, which must be non-null.
        pager!!.currentItem = adapter!!.indexOfId(helper.getThemeName(ColorKeys.M)!!)
        val i = (helper.getScreenSize(true).y * HEIGHT_RATIO).toInt()
        val lp1 = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            i)
        // The pager gets an explicit height from HEIGHT_RATIO instead of wrapping its content.
        layout.addView(pager, lp1)
        val indicator = CirclePageIndicator(activity)
        indicator.setViewPager(pager!!)
        val theme = helper.getTheme(ColorKeys.HiPER)!!
        val highlightColor = theme.getIntegerValue("")!!
        indicator.setFillColor(highlightColor)
        val pad = helper.dpToPx(12.0f).toInt()
        indicator.setPadding(0, pad, 0, pad)
        indicator.setRadius(helper.dpToPx(6.0f))
        indicator.setStrokeWidth(helper.dpToPx(2.0f))
        layout.addView(indicator)
        view.addView(layout)
        builder.setView(view)
        val positiveKey = TickerThread.decodeString("")
        // No listener is set here. The real click handler is attached in the show listener, so
        // pressing the button runs onThemeSelected without the dialog's automatic dismiss.
        builder.setPositiveButton(Messages.getMessage(positiveKey), null)
        val negativeKey = FormatSettings.xorDecode("")
        builder.setNegativeButton(Messages.getMessage(negativeKey)) {_: DialogInterface, _:Int ->
            Analytics.instance.logEvent(TickerThread.decodeString(""))
            dismissSafely() }
        // Restoring comes after the pager and adapter exist, so the saved index overrides the
        // initial theme page.
        if(null != savedInstanceState) {
            restorePage(savedInstanceState)
        }
        val dialog = builder.create()
        dialog.setOnShowListener({ dialogInterface ->
            val buyButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
            buyButton.setOnClickListener({
                Analytics.instance.logEvent(FormatSettings.xorDecode(""))
                onThemeSelected(pager!!.currentItem)
            })
            // The tint is applied once the dialog is shown and its buttons exist.
            DialogHelper2.instance.tintDialogBackground(dialog)
        })
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if(null != pager) {
            outState.putInt("", pager!!.currentItem)
        }
    }

}
