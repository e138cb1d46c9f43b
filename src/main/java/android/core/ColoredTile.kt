/*
 * A tinted button whose tap asks its callback, which must be set first, to toggle colouring; it
 * shows filled while colouring is on.
 */
package android.core

import android.content.Context
import cz.syredex.pro.R

class ColoredTile(context: Context) : TintedBitmapView(context, ColorKeys.BUTTON, R.drawable.ic_colored) {

	var callback: ChartListener? = null

	override fun onTap() {
		callback!!.toggleColored()
	}

	override fun hasFill(): Boolean {
		return AppSettings.instance.isColored()
	}

}
