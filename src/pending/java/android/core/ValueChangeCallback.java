package android.core;

public abstract class ValueChangeCallback {
    public abstract void onValueChanged(CheckableItemView view, boolean checked);
}
