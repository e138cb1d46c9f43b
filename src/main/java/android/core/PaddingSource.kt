package android.core

import android.graphics.RectF

/** Padding (in dp) around the pictures of rich text. */
class PaddingSource {
    var paddingRect: RectF? = RectF(0f, UiDefaults.paddingRatio, 0f, UiDefaults.paddingRatio)

    companion object {
        @JvmStatic
        val instance: PaddingSource = PaddingSource()
    }
}
