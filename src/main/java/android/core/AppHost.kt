/*
 * Keeps process-wide references to the calculator and alternative activities and resolves a
 * current activity from them, preferring the alternative one. Most helpers here dereference that
 * activity with !!, so they must only be called while one of the two is set. Around it sit screen
 * metrics, dp/px conversion, theme lookup by render context, per-context text scales, view-tree
 * recursion, color shading, system UI flag setup and key dispatch into a ModeSelection. Scale
 * state lives in MinScale and MaxScale: secondary and tertiary start as NaN, computeScale fills
 * them on first read, and resetScale clears them back to NaN.
 */
package android.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.KeyEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity

import app.syredex.AlternativeActivity
import app.syredex.CalculatorActivity
import app.syredex.view.detail.DetailActivity

import cz.syredex.pro.R

import java.lang.reflect.Field
import java.lang.reflect.Method

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Shared context holder for the application.
 * Stores references to the current Activity and provides
 * access methods used throughout the app.
 */
object AppHost {

    /**
     * Exposes the object itself as a static field so Java callers can reach it as
     * AppHost.instance.
     */
    @JvmField
    val instance: AppHost = this

    fun getInstance(): AppHost = this

    // region Activity references

    @JvmField
    var calculatorActivity: CalculatorActivity? = null

    /**
     * When non-null, this takes precedence over calculatorActivity in currentActivity, so every
     * helper that uses currentActivity then works against it.
     */
    @JvmField
    var alternativeActivity: AlternativeActivity? = null

    fun getCalculatorActivity(): CalculatorActivity? = calculatorActivity

    // endregion

    // region Android utilities

    val statusBarHeight: Int
        get() {
            // On Android R and later the platform insets are read directly, and earlier versions
            // use the compat insets. Both fall back to the resource lookup when the decor view has
            // no root insets yet.
            val window = currentActivity!!.window
            val decorView = window.decorView
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                decorView.rootWindowInsets?.getInsets(WindowInsets.Type.statusBars())?.top
                    ?: getStatusBarHeightLegacy()
            } else {
                ViewCompat.getRootWindowInsets(decorView)?.getInsets(WindowInsetsCompat.Type.statusBars())?.top
                    ?: getStatusBarHeightLegacy()
            }
        }

    @Suppress("DEPRECATION")
    fun getStatusBarHeightLegacy(): Int {
        // Looks the dimension up by name at runtime. getIdentifier returns 0 when nothing matches,
        // so the height is then reported as 0.
        val res = currentActivity!!.resources.getIdentifier(rda.HiPER(""), sg.HiPER(""), rda.HiPER(""))
        return if (res > 0) currentActivity!!.resources.getDimensionPixelSize(res) else 0
    }

    /**
     * Always divides the longer side by the shorter one, so the result is at least 1 in either
     * orientation. For example, 1080x2340 gives 2340 / 1080 ≈ 2.17.
     */
    val screenAspectRatio: Float
        get() {
            val dm = DisplayMetrics()
            currentActivity!!.windowManager.defaultDisplay.getMetrics(dm)
            return if (dm.heightPixels > dm.widthPixels) {
                dm.heightPixels / dm.widthPixels.toFloat()
            } else {
                dm.widthPixels / dm.heightPixels.toFloat()
            }
        }

    /**
     * Only the height is reduced, and only when alwaysLandscape is false. For example, 1080x2340
     * with a 63 px status bar gives 1080x2277.
     */
    fun getScreenSize(alwaysLandscape: Boolean): Point {
        val dm = DisplayMetrics()
        currentActivity!!.windowManager.defaultDisplay.getMetrics(dm)
        val point = Point(dm.widthPixels, dm.heightPixels)
        if (!alwaysLandscape) {
            point.y -= statusBarHeight
        }
        return point
    }

    /**
     * Uses the separate horizontal and vertical dpi to get physical inches. For example, 1080 px /
     * 400 = 2.7 in and 2340 px / 400 = 5.85 in give sqrt(7.29 + 34.22) ≈ 6.44 in.
     */
    val screenDiagonal: Float
        get() {
            val dm = DisplayMetrics()
            currentActivity!!.windowManager.defaultDisplay.getMetrics(dm)
            val heightInches = dm.heightPixels / dm.ydpi
            val widthInches = dm.widthPixels / dm.xdpi
            return sqrt(widthInches * widthInches + heightInches * heightInches)
        }

    /**
     * Resolves the theme attribute, passes tv.data as the style to obtainStyledAttributes and
     * reads android:textSize from it. The result is -1 when that style sets no text size. The
     * value is read before recycle() because the array must not be used afterwards.
     */
    fun getThemeTextSize(attrId: Int): Int {
        val activity = currentActivity!!
        val textSizeAttr = intArrayOf(android.R.attr.textSize)
        val tv = TypedValue()
        activity.theme.resolveAttribute(attrId, tv, true)
        val array: TypedArray = activity.obtainStyledAttributes(tv.data, textSizeAttr)
        val textSize = array.getDimensionPixelSize(0, -1)
        array.recycle()
        return textSize
    }

    /**
     * Looks the name up in the activity's own package and returns 0 when no resource matches.
     */
    fun getResourceId(name: String): Int {
        val activity = currentActivity!!
        return activity.resources.getIdentifier(name, sg.HiPER(""), activity.packageName)
    }

    /**
     * Differs from getResourceId only in the type and package arguments given to getIdentifier. It
     * also returns 0 on no match.
     */
    fun findResourceId(name: String): Int {
        val activity = currentActivity!!
        return activity.resources.getIdentifier(name, rda.HiPER(""), sg.HiPER(""))
    }

    val density: Float
        get() {
            val dm = DisplayMetrics()
            currentActivity!!.windowManager.defaultDisplay.getMetrics(dm)
            return dm.density
        }

    /**
     * Divides by the current activity's density. For example, 11 px at density 2.75 is 4 dp.
     */
    fun pxToDp(px: Float): Float {
        return px / currentActivity!!.resources.displayMetrics.density
    }

    /**
     * For example, 8 dp at density 2.75 is 22 px.
     */
    fun dpToPx(dp: Float): Float {
        return dp * currentActivity!!.resources.displayMetrics.density
    }

    /**
     * Plain Euclidean distance, summed in Float and square-rooted in Double before narrowing back.
     */
    fun distance(p1: PointF, p2: PointF): Float {
        return sqrt(((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)).toDouble()).toFloat()
    }

    /**
     * Kotlin's infix `and` binds tighter than `!=`, so the masked night bits are compared. Any
     * value other than UI_MODE_NIGHT_NO, including UI_MODE_NIGHT_UNDEFINED, counts as night.
     */
    fun isNightMode(): Boolean {
        return currentActivity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_NO
    }

    fun getCurrentActivity(): FragmentActivity? = currentActivity

    // The same helpers under the names other callers use.
    val foregroundActivity: FragmentActivity?
        get() = currentActivity

    val givenActivity: FragmentActivity?
        get() = currentActivity

    val hostContext: Context?
        get() = currentActivity

    fun getAlternativeActivity(): AlternativeActivity? = alternativeActivity

    fun getActivity(context: Context): Activity? = findActivity(context)

    fun getCalculatorViewModel(): CalculatorView? = calculatorActivity?.calculatorView

    fun getCalculatorView(): CalculatorView? = calculatorActivity?.calculatorView

    fun theme(context: RenderContext?): ColorResolver? = getTheme(context)

    fun themeFor(context: RenderContext?): ColorResolver? = getTheme(context)

    fun getTextScale(context: RenderContext?): Float = getMinScale(context)

    /**
     * Converts through dpToPx and truncates toward zero. For example, 3 dp at density 2.75 is
     * 8.25, which becomes 8.
     */
    fun toPixelSize(size: Int): Int = dpToPx(size.toFloat()).toInt()

    fun shadeColor(color: Int): Int = darkenColor(color)

    /**
     * Same behavior as setPreference below: the text is treated as a StringFormatter key and shown
     * as a toast through showToast.
     */
    fun trigger(text: String, isLong: Boolean) = showToast(text, isLong)

    fun setPreference(text: String, isLong: Boolean) = showToast(text, isLong)

    val currentActivity: FragmentActivity?
        @JvmName("currentActivityOrNull")
        get() {
            if (alternativeActivity != null) {
                return alternativeActivity
            }
            return calculatorActivity
        }

    /**
     * Returns false for a null activity or any activity that is not a DetailActivity.
     */
    fun isDetailMode(): Boolean {
        if (currentActivity !is DetailActivity) {
            return false
        }
        return (currentActivity as DetailActivity).isDetailMode
    }

    /**
     * PRIMARY and SECONDARY pick a day or night theme name from ThemeRegistry. TERTIARY, null and
     * any other value all use the expression text setting as the theme name.
     */
    fun getThemeName(context: RenderContext?): String {
        return when (context) {
            RenderContext.PRIMARY -> ThemeRegistry.primaryTheme(isNightMode()).name
            RenderContext.SECONDARY -> ThemeRegistry.secondaryTheme(isNightMode()).name
            RenderContext.TERTIARY -> AppSettings.settings.expressionText
            else -> AppSettings.settings.expressionText
        }
    }

    /**
     * Returns whatever ThemeRegistry.getTheme yields for the resolved name, so callers using !!
     * rely on that name being registered.
     */
    fun getTheme(renderContext: RenderContext?): ColorResolver? {
        return ThemeRegistry.getTheme(getThemeName(renderContext))
    }

    fun getThemeByName(themeName: String?): ColorResolver? {
        return ThemeRegistry.getTheme(themeName)
    }

    /**
     * NaN marks a secondary or tertiary scale as not yet computed. Primary starts at 1 and is
     * never computed lazily; only setScale changes it.
     */
    object MinScale {
        var primary: Float = 1.0f
        var secondary: Float = Float.NaN
        var tertiary: Float = Float.NaN
    }

    object MaxScale {
        var primary: Float = 1.0f
        var secondary: Float = Float.NaN
        var tertiary: Float = Float.NaN
    }

    /**
     * Only SECONDARY and TERTIARY can be cleared. PRIMARY or null falls through to
     * DebugAssert.fail without changing any value.
     */
    fun resetScale(context: RenderContext?) {
        if (context == RenderContext.SECONDARY) {
            MinScale.secondary = Float.NaN
            MaxScale.secondary = Float.NaN
            return
        }
        if (context == RenderContext.TERTIARY) {
            MinScale.tertiary = Float.NaN
            MaxScale.tertiary = Float.NaN
            return
        }
        DebugAssert.fail(rda.HiPER(""))
    }

    /**
     * A null context takes the else branch and is served from the tertiary slot. A NaN slot
     * triggers computeScale, which fills both the min and max values for that context.
     */
    fun getMinScale(context: RenderContext?): Float {
        when (context) {
            RenderContext.PRIMARY -> return MinScale.primary
            RenderContext.SECONDARY -> {
                if (MinScale.secondary.isNaN()) {
                    computeScale(context)
                }
                return MinScale.secondary
            }

            else -> {
                if (MinScale.tertiary.isNaN()) {
                    computeScale(context)
                }
                return MinScale.tertiary
            }
        }
    }

    /**
     * Mirrors getMinScale, so a first read of either the min or the max computes both.
     */
    fun getMaxScale(context: RenderContext?): Float {
        when (context) {
            RenderContext.PRIMARY -> return MaxScale.primary
            RenderContext.SECONDARY -> {
                if (MaxScale.secondary.isNaN()) {
                    computeScale(context)
                }
                return MaxScale.secondary
            }

            else -> {
                if (MaxScale.tertiary.isNaN()) {
                    computeScale(context)
                }
                return MaxScale.tertiary
            }
        }
    }

    /**
     * The scale is the medium text appearance size divided by an integer from the context's theme,
     * and it is stored as both min and max. For example, 42 px over 30 gives 1.4.
     */
    fun computeScale(context: RenderContext?) {
        DebugAssert.check(context == RenderContext.SECONDARY || context == RenderContext.TERTIARY)
        val theme = getTheme(context)!!
        val textSize = this.getThemeTextSize(android.R.attr.textAppearanceMedium)
        val scale = textSize.toFloat() / theme.getIntegerValue("")!!
        setScale(context, scale, scale)
    }

    /**
     * Any context other than PRIMARY or SECONDARY, including null, writes the tertiary slot.
     */
    fun setScale(context: RenderContext?, minScale: Float, maxScale: Float) {
        if (context == RenderContext.PRIMARY) {
            MinScale.primary = minScale
            MaxScale.primary = maxScale
        } else if (context == RenderContext.SECONDARY) {
            MinScale.secondary = minScale
            MaxScale.secondary = maxScale
        } else {
            MinScale.tertiary = minScale
            MaxScale.tertiary = maxScale
        }
    }

    /**
     * Outside CalcMode.FREE_SCALE the max is capped at 1.2 times the min. For example, min 1.0 and
     * max 1.5 store 1.0 and 1.2, while max 1.1 is kept. A max below the min is stored unchanged.
     */
    fun setScaleClamped(context: RenderContext?, minScale: Float, maxScale: Float) {
        var maxScale = maxScale
        if (ParserEngine.getInstance()!!.getMode() != CalcMode.FREE_SCALE) {
            val limit = 1.2f * minScale
            if (maxScale > limit) {
                maxScale = limit
            }
        }
        setScale(context, minScale, maxScale)
    }

    // endregion

    // region UI utilities

    fun getDrawableId(context: Context, drawName: String): Int {
        // Only names StringFormatter knows are mapped to a resource name. Unknown names and any
        // exception return ic_empty, but a mapped name that getIdentifier can't find returns 0.
        try {
            if (StringFormatter.hasKey(drawName)) {
                val resName = StringFormatter.getMessage(drawName)
                val resId = context.resources.getIdentifier(resName, rda.HiPER(""), context.packageName)
                return resId
            }
        } catch (ex: Exception) {
        }
        return R.drawable.ic_empty
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears. It returns null when the chain ends
     * at a context that is neither an Activity nor a wrapper.
     */
    fun findActivity(context: Context): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    /**
     * Depth-first: each view is set before its children, and null children are skipped.
     */
    fun setEnabledRecursive(vg: View, isEnabled: Boolean) {
        vg.isEnabled = isEnabled
        if (vg is ViewGroup) {
            for (i in 0..<vg.childCount) {
                val v = vg.getChildAt(i)
                if (v != null) {
                    setEnabledRecursive(v, isEnabled)
                }
            }
        }
    }

    /**
     * The same dp amount is applied to all four sides; see setTouchPaddingEach.
     */
    fun setTouchPadding(view: View, padding: Int) {
        setTouchPaddingEach(view, padding, padding, padding, padding)
    }

    /**
     * The parent must be a View or the cast throws. Work is posted to the parent so the hit rect
     * is read after layout. Each value is in dp; for example, 10 dp at density 2.75 grows each
     * side by 27 px. A parent holds one touchDelegate, so a later call for another child of the
     * same parent replaces this one.
     */
    fun setTouchPaddingEach(view: View, paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
        val parentView = view.parent as View
        parentView.post(Runnable {
            val left = dpToPx(paddingLeft.toFloat()).toInt()
            val top = dpToPx(paddingTop.toFloat()).toInt()
            val right = dpToPx(paddingRight.toFloat()).toInt()
            val bottom = dpToPx(paddingBottom.toFloat()).toInt()

            val rect = Rect()
            view.getHitRect(rect)
            rect.left -= left
            rect.top -= top
            rect.right += right
            rect.bottom += bottom

            parentView.touchDelegate = TouchDelegate(rect, view)
        })
    }

    /**
     * With no content layer, the ShapeDrawable acts as the mask that bounds where the ripple is
     * drawn.
     */
    fun createRippleDrawable(): Drawable? {
        val shape = ShapeDrawable()
        val csl = ColorStateList.valueOf(-3355444)
        return RippleDrawable(csl, null, shape)
    }

    fun setKeyListener(callbacks: Callbacks, target: View) {
        // callbacks.modeSelection is read on every key event rather than once, so a later change
        // to it takes effect. The event is dereferenced with !!.
        target.setOnKeyListener { view: View?, keyCode: Int, event: KeyEvent? ->
            val modeSelection = callbacks.modeSelection
            handleKeyEvent(keyCode, event!!, modeSelection)
        }
    }

    fun setScrollbarThumb(view: View) {
        // Android Q added a public setter for the thumb. Older versions reach the scrollbar's
        // drawable setter by reflection through two private fields, and any failure is printed and
        // ignored, leaving the default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.verticalScrollbarThumbDrawable = createBackgroundDrawable()
            return
        }

        try {
            val outerField: Field = View::class.java.getDeclaredField(rda.HiPER(""))
            outerField.isAccessible = true
            val outerValue: Any? = outerField.get(view)
            val innerField: Field = outerValue!!.javaClass.getDeclaredField(sg.HiPER(""))
            innerField.isAccessible = true
            val innerValue: Any? = innerField.get(outerValue)
            val drawableSetter: Method =
                innerValue!!.javaClass.getDeclaredMethod(rda.HiPER(""), Drawable::class.java)
            drawableSetter.isAccessible = true
            drawableSetter.invoke(innerValue, createBackgroundDrawable())
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Builds a 4 dp square with 8 dp corner radius, filled with the primary theme color at alpha
     * 80 of 255 (about 31 %).
     */
    fun createBackgroundDrawable(): Drawable {
        val drawable = GradientDrawable()

        drawable.cornerRadius = dpToPx(8f)
        val dotSize = dpToPx(4f).toInt()
        drawable.setSize(dotSize, dotSize)

        val theme = getTheme(RenderContext.PRIMARY)!!
        val bgColor = theme.getColorValue("")!!
        val r = Color.red(bgColor)
        val g = Color.green(bgColor)
        val b = Color.blue(bgColor)
        drawable.setColor(Color.argb(80, r, g, b))
        return drawable
    }

    /**
     * Darkens a color by 30%
     */
    fun darkenColor(color: Int): Int {
        // Each channel is multiplied by 0.7 and truncated, and alpha is kept. For example, 200
        // becomes 140 and 1 becomes 0.
        val red = (Color.red(color) * 0.7).toInt()
        val green = (Color.green(color) * 0.7).toInt()
        val blue = (Color.blue(color) * 0.7).toInt()
        val alpha = Color.alpha(color)
        return Color.argb(alpha, max(red, 0), max(green, 0), max(blue, 0))
    }

    /**
     * Lightens a color by 30%
     */
    fun lightenColor(color: Int): Int {
        // Pure black would stay black under division, so it maps to (3, 3, 3). Channels of 1 or 2
        // are raised to 3 so dividing by 0.7 actually increases them (3 becomes 4). Zero channels
        // stay zero unless all three are zero, and results are capped at 255. For example, 140
        // becomes 200.
        var red = Color.red(color)
        var green = Color.green(color)
        var blue = Color.blue(color)
        val alpha = Color.alpha(color)
        if (red == 0 && green == 0 && blue == 0) {
            return Color.argb(alpha, 3, 3, 3)
        }
        if (red > 0 && red < 3) {
            red = 3
        }
        if (green > 0 && green < 3) {
            green = 3
        }
        if (blue > 0 && blue < 3) {
            blue = 3
        }
        red = (red / 0.7).toInt()
        green = (green / 0.7).toInt()
        blue = (blue / 0.7).toInt()
        red = min(red, 255)
        green = min(green, 255)
        blue = min(blue, 255)
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Darkens a color multiple times
     */
    fun darkenColorTimes(color: Int, times: Int): Int {
        // Zero or negative counts return the color unchanged. For example, a channel of 200
        // darkened twice becomes 140, then 98.
        var times = times
        var color = color
        while (times > 0) {
            color = darkenColor(color)
            times--
        }
        return color
    }

    /**
     * Lightens a color multiple times
     */
    fun lightenColorTimes(color: Int, times: Int): Int {
        // Truncation makes this only an approximate inverse of darkening. For example, 201 darkens
        // to 140 and lightens back to 200.
        var times = times
        var color = color
        while (times > 0) {
            color = lightenColor(color)
            times--
        }
        return color
    }

    /**
     * Creates a color filter that tints with the given color
     */
    fun createColorFilter(color: Int): ColorFilter? {
        // A multiply of 0 removes the source RGB and the add supplies the given color. Every drawn
        // pixel therefore takes that RGB while keeping its own alpha.
        return LightingColorFilter(0, color)
    }

    /**
     * Hides keyboard
     */
    fun hideKeyboard(view: View) {
        // Uses calculatorActivity rather than currentActivity, so it must be set even while the
        // alternative activity is current.
        val imm = calculatorActivity!!.getSystemService(sg.HiPER("")) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns pixel coordinates relative to another view
     */
    fun getRelativePosition(mainView: View?, relativeToView: View?, x: Int, y: Int): Point {
        // A null view counts as sitting at screen origin. For example, mainView at (100, 200),
        // relativeToView at (0, 50) and x = 10, y = 5 give (110, 155).
        val coords = IntArray(2)
        val relativeCoords = IntArray(2)

        if (mainView != null) {
            mainView.getLocationOnScreen(coords)
        } else {
            coords[0] = 0
            coords[1] = 0
        }

        if (relativeToView != null) {
            relativeToView.getLocationOnScreen(relativeCoords)
        } else {
            relativeCoords[0] = 0
            relativeCoords[1] = 0
        }

        return Point(
            (x + coords[0]) - relativeCoords[0], (y + coords[1]) - relativeCoords[1]
        )
    }

    fun getPointInRoot(activity: FragmentActivity, source: View, x: Float, y: Float): Point {
        // Get absolute screen position of the source view
        val absoluteXY = IntArray(2)
        source.getLocationOnScreen(absoluteXY)

        // Add local offset to get absolute position of the touch point on screen
        val absX = absoluteXY[0] + x
        val absY = absoluteXY[1] + y

        // Get the absolute position of the Activity's root view on screen
        val rootXY = IntArray(2)
        val rootView = source.rootView
        rootView.getLocationOnScreen(rootXY)

        // Calculate final coordinates relative to the root view
        val rootX = absX - rootXY[0]
        val rootY = absY - rootXY[1]

        // Rounds the Float offsets to the nearest whole pixel.
        return Point(rootX.roundToInt(), rootY.roundToInt())
    }

    // endregion

    // region Settings

    fun isFullscreen(): Boolean {
        // Portrait and landscape read different AppSettings flags. With no current activity,
        // isPortrait is true, so the portrait flag applies.
        val settings = AppSettings.settings
        return if (isPortrait()) settings.isFullscreenInPortrait() else settings.isNight()
    }

    fun isNavigationHidden(): Boolean {
        val settings = AppSettings.settings
        return if (isPortrait()) settings.isShowLabels() else settings.isHiddenInLandscape()
    }

    /**
     * When both isSimple and isEnabledFlag hold, orientation is left to the system. isSimple alone
     * requests the orientation opposite to isPortrait. Otherwise the requested orientation matches
     * isPortrait.
     */
    fun setOrientation(activty: Activity, settings: SettingsFlags, isPortrait: Boolean) {
        if (settings.isSimple() && settings.isEnabledFlag()) {
            activty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            return
        }
        if (settings.isSimple()) {
            activty.setRequestedOrientation(
                if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            )
            return
        }
        activty.setRequestedOrientation(
            if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        )
    }

    /**
     * Passing FLAG_FULLSCREEN as the mask clears it again when fullscreen is off. The visibility
     * bits are assigned as a whole, so earlier bits not built here are dropped. Navigation hiding
     * adds sticky immersive mode, plus the layout-hide-navigation bit when also fullscreen.
     */
    fun setSystemUiFlags(win: Window) {
        val winLayoutFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN

        val fullscreen = AppHost.isFullscreen()
        val navHidden = AppHost.isNavigationHidden()

        win.setFlags((if (fullscreen) winLayoutFlags else 0), winLayoutFlags)

        var flags = 0

        if (fullscreen) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        if (navHidden) {
            flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            if (fullscreen) {
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }
        win.decorView.systemUiVisibility = flags
    }

    /**
     * Only an explicit landscape configuration returns false. No activity, undefined or square
     * orientations all count as portrait.
     */
    fun isPortrait(): Boolean {
        val activity = this.currentActivity
        val configuration = activity?.resources?.configuration
        return configuration == null || configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
    }

    // endregion

    // region Helpers

    fun getMathTypeface(): Typeface? {
        // Loads the font through the current activity's base context.
        val activity = currentActivity!!
        return ResourcesCompat.getFont(activity.baseContext, R.font.math_symbols)
    }

    fun loadTypeface(fontName: String, fontStyle: Int): Typeface {
        if (fontName.contains("")) {
            // Names taking this branch are loaded from calculatorActivity's assets, so that
            // activity must be set.
            return Typeface.createFromAsset(calculatorActivity!!.assets, fontName)
        } else {
            return Typeface.create(fontName, fontStyle)
        }
    }

    /**
     * Starts at the parent, so the child itself never matches, and returns the nearest
     * CalcDisplayLayout ancestor or null.
     */
    fun findParentContainer(child: View): CalcDisplayLayout? {
        var view = child.parent
        while (view != null) {
            if (view is CalcDisplayLayout) {
                return view
            }
            view = view.getParent()
        }
        return null
    }

    /**
     * Opens the given URL
     */
    fun openUrl(url: String) {
        // Only ActivityNotFoundException is caught; it is reported in a dialog on the current
        // activity.
        try {
            val intent = Intent(sg.HiPER(""))
            intent.setData(Uri.parse(url))
            intent.addCategory(rda.HiPER(""))
            currentActivity!!.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val message = StringFormatter.getMessage(sg.HiPER(""))
            DialogUtils.showMessageDialog(currentActivity!!, rda.HiPER(""), message)
        }
    }

    /**
     * Builds and loads a fresh PreferenceHelper on every call and returns its adverts flag.
     */
    fun checkCompatibility(): Boolean {
        val prefHelper = PreferenceHelper()
        prefHelper.loadPreferences()
        return prefHelper.isAdvertsEnabled()
    }

    /**
     * The first SessionHolder with a non-null selection wins. Activities step to their parent
     * activity and other wrappers to their base context. When the chain ends, the ParserEngine
     * instance is returned.
     */
    fun getSessionFor(view: View): ModeSelection? {
        var context: Context? = view.context
        while (context != null) {
            if (context is SessionHolder) {
                val selection = context.modeSelection
                if (selection != null) {
                    return selection
                }
            }
            if (context is Activity) {
                context = context.parent
            } else if (context is ContextWrapper) {
                context = context.baseContext
            } else {
                return ParserEngine.getInstance()
            }
        }
        return ParserEngine.getInstance()
    }

    /**
     * Does nothing unless the current activity is a DetailActivity.
     */
    fun setDetailFlag(isDetailMode: Boolean) {
        if (currentActivity !is DetailActivity) {
            return
        }
        (currentActivity as DetailActivity).setDetailFlag(isDetailMode)
    }

    /**
     * Recursively invalidates the entire view tree
     */
    fun invalidateTree(view: View) {
        // postInvalidate queues the redraw, so this can be called from a non-UI thread. Every view
        // in the tree is invalidated, not just the root.
        view.postInvalidate()

        if (view is ViewGroup) {
            for (i in 0..<view.childCount) {
                val child = view.getChildAt(i)
                if (child != null) {
                    invalidateTree(child)
                }
            }
        }
    }

    /**
     * Requests layout on the view and every descendant, parents before children.
     */
    fun requestLayoutTree(view: View) {
        view.requestLayout()

        if (view is ViewGroup) {
            for (i in 0..<view.childCount) {
                val child = view.getChildAt(i)
                if (child != null) {
                    requestLayoutTree(child)
                }
            }
        }
    }

    /**
     * The text is a message key resolved through StringFormatter. calculatorActivity is used as
     * the toast context.
     */
    fun showToast(text: String, isLong: Boolean) {
        val message = StringFormatter.getMessage(text)
        Toast.makeText(calculatorActivity, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**
     * Thresholds are in physical inches: below 4 is SMALL, below 7 MEDIUM, below 9 LARGE,
     * otherwise EXTRA_LARGE. For example, a 6.44 in screen is MEDIUM.
     */
    fun getScreenSizeCategory(): DeviceKind {
        val screenSize = this.screenDiagonal.toDouble()
        if (screenSize < 4.0) {
            return DeviceKind.SMALL
        }
        if (screenSize < 7.0) {
            return DeviceKind.MEDIUM
        }
        if (screenSize < 9.0) {
            return DeviceKind.LARGE
        }
        return DeviceKind.EXTRA_LARGE
    }

    val mathToActivity: CalculatorView
        get() {
            // Requires calculatorActivity to be set; the !! throws otherwise.
            return calculatorActivity!!.calculatorView
        }

    // endregion

    // region Key handling

    fun handleKeyEvent(keyCode: Int, event: KeyEvent, modeSelection: ModeSelection?): Boolean {
        // Only ACTION_DOWN is handled, which includes auto-repeat events. Returning true consumes
        // the key. modeSelection is only dereferenced here, so a null selection is tolerated for
        // other actions.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val unicodeChar = event.unicodeChar.toChar()
            val modifiers = event.modifiers
            val buffSign = modeSelection!!.bufferSign
            val mode = modeSelection.getMode()!!

            // The key code, typed character, modifiers, buffer sign and mode together choose the
            // action. Flag.NONE means no mapping, and the event then falls through unconsumed.
            val flag = KeyMapRegistry.findKeyCode(keyCode, unicodeChar, modifiers, buffSign, mode)
            if (flag != Flag.NONE) {
                modeSelection.onAction(flag!!, null)
                return true
            }
        }
        return false
    }

    // endregion

}
