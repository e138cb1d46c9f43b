package android.core

import android.view.View
import android.widget.AdapterView

class ItemSelectListener(
    val panel: Slider
) : AdapterView.OnItemSelectedListener {
    /**
     * Applies the restored section of the panel and saves the parser state.
     *
     * @param parent the [AdapterView] containing the spinner
     * @param view the [View] within the AdapterView that was clicked
     * @param position the position of the view in the adapter
     * @param id the row id of the item that is selected
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        panel.dispatchSection()
        val parser: SessionController = SessionController.getInstance()!!
        parser.saveState(true)
    }

    /**
     * Callback invoked when the selection disappears from the AdapterView.
     * This happens, for example, when the adapter becomes empty.
     *
     * We do nothing here.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
