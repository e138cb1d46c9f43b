package android.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import cz.syredex.pro.R

import kotlin.math.max

/**
 * Context menu dialog
 */
class ContextMenuDialog2 internal constructor(context: Context, private val themeSource: RenderContext, fullscreen: Boolean, onOutsideTouch: Boolean) : Dialog(context) {
    private var parentDialog: ContextMenuDialog2? = null
    private var menuStyle: DialogStyle? = null
    private var colorFilter: ColorFilter? = null
    private var savedCallback: Window.Callback? = null
    private var dialogCallback: Window.Callback? = null
    private var anchorView: View? = null
    private var anchorOffset: PointF? = null
    private var clampToScreen = true

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (fullscreen) {
            window!!.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        }
        if (fullscreen) {
            val activity = AppHost.instance.getActivity(context)!!
            savedCallback = activity.window.callback
            dialogCallback = DialogWindowCallback(this, onOutsideTouch)
            activity.window.callback = dialogCallback
        }
    }

    /**
     * Updates the position of the menu immediately if it's being shown
     */
    fun updatePosition() {
        val lp = window!!.attributes
        val decor = window!!.decorView
        val location = IntArray(2)

        // position manually relative to anchor view
        anchorView!!.getLocationInWindow(location)
        lp.x = location[0]
        lp.y = location[1]
        lp.x += anchorOffset!!.x.toInt() + decor.paddingLeft
        lp.y += anchorOffset!!.y.toInt() + decor.paddingTop

        // check for parent, if existing, compensate
        if (parentDialog == null || parentDialog!!.window == null) {
            val host = AppHost.instance
            if (!host.isFullscreen()) lp.y -= host.statusBarHeight
        } else {
            lp.x += parentDialog!!.window!!.attributes.x
            lp.y += parentDialog!!.window!!.attributes.y
            lp.x += AppHost.instance.dpToPx(20f).toInt()
        }
        window!!.attributes = lp
        if (!clampToScreen) {
            val dm = context.resources.displayMetrics
            val screenWidth = dm.widthPixels
            val screenHeight = dm.heightPixels
            val footerOffset = AppHost.instance.dpToPx(0f).toInt()
            val alignedHeight = max(screenHeight - footerOffset - lp.y, 0)
            decor.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(alignedHeight, View.MeasureSpec.AT_MOST))

            // align to right edge if going out of bounds
            if (lp.x + decor.measuredWidth > screenWidth) {
                lp.x = screenWidth - decor.measuredWidth
            }

            // align to left edge if still going out of bounds
            if (lp.x < 0) lp.x = 0

            // if the menu fills the available height
            if (decor.measuredHeight == alignedHeight) {
                // update the height to the previously measured one
                lp.height = decor.measuredHeight
            }
            window!!.attributes = lp
        }
    }

    /**
     * Disables a menu item view
     *
     * @param view the item view
     */
    fun disableView(view: View) {
        view.isEnabled = false
        val headerView = view.findViewById<HeaderView>(R.id.miv)
        if (headerView != null) {
            val renderer = headerView.formatSpec!!
            renderer.setText("")
        }
    }

    /**
     * Gets the color filter applicable to the context dialog's menu items
     *
     * @return the color filter
     */
    fun getColorFilter(): ColorFilter? {
        if (colorFilter == null) {
            val host = AppHost.instance
            val theme = host.getTheme(themeSource)!!
            val color = theme.getIntegerValue("")!!
            colorFilter = host.createColorFilter(color)
        }
        return colorFilter
    }

    /**
     * Creates an item
     *
     * @param context the context
     * @param action the action to execute on click
     * @param icon the icon
     * @param view the item content view
     * @param listener the listener receiving the action
     * @param disabled whether to check the menu layout before performing the action
     * @return the created item
     */
    private fun createItem(context: Context, action: Int, icon: Int, view: View, listener: ItemAction, disabled: Boolean = false): View {
        val item = styleItem(context, icon, view)

        // add the item
        addMenuView(item)
        item.setOnClickListener {
            item.isEnabled = false
            if (disabled) {
                // dismiss if the menu doesn't hold the expected number of items
                val parent = item.parent as ViewGroup
                val expCount = if (AppState.format == Mode2.FULL)
                    if (AppState.isWide()) if (SessionController.companion.currentMode()!!.getMode() === CalcMode.STANDARD) 11
                    else 12
                    else if (SessionController.companion.currentMode()!!.getMode() !== CalcMode.STANDARD) 13 else 12
                else 14
                if (parent.childCount != expCount) {
                    dismiss()
                    return@setOnClickListener
                }
            }
            postAction(view, action, item.tag, listener)
        }
        return item
    }

    /**
     * Creates an item
     *
     * @param context the context
     * @param action the action to execute on click
     * @param icon the icon
     * @param text text to be displayed alongside
     * @param listener the listener receiving the action
     * @param disabled whether to check the menu layout before performing the action
     * @return the created item
     */
    fun createTextItem(context: Context, action: Int, icon: Int, text: String, listener: ItemAction, disabled: Boolean = false): View {
        val view = HeaderView(context, themeSource)
        view.formatSpec = Companion.createMenuItem(StringFormatter.getMessage(text), false)
        view.forceWrap = true
        return createItem(context, action, icon, view, listener, disabled)
    }

    /**
     * Styles an item
     *
     * @param context the context
     * @param icon the icon
     * @param item the item
     * @return the styled item (wrapped)
     */
    private fun styleItem(context: Context, icon: Int, item: View): View {
        var result: View = item
        item.id = R.id.miv
        item.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val host = AppHost.instance
        val paddingV = host.dpToPx(if (menuStyle === DialogStyle.LARGE) 13f else 10f).toInt()

        // check if we need to display the icons
        if (icon == -1) {
            // no, just pad and render
            val padding = host.dpToPx(if (menuStyle === DialogStyle.LARGE) 50f else 20f).toInt()
            result.setPadding(padding, paddingV, padding, paddingV)
        } else {
            // yes, enable the icons
            val paddingTxt = host.dpToPx(if (menuStyle === DialogStyle.LARGE) 20f else 15f).toInt()
            result.setPadding(host.dpToPx(if (menuStyle === DialogStyle.LARGE) 20f else 15f).toInt(), paddingV,
                host.dpToPx(if (menuStyle === DialogStyle.LARGE) 50f else 20f).toInt(), paddingV)
            result.isFocusable = false
            val icn = TextView(context)
            icn.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, icon, 0)
            icn.setPadding(paddingTxt, 0, 0, 0)
            icn.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            icn.gravity = Gravity.CENTER_VERTICAL
            icn.isFocusable = false
            tintDrawables(icn)
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.HORIZONTAL
            layout.addView(icn)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_VERTICAL
            layout.addView(result, params)
            result = layout
        }
        result.isFocusable = true
        result.setBackgroundDrawable(host.createRippleDrawable())
        return result
    }

    /**
     * Adds an item to this context menu
     *
     * @param context the context
     * @param action the action to execute on click
     * @param text the text for the label
     * @param listener the listener receiving the action
     */
    fun addItem(context: Context, action: Int, text: String, listener: ItemAction): View = createTextItem(context, action, -1, text, listener)

    /** Adds a divider line; [thick] for a thick one. */
    fun addSeparator(context: Context, thick: Boolean) = addDivider(context, thick)

    /** Shows the menu below [view]. */
    fun showAt(view: View, alignRight: Boolean, clampToScreen: Boolean) = showBelow(view, alignRight, clampToScreen)

    /** Adds [view] as an item running [action]. */
    fun addViewItem(context: Context, action: Int, icon: Int, view: View, listener: ItemAction): View =
        createItem(context, action, icon, view, listener)

    /** Styles [view] as a menu item without adding it (the caller places it and binds its action). */
    fun addCustomItem(context: Context, icon: Int, view: View): View = styleItem(context, icon, view)

    /**
     * Adds a submenu item
     *
     * @param context the context
     * @param text the icon of the item
     * @param label the label for the item
     * @param menu the dialog to show when the item is clicked
     */
    fun addSubmenuItem(context: Context, text: Int, label: String, menu: ContextMenuDialog2): View {
        val view = HeaderView(context, themeSource)
        view.formatSpec = Companion.createMenuItem(StringFormatter.getMessage(label), false)
        view.forceWrap = true
        val item = styleItem(context, text, view)
        addMenuView(item)
        item.setOnClickListener { menu.showBelow(item, true, true) }
        menu.parentDialog = this
        return item
    }

    /**
     * Creates a menu divider
     *
     * @param context the context
     * @return the divider view
     */
    fun createDivider(context: Context, thick: Boolean, horizontal: Boolean): LinearLayout {
        val line = LinearLayout(context)
        val host = AppHost.instance
        val theme = host.getTheme(themeSource)!!
        val color = theme.getIntegerValue("")!!
        line.setBackgroundColor(color)
        val size = max(host.dpToPx(if (thick) 0.8f else 0.4f).toInt(), 1)
        if (horizontal) {
            line.setPadding(0, size, 0, 0)
            line.minimumHeight = size
        } else {
            line.setPadding(size, 0, 0, 0)
            line.minimumWidth = size
        }
        return line
    }

    /**
     * Dismisses the parent menu(s) along with this one
     */
    private fun dismissAll() {
        if (parentDialog != null) parentDialog!!.dismissAll()
        dismiss()
    }

    /**
     * Adds a divider to the current menu
     *
     * @param context the context
     */
    fun addDivider(context: Context, thick: Boolean) {
        val divider = createDivider(context, thick, true)
        // add the item
        findViewById<LinearLayout>(R.id.menu_contents)!!.addView(divider)
    }

    /**
     * Adds a menu item view
     *
     * @param item the item
     */
    private fun addMenuView(item: View) {
        // add the item
        findViewById<LinearLayout>(R.id.menu_contents)!!.addView(item)
    }

    /**
     * Performs an action with delays (and prevents multiple clicks)
     *
     * @param view the view which has been clicked
     * @param action the action to execute
     */
    fun bindClick(view: View, action: Int, listener: ItemAction) {
        view.setOnClickListener { postAction(view, action, null, listener) }
    }

    /**
     * Performs an action with delays (and prevents multiple clicks)
     *
     * @param view the view which has been clicked
     * @param action the action to execute
     */
    private fun postAction(view: View, action: Int, id: Any?, listener: ItemAction) {
        view.postDelayed({
            listener.perform(action, id)
            // dismiss all menus, the window may already be gone
            try {
                dismissAll()
            } catch (e: IllegalArgumentException) {
                Logger.default.warn(Cursor.unscramble(""))
            }
        }, 350)
    }

    /**
     * Shows the context menu at defined location
     *
     * @param view the view to anchor the menu to
     * @param position the offset of the view
     * @param clampToScreen if not set, the menu will be clamped to the screen
     */
    fun showAt(view: View, position: PointF, clampToScreen: Boolean) {
        // get parent activity instance
        val host = AppHost.instance
        val activity = host.getCurrentActivity()
        if (activity!!.isFinishing) return  // don't bother if finishing
        host.setSystemUiFlags(window!!)
        val lp = window!!.attributes
        anchorView = view
        this.clampToScreen = clampToScreen
        anchorOffset = position
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv() // disable dim
        lp.verticalMargin = host.dpToPx(0f)
        lp.horizontalMargin = host.dpToPx(0f)
        lp.gravity = Gravity.TOP or Gravity.START
        window!!.attributes = lp
        updatePosition() // position dialog before showing it
        // show without taking focus
        window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        show()
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Shows the context menu below the view
     *
     * @param v the view
     * @param alignRight if not set, the menu will be at least as wide as the view
     * @param clampToScreen if not set, the menu will be clamped to the screen
     */
    fun showBelow(v: View, alignRight: Boolean, clampToScreen: Boolean) {
        val position = PointF(0f, 0f)
        if (!alignRight) findViewById<LinearLayout>(R.id.space_container)!!.minimumWidth = v.width
        position.x = 0f
        position.y = 1f * v.height
        position.y += AppHost.instance.dpToPx(2f).toInt().toFloat()
        showAt(v, position, clampToScreen)
    }

    /**
     * Converts CompoundDrawable tint to font color
     *
     * @param icn target view
     */
    private fun tintDrawables(icn: TextView) {
        for (drawable in icn.compoundDrawables) {
            if (drawable != null) {
                drawable.colorFilter = getColorFilter()
            }
        }
    }

    companion object {
        private val factory = MenuDialogFactory()

        /** The factory that builds menu dialogs and their item texts. */
        val textResolver: MenuDialogFactory
            get() = factory

        /** Another name of [textResolver]. */
        val menuFactory: MenuDialogFactory
            get() = factory

        @JvmStatic
        fun createMenuItem(text: String, bold: Boolean): TextLayoutRenderer = factory.createMenuItem(text, bold)

        @JvmStatic
        fun createMenuDialog(
            context: Context, colorSet: ColorKeys, layoutStyle: DialogStyle?, modal: Boolean = false, flag: Boolean = false
        ): ContextMenuDialog2 = factory.createMenuDialog(context, colorSet, layoutStyle, modal, flag)

        @JvmStatic
        fun setMenuStyle(dialog: ContextMenuDialog2, style: DialogStyle?) {
            dialog.menuStyle = style
        }

        /** The activity window callback that [dialog] replaced while shown. */
        @JvmStatic
        fun getSavedCallback(dialog: ContextMenuDialog2): Window.Callback? = dialog.savedCallback
    }

    /**
     * The activity window callback replaced while this menu is shown
     */
    val savingCallback: Window.Callback?
        get() = savedCallback

    /**
     * Adds a title to the context dialog
     *
     * @param title the title
     */
    fun addTitle(title: String) {
        val ctx = context
        val view = HeaderView(ctx, themeSource)
        view.formatSpec = Companion.createMenuItem(StringFormatter.getMessage(title), true)
        view.forceWrap = true
        val host = AppHost.instance
        val pad = host.dpToPx(if (menuStyle === DialogStyle.LARGE) 50f else 20f).toInt()
        val padV = host.dpToPx(if (menuStyle === DialogStyle.LARGE) 13f else 10f).toInt()
        view.setPadding(pad, padV, pad, padV)
        val theme = host.getTheme(themeSource)!!
        val color = theme.getIntegerValue("")
        // create the item view
        val wrapLayout = LinearLayout(ctx)
        wrapLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val gd = GradientDrawable()
        gd.shape = GradientDrawable.RECTANGLE
        gd.cornerRadii = floatArrayOf(8f, 8f, 8f, 8f, 0f, 0f, 0f, 0f)
        gd.setColor(color!!)
        wrapLayout.setBackgroundDrawable(gd)
        wrapLayout.addView(view)
        wrapLayout.elevation = host.dpToPx(3f)
        val outerLayout = LinearLayout(ctx)
        outerLayout.setPadding(0, 0, 0, host.dpToPx(3f).toInt())
        outerLayout.clipToPadding = false
        outerLayout.addView(wrapLayout)
        // add the item
        val titleContainer = findViewById<View>(R.id.menu_title_container) as LinearLayout
        titleContainer.addView(outerLayout, 0)
    }

    /**
     * Adds a padded view to the menu contents
     *
     * @param view the view to add
     */
    fun addPaddedView(view: View) {
        val host = AppHost.instance
        val pad = host.dpToPx(if (menuStyle === DialogStyle.LARGE) 50f else 20f).toInt()
        view.setPadding(pad, 0, pad, 0)
        addMenuView(view)
    }

    override fun dismiss() {
        val host = AppHost.instance
        val activity = host.getActivity(context)
        val window = activity?.window
        val cb = savedCallback
        if (cb != null && window != null) {
            // restore the activity's own callback
            if (window.callback == dialogCallback) {
                window.callback = savedCallback
                savedCallback = null
            }
        }
        super.dismiss()
        val selection = SelectionMenu.defaults
        if (selection.service == this) {
            selection.service = null
        }
    }
}
