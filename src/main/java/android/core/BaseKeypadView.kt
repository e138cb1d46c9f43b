/*
 * Abstract keypad view that records which view shows each key and, in SCALE_TO_FIT mode, resizes
 * itself to the space its parent offers. The create factory picks the subclass from the layout
 * type and stores the layout. Subclasses then call bindKey or bindKeyView for each key, which
 * fills keyBindings, actionViews and the named key fields. During onMeasure, the subclass size
 * from measureBounds becomes scale ratios handed to AppHost, onLayoutChanged lets the subclass
 * react, and the measured size is those bounds times AppHost's scales. Detaching from the window
 * resets that scale unless the mode is UNSCALED.
 */
package android.core

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.view.View
import android.widget.LinearLayout

abstract class BaseKeypadView(context: Context) : LinearLayout(context)
{
    companion object {
        /** The keypad view of a key layout: the two-grid keypad for a primary layout, else the table keypad. */
        @JvmStatic
        fun create(context: Context, layout: SettingsFlags?): BaseKeypadView {
            // A PrimaryFunctions layout gets a DualGridLayout; any other layout, null included,
            // gets a TableEditor. The layout is set through the open property after construction,
            // so a subclass override of its setter runs on the finished view.
            val view: BaseKeypadView = if (layout is PrimaryFunctions) DualGridLayout(context) else TableEditor(context)
            view.layout = layout
            return view
        }
    }

    /**
     * When null, getSettingsOrDefault falls back to the SessionController singleton.
     */
    var settings: ModeSelection? = null
    private var layoutSettings: SettingsFlags? = null
    /**
     * Read by onMeasure, which rescales only for SCALE_TO_FIT, and by onDetachedFromWindow, which
     * resets the AppHost scale for every other value, null included.
     */
    var screenMode: RenderContext? = null

    /** Extra space given to each column (the layout is narrower than the view). */
    var scale = 0f
        /**
         * The JVM name scaleValue keeps the property accessors from clashing with the explicit
         * getScale and setScale below, which have the same JVM signatures.
         */
        @JvmName("scaleValue") get
        @JvmName("scaleValue") set

    /** Extra space given to each row (the layout is lower than the view). */
    var offsetX = 0f
        /**
         * Renamed on the JVM for the same reason, so it does not clash with getOffsetX and
         * setOffsetX.
         */
        @JvmName("offsetXValue") get
        @JvmName("offsetXValue") set

    fun setScale(value: Float) {
        scale = value
    }

    fun getScale(): Float = scale

    /**
     * Stores into scale, the same field setScale writes.
     */
    fun setFontScale(value: Float) {
        scale = value
    }

    fun setOffsetX(value: Float) {
        offsetX = value
    }

    fun getOffsetX(): Float = offsetX

    /** Binds a key view to its key (see [bindKey]). */
    fun bindKeyView(key: PrefKey, secondaryKey: PrefKey?, view: HapticDisplayView, secondaryView: KeyLabelView?) {
        bindKey(key, secondaryKey, view, secondaryView)
    }

    /**
     * Size at which rescaling last ran; 0 until the first rescale or after resetSize.
     */
    private var lastWidth = 0f
    private var lastHeight = 0f

    /**
     * Views by key flag; binding another key with the same flag replaces the earlier view.
     */
    protected val actionViews = mutableMapOf<Flag, View>()
    private val keyBindings = mutableMapOf<Flag, PrefKey>()

    /**
     * Named shortcuts to key views, filled only by bindKey when a bound key carries the matching
     * flag; a field stays null while no such key is bound.
     */
    var keyA: HapticDisplayView? = null
    var keyB: HapticDisplayView? = null
        private set
    var keyC: HapticDisplayView? = null
        private set
    var keyD: HapticDisplayView? = null
        private set
    private var keyE: HapticDisplayView? = null
    var keyF: HapticDisplayView? = null
        private set
    var keyG: HapticDisplayView? = null
        private set
    var keyH: HapticDisplayView? = null
        private set
    var keyI: HapticDisplayView? = null
        private set
    var keyJ: HapticDisplayView? = null
        private set
    var keyK: HapticDisplayView? = null
        private set
    var keyL: HapticDisplayView? = null
        private set
    var keyM: HapticDisplayView? = null
        private set
    var keyN: HapticDisplayView? = null
        private set
    var keyO: HapticDisplayView? = null
        private set
    private var keyQ: HapticDisplayView? = null
    var keyS: HapticDisplayView? = null
        private set
    var keyZ: HapticDisplayView? = null
        private set
    var keyDiv2: HapticDisplayView? = null
        private set
    var keyF2: HapticDisplayView? = null
        private set

    var keyImageL: HapticDisplayView? = null
        private set
    var keyImageH: HapticDisplayView? = null
        private set

    init
    {
        resetState()
    }

    private fun resetState()
    {
        settings = null
        scale = 0f
        offsetX = 0f
    }

    fun getSettingsOrDefault(): ModeSelection
    {
        // Throws if both settings and the singleton are null.
        return settings ?: SessionController.instance!!
    }

    fun getBoundKey(key: Flag): PrefKey?
    {
        return keyBindings[key]
    }

    fun getActionView(key: Flag): View?
    {
        return actionViews[key]
    }

    /** The key that has the focus, if any. */
    fun focusedPanel(): HapticDisplayView? = findFocus() as? HapticDisplayView

    /** The view a menu opens at: the focused key, if any. */
    val anchorView: View?
        get() = findFocus()

    /**
     * Unscaled size of the keypad as computed by the subclass; applyScale divides the available
     * size by it and onMeasure multiplies it by AppHost's scales.
     */
    abstract fun measureBounds(): PointF

    /**
     * Each ratio is available size over unscaled bounds, e.g. 1080 x 1920 px for bounds 360 x 640
     * gives 3.0 and 3.0; AppHost receives both with the screen mode and does any clamping. Int
     * over Float is a float division, so zero bounds give an infinite or NaN ratio rather than an
     * exception.
     */
    fun applyScale(size: Point)
    {
        val input = measureBounds()
        val ratioX = size.x / input.x
        val ratioY = size.y / input.y

        AppHost.instance.setScaleClamped(screenMode, ratioX, ratioY)
    }

    fun registerKey(key: PrefKey)
    {
        // Keyed by flag, so a later key with the same flag replaces the earlier entry.
        keyBindings[key.flag] = key
    }

    fun bindView(key: PrefKey, view: View)
    {
        actionViews[key.flag] = view
    }

    /**
     * True when either key has the target flag; a null secondary key lets only the primary one
     * match.
     */
    fun matchesKey(primary: PrefKey, secondary: PrefKey?, target: Flag): Boolean
    {
        return primary.flag == target || secondary?.flag == target
    }

    /**
     * With the stored size at 0, the next SCALE_TO_FIT measure rescales as soon as either
     * dimension exceeds 2 px.
     */
    fun resetSize()
    {
        lastWidth = 0f
        lastHeight = 0f
    }

    open var layout: SettingsFlags?
        get() = layoutSettings
        set(value)
        {
            layoutSettings = value
        }

    /**
     * Throws when no layout is set.
     */
    open val layoutSource: AngleMode
        get() = layout!!.getOptions()

    /**
     * A secondary key is registered even without a secondaryView, so getBoundKey finds it while
     * getActionView returns null for it. The named fields always receive the primary view, also
     * when only the secondary key matches, and some fields accept either of two flags.
     */
    fun bindKey(key: PrefKey, secondaryKey: PrefKey?, view: HapticDisplayView, secondaryView: KeyLabelView?)
    {
        registerKey(key)
        bindView(key, view)

        if (secondaryKey != null)
        {
            registerKey(secondaryKey)
            if (secondaryView != null)
                bindView(secondaryKey, secondaryView)
        }

        if (matchesKey(key, secondaryKey, Flag.KEY_A)) keyA = view
        if (matchesKey(key, secondaryKey, Flag.KEY_M)) keyM = view
        if (matchesKey(key, secondaryKey, Flag.KEY_E)) keyE = view
        if (matchesKey(key, secondaryKey, Flag.KEY_G) || matchesKey(key, secondaryKey, Flag.KEY_G_ALT)) keyG = view
        if (matchesKey(key, secondaryKey, Flag.KEY_E)) keyF2 = view
        if (matchesKey(key, secondaryKey, Flag.KEY_IMAGE_L)) keyImageL = view
        if (matchesKey(key, secondaryKey, Flag.KEY_C) || matchesKey(key, secondaryKey, Flag.KEY_C_ALT)) keyC = view
        if (matchesKey(key, secondaryKey, Flag.KEY_J)) keyJ = view
        if (matchesKey(key, secondaryKey, Flag.KEY_F)) keyF = view
        if (matchesKey(key, secondaryKey, Flag.KEY_I)) keyI = view
        if (matchesKey(key, secondaryKey, Flag.KEY_IMAGE_H)) keyImageH = view
        if (matchesKey(key, secondaryKey, Flag.KEY_N)) keyN = view
        if (matchesKey(key, secondaryKey, Flag.KEY_K)) keyK = view
        if (matchesKey(key, secondaryKey, Flag.KEY_Q) || matchesKey(key, secondaryKey, Flag.KEY_Q_ALT)) keyQ = view
        if (matchesKey(key, secondaryKey, Flag.KEY_Z)) keyZ = view
        if (matchesKey(key, secondaryKey, Flag.KEY_DIV2)) keyDiv2 = view
        if (matchesKey(key, secondaryKey, Flag.KEY_S)) keyS = view
        if (matchesKey(key, secondaryKey, Flag.KEY_L)) keyL = view
        if (matchesKey(key, secondaryKey, Flag.KEY_O)) keyO = view
        if (matchesKey(key, secondaryKey, Flag.KEY_D)) keyD = view
        if (matchesKey(key, secondaryKey, Flag.KEY_H)) keyH = view
        if (matchesKey(key, secondaryKey, Flag.KEY_B)) keyB = view
    }

    abstract fun onLayoutChanged()

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()

        if (screenMode != RenderContext.UNSCALED)
            AppHost.instance.resetScale(screenMode)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int)
    {
        // Rescaling needs a width bound, so an UNSPECIFIED width mode skips it; the height size is
        // taken whatever its mode.
        if (screenMode == RenderContext.SCALE_TO_FIT)
        {
            val mode = MeasureSpec.getMode(widthSpec)
            if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY)
            {
                val size = Point(
                    MeasureSpec.getSize(widthSpec),
                    MeasureSpec.getSize(heightSpec)
                )

                // Rescale only when the available size moved by more than 2 px
                if (size.x > lastWidth + 2f
                    || size.x < lastWidth - 2f
                    || size.y > lastHeight + 2f
                    || size.y < lastHeight - 2f)
                {
                    // Example: after a rescale at 1080 x 1920, a width of 1082 stays within the
                    // band and nothing happens, while 1083 rescales. The size is stored first so
                    // later measures at the same size skip this block.
                    lastWidth = size.x.toFloat()
                    lastHeight = size.y.toFloat()

                    applyScale(size)
                    // The subclass rebuilds for the new scale, then forceLayout marks the view for
                    // a fresh layout pass.
                    onLayoutChanged()
                    forceLayout()
                }
            }
        }

        // Children are measured with the incoming specs; the view's own measured size is then
        // replaced by the scaled bounds.
        super.onMeasure(widthSpec, heightSpec)

        val size = measureBounds()

        // Width uses AppHost's minimum scale and height its maximum; e.g. bounds 360 x 640 with
        // 2.5 and 3.0 give 900 x 1920, truncated by toInt.
        size.x *= AppHost.instance.getMinScale(screenMode)
        size.y *= AppHost.instance.getMaxScale(screenMode)

        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(size.x.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(size.y.toInt(), MeasureSpec.EXACTLY)
        )
    }
}
