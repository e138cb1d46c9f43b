/*
 * Builds an information AlertDialog whose content is a vertical layout inside a ScrollContainer.
 * It can show a header, a formatted main text, a homepage link and two extra rows. The main text
 * is fallbackText for trial or lite states and text otherwise. It is filled with version details,
 * then passed through KeyTableExpander. The positive button can refresh the calculator display,
 * and the neutral button either opens the upgrade screen or opens url. Only text, fallbackText and
 * refresh are written to and read back from the saved Bundle.
 */
package android.core

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import app.syredex.CalculatorActivity
import app.syredex.utils.RecognizeImageResult
import app.syredex.view.upgrade.UpgradeActivity

class InfoDialogFragment : BaseDialogFragment() {

    /**
     * The three show flags default to true; newInstance turns all three off.
     */
    var showHeader : Boolean = true
    var showNeutral : Boolean = true
    var showLink : Boolean = true
    var neutralLabel : String? = null
    var url : String? = null
    var pageKey : String? = null
    var text : String? = null
    var fallbackText : String? = null
    /**
     * When true, the positive button makes the calculator activity refresh its display.
     */
    var refresh : Boolean = false

    private fun onPositiveClick() {
        if ( refresh ) {
            // Requires a live calculator activity; the !! throws if AppHost has none.
            val ai = AppHost.instance.calculatorActivity!!
            ai.refreshDisplay()
        }
    }

    private fun openUpgrade() {
        UpgradeActivity.launch(StringCipher.decode(""), RecognizeImageResult.decode(""), false)
    }

    fun restoreState(bundle: Bundle) {
        text = bundle.getString("")
        fallbackText = bundle.getString("")
        refresh = bundle.getBoolean("", false)
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // On recreation the saved Bundle is read before fi is chosen, so the restored text and
        // fallbackText are the ones used.
        if ( bundle != null ) {
            restoreState(bundle)
        }

        val state = AppState
        // The header's second line formats state.label, so a null label triggers reloadState on
        // the calculator activity first.
        if ( state.label == null ) {
            val ai = AppHost.instance.calculatorActivity!!
            ai.reloadState()
        }

        val host = AppHost.instance

        val d = host.getThemeTextSize(android.R.attr.textAppearanceMedium)
        val d2 = host.getThemeTextSize(android.R.attr.textAppearanceSmall)
        val style = StyleContext.DEFAULT
        val theme = host.themeFor(style)!!
        val i = theme.getColor("")
        val ib = AlertDialog.Builder(context)

        // add some padding
        val j = host.dpToPx(15f).toInt()

        val sv = ScrollContainer(context)

        val llv = LinearLayout(context)
        llv.orientation = LinearLayout.VERTICAL
        val l = j
        // No bottom padding on the container; the last child view supplies its own.
        llv.setPadding(j, l, j, 0)

        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        // The title is built once and used both in the header and as the last format argument of
        // the main text.
        val title = StringFormatter.getMessage(
                if ( state.isRegistered() && state.format != Mode2.DEFAULT ) StringCipher.decode("") else RecognizeImageResult.decode(""))

        if ( showHeader ) {
            val tv = TextView(context)
            tv.text = title
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f )
            tv.setTypeface(tv.typeface, Typeface.BOLD)
            tv.setTextColor(i!!)
            tv.gravity = Gravity.CENTER_HORIZONTAL
            tv.setPadding(0, 0, 0, j)
            llv.addView(tv, lp)

            val tv2 = TextView(context)
            tv2.text = StringFormatter.getMessage(StringCipher.decode(""), state.label)
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f )
            tv2.setTextColor(i)
            tv2.gravity = Gravity.CENTER_HORIZONTAL
            tv2.setPadding(0, 0, 0, j)
            llv.addView(tv2, lp)

            DialogUtils.addHeaderText(llv, null)
        }

        val fi: String?
        fi = if ( state.isTrial() || state.isLite() ) {
            fallbackText
        } else {
            text
        }

        // The !! requires that whichever of text or fallbackText the state selects is non-null.
        var format = StringFormatter.getMessage(fi!!, CalculatorActivity.versionCode(), AppStrings.versionName(), title)
        val cr = SessionController.current()?.getMode() == CalcMode.DEFAULT
        val uf = state.format == Mode2.DEFAULT
        format = KeyTableExpander.expand(format!!, cr, uf)

        // A non-null pageKey swaps in UrlTextView; otherwise a plain RichTextLayout is used.
        val tvv : RichTextLayout = if ( pageKey != null ) {
            UrlTextView(this, context, style)
        } else {
            RichTextLayout(context, style)
        }
        tvv.setTextSize(d )
        tvv.setText(format)
        var lpu = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // When the header is shown, its last view already adds j below itself, so the main text
        // needs no top padding.
        val top = if ( showHeader ) 0 else j
        val half = j / 2
        tvv.setPadding(0, top, 0, half)
        llv.addView(tvv, lpu)

        if ( showLink ) {
            val u = state.homepageUrl
            val lvv = LinkView(this, u, context, style)
            lvv.applySpec(FormatSpec(style, "" + u + "", d.toFloat(), "", null, 0))
            // lpu is reassigned to wrap-content and centred. The two rows added under
            // Mode2.DEFAULT reuse it only when the link was shown; otherwise they get the
            // full-width params from above.
            lpu = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lpu.gravity = Gravity.CENTER_HORIZONTAL
            lvv.setPadding(0, 0, 0, j)
            llv.addView(lvv, lpu)
        }

        if ( state.format == Mode2.DEFAULT ) {
            DialogUtils.addHeaderText(llv, null)

            val hlv = HeaderView.instance
            val p1 = hlv.createJob(requireContext(), StringCipher.decode(""),
                    state.description!!, d2, RecognizeImageResult.decode(""))
            p1.setPadding(0, half, 0, half)
            llv.addView(p1, lpu)

            val p2 = hlv.createJob(requireContext(), RecognizeImageResult.decode(""), AppStrings.tagText, d2, StringCipher.decode(""))
            p2.setPadding(0, 0, 0, j)
            llv.addView(p2, lpu)
        }

        sv.addView(llv)

        ib.setView(sv)
        ib.setPositiveButton(StringFormatter.getMessage(RecognizeImageResult.decode(""))) { _, _ -> onPositiveClick() }

        // The upgrade button takes priority. A neutralLabel link button can still appear when
        // showNeutral is false, as long as neutralLabel is set.
        if ( showNeutral && (state.isTrial() || state.isLite() || state.canUpgrade()) ) {
            ib.setNeutralButton(StringFormatter.getMessage(StringCipher.decode(""))) { _, _ -> openUpgrade() }
        } else {
            val label = neutralLabel
            if ( label != null ) {
                // url is only dereferenced when the button is pressed, so it must be set whenever
                // neutralLabel is.
                ib.setNeutralButton(StringFormatter.getMessage(label)) { _, _ ->
                    DialogUtils.openLinkOrToast(requireContext(), url!!, StringCipher.decode(""))
                }
            }
        }

        val ad = ib.create()
        // Tints the dialog background in the show listener, once the dialog is actually shown.
        ad.setOnShowListener { DialogUtils.tintDialogBackground(ad) }
        return ad
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putString("", text)
        bundle.putString("", fallbackText)
        bundle.putBoolean("", refresh)
    }

    companion object {
        /**
         * fullText is shown to registered states and limitedText to trial or lite states. Header,
         * link and neutral button are all hidden.
         */
        fun newInstance(fullText: String?, limitedText: String?): InfoDialogFragment {
            val dialog = InfoDialogFragment()
            dialog.showHeader = false
            dialog.showNeutral = false
            dialog.showLink = false
            dialog.text = fullText
            dialog.fallbackText = limitedText
            return dialog
        }
    }
}
