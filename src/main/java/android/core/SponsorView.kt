package android.core

import android.content.Context

/** Header line of the About page that names the edition's sponsor; tapping it opens the sponsor's link. */
class SponsorView(context: Context, private val label: String, colorKeys: ColorKeys) : HeaderView(context, colorKeys) {

    fun setRenderer(spec: TextLayoutRenderer?) {
        formatSpec = spec
    }

    override fun onTap() {
        DialogUtils.openLinkOrToast(context, "" + label, ValueDecoder.decode(""))
    }
}
