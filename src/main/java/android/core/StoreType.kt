package android.core

/** Kind of store the app was installed from: one that can restore purchases, or another. */
enum class StoreType {
    RESTORABLE,
    OTHER
}
