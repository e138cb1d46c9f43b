/*
 * Builds and shows AlertDialogs, creates small views and layout params, and restores widget state
 * from a saved Bundle, all from one singleton object. The dialog builders pass each title, message
 * and button label through StringFormatter.getMessage. Most of them tint the dialog background
 * from the DEFAULT theme when it appears, and every dialog is shown through showDialogSafely,
 * which skips it for a finishing Activity or a CalculatorActivity that refuses dialogs. Colors and
 * paddings come from AppHost.instance, and the many !! calls make a missing theme value, window or
 * context throw rather than fall back.
 */
package android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.LightingColorFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.syredex.CalculatorActivity

object DialogUtils {
    /**
     * Java callers reach the singleton through this field or getInstance(); both return the object
     * itself.
     */
    @JvmField
    val instance: DialogUtils = this

    fun getInstance(): DialogUtils = this

    // The same helpers under the names other callers use.
    fun showMessage(context: Context, message: String) = showSimpleMessage(context, message)

    fun createHeaderView(context: Context?, text: String, useComma: Boolean): HeaderView =
        createCsvView(context, text, useComma)

    fun styleScrollView(view: View) = applyBackgroundColor(view)

    /**
     * The body is a RichTextLayout with 15dp padding on the sides and top and none at the bottom,
     * and the positive button has no listener, so it only dismisses. When finishOnDismiss is set,
     * the context must be an Activity: the cast runs at dismiss time and throws ClassCastException
     * otherwise.
     */
    fun showInfoDialog(context: Context, title: String, message: String, finishOnDismiss: Boolean) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringFormatter.getMessage(title))
        val text = RichTextLayout(context, ColorKeys.DEFAULT)
        val padding = AppHost.instance.dpToPx(15f).toInt()
        text.setPadding(padding, padding, padding, 0)
        text.setText(StringFormatter.getMessage(message))
        builder.setView(text)
        builder.setPositiveButton(StringFormatter.getMessage(ResourceStringsI.decode("")), null)
        builder.setCancelable((true))
        builder.setCancelable((true))
        if (finishOnDismiss) {
            builder.setOnDismissListener { (context as Activity).finish() }
        }
        val dialog = builder.create()
        // The tint runs from the show listener, so it is applied each time the dialog is shown.
        dialog.setOnShowListener {
            tintDialogBackground(dialog)
        }
        // The Boolean result is ignored, so a suppressed dialog is dropped silently.
        showDialogSafely(dialog)
    }

    /**
     * A null context throws at HeaderView creation. The separator passed to the FormatSpec is ','
     * when useComma is true and ';' otherwise, and the text size comes from the theme's
     * textAppearanceMedium.
     */
    fun createCsvView(context: Context?, text: String, useComma: Boolean): HeaderView {
        val colorKeys = ColorKeys.DEFAULT
        val view = HeaderView(context!!, colorKeys)
        val textSizePx: Int = AppHost.instance.getThemeTextSize(android.R.attr.textAppearanceMedium)
        val fs = FormatSpec(colorKeys, text, "", "", "", textSizePx, "", null, 0)
        fs.setSeparator(if (useComma) ',' else ';')
        view.formatSpec = fs
        return view
    }

    fun addFramedLayout(container: ViewGroup, padStart: Int, padEnd: Int): View {
        val frame = createPaddedFrame(container.context, padStart, padEnd)
        container.addView(frame)
        return frame
    }

    fun createEditText(ctx: Context?): EditText {
        return EditText(ctx)
    }

    /**
     * Start becomes the left padding and end becomes the top padding, while the right and bottom
     * stay 0.
     */
    fun createPaddedFrame(context: Context?, start: Int, end: Int): FrameLayout {
        val frame = FrameLayout(context!!)
        frame.setPadding(start, end, 0, 0)
        return frame
    }

    fun createWeightParams(width: Int, height: Int, weight: Float): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(width, height, weight)
    }

    @JvmName("createDialogContentLayout")
    fun createColumnLayout(context: Context?, includeTopPadding: Boolean = false): LinearLayout {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val padding = AppHost.instance.dpToPx(15f).toInt()
        layout.setPadding(
            padding,
            if (includeTopPadding) padding else 0,
            padding,
            padding
        )
        // Lets the layout itself hold focus, also in touch mode.
        layout.isFocusable = true
        layout.isFocusableInTouchMode = true
        return layout
    }

    /**
     * Builds a horizontal row: the given view first, then a bold label with a leading space,
     * colored from the DEFAULT theme. A missing theme or color value throws.
     */
    fun wrapWithLabel(view: View): LinearLayout {
        val context = view.context
        val wrapper = LinearLayout(context)
        wrapper.orientation = LinearLayout.HORIZONTAL
        wrapper.addView(view)
        val label = TextView(context)
        label.text = " " + StringFormatter.getMessage(ErrorStrings.decode(""))
        val textColor = AppHost.instance.getTheme(ColorKeys.DEFAULT)!!.getIntegerValue("")!!
        label.setTextColor(textColor)
        label.setTypeface(null, Typeface.BOLD)
        wrapper.addView(label)
        return wrapper
    }

    /**
     * The context comes from the container, or from the current activity when the container is
     * null. In that case the label and bar are still built but never attached, and the label is
     * still returned. The result is null when text is null.
     */
    fun addHeaderText(
        container: ViewGroup?,
        text: CharSequence?,
        includeDivider: Boolean = true,
        useSmallMargin: Boolean = false
    ): TextView? {
        val ctx = container?.context ?: AppHost.instance.getCurrentActivity()!!
        val host = AppHost.instance

        var label: TextView? = null
        val padding = host.dpToPx(15f).toInt()

        if (text != null) {
            label = TextView(ctx)
            // The message lookup happens before the uppercasing, so the translated text is what
            // gets capitalized.
            label.text = toUpperText(StringFormatter.getMessage(text.toString()))
            label.setTextAppearance(ctx, android.R.style.TextAppearance_Widget_TabWidget)
            val headerColor = host.getTheme(ColorKeys.DEFAULT)!!.getIntegerValue("")!!
            label.setTextColor(headerColor)
            // The top padding is 15dp, or a third of it with useSmallMargin; the bottom is always
            // a third. At 30px this gives a top of 30 or 10 and a bottom of 10.
            label.setPadding(0, if (useSmallMargin) padding / 3 else padding, 0, padding / 3)
            container?.addView(label)
        }

        if (includeDivider) {
            // A 2-unit color bar under the label, with the same third-of-padding bottom gap.
            val bar = ColorBarView(ctx)
            bar.setColorSource(ColorKeys.DEFAULT)
            bar.setBarHeight(2f)
            bar.setPadding(0, 0, 0, padding / 3)
            container?.addView(bar)
        }

        return label
    }

    /**
     * Throws on null input. Kotlin's uppercase() is locale-invariant, so the result does not
     * depend on the device language.
     */
    fun toUpperText(text: String?): String {
        return text!!.uppercase()
    }

    /**
     * The activity finishes both on the positive button and on cancel (back or outside touch). No
     * dismiss listener is set, so a programmatic dismiss() leaves the activity running.
     */
    fun showFinishingDialog(activity: Activity, title: String, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(StringFormatter.getMessage(title))
        val text = RichTextLayout(activity, ColorKeys.DEFAULT)
        val padding = AppHost.instance.dpToPx(15f).toInt()
        text.setPadding(padding, padding, padding, 0)
        text.setText(StringFormatter.getMessage(message))
        builder.setView(text)
        builder.setPositiveButton(StringFormatter.getMessage(ErrorStrings.decode(""))) { _, _ -> activity.finish() }
        builder.setCancelable(true)
        builder.setOnCancelListener { activity.finish() }
        val dialog = builder.create()
        dialog.setOnShowListener {
            tintDialogBackground(dialog)
        }
        showDialogSafely(dialog)
    }

    /**
     * The dialog must already have a window, or the !! throws. The theme color is read before the
     * background check, but the !! on it is only reached when a background exists.
     */
    fun tintDialogBackground(dialog: Dialog) {
        val tint = AppHost.instance.getTheme(ColorKeys.DEFAULT)!!.getIntegerValue("")
        val window = dialog.window!!
        val bg = window.decorView.background
        if (bg != null) {
            val color = tint!!
            // LightingColorFilter multiplies each RGB channel by the multiply color's RGB, here 0,
            // and then adds the tint. Every pixel's RGB therefore becomes exactly the tint while
            // its alpha stays, so a white (255,255,255) pixel turns into the tint color.
            bg.colorFilter = LightingColorFilter(0xFF000000.toInt(), color)
        }
    }

    fun showSimpleMessage(context: Context, message: String) {
        showMessageDialog(context, ErrorStrings.decode(""), message)
    }

    /**
     * Only ActivityNotFoundException is caught and turned into a long toast; any other exception
     * from startActivity propagates to the caller.
     */
    fun openLinkOrToast(context: Context, url: String, errorMessage: String) {
        try {
            val intent = Intent(ResourceStringsI.decode(""))
            intent.data = Uri.parse(url)
            intent.addCategory(ErrorStrings.decode(""))
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, StringFormatter.getMessage(errorMessage), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The message uses the builder's plain setMessage rather than a RichTextLayout.
     * finishOnDismiss needs an Activity context, or the cast throws on dismiss.
     */
    fun showMessageDialog(
        context: Context,
        title: String,
        message: String,
        finishOnDismiss: Boolean = false
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringFormatter.getMessage(title))
        builder.setMessage(StringFormatter.getMessage(message))
        builder.setPositiveButton(StringFormatter.getMessage(ResourceStringsI.decode("")), null)
        builder.setCancelable((true))
        val dialog = builder.create()
        dialog.setOnShowListener { tintDialogBackground(dialog) }
        if (finishOnDismiss) {
            dialog.setOnDismissListener { (context as Activity).finish() }
        }
        showDialogSafely(dialog)
    }

    /**
     * A null message throws before anything is shown. onConfirm runs only on the positive button;
     * the negative button, back and outside touch just close the dialog. No show listener is set,
     * so this dialog is not tinted.
     */
    fun showConfirmDialog(
        context: Context?,
        message: String?,
        onConfirm: () -> Unit,
        confirmLabel: String? = null
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringFormatter.getMessage(ErrorStrings.decode("")))
        builder.setMessage(StringFormatter.getMessage(message!!))
        builder.setPositiveButton(
            StringFormatter.getMessage(confirmLabel ?: ResourceStringsI.decode(""))
        ) { _, _ -> onConfirm() }
        builder.setNegativeButton(StringFormatter.getMessage(ErrorStrings.decode("")), null)
        builder.setCancelable((true))
        val dialog = builder.create()
        showDialogSafely(dialog)
    }

    /**
     * The saved id must match a button in the group: if findById returns null, the !! throws.
     * Nothing happens when the bundle is null or lacks the key.
     */
    fun restoreRadioSelection(savedInstanceState: Bundle?, group: CheckableGroup, key: String?) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            val id = savedInstanceState.getInt(key)
            val btn = group.findById(id)
            btn!!.setChecked(true)
        }
    }

    fun restoreCheckBox(savedInstanceState: Bundle?, checkBox: CheckBox, key: String?) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            checkBox.setChecked(savedInstanceState.getBoolean(key))
        }
    }

    /**
     * The stored int is passed straight to RadioGroup.check as a view id.
     */
    fun restoreRadioGroup(savedInstanceState: Bundle?, group: RadioGroup, key: String?) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            val id = savedInstanceState.getInt(key)
            group.check(id)
        }
    }

    fun applyBackgroundColor(view: View) {
        val color = AppHost.instance.getTheme(ColorKeys.DEFAULT)!!.getIntegerValue("")!!
        view.setBackgroundColor(color)
    }

    /**
     * Replaces every existing input filter on the field with the single length filter.
     */
    fun setMaxLength(text: EditText, maxLength: Int) {
        text.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
    }

    /**
     * Every child is vertically centered. The first flag pins it to the parent's left and
     * alignRight pins it to the right, and -1 for endOf or startOf means no sibling anchor. With
     * endOf = some id and startOf = -1, the child sits right of that view, with the given left and
     * right margins and no top or bottom margin.
     */
    fun addRelativeChild(
        parent: RelativeLayout,
        child: View?,
        centerVertically: Boolean,
        endOf: Int,
        startOf: Int,
        alignRight: Boolean,
        leftMargin: Int,
        rightMargin: Int
    ) {
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        if (centerVertically) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        if (endOf != -1) {
            lp.addRule(RelativeLayout.RIGHT_OF, endOf)
        }
        if (startOf != -1) {
            lp.addRule(RelativeLayout.LEFT_OF, startOf)
        }
        if (alignRight) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        lp.setMargins(leftMargin, 0, rightMargin, 0)
        parent.addView(child, lp)
    }

    /**
     * Returns true only when show() is called. Only one ContextThemeWrapper layer is unwrapped: a
     * context wrapped deeper, or one that is not an Activity at all, skips every check and the
     * dialog is shown.
     */
    fun showDialogSafely(dialog: AlertDialog): Boolean {
        var context: Context? = dialog.context
        if (context is ContextThemeWrapper) {
            context = context.baseContext
        }

        if (context is Activity) {
            // A CalculatorActivity can veto the dialog through canShowDialog() or
            // isDialogSuppressed() before the generic finishing check runs.
            if (context is CalculatorActivity) {
                val hostActivity = context
                if (!hostActivity.canShowDialog()) {
                    return false
                }
                if (hostActivity.isDialogSuppressed()) {
                    return false
                }
            }
            if (context.isFinishing) {
                return false
            }
        }

        dialog.show()
        return true
    }
}
