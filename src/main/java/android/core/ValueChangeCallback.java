/*
 * Handler given a ModeRadioButton and whether it is now checked.
 */
package android.core;

public abstract class ValueChangeCallback {
    public abstract void onValueChanged(ModeRadioButton view, boolean checked);
}
