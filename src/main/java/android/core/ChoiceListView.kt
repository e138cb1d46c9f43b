/*
 * Shows the ten slot entries from a SlotStore that every instance shares, as a list with no
 * dividers. A row click either stores the session's current value into that slot, when
 * selectionMode is STORE, or returns the slot's entry to the calling activity as a result. The
 * hosting activity finishes after every click, whichever branch ran.
 */
package android.core

import android.app.Activity
import android.content.Intent
import android.widget.AdapterView
import android.widget.ListView
import java.math.BigDecimal

class ChoiceListView(activity: Activity) : ListView(activity) {
    var selectionMode: ViewMode? = null

    companion object {
        val slots = SlotStore()
    }

    init {
        setupItems()
    }

    fun setupItems() {
        val entries = ArrayList<TreeNode?>()
        // The range 0..9 is inclusive, giving ten rows; empty slots are added as null entries.
        for (index in 0..9) {
            entries.add(slots.getEntry(index))
        }
        adapter = ResultListAdapter(this, context, entries)
        dividerHeight = 0
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            Analytics.logger.log(FontFamily.decode(""))
            if (selectionMode == ViewMode.STORE) {
                applySelection(position)
            } else {
                returnSelected(position)
            }
            (context as Activity).finish()
        }
    }

    fun returnSelected(position: Int) {
        // An empty slot falls back to a zero node, so the result always carries an entry.
        val entry = slots.getEntry(position)?.copy(false)
            ?: Calculator.createNode(BigDecimal.ZERO)
        val resultIntent = Intent()
        resultIntent.putExtra(FontFamily.decode(""), entry)
        resultIntent.putExtra(ExtraKeyDecoder.decode(""), false)
        // -1 is the value of Activity.RESULT_OK.
        UiHelper.getCurrentActivity()!!.setResult(-1, resultIntent)
    }

    fun applySelection(position: Int): Boolean {
        val currentState = SessionController.getInstance()
        // Reading, evaluating, writing the slot and saving all happen under
        // SessionController.lock, the same lock DirtyRectUpdater.run takes.
        synchronized(SessionController.lock) {
            val pendingValue = currentState!!.currentValue()
            if (pendingValue != null) {
                val evaluator = Evaluator(currentState)
                val updatedPending = evaluator.evaluate(pendingValue)
                slots.setEntry(position, updatedPending)
                currentState.saveState(true)
                return true
            } else {
                // With no current value the slot is left unchanged and false is returned, but the
                // click listener still finishes the activity.
                currentState.listener?.onAlert(ExtraKeyDecoder.decode(""), true)
            }
            return false
        }
    }
}
