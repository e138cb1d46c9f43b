package android.core

import android.view.View
import android.widget.AdapterView

/** The language spinner of the settings; the chosen language is stored when the section is saved. */
class LocaleSelectionListener(private val fragment: Slider) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
