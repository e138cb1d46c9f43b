/*
 * Handles a confirmed single tap by removing the current Journal entry. The tap counts as consumed
 * only when an entry existed.
 */
package android.core

import android.view.GestureDetector
import android.view.MotionEvent

class TapDismissListener() : GestureDetector.SimpleOnGestureListener() {
    @Override
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val journal: Journal = Journal
        if (journal.hasEntry()) {
            val entry: JournalEntry = journal.getCurrentEntry()!!
            journal.removeEntry(entry)
            return true
        }
        return false
    }
}
