/*
 * Keeps one history entry's selected flag in step with its row's check box, then has the screen
 * recount the selection.
 */
package cz.syredex.view.resulthistory;

import android.widget.CompoundButton;

import android_os.HistoryEntry;
import android_os.HistoryAdapter;
import android_os.ResultHistoryScreen;

public final class ResultListAdapterCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final HistoryAdapter adapter;
    public final HistoryEntry entry;

    public ResultListAdapterCheckListener(final HistoryAdapter adapter, final HistoryEntry entry)
    {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        // The flag is set before the recount, so the count includes this change.
        entry.setSelected(isChecked);
        ResultHistoryScreen.updateSelectionCount(adapter.screen);
    }
}
