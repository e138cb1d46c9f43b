package android.core

import android.content.Context
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import cz.syredex.pro.R

import java.util.Locale

/**
 * Array adapter for the language spinner. Resolves locale entries to
 * formatted strings via [android.core.Messages] message catalog lookup.
 *
 * @param fragment the settings fragment providing spinner content
 * @param context the context for the adapter
 * @param entries the list of available locale entries
 */
class LanguageAdapter(
    private val fragment: CalcSettingsFragment,
    context: Context?,
    private val entries: List<Any?>
) : ArrayAdapter<Any?>(
    context!!,
    android.R.layout.simple_spinner_item,
    entries
) {
    override fun getDropDownView(
        position: Int,
        convertView: android.view.View?,
        parent: ViewGroup
    ): android.view.View {
        return createItemView(position, convertView, parent)
    }

    override fun getView(
        position: Int,
        convertView: android.view.View?,
        parent: ViewGroup
    ): android.view.View {
        return createItemView(position, convertView, parent)
    }

    fun createItemView(
        position: Int,
        convertView: android.view.View?,
        parent: ViewGroup
    ): android.view.View {
        val ctx = fragment.activity
        val tv = TextView(ctx)
        val key = if (entries[position] != null) {
            val locale = entries[position] as Locale
            var code: String = locale.language
            if (locale.country != "") {
                code = code + locale.country
            }
            code
        } else {
            StringDecoder.decode("")
        }
        tv.text = Messages.getMessage(key)
        tv.setTextAppearance(ctx, R.style.spinner_item_style)
        val padding = AppHost.dpToPx(8f).toInt()
        tv.setPadding(padding, padding, padding, padding)
        return tv
    }
}
