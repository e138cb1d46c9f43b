package android.core

import android.view.View

class RefreshClickListener(private val dialog: MemoryOptionsDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.onNegativeClick()
    }
}
