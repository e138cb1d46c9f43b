/*
 * Forwards the crop-enabled flag unchanged to CropImageActivity's static setCropEnabled.
 */
package android.core

import app.syredex.view.camera.CropImageActivity

class CropHelper {
    fun setCropEnabled(value: Boolean) {
        CropImageActivity.setCropEnabled(value)
    }
}
