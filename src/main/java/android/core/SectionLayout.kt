package android.core

import android.content.Context
import android.widget.LinearLayout

/** A row or column of a detail page (a header, a value, a graph with its buttons). */
open class SectionLayout(context: Context?) : LinearLayout(context)
