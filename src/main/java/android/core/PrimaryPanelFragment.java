/*
 * Confirmation dialog whose body holds two messages; the first embeds a mode text chosen by
 * AppSettings.CURRENT.isVisible().
 */
package android.core;

import android.view.View;
import android.widget.LinearLayout;

public final class PrimaryPanelFragment extends BaseConfirmDialog {
    public static final Launcher LAUNCHER = new Launcher(null);

    public PrimaryPanelFragment() {
        setArgs(FormatSettings.xorDecode((Object) ""), Labels.decode((Object) ""), null);
    }

    @Override
    public View createContent() {
        LinearLayout layout = DialogUtils.INSTANCE.createDialogContentLayout(getActivity(), false);
        // The mode text is looked up first, with no arguments of its own, and then passed as the
        // only format argument of the first message.
        String modeText = Messages.INSTANCE.getMessage(AppSettings.CURRENT.isVisible() ? FormatSettings.xorDecode((Object) "") : Labels.decode((Object) ""), new Object[0]);
        addMessage(layout, Messages.INSTANCE.getMessage(FormatSettings.xorDecode((Object) ""), new Object[]{modeText}));
        addMessage(layout, Labels.decode((Object) ""));
        return layout;
    }
}
