/*
 * Confirmation dialog whose body is two fixed messages taken from decoded strings, with no mode
 * lookup.
 */
package android.core;

import android.view.View;
import android.widget.LinearLayout;

public final class SecondaryPanelFragment extends BaseConfirmDialog {
    public static final SecondaryPanelCompanion COMPANION = new SecondaryPanelCompanion(null);

    public SecondaryPanelFragment() {
        setArgs(StringResources.decodeXor(""), ActionKeys.decryptString(""), null);
    }

    @Override
    public View createContent() {
        // Mask 2 marks the boolean as omitted, so its declared default is used in place of the
        // false passed here.
        LinearLayout layout = DialogUtils.createDialogContentLayout$default(DialogUtils.INSTANCE, getActivity(), false, 2, null);
        addMessage(layout, StringResources.decodeXor(""));
        addMessage(layout, ActionKeys.decryptString(""));
        return layout;
    }
}
