/*
 * Shows a help page inside a scroll view. The text is fetched by detailId, expanded by
 * KeyTableExpander according to the current calculator mode, set in a padded RichTextLayout, and
 * wrapped in a DetailSplitLayout. The title adds the page label to the activity title, and the
 * fragment expects to be hosted by HelpActivity.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import app.syredex.view.help.HelpActivity

class HelpFragment : DetailFragment2() {

    override fun getTitle2(): String {
        // The host must be a non-null HelpActivity and detailId must be set, or the non-null
        // assertions throw.
        val activity = this.activity as HelpActivity?
        return activity!!.title.toString() + "" + StringFormatter.getMessage(ItemCatalog.wrapLabel(detailId!!))
    }

    override fun onCreate(bundle: Bundle?) {
        Logger.instance.logInfo(ComplexOps.decodeString(""))
        super.onCreate(bundle)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val activity = this.activity as HelpActivity
        super.onCreateView(layoutInflater, viewGroup, bundle)
        val scrollView = ScrollView(activity)
        DialogUtils.instance.applyBackgroundColor(scrollView)
        val raw = StringFormatter.getMessage(ItemCatalog.wrapText(detailId))
        val parser = SessionController.instance!!
        // The expander flag is true only when the session is in CalcMode.standard, so the same raw
        // text can render differently per mode.
        val keys = KeyTableExpander(parser.getMode() === CalcMode.standard).format(raw)
        val textLayout = RichTextLayout(activity, RenderContext.getInstance())
        // The same 10 dp value is used for all four sides of the padding.
        val interval = AppHost.instance.dpToPx(10.0f).toInt()
        val top = AppHost.instance.dpToPx(10.0f).toInt()
        textLayout.setPadding(interval, top, interval, top)
        textLayout.setFontFamily("")
        textLayout.setText(keys)
        scrollView.addView(textLayout)
        return DetailSplitLayout(activity, scrollView, false)
    }

    companion object {
    }
}
