package android.core

/** Something switched on and off by a pair of buttons (OwnerToggleOn/OffClickListener). */
abstract class ToggleOwner {
    abstract fun setToggled(on: Boolean)

    companion object {
        @JvmStatic
        fun applyToggle(owner: ToggleOwner, on: Boolean) = owner.setToggled(on)
    }
}
