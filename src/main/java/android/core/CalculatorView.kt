/*
 * Hosts the calculator screen: a display frame holding a CalcDisplayLayout and its overlay, beside
 * a keypad view that is rebuilt from settings and always carries the id buttonBox. As the
 * CalculatorCallbacks target it launches activities from AppHost's calculator activity, opens
 * ValueInsertAction dialogs and passes refresh requests on to the display layout. Layout changes
 * go through requestRefresh into refreshLayout, which rebuilds the keypad and then sets padding,
 * constraints and window colours, while onMeasure rescales whenever the measured size moves more
 * than two pixels. Redraws and screen resets are each posted to the main looper at most once until
 * onDraw clears their flags. initViews sets config, displayFrame and keypad, so it has to run
 * before the methods that dereference them.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.syredex.AlternativeActivity
import app.syredex.utils.RecognizeImageResult
import app.syredex.view.camera.CameraActivity
import app.syredex.view.constants.ConstantsActivity
import app.syredex.view.conversions.ConversionsActivity
import app.syredex.view.memory.MemoryActivity
import app.syredex.view.resulthistory.ResultHistoryActivity

import cz.syredex.pro.R

import java.math.BigDecimal

class CalculatorView : ConstraintLayout, CalculatorCallbacks {

    companion object {
        /** Marks whether a redraw of [view] is already posted. */
        @JvmStatic
        fun setUpdatePending(view: CalculatorView, pending: Boolean) {
            view.updatePending = pending
        }

        /**
         * A fling on the main display: which swipe runs which command is not in the code, so no fling is taken
         * (false lets the view handle it as a plain touch).
         */
        @JvmStatic
        fun onFling(down: android.view.MotionEvent?, up: android.view.MotionEvent): Boolean = false

        /** Is the fling a display gesture (see [onFling])? */
        @JvmStatic
        fun isFlingGesture(down: android.view.MotionEvent?, up: android.view.MotionEvent): Boolean = onFling(down, up)
    }

    /**
     * Size last used for rescaling in onMeasure; resetScale zeroes both so the next measure does
     * not fall inside the two-pixel tolerance.
     */
    private var lastHeight: Int = 0
    private var lastWidth: Int = 0
    /**
     * Set true at construction and false by disableReset; while true requestRefresh rebuilds at
     * once, otherwise the rebuild is posted.
     */
    private var initialized: Boolean = false
    /**
     * True while a posted refreshLayout is waiting, so further requestRefresh calls do not post
     * another one.
     */
    private var layoutPending: Boolean = false
    private var updatePending: Boolean = false
    /**
     * Guards scheduleRedraw so only one RedrawTask is queued per frame; onDraw clears it.
     */
    private var redrawPosted: Boolean = false
    lateinit var displayFrame: FrameLayout
    /**
     * The keypad view; null until rebuildKeypad first runs, and replaced on every rebuild.
     */
    var calculatorView: BaseKeypadView? = null

    lateinit var keypad: CalcDisplayLayout
    private var config: CalcModePrefs? = null
    /**
     * rebuildKeypad hands this value to each new keypad view it creates.
     */
    var settings: SessionController? = null

    /** The session the keypad and the hardware keys talk to: the one set here, else the running one. */
    override fun getSettings(): CalculatorSession? = settings ?: SessionController.getInstance()

    /**
     * initLayout only marks the view initialized, enables onDraw, makes it focusable and registers
     * it as key listener; child views come later from initViews.
     */
    constructor(context: Context) : super(context) {
        initLayout()
    }

    override fun isInteractive(): Boolean = true
    override fun isLocked(): Boolean = false
    override fun setPreference(key: String, value: Boolean) {
        AppHost.instance.setPreference(key, value)
    }
    override fun setKeyFeedback(enabled: Boolean) {
        keypad.chartView?.setKeyFeedback(enabled, settings)
    }
    override fun bindView() {
        AppHost.instance.invalidateTree(this)
    }

    override fun refreshAll() {
        Checks.instance.failDefault()
    }
    /**
     * Returns -1 on both paths. Starts the history screen with request code 4, passing the
     * session's flavor and connection-state names, and plays the slide animation only when replac
     * is true.
     */
    override fun openHistory(replac: Boolean): Int {
        if (AlternativeActivity.isOpen(ResultHistoryActivity::class.java)) return -1
        val host = AppHost.instance.calculatorActivity!!
        val intent = Intent(host, ResultHistoryActivity::class.java)
        intent.putExtra("", settings!!.getFlavor().name)
        intent.putExtra("", settings!!.getConnectionState().name)
        host.startActivityForResult(intent, 4)
        if (replac) host.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
        return -1
    }

    /**
     * Returns null whether or not the screen is launched; started with request code 1 unless it is
     * already open.
     */
    override fun openConstants(): PropertyEntry? {
        if (AlternativeActivity.isOpen(ConstantsActivity::class.java)) return null
        val host = AppHost.instance.calculatorActivity!!
        val intent = Intent(host, ConstantsActivity::class.java)
        host.startActivityForResult(intent, 1)
        return null
    }

    override fun openConversions(): BigDecimal? {
        if (AlternativeActivity.isOpen(ConversionsActivity::class.java)) return null
        val host = AppHost.instance.calculatorActivity!!
        val intent = Intent(host, ConversionsActivity::class.java)
        // The conversions screen receives the session's current value; a null settings throws
        // here.
        intent.putExtra("", settings!!.currentValue())
        host.startActivityForResult(intent, 1)
        return null
    }

    override fun openMemory() {
        if (AlternativeActivity.isOpen(MemoryActivity::class.java)) return
        val host = AppHost.instance.calculatorActivity!!
        val intent = Intent(host, MemoryActivity::class.java)
        intent.putExtra("", RecognizeImageResult.decode(""))
        host.startActivityForResult(intent, 1)
    }

    /**
     * Starts the camera activity when the host reports a camera, otherwise falls back to the
     * host's image picker.
     */
    override fun openCamera() {
        if (AlternativeActivity.isOpen(CameraActivity::class.java)) return
        val host = AppHost.instance.calculatorActivity!!
        if (CameraActivity.hasCamera(host)) {
            host.startActivity(Intent(host, CameraActivity::class.java))
        } else {
            CameraActivity.launchPicker(host.imagePicker)
        }
    }

    override fun openMemoryKeep() {
        if (AlternativeActivity.isOpen(MemoryActivity::class.java)) return
        // The session state is saved before the memory screen opens, so that screen starts after
        // the save.
        settings!!.saveState(true)
        val host = AppHost.instance.calculatorActivity!!
        val intent = Intent(host, MemoryActivity::class.java)
        intent.putExtra("", NameStrings.xorDecode(""))
        host.startActivityForResult(intent, 1)
    }

    override fun showToast(message: String) {
        val host = AppHost.instance.currentActivity!!
        DialogUtils.instance.showSimpleMessage(host, message)
    }

    override fun showError(title: String, exception: Exception?) {
        // exception must not be null; its message is appended to the formatted title text.
        showAlert(NameStrings.xorDecode(""), StringFormatter.instance.getMessage(title) + "" + exception!!.message)
    }

    override fun showAlert(title: String, text: String) {
        val host = AppHost.instance.currentActivity!!
        DialogUtils.instance.showMessageDialog(host, title, text)
    }

    override fun showInfo() {
        val host = AppHost.instance.calculatorActivity!!
        // Does nothing when the calculator activity is not active.
        if (!host.isActive()) return
        ValueInsertAction(this).showInfo()
    }

    /**
     * Posts only when config.isEditable holds (the same flag isTablet returns) and no redraw is
     * queued, so repeated calls before the next frame collapse into one RedrawTask carrying the
     * first call's destructive value.
     */
    override fun scheduleRedraw(destructive: Boolean) {
        if (config!!.isEditable && !redrawPosted) {
            Handler(Looper.getMainLooper()).post(RedrawTask(this, destructive))
            redrawPosted = true
        }
    }

    override fun flushInput() {
        // Refreshes the checker of the focused panel; nothing happens when no panel has focus or
        // it has no checker.
        val panel = calculatorView!!.focusedPanel()
        if (panel != null) {
            panel.checker?.refresh()
        }
    }

    override fun allowsSave(): Boolean = true

    fun disableReset() {
        initialized = false
    }

    override fun getHostView(): Any = this

    override fun clearKeypad() {
        keypad.resetStack()
    }

    override fun clearEntry() {
        keypad.refreshInput()
    }

    override fun resetKeypad() {
        keypad.refreshInputPanel()
    }

    override fun onReset() {
        keypad.refreshInputState()
    }

    /**
     * Opens the first expression-builder entry whose title equals value, in CalcState.ITEM mode;
     * no match leaves everything unchanged. Needs a current session with a non-null calcMode.
     */
    override fun onItemSelected(value: String) {
        for (item in AppSettings.instance.getExpressionBuilder().entries) {
            if (item.title == value) {
                val host = AppHost.instance.calculatorActivity!!
                val mode = CalcState.ITEM
                val parser = SessionController.current()
                host.openItem(mode, value, parser!!.calcMode!!, AppSettings.instance.isEditable)
                break
            }
        }
    }

    /**
     * The title is read from the clipboard, and setTitle writes it there.
     */
    override fun getTitle(): String? {
        return ClipboardHelper.instance.readClipboardText()
    }

    override fun setTitle(title: String) {
        ClipboardHelper.instance.copyToClipboard(title)
    }

    /**
     * Looks up the rule named by the configured expression text, then by the default expression
     * text; null when neither matches.
     */
    override fun resolveResult(): Any? {
        val registry = RuleRegistry
        val theme = registry.findRuleByName(config!!.expressionText)
        return theme ?: registry.findRuleByName(AppSettings.instance.defaultExpressionText)
    }

    override fun setBusy(busy: Boolean) {
    }

    /**
     * Only in CalcMode.LIVE; at most one ScreenResetTask is queued until onDraw or
     * setUpdatePending clears updatePending.
     */
    override fun scheduleUpdate() {
        if (SessionController.current()!!.calcMode == CalcMode.LIVE && !updatePending) {
            Handler(Looper.getMainLooper()).post(ScreenResetTask(this))
            updatePending = true
        }
    }

    override fun bindKeyListener(callback: ActionCallback) {
        keypad.handleEvent(callback)
    }

    override fun onPause() {
    }

    override fun isSaveable(): Boolean = true

    override fun setDisplayMode(mode: DisplayMode) {
        keypad.prepareMode(mode)
    }

    override fun hasKeypad(): Boolean = true

    /**
     * Ignored while the host is inactive or finishing. KEY_CHOICE builds its choices from the
     * keypad layout for the current orientation and for whether the connection state is
     * BufferSign.NEGATIVE; actions not listed do nothing.
     */
    override fun onAction(action: ActionType2) {
        val app = AppHost.instance
        val host = app.calculatorActivity!!
        if (host.isActive() && !host.isFinishing) {
            val dialog = ValueInsertAction(this)
            when (action) {
                ActionType2.NUMBER_FORMAT -> dialog.showNumberFormat()
                ActionType2.DECIMALS -> dialog.showDecimals()
                ActionType2.EXPONENT -> dialog.showExponent()
                ActionType2.SEPARATOR -> dialog.showSeparators()
                ActionType2.FRACTION -> dialog.showFraction()
                ActionType2.THEME -> dialog.showThemes()
                ActionType2.BASE -> dialog.showBase()
                ActionType2.KEYBOARD -> dialog.showKeyboards()
                ActionType2.LANGUAGE -> dialog.showLanguages()
                ActionType2.ANGLE_UNIT -> dialog.showAngleUnits()
                ActionType2.SOUND -> dialog.showSound()
                ActionType2.ROUNDING -> dialog.showRounding()
                ActionType2.KEY_CHOICE -> {
                    val keyLayout = calculatorView!!.layout!!
                    val portrait = app.isPortrait()
                    val mode = settings!!.getConnectionState() == BufferSign.NEGATIVE
                    dialog.showChoices(keyLayout.getEntries(portrait, mode))
                }
                else -> {}
            }
        }
    }

    override fun showMenu() {
        val host = AppHost.instance.calculatorActivity!!
        if (host.isActive() && !host.isFinishing) {
            val dialog = ValueInsertAction(this)
            val keypadView = calculatorView!!
            // Anchors the menu at the keypad's anchorView, or at the keypad itself when it has
            // none.
            dialog.showAt(keypadView.anchorView ?: calculatorView!!, true, false)
        }
    }

    override fun showDialog() {
        val host = AppHost.instance.calculatorActivity!!
        if (host.isActive() && !host.isFinishing) {
            ValueInsertAction(this).show()
        }
    }

    override fun showSettingsDialog() {
        val host = AppHost.instance.calculatorActivity!!
        if (!host.isActive()) return
        ValueInsertAction(this).showSettings()
    }

    override fun openSettings() {
        SettingsDialog().open(RecognizeImageResult.decode(""))
    }

    override fun showAboutDialog() {
        val host = AppHost.instance.calculatorActivity!!
        if (host.isActive() && !host.isFinishing) {
            ValueInsertAction(this).showAbout()
        }
    }

    override fun onWindowChanged() {
        requestRefresh()
    }

    override fun onLayoutChanged() {
        requestRefresh()
    }

    override fun onHide() {
    }

    override fun onNavigate() {
        keypad.refreshInput()
    }

    override fun onDisplay() {
        keypad.refresh()
    }

    /**
     * Invalidates the view tree before refreshing the display layout.
     */
    override fun onBaseChanged() {
        bindView()
        keypad.refresh()
    }

    /**
     * When initialized, the full relayout finishes before THEME_CHANGED reaches the display
     * layout; otherwise the relayout is posted and runs after the event.
     */
    fun applyTheme(theme: CalcTheme) {
        theme.activate()
        requestRefresh()
        bindKeyListener(ActionCallback.THEME_CHANGED)
    }

    fun register() {
        ViewRegistry.instance.register(this)
    }

    /**
     * An EXACTLY width takes both sizes from the specs (the height mode is not checked); any other
     * width mode uses AppHost's screen size for the current fullscreen state.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val app = AppHost.instance
        val size: Point
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            size = Point(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
        } else {
            size = app.getScreenSize(app.isFullscreen())
        }
    
        // Sizes within two pixels of the last measured ones do not trigger a rescale.
        if (size.x in (lastWidth - 2)..(lastWidth + 2) && size.y in (lastHeight - 2)..(lastHeight + 2)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
    
        // Example: after 1080×1920, a measure of 1082×1917 is skipped, while 1080×1800 is stored
        // here and triggers a rescale, repadding and a keypad layout update.
        lastWidth = size.x
        lastHeight = size.y
        updateScale(size)
        applyPadding()
        val keypadView = calculatorView!!
        keypadView.onLayoutChanged()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The scale is reset to 1 before the keypad bounds are measured, so the bounds are taken at
     * that scale. Twice a theme value is added to both bounds as a margin.
     */
    fun updateScale(target: Point?) {
        val app = AppHost.instance
        val screen = RenderContext.MAIN
        app.setScale(screen, 1.0f, 1.0f)
        val theme = app.getTheme(screen)
        val size = target ?: app.getScreenSize(app.isFullscreen())
    
        val keypadView = calculatorView!!
        val bounds = keypadView.measureBounds()
        val pointF = PointF(bounds.x, bounds.y)
        val mode = config!!.baseMode
        val keyCenterY = theme!!.getIntValueFor("", mode) * 2
        pointF.x += keyCenterY.toFloat()
        pointF.y += keyCenterY.toFloat()

        // Example, portrait: screen 1600×2560, bounds 700×1000 plus a 20 margin gives 720×1020;
        // scale = 1600/720 ≈ 2.22, and in a split mode the first value becomes min(2.22, 800/720 ≈
        // 1.11) = 1.11.
        if (isTablet()) {
            val scale = if (app.isPortrait()) size.x / pointF.x else size.y / pointF.y
            val dismiss: Float
            val isLock = SettingsFlags.isAllowed()
            // Reads as (OPTIONAL_SPLIT and allowed) or SPLIT, since && binds tighter than ||.
            if (mode == CalcState.OPTIONAL_SPLIT && isLock || mode == CalcState.SPLIT) {
                dismiss = Math.min(scale, size.x * 0.5f / pointF.x)
            } else {
                dismiss = scale
            }
            app.setScaleClamped(screen, dismiss, scale)
            return
        }
    
        // On phones the display's line spacing adds to the needed height, and width and height
        // scales are set independently.
        keypad.recalcLayout()
        pointF.y += keypad.lineSpacing
        app.setScaleClamped(screen, size.x / pointF.x, size.y / pointF.y)
    }

    /**
     * The display layout fills the frame (-1 is match_parent) and its overlay wraps its content at
     * the top-right; the locale limit can only be lowered here, never raised. rebuildKeypad runs
     * last because it reads config.
     */
    fun initViews() {
        resetScale()
        config = AppSettings.instance
        displayFrame = FrameLayout(context)
        displayFrame.id = R.id.displayFrame
        addView(displayFrame)
        keypad = CalcDisplayLayout(context)
        displayFrame.addView(keypad, FrameLayout.LayoutParams(-1, -1))
    
        val lp = FrameLayout.LayoutParams(-2, -2)
        lp.gravity = Gravity.TOP or Gravity.RIGHT
        displayFrame.addView(keypad.overlay, lp)
    
        isHapticFeedbackEnabled = true
        BaseLocaleProvider.createSettings().setLimit(Math.min(BaseLocaleProvider.createSettings().getLimit(), 269))
        rebuildKeypad()
    }

    private fun applyWindow() {
        val app = AppHost.instance
        app.setSystemUiFlags(app.calculatorActivity!!.window)
    }

    /**
     * The window flag is added even when the theme has no colour; without one the method returns
     * and both bar colours stay unchanged.
     */
    private fun applyStatusBarColor() {
        val app = AppHost.instance
        val theme = app.getTheme(RenderContext.MAIN)
        val window = app.calculatorActivity!!.window
        window.addFlags(Integer.MIN_VALUE)
        val color = theme!!.getIntegerValue("") ?: return
        window.setStatusBarColor(color)
        window.setNavigationBarColor(color)
    }

    /**
     * Tests one bit of the activity window's flags; refreshLayout compares it with AppHost's
     * fullscreen setting.
     */
    private fun isFullscreen(): Boolean {
        val host = AppHost.instance.calculatorActivity!!
        return (host.window.attributes.flags and 0x400) != 0
    }

    /**
     * Returns the same config flag that gates scheduleRedraw.
     */
    fun isTablet(): Boolean = config!!.isEditable

    private fun isWideLayout(): Boolean {
        return isTablet() && !AppHost.instance.isPortrait()
    }
    private fun initLayout() {
        initialized = true
        setWillNotDraw(false)
        isFocusable = true
        isFocusableInTouchMode = true
        AppHost.instance.setKeyListener(this, this)
    }

    /**
     * Horizontal padding scales a theme float by the minimum scale, vertical by the maximum, both
     * truncated. Example: float 8, min 1.5, max 2.0 gives 12 left/right and 16 top/bottom; no
     * float gives zero padding.
     */
    private fun applyPadding() {
        val app = AppHost.instance
        val screen = RenderContext.MAIN
        val theme = app.getTheme(screen)!!
        val scale = theme.getFloatValue("") ?: 0f
        val p1 = (app.getMinScale(screen) * scale).toInt()
        val p2 = (scale * app.getMaxScale(screen)).toInt()
        setPadding(p1, p2, p1, p2)
        // In a wide layout the keypad also gets a right margin equal to the horizontal padding.
        if (isWideLayout()) {
            val params = calculatorView!!.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, p1, 0)
            calculatorView!!.layoutParams = params
        }
    }

    /**
     * ConstraintSet side constants: 1 left, 2 right, 3 top, 4 bottom, with 0 the parent id; -1 and
     * -2 are match_parent and wrap_content. The set starts empty, so only the connections made
     * here apply.
     */
    fun applyConstraints() {
        val hasParserTree = isWideLayout()
        val isParserPresent = this.config!!.isLegacy
        val set = ConstraintSet()
    
        if (calculatorView != null) {
            calculatorView!!.layoutParams = ConstraintLayout.LayoutParams(-2, -2)
            set.connect(R.id.buttonBox, 4, 0, 4)
            // In a wide legacy layout the keypad is pinned right; when not wide and the format is
            // CENTERED it is pinned on both sides, which centres it.
            if (hasParserTree && isParserPresent) {
                set.connect(R.id.buttonBox, 2, 0, 2)
            }
            if (!hasParserTree && AppState.format == Mode2.CENTERED) {
                set.connect(R.id.buttonBox, 1, 0, 1)
                set.connect(R.id.buttonBox, 2, 0, 2)
            }
        }
    
        set.connect(R.id.displayFrame, 3, 0, 3)
        if (isTablet()) {
            displayFrame.layoutParams = ConstraintLayout.LayoutParams(if (hasParserTree) -2 else -1, -1)
            // Wide tablet: the display sits beside the keypad, left of it in legacy mode and right
            // of it otherwise, spanning the full height.
            if (hasParserTree) {
                if (isParserPresent) {
                    set.connect(R.id.displayFrame, 1, 0, 1)
                    set.connect(R.id.displayFrame, 2, R.id.buttonBox, 1)
                } else {
                    set.connect(R.id.displayFrame, 1, R.id.buttonBox, 2)
                    set.connect(R.id.displayFrame, 2, 0, 2)
                }
                set.connect(R.id.displayFrame, 4, 0, 4)
            } else {
                set.connect(R.id.displayFrame, 1, 0, 1)
                set.connect(R.id.displayFrame, 2, 0, 2)
                set.connect(R.id.displayFrame, 4, R.id.buttonBox, 3)
            }
        } else {
            displayFrame.layoutParams = ConstraintLayout.LayoutParams(-1, -2)
            set.connect(R.id.displayFrame, 1, 0, 1)
            set.connect(R.id.displayFrame, 2, 0, 2)
            set.connect(R.id.displayFrame, 4, R.id.buttonBox, 3)
        }
        displayFrame.forceLayout()
        this.setConstraintSet(set)
    }

    /**
     * Clears all three pending flags, so the next requestRefresh, scheduleRedraw or scheduleUpdate
     * can post again.
     */
    override fun onDraw(canvas: Canvas) {
        val theme = AppHost.instance.getTheme(RenderContext.MAIN)!!
        theme.drawView(canvas, this)
        layoutPending = false
        redrawPosted = false
        updatePending = false
    }

    /**
     * resetScale runs first so the next onMeasure rescales. The keypad is rebuilt before
     * applyPadding and applyConstraints because both work on the current keypad's layout params.
     */
    fun refreshLayout() {
        resetScale()
        if (isFullscreen() != AppHost.instance.isFullscreen()) {
            // System UI flags are reapplied only when the window's fullscreen bit disagrees with
            // AppHost's setting.
            applyWindow()
        }
        rebuildKeypad()
        keypad.initViews()
        keypad.requestLayout()
        applyPadding()
        applyConstraints()
        applyStatusBarColor()
        parent?.requestLayout()
        requestLayout()
        keepScreenOn = config!!.isLocked
    }

    /**
     * Runs synchronously when initialized; otherwise at most one refresh is posted, and
     * layoutPending is cleared inside the runnable before refreshLayout runs.
     */
    private fun requestRefresh() {
        if (initialized) {
            refreshLayout()
            return
        }
        if (!layoutPending) {
            post {
                layoutPending = false
                refreshLayout()
            }
            layoutPending = true
        }
    }

    /**
     * Zeroing the stored size means onMeasure rescales on its next pass unless both dimensions are
     * within two pixels of zero.
     */
    fun resetScale() {
        lastWidth = 0
        lastHeight = 0
        AppHost.instance.setScale(RenderContext.MAIN, 1.0f, 1.0f)
    }

    /**
     * Needs config and the calculator activity to be set. The new view gets the buttonBox id that
     * applyConstraints refers to, the current settings and the MAIN render context.
     */
    fun rebuildKeypad() {
        val app = AppHost.instance
        val host = app.calculatorActivity
        if (calculatorView != null) {
            this.removeView(calculatorView)
        }
        val keyLayout = SettingsFlags.createButton(
            config!!.baseMode!!,
            config!!.expressionSource,
            false
        )
        app.setOrientation(host!!, keyLayout!!, isTablet())
        calculatorView = BaseKeypadView.create(context, keyLayout)
        calculatorView!!.settings = settings
        calculatorView!!.screenMode = RenderContext.MAIN
        calculatorView!!.id = R.id.buttonBox
        addView(calculatorView)
    }
}
