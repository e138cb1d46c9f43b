/*
 * Builds a context-menu dialog from nested views. A vertical item container sits inside a
 * ScrollView, which is wrapped by a rounded box, then by a padded rounded frame aligned right, and
 * finally by a transparent focusable root. The container, scroller and box carry resource ids, so
 * other code can find them and add items. createMenuItem produces item renderers at the theme's
 * small text size. applyRoundedBackground fills a view with a rounded rectangle colored from a
 * color set's theme.
 */
package android.core

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import cz.syredex.pro.R

class MenuDialogFactory {

    fun createMenuDialog(
        context: Context,
        colorSet: ColorKeys,
        layoutStyle: DialogStyle?,
        modal: Boolean = false,
        flag: Boolean = false
    ): ContextMenuDialog2 {

        // Dialog vždy používá výchozí barevnou sadu, předaná colorSet se nepoužije
        val defaultColors = ColorKeys.DEFAULT

        // Kontejner pro položky
        val contentContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // This id lets callers locate the container with findViewById and append menu items.
            id = R.id.menu_contents
        }

        // Scroller pro položky
        val scroller = ScrollView(context).apply {
            isHorizontalScrollBarEnabled = true
            isVerticalScrollBarEnabled = true
            id = R.id.menu_scroller
            addView(contentContainer)
        }

        val titleBox = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            id = R.id.menu_title_container
            addView(scroller)
            // The box gets its own rounded fill, drawn inside the outer frame.
            applyRoundedBackground(this, defaultColors, "")
        }

        val outerFrame = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.TRANSPARENT)
            addView(titleBox)
            val padding = UiHelper.getInstance().dpToPx(1.6f).toInt()
            // The 1.6 dp padding leaves the frame's own rounded background visible as a thin ring
            // around the box.
            setPadding(padding, padding, padding, padding)
            applyRoundedBackground(this, defaultColors, "")
            // Gravity RIGHT pushes the frame to the right edge of the vertical root, and
            // WRAP_CONTENT sizes it to the items.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.RIGHT }
        }

        val rootView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setId(R.id.space_container)
            setBackgroundColor(Color.TRANSPARENT)
            // A focusable root can take focus and key events inside the dialog.
            isFocusable = true
            isFocusableInTouchMode = true
            addView(outerFrame)
        }

        // Vytvoření samotného dialogu
        return ContextMenuDialog2(context, defaultColors, modal, flag).apply {
            setContentView(rootView)
            // The style is applied after the content view exists, and layoutStyle may be null.
            ContextMenuDialog2.setMenuStyle(this, layoutStyle)
            setCancelable(true)
            // A modal dialog ignores taps outside, but setCancelable(true) still lets the back key
            // dismiss it.
            if (modal)
                setCanceledOnTouchOutside(false)
        }
    }

    // --- vytvoření menu položky (TextLayoutRenderer)
    fun createMenuItem(text: String, bold: Boolean): TextLayoutRenderer {
        // The text size is read from the theme's small text appearance on each call.
        val px = UiHelper.getInstance()
            .getThemeTextSize(android.R.attr.textAppearanceSmall)
        // The last argument is 1 for bold and 0 otherwise. The item text is passed through
        // Messages.getMessage first.
        return TextLayoutRenderer(ColorKeys.DEFAULT, Messages.getMessage(text), px.toFloat(), "", null, if (bold) 1 else 0)
    }

    // ------------------------------------------------------------
    // Pomocné: zaoblené pozadí podle barevné sady
    // ------------------------------------------------------------
    fun applyRoundedBackground(target: View, colors: ColorKeys, left: String) {
        // GradientDrawable takes an x and a y radius per corner, so eight values of 8 give all
        // four corners an 8-pixel radius.
        val radii =
            floatArrayOf(8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f)

        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = radii

            // Both lookups use `!!`, so a missing theme or color value throws instead of falling
            // back.
            val theme = UiHelper.getInstance().getTheme(colors)!!

            // vnitřek
            val primary = theme.getIntegerValue(left)!!
            setColor(primary)
        }

        // This replaces any existing background on the target view.
        target.setBackgroundDrawable(bg)
    }
}
