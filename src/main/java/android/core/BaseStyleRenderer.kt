/*
 * Holds a string-keyed style table and two bitmap caches that concrete renderers read from before
 * drawing and measuring calculator views. Values are stored under a base key joined with the
 * string forms of optional qualifiers such as angle mode, an active-state suffix and border kinds.
 * Lookups try the qualified keys first and fall back to the bare key. Typed getters cast the
 * stored object, so a value of another type throws. Bitmaps are decoded once per resource id and,
 * when a subclass supplies a view key and a decoration, cached again per view key until
 * recycleBitmaps releases both caches.
 */
package android.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View

/**
 * The JVM getter for textSize is named textSizeValue; getTextSizeValue below returns the same
 * field.
 */
abstract class BaseStyleRenderer(var name: String, var tag: String, val groupKey: String?, var size: Int, @get:JvmName("textSizeValue") var textSize: Int, val enabled: Boolean, val hasCache: Boolean) {

    companion object {
        val primaryColor = Color.rgb(73, 93, 141)
        val darkColor = Color.rgb(96, 112, 145)
        val lightColor = Color.rgb(173, 198, 255)
        val grayColor = Color.rgb(188, 197, 212)
        val DEFAULT_HUD_START_OFFSET = primaryColor
        val DEFAULT_HUD_MAX_OFFSET = grayColor
    }

    /**
     * Composite keys are built by string concatenation, so a null qualifier adds the text "null":
     * getRawValueFor("font", null) reads "fontnull" before "font".
     */
    val values: MutableMap<String?, Any> = HashMap()

    /**
     * Holds one decoded bitmap per resource id, shared by the plain and decorated paths of
     * getBitmap; an entry may be null when decoding returns null.
     */
    val bitmapsByResId: MutableMap<Int, Bitmap?> = HashMap()
    /**
     * Holds decorated bitmaps keyed by whatever getViewKey returns.
     */
    val bitmapsByView: MutableMap<Any, Bitmap> = HashMap()


    /**
     * getPointValue uses this scale, while getScaledStyle uses the smaller font scale below.
     */
    open fun getScale(): Float {
        return AppHost.instance.getMaxScale(RenderContext.MAIN)
    }

    open fun getFontScale(): Float {
        return AppHost.instance.getMinScale(RenderContext.MAIN)
    }

    fun isEnabled(): Boolean {
        return this.enabled
    }

    fun getTextSizeValue(): Int {
        return this.textSize
    }

    /**
     * Throws if neither key+state nor key holds a style; for example, a style scale of 1.5 with a
     * font scale of 0.8 gives 1.2.
     */
    fun getScaledStyle(key: String, state: AngleMode?): TextMetrics {
        val style = getStyleFor(key, state)!!
        return TextMetrics(style.text, style.lines, style.scale * getFontScale())
    }

    abstract fun drawLayer(canvas: Canvas, displayView: HapticDisplayView)

    /**
     * -1 marks a missing value, which getBitmap treats as "no resource" and answers with null.
     */
    fun getIntValue(key: String?): Int {
        val value = getRawValue(key) ?: return -1
        return value as Int
    }

    fun getIntValueFor(key: String, state: AngleMode?): Int {
        val value = getRawValueFor(key, state) ?: return -1
        return value as Int
    }

    fun getStyle(key: String?): TextMetrics? {
        return getRawValue(key) as TextMetrics?
    }

    fun getStyleFor(key: String, state: AngleMode?): TextMetrics? {
        return getRawValueFor(key, state) as TextMetrics?
    }

    /**
     * Checks the matching cache first, then decodes the resource at most once per id, then
     * optionally decorates it per view.
     */
    fun getBitmap(resourceId: Int, view: View?): Bitmap? {
        if (resourceId == -1) {
            return null
        }

        val activity = AppHost.instance.getCalculatorActivity()!!
        val viewKey = getViewKey(view)

        // Decorated bitmaps are cached per view key, plain ones per resource id
        val cache = if (viewKey == null) this.bitmapsByResId else this.bitmapsByView
        val keyToCheck = viewKey ?: resourceId

        var bitmap: Bitmap? = cache[keyToCheck]
        if (bitmap != null) {
            return bitmap
        }

        bitmap = this.bitmapsByResId[resourceId]
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId)
            this.bitmapsByResId[resourceId] = bitmap
        }

        if (viewKey == null) {
            return bitmap
        }

        // If decorate returns null, the plain bitmap is returned and nothing is stored under the
        // view key, so decoration is tried again on the next call.
        val decorated = decorateBitmap(view, bitmap)
        if (decorated == null) {
            return bitmap
        }

        this.bitmapsByView[viewKey] = decorated
        return decorated
    }

    /**
     * With the default getViewKey returning null, getBitmap only reaches this hook when a subclass
     * overrides both methods.
     */
    open fun decorateBitmap(view: View?, bitmap: Bitmap?): Bitmap? {
        return null
    }

    fun getBitmapByKey(key: String?, view: View): Bitmap? {
        val resourceId = getRawValue(key) as Int
        return getBitmap(resourceId, view)
    }

    fun createPaint(): Paint {
        val paint = Paint()
        paint.setFlags(1)
        return paint
    }

    /**
     * Text size is variant times the scaled style scale: variant 20 with scale 1.2 gives 24. The
     * color is set only when colorKey has a value; otherwise Paint keeps its default.
     */
    fun createTextPaint(textKey: String, colorKey: String?, state: AngleMode?, variant: Float): Paint {
        val metrics = getScaledStyle(textKey, state)
        val colorValue = getIntegerValue(colorKey)

        val paint = createPaint()
        paint.setTypeface(Typeface.create(metrics.text, metrics.lines))
        paint.setTextSize(variant * metrics.scale)

        if (colorValue != null) {
            paint.setColor(colorValue!!)
        }
        return paint
    }

    abstract fun measureSegmentedText(view: SegmentedTextView, style: Boolean): PointF

    abstract fun measureLayout(activity: CalcMode, layout: CalcLayout, kaDesired: Int, zoaDesired: Int, style: Boolean, border: Boolean, kaVisible: Boolean): RectF

    /**
     * Int values are widened, so a table entry may be stored as either Int or Float.
     */
    fun getFloatValue(key: String?): Float? {
        val value = getRawValue(key) ?: return null
        if (value is Int) {
            return value.toFloat()
        }
        return value as Float
    }

    /** A point stored under [key]; [scaled] multiplies it by the renderer's scale. */
    fun getPointValue(key: String?, scaled: Boolean): PointF? {
        val value = getRawValue(key) as? PointF ?: return null
        // The unscaled path returns the stored instance itself, so changing it changes the table;
        // the scaled path builds a new point.
        return if (scaled) PointF(value.x * getScale(), value.y * getScale()) else value
    }

    fun getFloatValueFor(key: String, state: AngleMode): Float? {
        val value = getRawValueFor(key, state) ?: return null
        if (value is Int) {
            return value.toFloat()
        }
        return value as Float
    }

    /**
     * The suffix is appended directly, so "gap" with "Land" reads the key "gapLand".
     */
    fun getFloatValueWithSuffix(key: String, suffix: String): Float? {
        val value = getRawValue(key + suffix) ?: return null
        if (value is Int) {
            return value.toFloat()
        }
        return value as Float
    }

    fun getIntegerValue(key: String?): Int? {
        return getRawValue(key) as Int?
    }

    fun getIntegerValueForState(key: String, displayView: HapticDisplayView): Int? {
        return getRawValueForState(key, displayView) as Int?
    }

    /**
     * Skips the cell-type step of getValueWithFallback and goes straight to the modifier chain.
     */
    fun getIntegerValueWithFlags(key: String, kaType: BorderStyle2?, active: Boolean, variant: BorderStyle?): Int? {
        return getValueWithModifiers(key, active, kaType, variant) as Int?
    }

    open fun getViewKey(view: View?): Any? {
        return null
    }

    fun getRawValue(key: String?): Any? {
        return this.values[key]
    }

    /**
     * Reads key+state before the bare key, matching what putValue writes.
     */
    fun getRawValueFor(key: String, state: AngleMode?): Any? {
        val stateValue = this.values[key + state]
        if (stateValue != null) {
            return stateValue
        }
        return this.values[key]
    }

    fun getRawValueForState(key: String, displayView: HapticDisplayView): Any? {
        val cellType = displayView.getCurrentValue()
        val active = displayView.isKeySelected()
        val kaType = displayView.getCurrentKind()
        // Disabled takes precedence over pressed; an enabled view that is not pressed passes no
        // variant.
        val variant = if (!displayView.isEnabled) BorderStyle.DISABLED else if (displayView.isPressed) BorderStyle.PRESSED else null
        return getValueWithFallback(key, cellType, active, kaType, variant)
    }

    /**
     * The order is key+cellType+variant (only when a variant is given), then key+cellType, then
     * the modifier chain, which never includes the cell type.
     */
    fun getValueWithFallback(key: String, cellType: CellType?, active: Boolean, kaType: BorderStyle2?, variant: BorderStyle?): Any? {
        if (variant != null) {
            val variantValue = this.values[key + cellType + variant]
            if (variantValue != null) {
                return variantValue
            }
        }

        val cellTypeValue = this.values[key + cellType]
        if (cellTypeValue == null) {
            return getValueWithModifiers(key, active, kaType, variant)
        }

        return cellTypeValue
    }

    // Tries the most specific key combination first, ending with the bare key
    fun getValueWithModifiers(key: String, active: Boolean, kaType: BorderStyle2?, variant: BorderStyle?): Any? {
        val stateSuffix = getStateSuffix(active)

        // With every qualifier present, the order is key+suffix+kaType+variant,
        // key+kaType+variant, key+suffix+variant, key+variant, key+suffix+kaType, key+kaType,
        // key+suffix, key.
        if (variant != null) {
            if (kaType != null) {
                val candidate = this.values[key + stateSuffix + kaType + variant]
                if (candidate != null) {
                    return candidate
                }
                val candidate2 = this.values[key + kaType + variant]
                if (candidate2 != null) {
                    return candidate2
                }
            }
            val candidate3 = this.values[key + stateSuffix + variant]
            if (candidate3 != null) {
                return candidate3
            }
            val candidate4 = this.values[key + variant]
            if (candidate4 != null) {
                return candidate4
            }
        }

        if (kaType != null) {
            val candidate5 = this.values[key + stateSuffix + kaType]
            if (candidate5 != null) {
                return candidate5
            }
            val candidate6 = this.values[key + kaType]
            if (candidate6 != null) {
                return candidate6
            }
        }

        val candidate7 = this.values[key + stateSuffix]
        if (candidate7 == null) {
            return this.values[key]
        }

        return candidate7
    }

    fun getStringValue(key: String?): String? {
        return getRawValue(key) as String?
    }

    /**
     * The suffix depends only on active, and the put methods use the same one, so written and read
     * keys line up.
     */
    fun getStateSuffix(active: Boolean): String {
        if (active) {
            return SeriesEvaluator.decodeString("")
        }
        return RadioSelectionGroup.decryptString("")
    }

    /**
     * Any bitmap returned earlier by getBitmap is recycled here, so callers must not draw it
     * afterwards; later calls decode the bitmaps again.
     */
    fun recycleBitmaps() {
        for (bitmap in this.bitmapsByView.values) {
            bitmap.recycle()
        }
        this.bitmapsByView.clear()

        for (bitmap in this.bitmapsByResId.values) {
            bitmap!!.recycle()
        }
        this.bitmapsByResId.clear()
    }

    abstract fun drawIndexed(canvas: Canvas, startX: Int, startY: Int, index: Int, active: Boolean)

    abstract fun drawDisplay(canvas: Canvas, style: CalcDisplayLayout)

    abstract fun drawState(canvas: Canvas, displayView: HapticDisplayView)

    abstract fun drawFlagState(canvas: Canvas, view: FlagStateView)

    abstract fun drawSegmentedText(canvas: Canvas, view: SegmentedTextView, x: Int, y: Int, index: Int)

    abstract fun drawExpressionText(canvas: Canvas, view: ExpressionTextView)

    abstract fun drawView(canvas: Canvas, view: View)

    fun putValue(key: String, state: AngleMode, value: Any) {
        putRawValue(key + state, value)
    }

    /**
     * Missing qualifiers add nothing, giving the key forms that lookups try without the state
     * suffix (key+kaType+variant, key+variant, key+kaType, key).
     */
    fun putValueWithModifiers(key: String, kaType: BorderStyle2?, variant: BorderStyle?, value: Any) {
        val prefix = if (kaType != null) "" + kaType else ""
        val suffix = if (variant != null) "" + variant else ""
        this.values[key + prefix + suffix] = value
    }

    fun putRawValue(key: String?, value: Any) {
        this.values[key] = value
    }

    fun putValueWithSuffix(key: String, suffix: String, value: Any) {
        this.values[key + suffix] = value
    }

    /**
     * Writes the key+suffix+variant and key+suffix forms that getValueWithModifiers tries.
     */
    fun putValueWithState(key: String, active: Boolean, variant: BorderStyle?, value: Any) {
        val stateSuffix = "" + getStateSuffix(active)
        val variantStr = if (variant != null) "" + variant else ""
        this.values[key + stateSuffix + variantStr] = value
    }

    /**
     * Writes the most specific form a lookup tries, key+suffix+kaType+variant, or a shorter form
     * when qualifiers are null.
     */
    fun putValueWithStateAndModifiers(key: String, active: Boolean, kaType: BorderStyle2?, variant: BorderStyle?, value: Any) {
        val stateSuffix = "" + getStateSuffix(active)
        val kaTypeStr = if (kaType != null) "" + kaType else ""
        val variantStr = if (variant != null) "" + variant else ""
        this.values[key + stateSuffix + kaTypeStr + variantStr] = value
    }

    abstract fun drawOverlay(canvas: Canvas, state: HapticDisplayView)
}
