/*
 * Handles a long press on a result history row. It turns on edit mode and then, only if the screen
 * allows a selection to start, selects the pressed row.
 */
package cz.syredex.view.resulthistory;

import android.view.View;
import android.widget.AdapterView;

import android_os.ResultHistoryScreen;

public final class ResultItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    public final ResultHistoryScreen resultList;

    public ResultItemLongClickListener(final ResultHistoryScreen resultList)
    {
        this.resultList = resultList;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Edit mode is turned on before the check, so it stays on even when the press is declined.
        this.resultList.setEditMode(true);

        if (this.resultList.canStartSelection())
        {
            ResultHistoryScreen.selectEntry(this.resultList, position);

            return true;
        }
        else
        {
            // Returning false leaves the long press unconsumed by this listener.
            return false;
        }
    }
}
