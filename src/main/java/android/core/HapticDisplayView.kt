/*
 * A key view that binds an ActionHandler and label, sends its action to the session and gives a
 * click sound plus haptic feedback. bindModel sets the current model and the shown text, while
 * setPendingModel stores a second model and label. isSelected and hapticFeedback choose between
 * the two models with a Boolean. display routes an action through applyValue either to the session
 * or to a details dialog. onDraw hands all painting to the theme renderer from UiHelper, and
 * displayState combines session enablement, the lock flag and the checker into a BorderStyle.
 */
package android.core

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.media.AudioManager
import android.os.Build
import android.os.CombinedVibration
import android.os.Handler
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.core.content.ContextCompat

/**
 * Key view that is drawn by the current theme and gives haptic feedback.
 */
class HapticDisplayView(context: Context, owner: ColorKeys) : KeyButton(context, owner) {

    /**
     * Null until bindModel runs; getCurrentValue, getCurrentKind and onDraw dereference it with
     * !!, so the key must be bound before it is drawn or pressed.
     */
    var model: ActionHandler? = null
        private set
    private var label: String? = null
    private var handler: Handler? = null
    private var lastText: String? = null
    private var mode: Int = 0
    var longPressTask: Runnable? = null
        private set
    var listener: FormatSpec? = null
    var checker: ActivatableItem? = null
    /**
     * An optional second action with its own label; getPendingValue falls back to ActionType2.NONE
     * while it is null.
     */
    private var pendingModel: ActionHandler? = null
    var hapticsLocked: Boolean = false

    private var secondary: Boolean = false
    private var repeatCount: Int = 1
    private var column: Int = 0
    private var row: Int = 0

    /** True for a key of the second (shifted) grid. */
    fun setSecondary(value: Boolean) {
        secondary = value
    }

    fun isSecondary(): Boolean = secondary

    /** The number of grid columns the key spans. */
    fun setRepeatCount(value: Int) {
        repeatCount = value
    }

    fun getRepeatCount(): Int = repeatCount

    fun setColumn(value: Int) {
        column = value
    }

    fun getColumn(): Int = column

    fun setRow(value: Int) {
        row = value
    }

    fun getRow(): Int = row

    /** Binds the key's action and label (see [bindModel]). */
    fun setPendingModel(action: ActionHandler, text: String?, useDefault: Boolean) {
        bindModel(action, text, useDefault)
    }

    /** The action and label the key shows while shifted (see [setPendingModel]). */
    fun setDisplayModel(pending: ActionHandler?, text: String?) {
        setPendingModel(pending, text)
    }

    /** The grid row of the key (see [setRow]). */
    fun hapticFeedback(rowIndex: Int) {
        setRow(rowIndex)
    }

    /** The number of grid columns the key spans (see [setRepeatCount]). */
    fun setScaleClamped(span: Int) {
        setRepeatCount(span)
    }

    /** True while the key is held down (its haptic state is locked until release). */
    var isHapticsLocked: Boolean
        @JvmName("hapticsLockedState") get() = hapticsLocked
        @JvmName("hapticsLockedState") set(value) {
            hapticsLocked = value
        }

    companion object {
        /** Gives the key's press feedback (sound/vibration), for the pending or the current action. */
        @JvmStatic
        fun triggerHaptic(view: HapticDisplayView, enforce: Boolean) {
            view.hapticFeedback(enforce)
        }

        /** The handler that runs the key's long-press task, if one is posted. */
        @JvmStatic
        fun handlerOf(view: HapticDisplayView): Handler? = view.handler

        /** The task that repeats or completes the key's action while it is held. */
        @JvmStatic
        fun longPressTaskOf(view: HapticDisplayView): Runnable? = view.longPressTask

        @JvmStatic
        fun setHandler(view: HapticDisplayView, handler: Handler?) {
            view.setHandler(handler)
        }

        @JvmStatic
        fun setMode(view: HapticDisplayView, mode: Int) {
            view.setMode(mode)
        }

        /** The text the key shows. */
        @JvmStatic
        fun labelOf(view: HapticDisplayView): String = view.label ?: ""

        /** The text the key's own action was bound with. */
        @JvmStatic
        fun lastTextOf(view: HapticDisplayView): String = view.lastText ?: ""
    }

    init {
        applyDefaults()
    }

    /**
     * Keeps the key from taking focus and removes its background, so only the theme's drawing in
     * onDraw shows; the long-press task and both listeners are created here with this view.
     */
    private fun applyDefaults() {
        isFocusable = false
        isFocusableInTouchMode = false
        isClickable = true
        @Suppress("DEPRECATION")
        setBackgroundDrawable(null)
        isSoundEffectsEnabled = true

        longPressTask = PollRunnable(this)
        setOnTouchListener(OverlayTouchListener(this))
        setOnLongClickListener(LongPressListener(this))
    }

    fun bindModel(action: ActionHandler, text: String?, useDefault: Boolean) {
        model = action
        lastText = text

        // The shown label is resolved from the action, the text and the three flags; invalidate
        // makes the theme redraw it.
        val displayText = Messages.resolveLabel(action, text, false, false, useDefault)
        setText(displayText)
        invalidate()
    }

    fun setPendingModel(pending: ActionHandler?, text: String?) {
        pendingModel = pending
        label = text
    }

    private fun applyValue(action: ActionType2, s: String) {
        DetailLogger.instance.logMode(action)

        // When the decimal setting is off, the three detail actions cancel pending session work
        // and open a details dialog instead of reaching the session; every other action goes to
        // this key's session with s after the resume time is updated.
        val detailValue = action == ActionType2.DETAIL_PRIMARY || action == ActionType2.DETAIL_SECONDARY || action == ActionType2.DETAIL_TERTIARY
        if (detailValue && !AppSettings.settings.isShowDecimal()) {
            val manager = SessionController.getInstance()!!
            manager.cancelPending()
            openDetails(action)
        } else {
            DeviceReportBuilder.updateResumeTime()
            val session = UiHelper.instance.getSessionFor(this)!!
            session.onAction(action, s)
        }
    }

    private fun openDetails(action: ActionType2) {
        val dialog = NBaseCommandDialog().apply {
            this.target = action
        }
        dialog.show("")
    }

    fun getCurrentValue(): ActionType2 = model!!.getActionType()

    fun getPendingValue(): ActionType2 {
        return pendingModel?.getActionType() ?: ActionType2.NONE
    }

    fun getCurrentKind(): BorderStyle2 = model!!.getBorderStyle()

    /**
     * The checks run in order, so DISABLED wins: a locked key whose current action is not enabled
     * reports DISABLED, and ACTIVE needs both no lock and an active checker.
     */
    val displayState: BorderStyle
        get() {
            if (!isSelected(false)) return BorderStyle.DISABLED
            if (hapticsLocked) return BorderStyle.LOCKED
            return if (isCheckerReady()) BorderStyle.ACTIVE else BorderStyle.NORMAL
        }

    private fun isCheckerReady(): Boolean = checker?.isActive() == true

    fun display(action: ActionType2, label: String) {
        applyValue(action, label)
    }

    fun setMode(n: Int) {
        mode = n
    }

    fun getMode(): Int = mode

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    /** The handler that repeats the key's action while it is held, or null when none is posted. */
    fun getRepeatHandler(): Handler? = handler

    /** Gives the key's press feedback (see [hapticFeedback]). */
    fun triggerHaptic(usePending: Boolean) {
        hapticFeedback(usePending)
    }

    private fun setupClickEffect(vibrator: Vibrator): VibrationEffect {
        // A 0 ms delay, then 24 ms on; -1 plays the waveform once, and with amplitude control the
        // 24 ms segment uses amplitude 144.
        val timings = longArrayOf(0L, 24L)
        return if (vibrator.hasAmplitudeControl()) {
            VibrationEffect.createWaveform(timings, intArrayOf(0, 144), -1)
        } else {
            VibrationEffect.createWaveform(timings, -1)
        }
    }

    private fun hasVibratePermission(context: Context): Boolean {
        val permission = ContextCompat.checkSelfPermission(context, FormatSettings2.decode(""))
        return PackageManager.PERMISSION_GRANTED == permission
    }

    private fun vibrate(context: Context, useEffect: Boolean, durationMs: Long) {
        if (!hasVibratePermission(context)) return

        val audioManager = context.getSystemService(ArgStringDecoder.decodeXor("")) as AudioManager
        // Only the effect path stops at ringer mode 0; the plain vibration still runs then.
        if (useEffect && audioManager.ringerMode == 0) return

        // From API 31 the VibratorManager path is used and durationMs is ignored: the effect path
        // plays a predefined effect, the other path the fixed 24 ms waveform.
        if (Build.VERSION.SDK_INT >= 31) {
            val manager = context.getSystemService(VibratorManager::class.java)
            if (manager == null) return
            val vibrator = manager.defaultVibrator
            if (vibrator == null || !vibrator.hasVibrator()) return

            // Touch usage for the effect; otherwise media usage on API 33 and up, and notification
            // usage below that.
            val usage = if (useEffect) VibrationAttributes.USAGE_TOUCH
                        else if (Build.VERSION.SDK_INT >= 33) VibrationAttributes.USAGE_MEDIA
                        else VibrationAttributes.USAGE_NOTIFICATION
            val attrs = VibrationAttributes.Builder().setUsage(usage).build()
            val effect = if (useEffect) VibrationEffect.createPredefined(2)
                         else setupClickEffect(vibrator)
            manager.vibrate(CombinedVibration.createParallel(effect), attrs)
            return
        }

        // Before API 31 both paths play a single pulse of durationMs; amplitude -1 is the default
        // amplitude.
        if (Build.VERSION.SDK_INT >= 26) {
            val vibrator = context.getSystemService(FormatSettings2.decode("")) as Vibrator
            if (vibrator.hasVibrator()) vibrator.vibrate(VibrationEffect.createOneShot(durationMs, -1))
        } else {
            val vibrator = context.getSystemService(FormatSettings2.decode("")) as Vibrator
            if (vibrator.hasVibrator()) @Suppress("DEPRECATION") vibrator.vibrate(durationMs)
        }
    }

    private fun hapticFeedback(usePending: Boolean) {
        val settings = AppSettings.settings
        // The click sound is told whether the chosen action, pending or current, is not enabled.
        if (settings.displayMode()) {
            SoundHolder.instance.playClick(this, !isSelected(usePending))
        }

        // Everything thrown here is caught and ignored, so a feedback failure never interrupts the
        // press.
        try {
            when (settings.getFormatKind()) {
                HapticMode.SYSTEM -> {
                    // SYSTEM mode tries the view's own haptic feedback first and falls back to the
                    // predefined vibration effect only when that call returns false.
                    if (!performHapticFeedback(3)) {
                        val context = context
                        if (hasVibratePermission(context)) {
                            vibrate(context, true, 24L)
                        }
                    }
                }
                HapticMode.VIBRATION -> {
                    val context = context
                    if (hasVibratePermission(context)) {
                        vibrate(context, false, 24L)
                    }
                }
                else -> {}
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    private fun isSelected(usePending: Boolean): Boolean {
        // Asks the key's session whether the pending or the current action is enabled; throws if
        // the view has no session.
        val session = UiHelper.instance.getSessionFor(this)!!
        return if (usePending) {
            session.isEnabled(getPendingValue())
        } else {
            session.isEnabled(getCurrentValue())
        }
    }

    override fun onDraw(canvas: Canvas) {
        // save and restore stop canvas changes made by the theme from carrying over past this
        // draw.
        canvas.save()
        val renderer = UiHelper.instance.getTheme(getOwner())!!
        renderer.drawView(canvas, this)
        renderer.drawOverlay(canvas, this)
        // The top layer is skipped only for a read-only model whose action is not enabled.
        if (!model!!.isReadOnly() || isSelected(false)) {
            renderer.drawLayer(canvas, this)
        }
        canvas.restore()
    }
}
