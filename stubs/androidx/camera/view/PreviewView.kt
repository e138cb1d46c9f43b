// Stand-in for androidx.camera.view.PreviewView (CameraX, not on Maven Central). This machine has no camera: the view
// shows no frames and offers no preview bitmap; it has a viewport once it is laid out, as the real view does.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Rational
import android.widget.FrameLayout
import androidx.camera.core.ViewPort

/** A view that would show the camera preview; without a camera it stays empty. */
open class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** The visible area of the preview, or null while the view has no size. */
    val viewPort: ViewPort?
        get() = if (width > 0 && height > 0) ViewPort(Rational(width, height), layoutDirection) else null

    /** The current preview frame: none without a camera. */
    val bitmap: Bitmap?
        get() = null
}
