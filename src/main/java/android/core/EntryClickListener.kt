package android.core

import android.view.View

/** Click on an entry of the clipboard/history dialog: runs that entry. */
class EntryClickListener(private val dialog: HistoryDialogFragment, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.onEntryClicked(position)
    }
}
