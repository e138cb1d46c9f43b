/*
 * Feeds a ViewPager one page per enabled rule from RuleRegistry, with the list captured once at
 * construction, so later registry changes are not seen. instantiateItem builds each page as a
 * vertical LinearLayout holding a heading and a preview image. It adds the layout to the container
 * and returns that same layout as the page key. isViewFromObject matches pages by identity, and
 * destroyItem removes that view. indexOfId maps a rule name back to a page position.
 */
package android.core

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

// themes that are enabled
class FilteredPageAdapter(host: ThemeDialogFragment) : PagerAdapter() {

    val host = host
    val items = mutableListOf<BaseStyleRenderer>()
    init {
        items += RuleRegistry.getRules().filter {it.isEnabled()}
    }

    fun indexOfId(rid: String): Int {
        // Falls back to page 0 when no rule has that name, since indexOfFirst gives -1 and
        // coerceAtLeast(0) lifts it; for example, an unknown id on a three-page adapter yields 0,
        // not an error.
        return this.items.indexOfFirst({it.name == rid}).coerceAtLeast(0)
    }

    fun getItem(position: Int): BaseStyleRenderer {
        // Throws IndexOutOfBoundsException for positions outside 0 until getCount().
        return items.get(position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val app = AppHost.instance
        val activity = app.getCalculatorActivity()
        val rule = items.get(position)

        val layout = LinearLayout(activity)
        StringDecoder.requireView(layout, true)
        layout.setOrientation(LinearLayout.VERTICAL)
        val head = TextView(activity)
        head.setText(Messages.getMessage(rule.groupKey!!))
        head.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        val pad = app.dpToPx(10.0f).toInt()
        head.setPadding(0, pad, 0, pad)
        head.setGravity(Gravity.CENTER)
        // The heading is wrapped in DialogHelper2's labeled view only when the rule has no cache
        // and strict mode is off; otherwise the bare heading is added at full width.
        if (!rule.hasCache && !AppState.isStrictMode()) {
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val labeled = DialogHelper2.instance.wrapWithLabel(head)
            labeled.setGravity(Gravity.CENTER_HORIZONTAL)
            layout.addView(labeled, params)
        } else {
            layout.addView(head, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // preview image on the theme's background color
        val img = LinearLayout(activity)
        StringDecoder.requireView(img, true)
        val imgPad = app.dpToPx(10.0f).toInt()
        img.setPadding(imgPad, imgPad, imgPad, imgPad)
        val bgTheme = app.getTheme(ColorKeys.DEFAULT)
        // The preview backing takes the DEFAULT theme color; the !! calls throw
        // NullPointerException if that theme or its value is missing.
        img.setBackgroundColor(bgTheme!!.getIntegerValue("")!!)

        val image = ImageView(activity)
        image.setImageResource(rule.size)
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        img.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout.addView(img, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // Adding the layout to the container and returning it are both needed, because
        // PagerAdapter later passes this return value to isViewFromObject and destroyItem.
        container.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
