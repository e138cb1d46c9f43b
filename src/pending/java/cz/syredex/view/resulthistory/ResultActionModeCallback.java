package cz.syredex.view.resulthistory;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import android_os.SettingsStore;
import android_os.ResultHistoryScreen;

import cz.syredex.R;

public final class ResultActionModeCallback implements ActionMode.Callback
{
    public final ResultHistoryScreen resultList;

    public ResultActionModeCallback(final ResultHistoryScreen resultList)
    {
        this.resultList = resultList;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
    {
        // The delete item gets Menu.NONE as its id, which is the id onActionItemClicked matches.
        ResultHistoryScreen.setDeleteItem(this.resultList, menu.add(Menu.NONE, Menu.NONE, Menu.NONE, null));
        ResultHistoryScreen.deleteMenuItem(this.resultList).setIcon(R.drawable.ic_delete_forever_black_24dp);
        final Drawable icon = ResultHistoryScreen.deleteMenuItem(this.resultList).getIcon();
        final int deleteItemColor = SettingsStore.getInstance(ResultHistoryScreen.getContext(this.resultList)).getColor("209");
        // A zero multiplier drops the icon's own RGB, so it shows only the configured colour and
        // keeps its alpha.
        icon.setColorFilter(new LightingColorFilter(0, deleteItemColor));

        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
    {
        // False reports that the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
    {
        switch (item.getItemId())
        {
            case Menu.NONE:
                resultList.deleteSelected();
                return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode)
    {
        // However the action mode closes, selection is finished here.
        this.resultList.finishSelection();
    }

}
