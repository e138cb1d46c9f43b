/*
 * Click listener that calls ToggleOwner.applyToggle with true for its owner on every click.
 */
package android.core

import android.view.View

class OwnerToggleOffClickListener(
    private val owner: ToggleOwner
) : View.OnClickListener {
    override fun onClick(view: View): Unit =
        ToggleOwner.applyToggle(owner, true)
}
