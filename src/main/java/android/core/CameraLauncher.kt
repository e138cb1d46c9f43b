/*
 * Handles image picking for recognition. The registered content picker passes each chosen URI to
 * the cropper on CameraActivity's shared launcher, not this instance. The cropper clears the
 * recognition session's crop rectangle, then starts the crop screen with the URI as a string
 * extra. registerPicker must run first, so launchPicker has a launcher to use.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.Uri

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import app.syredex.view.camera.CameraActivity
import app.syredex.view.camera.CropImageActivity
import app.syredex.view.camera.RecognitionActivity

class CameraLauncher {
    /**
     * AndroidX requires this registration to happen before the caller reaches the started state.
     */
    fun registerPicker(caller: ActivityResultCaller, context: Context): ActivityResultLauncher<String> {
        return caller.registerForActivityResult(
            ActivityResultContracts.GetContent(),
            { uri: Uri? ->
                if (uri != null) {
                    CameraActivity.launcher.openCropper(context, uri)
                }
            }
        )
    }

    fun openCropper(sourceContext: Context, imageUri: Uri) {
        // Clears any earlier crop, so the crop screen does not reuse an old rectangle.
        RecognitionActivity.session.setCropRect(null as RectF?)
        val intent = Intent(sourceContext, CropImageActivity::class.java).apply {
            putExtra("", imageUri.toString())
        }
        sourceContext.startActivity(intent)
    }

    fun launchPicker(launcher: ActivityResultLauncher<String>) {
        launcher.launch(MessageKeys.decryptString(""))
    }

    fun hasCamera(context: Context): Boolean {
        // Reports whether the device declares the looked-up system feature.
        return context.packageManager.hasSystemFeature(MessageKeys.decryptString(""))
    }
}
