package android.core

/** Another name of [UiDefaults], the shared UI measures. */
typealias UiSettings = UiDefaults

/** Factor of the header height by which a pop-up menu is moved down. */
fun UiDefaults.getLineWidth(): Float = getStrokeWidth()
