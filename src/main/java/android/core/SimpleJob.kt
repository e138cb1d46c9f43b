package android.core

import android.content.Context

/** A header line with a link: tapping it opens [link]. */
class SimpleJob(context: Context, private val link: String, private val topic: String, colorKeys: ColorKeys) : HeaderView(context, colorKeys) {

    fun setSpec(spec: FormatSpec?) {
        formatSpec = spec
    }

    override fun onTap() {
        DialogUtils.openLinkOrToast(context, link, topic)
    }
}
