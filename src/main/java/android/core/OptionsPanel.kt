package android.core

/** A panel of options that reacts when one of its check boxes changes (CheckChangeListener). */
abstract class OptionsPanel {
    abstract fun optionChanged()

    companion object {
        @JvmStatic
        fun onOptionChanged(owner: OptionsPanel) = owner.optionChanged()
    }
}
