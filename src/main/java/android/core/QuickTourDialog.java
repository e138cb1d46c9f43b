/*
 * Dialog drawn with the QuickTourStyle theme that runs an optional callback when it stops.
 */
package android.core;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import cz.syredex.pro.R;

import kotlin.jvm.functions.Function0;

public final class QuickTourDialog extends Dialog {
    public final Function0 onDismissCallback;

    public QuickTourDialog(FragmentActivity activity, Function0 function0) {
        super(activity, R.style.QuickTourStyle);
        this.onDismissCallback = function0;
    }

    @Override
    public void onStop() {
        super.onStop();
        Function0 function0 = this.onDismissCallback;
        // A null callback is allowed and skipped. Otherwise it runs after super.onStop on every
        // stop, not just the first.
        if (function0 != null) {
            function0.invoke();
        }
    }
}
