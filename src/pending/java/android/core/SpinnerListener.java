/*
 * Spinner listener that forwards each selection to KeyFunctionDialog's static onSelectionChanged,
 * passing only the owning dialog.
 */
package android.core;

import android.view.View;
import android.widget.AdapterView;

/** Notifies the dialog whenever the spinner selection changes. */
public final class SpinnerListener implements AdapterView.OnItemSelectedListener {
    public final KeyFunctionDialog owner;

    public SpinnerListener(KeyFunctionDialog keyFunctionDialog) {
        this.owner = keyFunctionDialog;
    }

    /**
     * Position and id are dropped, so the dialog must read the new selection itself.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        KeyFunctionDialog.onSelectionChanged(this.owner);
    }

    /**
     * Left empty, so losing the selection does not notify the dialog.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
