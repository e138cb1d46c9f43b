package android.core

/** The crop-frame helper (corner hit test, overlay drawing, gesture exclusion) that the camera overlay uses. */
@JvmField
val CropTouchHelper = CropOverlay()
