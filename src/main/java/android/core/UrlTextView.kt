package android.core

import android.content.Context

/**
 * Rich text view that, through [DialogHelper2], opens the page key of its
 * [InfoDialogFragment].
 */
class UrlTextView(val source: InfoDialogFragment, context: Context?,
                  fontColor: ColorKeys) :
        RichTextLayout(context, fontColor) {

    override fun onLayoutChanged() {
        DialogHelper2.openLinkOrToast(getContext()!!,
            source.pageKey!!, FontFamily.decodeString(""))
    }
}
