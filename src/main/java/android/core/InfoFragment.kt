/*
 * Fragment that shows one scrolling block of rich text, with both its text and its title looked up
 * through Messages. onCreateView runs the parent first and then builds a ScrollView holding a
 * padded vertical LinearLayout, which holds a RichTextLayout.
 */
package android.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

class InfoFragment : DetailFragment2() {
    override fun getTitle2(): String {
        return Messages.getMessage(xorBase64(""))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent's returned view is ignored; only its side effects remain.
        super.onCreateView(inflater, container, savedInstanceState)
        // requireContext throws IllegalStateException if the fragment is not attached, so views
        // can only be built while attached.
        val context: Context = requireContext()

        // --- base padding ---
        val pad: Int = UiHelper.getInstance().dpToPx(15f).toInt()

        // ----- SCROLL VIEW -----
        val scrollView = ScrollView(context)
        DialogUtils.getInstance().applyBackgroundColor(scrollView)

        // ----- VERTICAL CONTENT LAYOUT -----
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(pad, pad, pad, pad)

        // --- InfoLayout itself ---
        val infoLayout = RichTextLayout(context, ColorKeys.DEFAULT)
        val allText: String = Messages.getMessage(NameStrings.xorDecode(""))

        infoLayout.setText(allText)
        // Only a top inset is applied. Integer division halves the padding, so an odd pad such as
        // 45 gives 22.
        infoLayout.setPadding(0, pad / 2, 0, 0)

        content.addView(infoLayout)

        // ----- FINAL STRUCTURE -----
        scrollView.addView(content)

        // The ScrollView becomes the fragment's root, so text taller than the screen scrolls
        // vertically.
        return scrollView
    }
}
