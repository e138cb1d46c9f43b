/*
 * Supplies ViewPager pages for a list of theme names. Each page is built on demand as a vertical
 * layout with the theme's heading, a preview image on a grey backing and a row of color swatches.
 * Names are resolved to renderers through RuleRegistry for each page, so a name with no rule
 * throws when its page is built. The page view is added to the container and also returned as its
 * key; isViewFromObject compares by identity and destroyItem removes that view.
 */
package android.core

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import app.syredex.view.theme.ThemeActivity

class ThemePageAdapter(activity: ThemeActivity, themes: List<String>) : PagerAdapter() {

    val activity = activity
    /**
     * Reassigning themes does not call notifyDataSetChanged on its own, although getCount reads
     * its size.
     */
    var themes = themes

    fun indexOfTheme(rid: String?): Int {
        // Unknown or null names map to index 0, because coerceAtLeast(0) raises indexOfFirst's -1.
        return this.themes.indexOfFirst({it == rid}).coerceAtLeast(0)
    }

    fun getTheme(position: Int): BaseStyleRenderer? {
        val themeId = themes.get(position)
        // Returns null when no rule has that name.
        return RuleRegistry.findRuleByName(themeId)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return themes.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val theme = getTheme(position)

        val layout = LinearLayout(activity)
        layout.setOrientation(LinearLayout.VERTICAL)
        val head = TextView(activity)
        // The !! makes instantiateItem throw both for a name with no rule and for a rule whose
        // groupKey is null.
        head.setText(Messages.getMessage(theme!!.groupKey!!))
        head.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        val app = AppHost.instance
        val pad = app.dpToPx(10.0f).toInt()
        head.setPadding(0, pad, 0, pad)
        head.setGravity(Gravity.CENTER)
        // The heading is wrapped by DialogHelper2 only when the theme has no cache and strict mode
        // is off; otherwise it is added bare at full width.
        if (!theme.hasCache && !AppState.isStrictMode()) {
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val labeled = DialogHelper2.instance.wrapWithLabel(head)
            labeled.setGravity(Gravity.CENTER_HORIZONTAL)
            layout.addView(labeled, params)
        } else {
            layout.addView(head, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        // preview image on a grey background
        val img = LinearLayout(activity)
        val imgPad = app.dpToPx(10.0f).toInt()
        img.setPadding(imgPad, imgPad, imgPad, imgPad)
        // Uses a fixed opaque grey, unlike FilteredPageAdapter, which takes its backing from the
        // DEFAULT theme color.
        img.setBackgroundColor(0xffa0a0a0.toInt())

        val image = ImageView(activity)
        image.setImageResource(theme.size)
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        // Here the image wraps its content height, whereas the enabled-rules pager makes it fill
        // its parent.
        img.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        layout.addView(img, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // color list
        val subLayout = LinearLayout(activity)
        subLayout.setOrientation(LinearLayout.HORIZONTAL)
        val textCaption = TextView(activity)
        textCaption.setText(Messages.getMessage(ResourceStringsI.decodeKey("")))
        subLayout.addView(textCaption)
        // Scans the enabled rules for those with this theme's name and adds one 50x20 px swatch
        // per match, colored by getTextSizeValue(); with no enabled match, only the caption
        // appears.
        for (alt in RuleRegistry.getRules().filter {it.isEnabled()}) {
            if (alt.name == theme.name) {
                val color = alt.getTextSizeValue()
                val display = android.view.View(activity)
                display.setBackgroundColor(color)
                subLayout.addView(display, LinearLayout.LayoutParams(50, 20))
            }
        }
        layout.addView(subLayout)

        // The same layout is added and returned, so it works as the page key for isViewFromObject
        // and destroyItem.
        container.addView(layout);
        return layout;
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
