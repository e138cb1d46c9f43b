package android.core

import android.content.Context
import android.widget.LinearLayout

/** A list whose rows have an actions menu (copy, move up or down, delete). */
abstract class ItemListView(context: Context) : LinearLayout(context) {
    /** Runs menu item [action] on row [position]. */
    abstract fun handleItemAction(action: Int, position: Int)
}
