package android.core;

import androidx.fragment.app.FragmentActivity;

public final class QuickTourController extends RichTextLayout {
    public final QuickTourHelper helper;

    public QuickTourController(FragmentActivity activity, QuickTourHelper helper, RenderContext renderContext) {
        super(activity, renderContext);
        this.helper = helper;
    }

    @Override
    public void onLayoutChanged() {
        QuickTourHelper.refresh(this.helper);
    }
}
