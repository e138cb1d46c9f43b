package android.core

import app.syredex.view.camera.CameraActivity

/** Redraws the camera overlay for the current step of the capture animation. */
fun runProgressUpdate(activity: CameraActivity) {
    activity.overlayView?.invalidate()
}
