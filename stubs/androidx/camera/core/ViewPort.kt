// Stand-in for androidx.camera.core.ViewPort (CameraX, not on Maven Central): the visible area of a camera preview.
package androidx.camera.core

import android.util.Rational

/** The crop area of a camera preview: its aspect ratio and layout direction. */
class ViewPort(val aspectRatio: Rational, val layoutDirection: Int)
