package android.core

/** Screen size class of the device. */
enum class DeviceKind {
    DEFAULT,
    PHONE,
    TABLET,
    SMALL,
    MEDIUM,
    LARGE,
    EXTRA_LARGE
}
