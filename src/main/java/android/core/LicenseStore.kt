package android.core

/** Holds the licence key that the licence server confirmed for this installation; none has been confirmed. */
object LicenseStore {
    @JvmStatic
    var key: String = ""
}
