package android.core

/** Sets the angle unit of the calculator when a result is taken over in another unit. */
object TextInputDevice {
    @JvmStatic
    fun getInstance(): TextInputDevice? = this

    /** Switches the calculator to angle unit [unit]. */
    fun setRotation(unit: AngleUnit) {
        SessionController.getInstance()?.setAngleUnit(unit)
    }
}
