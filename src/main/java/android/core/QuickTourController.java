/*
 * Rich-text layout tied to an activity and a render context; it makes its ConfirmDialogFragment
 * helper refresh each time the layout changes.
 */
package android.core;

import androidx.fragment.app.FragmentActivity;

public final class QuickTourController extends RichTextLayout {
    public final ConfirmDialogFragment helper;

    public QuickTourController(FragmentActivity activity, ConfirmDialogFragment helper, RenderContext renderContext) {
        super(activity, renderContext);
        this.helper = helper;
    }

    @Override
    public void onLayoutChanged() {
        ConfirmDialogFragment.refresh(this.helper);
    }
}
