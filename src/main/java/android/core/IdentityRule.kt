package android.core

import android.graphics.Color

/** The fixed day theme of dialogs and menus. */
class IdentityRule : CalcTheme("", "", "", 0, Color.WHITE, false, false) {

    init {
        resetAttributes()
    }

    override fun getBackgroundColor(): Int = Color.WHITE
}
