package android.core

import android.content.Context
import androidx.fragment.app.Fragment

/** A link in a dialog: shows [url] and opens it in the browser when tapped. */
class LinkView(
    private val owner: Fragment,
    private val url: String?,
    context: Context?,
    style: RenderContext
) : HeaderView(context!!, style) {

    fun applySpec(spec: FormatSpec) {
        formatSpec = spec
        requestLayout()
    }

    override fun onTap() {
        val target = url ?: return
        if (owner.isAdded) AppHost.openUrl(target)
    }
}
