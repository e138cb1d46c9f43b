/*
 * Builds one settings section of a calculator app as a fragment, fills its controls from the
 * stored preferences and writes them back when the view goes away. onCreateView sets prefs, then
 * picks a build method by detailId. Each build method creates its widgets into the nullable fields
 * and ends by calling the matching restore method, which reads prefs into those widgets.
 * onDestroyView calls dispatchSection, which routes to the matching save method. Each save method
 * first checks one widget field of its own section for null, so only the section that was built is
 * written. Values the user types pass through InputValidator, and a failed check leaves later
 * values of that section unsaved.
 */
package android.core

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import app.syredex.utils.decodeString
import app.syredex.view.settings.SettingsActivity

import cz.syredex.pro.R

import java.util.Locale

/**
 * One instance shows a single section, chosen by detailId from the base class. The widget fields
 * of every other section stay null for the fragment's lifetime. Save methods rely on that as their
 * built-or-not marker, and restore methods dereference their fields with !!, so a restore must
 * only run after its section's build method has run.
 */
class Slider : DetailFragment2() {
    /**
     * Widget fields are assigned by the build and add methods, read by the restore and save
     * methods, and never cleared. A field belonging to an unbuilt section, or one skipped by a
     * mode check such as modeOptionCheckBox or secondDisplayCheckBox, stays null.
     */
    var landscapeExponentEdit: EditText? = null
    var extraDigitsEdit: EditText? = null
    var defaultModeRadio: RadioButton? = null
    var secondLayoutRadio: RadioButton? = null
    var limitRow: LinearLayout? = null
    var groupApostropheRadio: RadioButton? = null
    var primaryStyleRadio: RadioButton? = null
    var limitEdit: EditText? = null
    var autoRoundOnRadio: RadioButton? = null
    var thirdDisplayCheckBox: CheckBox? = null
    var feedbackLevelRow: LinearLayout? = null
    var colorPrimaryRadio: RadioButton? = null
    var portraitExponentEdit: EditText? = null
    var fifthDisplayCheckBox: CheckBox? = null
    var colorSecondaryRadio: RadioButton? = null
    var degreesRadio: RadioButton? = null
    var secondSfRadio: RadioButton? = null
    var darkCheckBox: CheckBox? = null
    var baseOptionCheckBox: CheckBox? = null
    var modeOptionCheckBox: CheckBox? = null
    var fractionNoneRadio: RadioButton? = null
    var localeSpinner: Spinner? = null
    var binGroupSpinner: Spinner? = null
    var groupCommaRadio: RadioButton? = null
    var secondViewCheckBox: CheckBox? = null
    var feedbackCheckBox: CheckBox? = null
    var radiansRadio: RadioButton? = null
    var groupSpaceRadio: RadioButton? = null
    var feedbackOptionCheckBox: CheckBox? = null
    var hapticNeverRadio: RadioButton? = null
    var signedRadio: RadioButton? = null
    var firstViewCheckBox: CheckBox? = null
    var firstBooleanCheckBox: CheckBox? = null
    var secondaryLimitEdit: EditText? = null
    /**
     * Preview display created in addScaleSlider; updateCaption pushes the current scale factor
     * into it.
     */
    var expressionView: EditView? = null
    var landscapeDigitsEdit: EditText? = null
    var primaryLimitEdit: EditText? = null
    var secondDisplayCheckBox: CheckBox? = null
    var firstDisplayCheckBox: CheckBox? = null
    /**
     * Range 0..100, set in addFeedbackOptions. Its progress is stored and restored as the feedback
     * level without conversion.
     */
    var feedbackLevelSeekBar: SeekBar? = null
    var feedbackLevelLabel: TextView? = null
    var extraExponentEdit: EditText? = null
    var firstSfRadio: RadioButton? = null
    var scaleCaption: TextView? = null
    var altModeRadio: RadioButton? = null
    var binBitsSpinner: Spinner? = null
    var colorTertiaryRadio: RadioButton? = null
    var sixthDisplayCheckBox: CheckBox? = null
    var fractionSpaceRadio: RadioButton? = null
    var fourthDisplayCheckBox: CheckBox? = null
    var groupPointRadio: RadioButton? = null
    var decimalCommaRadio: RadioButton? = null
    var generalOptionCheckBox: CheckBox? = null
    var fractionPointRadio: RadioButton? = null
    var tertiaryLimitEdit: EditText? = null
    var hapticAlwaysRadio: RadioButton? = null
    var secondaryFormatCheckBox: CheckBox? = null
    var secondaryStyleRadio: RadioButton? = null
    var hexGroupSpinner: Spinner? = null
    var autoRoundOffRadio: RadioButton? = null
    var hapticSystemRadio: RadioButton? = null
    /**
     * Holds the scale as an offset position rather than the factor itself; see getProgressFraction
     * and restoreDisplayOptions for the conversion both ways.
     */
    var scaleSeekBar: SeekBar? = null
    var octGroupSpinner: Spinner? = null
    var decimalPointRadio: RadioButton? = null
    var fractionApostropheRadio: RadioButton? = null
    var secondBooleanCheckBox: CheckBox? = null
    /**
     * Assigned in onCreateView before any build method runs. Every restore and save method
     * dereferences it with !!, so it must be set first.
     */
    var prefs: CalcModePrefs? = null
    var unsignedRadio: RadioButton? = null
    var limitCheckBox: CheckBox? = null
    var scientificCheckBox: CheckBox? = null
    var hexBitsSpinner: Spinner? = null
    var groupNoneRadio: RadioButton? = null
    var primaryFormatCheckBox: CheckBox? = null
    /**
     * Set only by buildDefaultView, so it stays null for every named section. onResume and
     * refreshKeyboardView depend on it.
     */
    var expressionAdapterView: ExpressionAdapterView? = null
    var portraitDigitsEdit: EditText? = null
    var entryLimitEdit: EditText? = null
    var octBitsSpinner: Spinner? = null
    var firstLayoutRadio: RadioButton? = null
    var fractionCommaRadio: RadioButton? = null

    /**
     * Value lists for the six number-base spinners. saveNBase stores array[selectedItemPosition],
     * so each spinner's positions are read as indexes into the array it was built with. Example:
     * hex bits at position 2 stores bitSizeChoices[2] = 32.
     */
    val bitSizeChoices: Array<Int>
    val fractionChoices: Array<Int>
    val exponentChoices: Array<Int>
    /**
     * Used for the octal group spinner. Binary uses wideSizeChoices for bits and smallSizeChoices
     * for groups, so the binary bits list has five entries while the others have four.
     */
    val sizeChoicesB: Array<Int>
    val wideSizeChoices: Array<Int>
    val smallSizeChoices: Array<Int>

    /**
     * The arrays are filled here rather than at declaration. setHasOptionsMenu(true) is what makes
     * the framework call onPrepareOptionsMenu for this fragment.
     */
    init {
        bitSizeChoices = arrayOf<Int>(8, 16, 32, 64)
        fractionChoices = arrayOf(4, 8, 16, 32)
        exponentChoices = arrayOf(8, 16, 32, 64)
        sizeChoicesB = arrayOf(4, 8, 16, 32)
        wideSizeChoices = arrayOf(4, 8, 16, 32, 64)
        smallSizeChoices = arrayOf(2, 4, 8, 16)
        setHasOptionsMenu(true)
    }

    /**
     * Checks the expression radio buttons and check boxes according to the stored preferences.
     */
    private fun restoreRadioStates() {
        // Each pair is restored by checking only the button that matches the stored flag. Neither
        // button is set to false here, so the other button of the pair is cleared only by whatever
        // grouping the pair was added with.
        if (prefs!!.isAlt()) {
            altModeRadio!!.isChecked = true
        } else {
            defaultModeRadio!!.isChecked = true
        }

        if (prefs!!.isAutoRound()) {
            autoRoundOnRadio!!.isChecked = true
        } else {
            autoRoundOffRadio!!.isChecked = true
        }

        if (prefs!!.isRadians()) {
            radiansRadio!!.isChecked = true
        } else {
            degreesRadio!!.isChecked = true
        }
        // The two check boxes map one-to-one to flags, so they are set directly from the stored
        // values.
        scientificCheckBox!!.isChecked = prefs!!.isScientific()
        darkCheckBox!!.isChecked = prefs!!.isDark()
    }

    /**
     * Checks the haptic feedback radio button matching the stored mode.
     * The "always" choice falls back to the system setting in the limited mode.
     */
    private fun restoreSeparatorRadioState() {
        // The always button is hidden in the limited mode by addHapticRadios, so a stored ALWAYS
        // is shown on the system button there. Because saveHfMode reads the checked button,
        // closing the section in that mode stores SYSTEM in place of ALWAYS.
        when (prefs!!.getFormatKind()) {
            FormatKind.NEVER -> hapticNeverRadio!!.isChecked = true
            FormatKind.SYSTEM -> hapticSystemRadio!!.isChecked = true
            FormatKind.ALWAYS -> {
                if (CalcState.getMode() != Mode2.LIMITED) hapticAlwaysRadio!!.isChecked = true
                else hapticSystemRadio!!.isChecked = true
            }
            else -> Checks.fail(decodeString(""))
        }
    }

    /**
     * Enables the feedback level controls only while the feedback check box is checked,
     * and widens the touch area of the level slider accordingly.
     */
    internal fun refreshProgressState() {
        // The checked state is read once and captured. The posted block below therefore acts on
        // the state at call time, even if the box changes before the block runs.
        val checked = feedbackCheckBox!!.isChecked
        feedbackOptionCheckBox!!.isEnabled = checked
        feedbackLevelLabel!!.isEnabled = checked
        feedbackLevelSeekBar!!.isEnabled = checked

        // The slider's x position is only known after layout, so the delegate is set in a post.
        // The rectangle runs from the slider's left edge to Integer.MAX_VALUE on both axes, with
        // the row itself as the delegate view. When the box is unchecked the delegate is set to
        // null, which removes any earlier one.
        feedbackLevelRow!!.post {
            val delegate = if (checked) TouchDelegate(
                Rect(feedbackLevelSeekBar!!.x.toInt(), 0, Integer.MAX_VALUE, Integer.MAX_VALUE),
                feedbackLevelRow
            ) else null
            feedbackLevelRow!!.touchDelegate = delegate
        }
    }

    /**
     * Restores the controls of the buttons section from the stored preferences.
     */
    private fun refreshDisplayValues() {
        // This restores the buttons section in build order: haptic radios, feedback controls, the
        // layout pair (restoreSignedRadios), the sf pair (restoreDisplayMode) and the style pair
        // (restoreFormattingRadio). It dereferences fields from every add method in
        // buildButtonsView, so it can only run after all of them.
        restoreSeparatorRadioState()
        feedbackCheckBox!!.isChecked = prefs!!.isFeedbackEnabled()
        feedbackLevelSeekBar!!.progress = prefs!!.getFeedbackLevel()
        feedbackOptionCheckBox!!.isChecked = prefs!!.isFeedbackOption()
        restoreSignedRadios()
        restoreDisplayMode()
        restoreFormattingRadio()
    }

    /**
     * Restores the locale spinner, the number field and the check boxes of the other section.
     */
    private fun restoreSpinnerSelections() {
        // The adapter list starts with a null entry, as built in addLocaleRow, so positions are
        // counted with that entry at 0. A null stored locale selects it.
        localeSpinner!!.setSelection((localeSpinner!!.adapter as LanguageAdapter).getPosition(prefs!!.getLocale()))
        // A stored -1 shows as an empty field. saveOtherOptions maps an empty field back to -1, so
        // this is a round trip. Example: 120 shows "120", and -1 shows "".
        val text = if (prefs!!.getEntryLimit() != -1) prefs!!.getEntryLimit().toString() else ""
        entryLimitEdit!!.setText(text)
        // The same condition decides in buildOtherRow whether modeOptionCheckBox is created. If
        // the two checks disagreed, the !! below would meet a null field.
        if (SessionController.getInstance()!!.getMode() != CalcMode.SIMPLE) {
            modeOptionCheckBox!!.isChecked = prefs!!.isModeOption()
        }
        generalOptionCheckBox!!.isChecked = prefs!!.isGeneralOption()
    }

    /**
     * Restores the number base radio buttons and spinners from the stored preferences.
     */
    private fun applyNBaseFlags() {
        // Both buttons are set explicitly from the single signed flag, even though only
        // signedRadio is read back by saveNBase.
        signedRadio!!.isChecked = prefs!!.isSigned()
        unsignedRadio!!.isChecked = !prefs!!.isSigned()
        // Each spinner is positioned by asking its SpinnerAdapter2 for the position of the stored
        // value. The adapter was built in addSpinnerRow from the same array saveNBase indexes.
        hexBitsSpinner!!.setSelection((hexBitsSpinner!!.adapter as SpinnerAdapter2).getPosition(prefs!!.getHexBits()))
        hexGroupSpinner!!.setSelection((hexGroupSpinner!!.adapter as SpinnerAdapter2).getPosition(prefs!!.getHexGroup()))
        octBitsSpinner!!.setSelection((octBitsSpinner!!.adapter as SpinnerAdapter2).getPosition(prefs!!.getOctBits()))
        octGroupSpinner!!.setSelection((octGroupSpinner!!.adapter as SpinnerAdapter2).getPosition(prefs!!.getOctGroup()))
        binBitsSpinner!!.setSelection((binBitsSpinner!!.adapter as SpinnerAdapter2).getPosition(prefs!!.getBinBits()))
        binGroupSpinner!!.setSelection((binGroupSpinner!!.adapter as SpinnerAdapter2).getPosition(prefs!!.getBinGroup()))
        baseOptionCheckBox!!.isChecked = prefs!!.isBaseOption()
    }

    /**
     * Stores the decimal, group and fraction group separators chosen by the radio buttons.
     * A zero character stands for no separator.
     */
    private fun saveSeparators() {
        // Each of the three separator groups maps its checked button to one character. If no
        // button of a group is checked, the chain ends at Checks.fail for that group.
        // restoreSeparatorRadios uses the same characters in the other direction.
        if (decimalPointRadio!!.isChecked) {
            prefs!!.setDecimalSeparator('.')
        } else if (decimalCommaRadio!!.isChecked) {
            prefs!!.setDecimalSeparator(',')
        } else {
            Checks.fail(KeyStrings.lookup(""))
        }

        // Group separator: none, space, point, comma or apostrophe. The point and comma buttons
        // are hidden or shown by updateSeparatorVisibility depending on the decimal separator.
        if (groupNoneRadio!!.isChecked) {
            prefs!!.setGroupSeparator('\u0000')
        } else if (groupSpaceRadio!!.isChecked) {
            prefs!!.setGroupSeparator(' ')
        } else if (groupPointRadio!!.isChecked) {
            prefs!!.setGroupSeparator('.')
        } else if (groupCommaRadio!!.isChecked) {
            prefs!!.setGroupSeparator(',')
        } else if (groupApostropheRadio!!.isChecked) {
            prefs!!.setGroupSeparator('\'')
        } else {
            Checks.fail(decodeString(""))
        }

        // The fraction group is written with early returns instead of an else-if chain. The effect
        // is the same: the first checked button wins, and Checks.fail is reached only when none is
        // checked.
        if (fractionNoneRadio!!.isChecked) {
            prefs!!.setFractionSeparator('\u0000')
            return
        }
        if (fractionSpaceRadio!!.isChecked) {
            prefs!!.setFractionSeparator(' ')
            return
        }
        if (fractionPointRadio!!.isChecked) {
            prefs!!.setFractionSeparator('.')
            return
        }
        if (fractionCommaRadio!!.isChecked) {
            prefs!!.setFractionSeparator(',')
            return
        }
        if (fractionApostropheRadio!!.isChecked) {
            prefs!!.setFractionSeparator('\'')
            return
        }
        Checks.fail(KeyStrings.lookup(""))
    }

    /**
     * Builds the buttons section.
     */
    private fun buildButtonsView(): View {
        // The order of the add calls sets the order on screen. refreshDisplayValues comes last
        // because it reads every widget those calls create.
        val layout = DialogUtils.createColumnLayout(activity)
        addHapticRadios(layout)
        addFeedbackOptions(layout)
        addLayoutRadios(layout)
        buildSignedRadios(layout)
        addStyleRadios(layout)
        refreshDisplayValues()
        return layout
    }

    /**
     * expressionAdapterView is only set by buildDefaultView, so this requires the default view to
     * have been built.
     */
    private fun refreshKeyboardView() {
        expressionAdapterView!!.refresh()
    }

    /**
     * Stores the number base settings; the spinner positions index the choice arrays.
     */
    private fun saveNBase() {
        // A null signedRadio means buildNBaseView did not run, so nothing is written. Example:
        // octal bits at position 0 stores exponentChoices[0] = 8, and binary group at position 3
        // stores smallSizeChoices[3] = 16. Unsigned is not stored separately; it is the negation
        // of the signed flag.
        if (signedRadio == null) return
        prefs!!.setSigned(signedRadio!!.isChecked)
        prefs!!.setHexBits(bitSizeChoices[hexBitsSpinner!!.selectedItemPosition])
        prefs!!.setHexGroup(fractionChoices[hexGroupSpinner!!.selectedItemPosition])
        prefs!!.setOctBits(exponentChoices[octBitsSpinner!!.selectedItemPosition])
        prefs!!.setOctGroup(sizeChoicesB[octGroupSpinner!!.selectedItemPosition])
        prefs!!.setBinBits(wideSizeChoices[binBitsSpinner!!.selectedItemPosition])
        prefs!!.setBinGroup(smallSizeChoices[binGroupSpinner!!.selectedItemPosition])
        prefs!!.setBaseOption(baseOptionCheckBox!!.isChecked)
    }

    /**
     * Stores the haptic feedback mode of the checked radio button.
     */
    private fun saveHfMode() {
        // The first checked button decides the mode. If none of the three is checked, control
        // reaches Checks.fail and no mode is set.
        when {
            hapticNeverRadio!!.isChecked -> prefs!!.setFormatKind(FormatKind.NEVER)
            hapticSystemRadio!!.isChecked -> prefs!!.setFormatKind(FormatKind.SYSTEM)
            hapticAlwaysRadio!!.isChecked -> prefs!!.setFormatKind(FormatKind.ALWAYS)
            else -> Checks.fail(decodeString(""))
        }
    }

    /**
     * Stores the settings of the buttons section.
     */
    internal fun saveButtons() {
        // A null hapticNeverRadio means buildButtonsView did not run. Each two-button pair is
        // stored as one flag taken from its second button, and the restore methods check the first
        // button whenever that flag is false.
        if (hapticNeverRadio == null) return
        saveHfMode()
        prefs!!.setFeedbackEnabled(feedbackCheckBox!!.isChecked)
        prefs!!.setFeedbackLevel(feedbackLevelSeekBar!!.progress)
        prefs!!.setFeedbackOption(feedbackOptionCheckBox!!.isChecked)
        prefs!!.setSecondLayout(secondLayoutRadio!!.isChecked)
        prefs!!.setSecondSf(secondSfRadio!!.isChecked)
        prefs!!.setSecondaryStyle(secondaryStyleRadio!!.isChecked)
    }

    /**
     * The style pair is restored from one flag: true checks the secondary button, and false checks
     * the primary one.
     */
    private fun restoreFormattingRadio() {
        if (prefs!!.isSecondaryStyle()) {
            secondaryStyleRadio!!.isChecked = true
            return
        }
        primaryStyleRadio!!.isChecked = true
    }

    /**
     * Fills the precision input fields from the stored preferences; -1 shows as an empty field.
     */
    private fun restoreNumberFields() {
        // Portrait, landscape and the primary limit are written without a -1 check. savePrecision
        // rejects an empty primary limit (allowEmpty false, range 0..100), so this screen never
        // stores -1 there.
        portraitDigitsEdit!!.setText(prefs!!.getPortraitDigits().toString())
        portraitExponentEdit!!.setText(prefs!!.getPortraitExponentDigits().toString())
        landscapeDigitsEdit!!.setText(prefs!!.getLandscapeDigits().toString())
        landscapeExponentEdit!!.setText(prefs!!.getLandscapeExponentDigits().toString())
        // The extra digit fields exist only when buildPrecisionView added the EXTRA row, which
        // uses the same category check. Otherwise those fields are null.
        if (CalcState.getCategory() != ScreenClass.BASIC) {
            extraDigitsEdit!!.setText(prefs!!.getExtraDigits().toString())
            extraExponentEdit!!.setText(prefs!!.getExtraExponentDigits().toString())
        }
        val limit = prefs!!.getPrimaryLimit().toString()
        primaryLimitEdit!!.setText(limit)
        // The secondary and tertiary limits use -1 for "not set", shown as an empty field,
        // matching savePrecision, which stores -1 for an empty field.
        var tertiary = ""
        val secondary = if (prefs!!.getSecondaryLimit() != -1) prefs!!.getSecondaryLimit().toString() else ""
        secondaryLimitEdit!!.setText(secondary)
        if (prefs!!.getTertiaryLimit() != -1) {
            tertiary = prefs!!.getTertiaryLimit().toString()
        }
        tertiaryLimitEdit!!.setText(tertiary)
    }

    /**
     * Hides the point group separators while the decimal point is chosen and the comma
     * group separators otherwise, moving a checked choice to the visible counterpart.
     */
    private fun updateSeparatorVisibility() {
        // This runs from the decimal point listener each time that button becomes checked or
        // unchecked, and once from restoreOtherOptions. The two separators are kept from showing
        // the same character: with a decimal point the point group buttons are hidden, and with a
        // decimal comma the comma ones are.
        val ok = decimalPointRadio!!.isChecked
        groupPointRadio!!.visibility = if (ok) View.GONE else View.VISIBLE
        fractionPointRadio!!.visibility = if (ok) View.GONE else View.VISIBLE
        groupCommaRadio!!.visibility = if (ok) View.VISIBLE else View.GONE
        fractionCommaRadio!!.visibility = if (ok) View.VISIBLE else View.GONE

        // A checked button that is about to be hidden hands its check to its visible counterpart.
        // Example: switching the decimal separator to comma while the group comma is checked moves
        // the check to the group point, so '.' is saved as the group separator.
        if (ok) {
            if (groupPointRadio!!.isChecked) groupCommaRadio!!.isChecked = true
            if (fractionPointRadio!!.isChecked) fractionCommaRadio!!.isChecked = true
        } else {
            if (groupCommaRadio!!.isChecked) groupPointRadio!!.isChecked = true
            if (fractionCommaRadio!!.isChecked) fractionPointRadio!!.isChecked = true
        }
    }

    /**
     * The sf pair is restored from one flag, mirrored by saveButtons, which reads only
     * secondSfRadio.
     */
    private fun restoreDisplayMode() {
        if (prefs!!.isSecondSf()) secondSfRadio!!.isChecked = true
        else firstSfRadio!!.isChecked = true
    }

    /**
     * Stores only the radians button's state. Degrees is its pair partner and is implied by false.
     */
    private fun saveSciRadio() {
        prefs!!.setRadians(radiansRadio!!.isChecked)
    }

    /**
     * Stores the alt flag from altModeRadio. defaultModeRadio is implied by false.
     */
    private fun saveCustomFlag() {
        prefs!!.setAlt(altModeRadio!!.isChecked)
    }

    /**
     * Checks the separator radio buttons matching the stored separators.
     */
    private fun restoreSeparatorRadios() {
        // The decimal separator is checked first. Checking the point button fires its listener,
        // which updates visibility before the group and fraction buttons are checked. A character
        // other than the listed ones reaches Checks.fail for that group.
        when (prefs!!.getDecimalSeparator()) {
            ',' -> decimalCommaRadio!!.isChecked = true
            '.' -> decimalPointRadio!!.isChecked = true
            else -> Checks.fail(decodeString(""))
        }
        when (prefs!!.getGroupSeparator()) {
            '\u0000' -> groupNoneRadio!!.isChecked = true
            ' ' -> groupSpaceRadio!!.isChecked = true
            '\'' -> groupApostropheRadio!!.isChecked = true
            ',' -> groupCommaRadio!!.isChecked = true
            '.' -> groupPointRadio!!.isChecked = true
            else -> Checks.fail(KeyStrings.lookup(""))
        }
        when (prefs!!.getFractionSeparator()) {
            '\u0000' -> fractionNoneRadio!!.isChecked = true
            ' ' -> fractionSpaceRadio!!.isChecked = true
            '\'' -> fractionApostropheRadio!!.isChecked = true
            ',' -> fractionCommaRadio!!.isChecked = true
            '.' -> fractionPointRadio!!.isChecked = true
            else -> Checks.fail(decodeString(""))
        }
    }

    /**
     * Stores the settings of the expression section.
     */
    private fun saveExpressionOptions() {
        // A null altModeRadio means buildExpressionView did not run. The four helpers write
        // independent flags, so their order does not matter.
        if (altModeRadio == null) return
        saveCustomFlag()
        saveDegreeFlag()
        saveSciRadio()
        saveDisplayFlags()
    }

    /**
     * Stores the scientific and dark check boxes one-to-one.
     */
    private fun saveDisplayFlags() {
        prefs!!.setScientific(scientificCheckBox!!.isChecked)
        prefs!!.setDark(darkCheckBox!!.isChecked)
    }

    /**
     * Despite its name, this restores the layout pair: a true second-layout flag checks
     * secondLayoutRadio, and false checks firstLayoutRadio.
     */
    private fun restoreSignedRadios() {
        if (prefs!!.isSecondLayout()) secondLayoutRadio!!.isChecked = true
        else firstLayoutRadio!!.isChecked = true
    }

    /**
     * Stores the settings of the display section; the part after the limit field is stored
     * only when the limit is valid.
     */
    private fun saveDisplayOptions() {
        // firstViewCheckBox serves as the built-or-not marker for the display section. The four
        // view and boolean options, the text scale and the limit toggle are stored even when the
        // limit text later fails validation.
        if (firstViewCheckBox != null) {
            prefs!!.setFirstViewOption(firstViewCheckBox!!.isChecked)
            prefs!!.setFirstBooleanOption(firstBooleanCheckBox!!.isChecked)
            prefs!!.setSecondViewOption(secondViewCheckBox!!.isChecked)
            prefs!!.setSecondBooleanOption(secondBooleanCheckBox!!.isChecked)
            prefs!!.setTextScale(getProgressFraction())
            prefs!!.setLimitEnabled(limitCheckBox!!.isChecked)
            val text = limitEdit!!.text.toString()
            // The limit must be non-empty and within 1..99999. On failure, the limit value, colour
            // mode and all further display options keep their old stored values.
            if (validateInput(text, KeyStrings.lookup(""), decodeString(""), false, 1, 99999)) {
                prefs!!.setLimitValue(text.toInt())
                prefs!!.setFirstDisplayOption(firstDisplayCheckBox!!.isChecked)
                // A colour mode is always written once the limit passes. If neither the primary
                // nor the secondary button is checked, including the case where none is checked,
                // TERTIARY is stored.
                if (colorPrimaryRadio!!.isChecked) prefs!!.setColorMode(ColorMode.PRIMARY)
                else if (colorSecondaryRadio!!.isChecked) prefs!!.setColorMode(ColorMode.SECONDARY)
                else prefs!!.setColorMode(ColorMode.TERTIARY)

                // secondDisplayCheckBox is only created under this same availability check in
                // addExtraDisplayOptions, so it is stored only when it exists.
                if (LayoutChoiceDialog.isAvailable()) {
                    prefs!!.setSecondDisplayOption(secondDisplayCheckBox!!.isChecked)
                }
                prefs!!.setThirdDisplayOption(thirdDisplayCheckBox!!.isChecked)
                prefs!!.setFourthDisplayOption(fourthDisplayCheckBox!!.isChecked)
                prefs!!.setFifthDisplayOption(fifthDisplayCheckBox!!.isChecked)
                prefs!!.setSixthDisplayOption(sixthDisplayCheckBox!!.isChecked)
            }
        }
    }

    /**
     * Stores the settings of the section this fragment shows.
     */
    internal fun dispatchSection() {
        // Called from onDestroyView. The ids match those in onCreateView. An id not listed here,
        // including the empty id of the default view, saves nothing. Each save method also checks
        // its own widget field for null.
        when (detailId) {
            "expression" -> saveExpressionOptions()
            "display" -> saveDisplayOptions()
            "precision" -> savePrecision()
            "nBase" -> saveNBase()
            "formatting" -> saveFormattingOptions()
            "other" -> saveOtherOptions()
            "buttons" -> saveButtons()
        }
    }

    /**
     * Shows the current scale in the caption and applies it to the preview.
     */
    internal fun updateCaption() {
        // Example: slider position 50 gives (50 + 50) / 100 = 1.0. The caption starts with the
        // factor's text and the preview is rescaled to the same factor.
        val fraction = getProgressFraction()
        var p = fraction.toString()
        if (p.length == 1) p += "" else if (p.length == 2) p += "" else if (p.length == 3) p += ""
        val caption = p + " " + StringFormatter.getMessage(decodeString("")) + " "
        // scaleCaption and expressionView are both created in addScaleSlider, which calls this
        // only after creating both.
        scaleCaption!!.text = caption
        expressionView!!.setScale(fraction)
    }

    /**
     * Restores the controls of the formatting section from the stored preferences.
     */
    private fun restoreOtherOptions() {
        // The format check boxes are set first. The visibility update runs before any separator
        // button is checked, so with no decimal button checked yet the point buttons start visible
        // and the comma ones hidden. Restoring a decimal point then flips this through the
        // listener, while a decimal comma leaves it as is, since the point button does not change
        // state.
        primaryFormatCheckBox!!.isChecked = prefs!!.isPrimaryFormatOption()
        secondaryFormatCheckBox!!.isChecked = prefs!!.isSecondaryFormatOption()
        updateSeparatorVisibility()
        restoreSeparatorRadios()
    }

    /**
     * Stores the settings of the other section; the rest is stored only when the number is valid.
     */
    private fun saveOtherOptions() {
        // localeSpinner is the built-or-not marker for the other section. The locale is stored
        // before any validation, and may be null when the first spinner entry is selected.
        if (localeSpinner != null) {
            prefs!!.setLocale(localeSpinner!!.selectedItem as Locale?)
            val text = entryLimitEdit!!.text.toString()
            // Empty is allowed here. Example: "" stores -1, "42" stores 42, and "600" fails the
            // 1..500 range, so the entry limit and both option boxes keep their old values.
            if (validateInput(text, KeyStrings.lookup(""), decodeString(""), true, 1, 500)) {
                prefs!!.setEntryLimit(if (text.length == 0) -1 else text.toInt())
                if (SessionController.getInstance()!!.getMode() != CalcMode.SIMPLE) {
                    prefs!!.setModeOption(modeOptionCheckBox!!.isChecked)
                }
                prefs!!.setGeneralOption(generalOptionCheckBox!!.isChecked)
            }
        }
    }

    /**
     * Despite its name, this stores the auto-round flag from autoRoundOnRadio. autoRoundOffRadio
     * is implied by false.
     */
    private fun saveDegreeFlag() {
        prefs!!.setAutoRound(autoRoundOnRadio!!.isChecked)
    }

    /**
     * Builds the precision section: the digit rows and the limit inputs.
     * The extra digit row is left out for the basic screen class.
     */
    fun buildPrecisionView(): View {
        // The rows go in a fixed order: portrait digits (MAIN, first), landscape digits (MAIN, not
        // first), optional extra digits, then the limit table. Each call also stores its edit
        // fields, so restoreNumberFields must run after all of them.
        val columnLayout = DialogUtils.createColumnLayout(activity)
        // A single params object is shared by every row added below, so each row gets full width,
        // wrapped height and weight 1.
        val p = DialogUtils.createWeightParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
        )

        columnLayout.addView(buildDigitRow(KeyStrings.lookup(""), DisplayKind.MAIN, true), p)
        columnLayout.addView(buildDigitRow(decodeString(""), DisplayKind.MAIN, false), p)

        if (CalcState.getCategory() != ScreenClass.BASIC)
            columnLayout.addView(buildDigitRow(KeyStrings.lookup(""), DisplayKind.EXTRA, true), p)

        columnLayout.addView(buildPrecisionInputs(), p)

        restoreNumberFields()
        return columnLayout
    }

    /**
     * Adds a header and two check boxes; the second one is hidden in the limited mode.
     */
    fun addBooleanBoxes(parent: ViewGroup) {
        // The second box is added to the parent even when hidden, so saveDisplayOptions and
        // restoreDisplayOptions can still read and write it in the limited mode.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        firstBooleanCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(firstBooleanCheckBox)

        secondBooleanCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        if (CalcState.getMode() == Mode2.LIMITED) secondViewVisibilityGone(secondBooleanCheckBox)
        parent.addView(secondBooleanCheckBox)
    }

    /**
     * Adds a header and two check boxes; the second one is hidden in the limited mode.
     */
    fun addDisplayOptions(parent: ViewGroup) {
        // The header and check boxes are created here and kept in fields for the display save and
        // restore methods. The same limited-mode rule as addBooleanBoxes applies to the second
        // box.
        val activity = activity
        DialogUtils.addHeaderText(parent, decodeString(""))

        firstViewCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(firstViewCheckBox)

        secondViewCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        if (CalcState.getMode() == Mode2.LIMITED) secondViewVisibilityGone(secondViewCheckBox)
        parent.addView(secondViewCheckBox)
    }

    /**
     * Safe-call form: a null view is ignored instead of throwing.
     */
    private fun secondViewVisibilityGone(view: View?) {
        view?.visibility = View.GONE
    }

    /**
     * Adds a header and the number base option check box.
     */
    fun addOptionCheckBox(parent: ViewGroup) {
        // Only the base option box is added here. Its state is written by applyNBaseFlags and read
        // by saveNBase.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        baseOptionCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(baseOptionCheckBox)
    }

    /**
     * Adds the radio buttons for the group separator: none, space, point, comma and apostrophe.
     */
    fun addSeparatorRadios(parent: ViewGroup) {
        // The five buttons share one RadioGroup, each with its own fixed id, so checking one
        // unchecks the rest. The point and comma buttons are shown and hidden later by
        // updateSeparatorVisibility.
        val activity = activity
        DialogUtils.addHeaderText(parent, decodeString(""))
        val radioGroup = RadioGroup(activity)

        groupNoneRadio = RadioButton(activity).apply {
            id = R.id.tsNoneRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(groupNoneRadio)

        groupSpaceRadio = RadioButton(activity).apply {
            id = R.id.tsSpaceRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(groupSpaceRadio)

        groupPointRadio = RadioButton(activity).apply {
            id = R.id.tsPointRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(groupPointRadio)

        groupCommaRadio = RadioButton(activity).apply {
            id = R.id.tsCommaRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(groupCommaRadio)

        groupApostropheRadio = RadioButton(activity).apply {
            id = R.id.tsApostropheRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(groupApostropheRadio)

        parent.addView(radioGroup)
    }

    /**
     * Stores the settings of the formatting section.
     */
    fun saveFormattingOptions() {
        // A null primaryFormatCheckBox means buildFormattingView did not run. The check boxes are
        // stored before the separators, which may reach Checks.fail.
        if (primaryFormatCheckBox == null) return
        prefs!!.setPrimaryFormatOption(primaryFormatCheckBox!!.isChecked)
        prefs!!.setSecondaryFormatOption(secondaryFormatCheckBox!!.isChecked)
        saveSeparators()
    }

    /**
     * Builds the view with the keyboard list shown when no named section is selected.
     */
    fun buildDefaultView(): View {
        // The list is built from the entries of the stored expression builder, and the view fills
        // the layout in both directions (-1 is MATCH_PARENT).
        val layout = DialogUtils.createColumnLayout(activity)
        val context = context
        val keys = prefs!!.getExpressionBuilder().entries
        expressionAdapterView = ExpressionAdapterView(context, keys)
        layout.addView(expressionAdapterView, ViewGroup.LayoutParams(-1, -1))
        return layout
    }

    /**
     * Adds a labelled number field and the check boxes of the other section.
     * The mode option check box is left out in the simple calculator mode.
     */
    fun buildOtherRow(parent: ViewGroup) {
        // Label and field sit in one row with zero widths, so the weights split the row 3:1. A
        // height of -2 means WRAP_CONTENT.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        val rowOne = LinearLayout(activity)

        val label = TextView(activity)
        label.text = StringFormatter.getMessage(decodeString(""))
        label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        rowOne.addView(label, LinearLayout.LayoutParams(0, -2).apply { weight = 3f; gravity = Gravity.CENTER_VERTICAL })

        // Number input only. An empty field is still allowed and stored as -1 by saveOtherOptions.
        entryLimitEdit = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        rowOne.addView(entryLimitEdit, LinearLayout.LayoutParams(0, -2).apply { weight = 1f; gravity = Gravity.CENTER_VERTICAL })

        parent.addView(rowOne)

        // The mode option box is created only outside the simple mode. restoreSpinnerSelections
        // and saveOtherOptions repeat the same check before touching it.
        if (SessionController.getInstance()!!.getMode() != CalcMode.SIMPLE) {
            modeOptionCheckBox = CheckBox(activity).apply {
                text = StringFormatter.getMessage(KeyStrings.lookup(""))
                setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            }
            parent.addView(modeOptionCheckBox)
        }

        generalOptionCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(generalOptionCheckBox)
    }

    /**
     * Converts the scale slider position into a scale factor: the position plus the offset, in hundredths.
     */
    fun getProgressFraction() = (scaleSeekBar!!.progress + progressOffset) / 100.0f

    /**
     * Creates a header and a table with two numeric fields for the given display kind.
     * The label ids depend on the kind and on whether this is the first row of the kind.
     */
    fun buildDigitRow(labelText: String, kind: DisplayKind, isFirst: Boolean): View {
        // The same builder serves the portrait, landscape and extra rows. The kind and isFirst
        // flag choose both the label ids and which fields receive the two edits. For EXTRA,
        // isFirst is not read.
        val activity = activity
        val container = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

        // Any kind other than MAIN or EXTRA gets 0 for both label ids and, further down, keeps no
        // reference to its edits.
        val (primaryId, secondaryId) = when (kind) {
            DisplayKind.MAIN -> if (isFirst) R.id.psd to R.id.ped else R.id.lsd to R.id.led
            DisplayKind.EXTRA -> R.id.esd to R.id.eed
            else -> 0 to 0
        }

        DialogUtils.addHeaderText(container, labelText)
        val table = TableLayout(activity).apply {
            setColumnStretchable(0, true)
            setColumnStretchable(1, true)
        }

        val rowOne = TableRow(activity)
        val labelOne = TextView(activity)
        labelOne.id = primaryId
        labelOne.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        labelOne.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        // The label is wrapped by DialogUtils unless CalcState reports terminal. Either way it
        // goes into column 0 of the row.
        rowOne.addView(if (!CalcState.isTerminal()) DialogUtils.wrapWithLabel(labelOne) else labelOne, 0)

        val editOne = EditText(activity)
        editOne.inputType = InputType.TYPE_CLASS_NUMBER
        // Both fields are disabled while CalcState.isReady() is true, yet they are still filled
        // and read by restore and save.
        if (CalcState.isReady()) editOne.isEnabled = false
        rowOne.addView(editOne, 1)
        // Only the first row gets this bottom padding, which separates it from the exponent row
        // below.
        rowOne.setPadding(0, 0, 0, AppHost.dpToPx(AppStrings.getTopInset()).toInt())
        table.addView(rowOne)

        val rowTwo = TableRow(activity)
        val labelTwo = TextView(activity)
        labelTwo.id = secondaryId
        labelTwo.text = StringFormatter.getMessage(decodeString(""))
        labelTwo.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        rowTwo.addView(if (!CalcState.isTerminal()) DialogUtils.wrapWithLabel(labelTwo) else labelTwo, 0)

        // The second field comes from DialogUtils.createEditText while the first is a plain
        // EditText. Both are given number input afterwards.
        val editTwo = DialogUtils.createEditText(activity)
        editTwo.inputType = InputType.TYPE_CLASS_NUMBER
        if (CalcState.isReady()) editTwo.isEnabled = false
        rowTwo.addView(editTwo, 1)
        table.addView(rowTwo)

        container.addView(table, DialogUtils.createWeightParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f))

        // The edits are published to the fields here, after the table is built.
        // restoreNumberFields and savePrecision reach them only through these fields.
        when (kind) {
            DisplayKind.MAIN -> if (isFirst) {
                portraitDigitsEdit = editOne; portraitExponentEdit = editTwo
            } else {
                landscapeDigitsEdit = editOne; landscapeExponentEdit = editTwo
            }
            DisplayKind.EXTRA -> {
                extraDigitsEdit = editOne; extraExponentEdit = editTwo
            }
            else -> {}
        }

        return container
    }

    /**
     * Returns the title of the settings activity followed by the title of this section.
     */
    override fun getTitle2(): String {
        // The cast and the !! require this fragment to be attached to a SettingsActivity.
        val settingsActivity = getActivity() as SettingsActivity?
        val title = settingsActivity!!.title
        // The section part of the title comes from InputValidator.titleOf for the current
        // detailId, which must not be null.
        val sectionTitle = InputValidator.titleOf(detailId!!)
        return title.toString() + "" + sectionTitle
    }

    /**
     * Adds two radio buttons, optionally under a header, as one radio group.
     */
    fun addRadioPair(
        context: Context?,
        parent: ViewGroup,
        radio1: RadioButton,
        radio2: RadioButton,
        showHeader: Boolean
    ) {
        // The header is optional. The labels and the ids rr1 and rr2 are the same on every call,
        // whichever buttons are passed in.
        if (showHeader) DialogUtils.addHeaderText(parent, decodeString(""))

        // The group is built from the given context rather than from the fragment's activity.
        val radioGroup = RadioGroup(context)

        radio1.id = R.id.rr1
        radio1.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        radio1.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup.addView(radio1)

        radio2.id = R.id.rr2
        radio2.text = StringFormatter.getMessage(decodeString(""))
        radio2.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup.addView(radio2)

        parent.addView(radioGroup)
    }

    /**
     * Adds a header and the two sf radio buttons.
     */
    fun buildSignedRadios(parent: ViewGroup) {
        // Despite its name, this builds the sf pair, read back through secondSfRadio in
        // saveButtons and restored by restoreDisplayMode.
        val activity = activity
        DialogUtils.addHeaderText(parent, decodeString(""))

        val radioGroup = RadioGroup(activity)

        firstSfRadio = RadioButton(activity).apply {
            id = R.id.sf1RB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(firstSfRadio)
        secondSfRadio = RadioButton(activity).apply {
            id = R.id.sf2RB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(secondSfRadio)

        parent.addView(radioGroup)
    }

    /**
     * Adds a header and two labelled spinners for one number base and keeps the spinners
     * of that base. The two default values are not used.
     */
    fun addSpinnerRow(
        parent: ViewGroup, sign: BufferSign?, axis: String,
        choices1: Array<Int>, choices2: Array<Int>, def1: Int, def2: Int
    ) {
        // Both spinners of one base are created here and then stored by sign. Any other sign, or
        // null, keeps neither spinner, so saveNBase and applyNBaseFlags would meet null fields for
        // that base.
        val activity = activity
        val padding = AppHost.dpToPx(AppStrings.getTopInset()).toInt()

        DialogUtils.addHeaderText(parent, "" + axis)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

        val row1 = LinearLayout(activity)
        val label1 = TextView(activity)
        label1.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        label1.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        // The same params object is reused for both labels, and spinnerParams for both spinners,
        // so both rows split their width 3:5.
        val labelParams = LinearLayout.LayoutParams(0, -2).apply {
            weight = 3f; gravity = Gravity.CENTER_VERTICAL
        }
        row1.addView(label1, labelParams)
        val spinner1 = Spinner(activity)
        // Each adapter receives the choice array that saveNBase later indexes by the selected
        // position, so both must refer to the same array.
        val adapter1 = SpinnerAdapter2(this@Slider, activity, choices1, axis + "")
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner1.adapter = adapter1
        val spinnerParams = LinearLayout.LayoutParams(0, -2).apply {
            weight = 5f; gravity = Gravity.CENTER_VERTICAL
        }
        row1.addView(spinner1, spinnerParams)
        // Only the first row gets bottom padding, separating the two rows of one base.
        row1.setPadding(0, 0, 0, padding)
        column.addView(row1)

        val row2 = LinearLayout(activity)
        val label2 = TextView(activity)
        label2.text = StringFormatter.getMessage(decodeString(""))
        label2.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        row2.addView(label2, labelParams)
        val spinner2 = Spinner(activity)
        val adapter2 = SpinnerAdapter2(this@Slider, activity, choices2, axis + "")
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner2.adapter = adapter2
        row2.addView(spinner2, spinnerParams)
        column.addView(row2)

        parent.addView(column)

        when (sign) {
            BufferSign.HEXADECIMAL -> {
                hexBitsSpinner = spinner1; hexGroupSpinner = spinner2
            }

            BufferSign.OCTAL -> {
                octBitsSpinner = spinner1; octGroupSpinner = spinner2
            }

            BufferSign.BINARY -> {
                binBitsSpinner = spinner1; binGroupSpinner = spinner2
            }
            else -> {}
        }
    }

    /**
     * Checks the text against the given range through the input validator.
     */
    fun validateInput(
        input: String, titleToken: String, messageToken: String,
        allowEmpty: Boolean, minValue: Int, maxValue: Int
    ): Boolean =
        InputValidator.validateInput(
            requireContext(), input, titleToken, messageToken, allowEmpty, minValue, maxValue
        )

    /**
     * Adds a header and a radio group with a title and the three color radio buttons.
     */
    fun buildPairedRadioGroup(parent: ViewGroup) {
        // The group's first child is a header view, added before the three buttons, so the buttons
        // are not the only children of the RadioGroup.
        DialogUtils.addHeaderText(parent, decodeString(""))
        val radioGroup = RadioGroup(context)

        radioGroup.addView(DialogUtils.createHeaderView(context, StringFormatter.getMessage(KeyStrings.lookup("")), true))

        // The three colour buttons use fixed ids ib1..ib3 within one group. saveDisplayOptions
        // checks primary, then secondary, and treats anything else as tertiary.
        colorPrimaryRadio = RadioButton(context)
        colorPrimaryRadio!!.id = R.id.ib1
        colorPrimaryRadio!!.text = StringFormatter.getMessage(decodeString(""))
        colorPrimaryRadio!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup.addView(colorPrimaryRadio)

        colorSecondaryRadio = RadioButton(context)
        colorSecondaryRadio!!.id = R.id.ib2
        colorSecondaryRadio!!.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        colorSecondaryRadio!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup.addView(colorSecondaryRadio)

        colorTertiaryRadio = RadioButton(context)
        colorTertiaryRadio!!.id = R.id.ib3
        colorTertiaryRadio!!.text = StringFormatter.getMessage(decodeString(""))
        colorTertiaryRadio!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
        radioGroup.addView(colorTertiaryRadio)

        parent.addView(radioGroup)
    }

    /**
     * Builds the expression section: three radio pairs and two check boxes.
     */
    fun buildExpressionView(): View {
        // The first two pairs are laid out through RadioOptionBinder and the third through
        // addRadioPair. Each pair's buttons are stored in fields before binding, since
        // restoreRadioStates and the save methods read them.
        val columnLayout = DialogUtils.createColumnLayout(activity)
        val act = activity

        defaultModeRadio = RadioButton(act)
        altModeRadio = RadioButton(act)
        RadioOptionBinder.bindPairDefault(act, columnLayout, defaultModeRadio!!, altModeRadio!!, true)

        autoRoundOffRadio = RadioButton(act)
        autoRoundOnRadio = RadioButton(act)
        RadioOptionBinder.bindPair(act, columnLayout, autoRoundOffRadio!!, autoRoundOnRadio!!, true)

        degreesRadio = RadioButton(act)
        radiansRadio = RadioButton(act)
        addRadioPair(act, columnLayout, degreesRadio!!, radiansRadio!!, true)

        addAngleRadios(columnLayout)

        // Restoring comes last because it dereferences all six radio fields and both check boxes.
        restoreRadioStates()
        return columnLayout
    }

    /**
     * Adds a header and the scientific and dark check boxes.
     */
    fun addAngleRadios(parent: ViewGroup) {
        // Despite its name, this adds the scientific and dark check boxes, which
        // restoreRadioStates and saveDisplayFlags use.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        scientificCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(scientificCheckBox)

        darkCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(darkCheckBox)
    }

    /**
     * Builds a header and a table with the three limit fields.
     */
    fun buildPrecisionInputs(): View {
        // The three limit fields are kept in fields for restoreNumberFields and savePrecision. The
        // primary field is required there, while the secondary and tertiary ones may be left
        // empty.
        val activity = activity
        val padding = AppHost.dpToPx(AppStrings.getTopInset()).toInt()

        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        val udinternal = DialogUtils
        DialogUtils.addHeaderText(container, KeyStrings.lookup(""))

        val table = TableLayout(activity).apply {
            setColumnStretchable(0, true)
            setColumnStretchable(1, true)
        }

        // The first two rows get bottom padding, and the last row gets none.
        TableRow(activity).apply {
            val label = TextView(activity)
            label.text = StringFormatter.getMessage(decodeString(""))
            label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            addView(label, 0)
            primaryLimitEdit = EditText(activity)
            primaryLimitEdit!!.inputType = InputType.TYPE_CLASS_NUMBER
            addView(primaryLimitEdit, 1)
            setPadding(0, 0, 0, padding)
            table.addView(this)
        }

        TableRow(activity).apply {
            val label = TextView(activity)
            label.text = StringFormatter.getMessage(KeyStrings.lookup(""))
            label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            addView(label, 0)
            secondaryLimitEdit = EditText(activity)
            secondaryLimitEdit!!.inputType = InputType.TYPE_CLASS_NUMBER
            addView(secondaryLimitEdit, 1)
            setPadding(0, 0, 0, padding)
            table.addView(this)
        }

        TableRow(activity).apply {
            val label = TextView(activity)
            label.text = StringFormatter.getMessage(decodeString(""))
            label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            addView(label, 0)
            tertiaryLimitEdit = EditText(activity)
            tertiaryLimitEdit!!.inputType = InputType.TYPE_CLASS_NUMBER
            addView(tertiaryLimitEdit, 1)
            table.addView(this)
        }

        container.addView(table, udinternal.createWeightParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        ))

        return container
    }

    /**
     * Adds the radio buttons for the fraction group separator: none, space, point, comma and apostrophe.
     */
    fun addFractionSeparatorRadios(parent: ViewGroup) {
        // These mirror the group separator buttons with their own ids. The point and comma buttons
        // here are also toggled by updateSeparatorVisibility.
        val activity = activity
        DialogUtils.addHeaderText(parent, decodeString(""))
        val radioGroup = RadioGroup(activity)

        fractionNoneRadio = RadioButton(activity).apply {
            id = R.id.thsNoneRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(fractionNoneRadio)

        fractionSpaceRadio = RadioButton(activity).apply {
            id = R.id.thsSpaceRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(fractionSpaceRadio)

        fractionPointRadio = RadioButton(activity).apply {
            id = R.id.thsPointRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(fractionPointRadio)

        fractionCommaRadio = RadioButton(activity).apply {
            id = R.id.thsCommaRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(fractionCommaRadio)

        fractionApostropheRadio = RadioButton(activity).apply {
            id = R.id.thsApostropheRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(fractionApostropheRadio)

        parent.addView(radioGroup)
    }

    /**
     * Restores the controls of the display section from the stored preferences.
     */
    fun restoreDisplayOptions() {
        // Every field read here belongs to the display section, so this requires
        // buildDisplayView's add calls to have run.
        firstViewCheckBox!!.isChecked = prefs!!.isFirstViewOption()
        firstBooleanCheckBox!!.isChecked = prefs!!.isFirstBooleanOption()
        secondViewCheckBox!!.isChecked = prefs!!.isSecondViewOption()
        secondBooleanCheckBox!!.isChecked = prefs!!.isSecondBooleanOption()
        // This inverts getProgressFraction. Example: a stored scale of 1.25 gives 125 - 50 = 75,
        // and (75 + 50) / 100 gives 1.25 back. The toInt() truncates toward zero.
        scaleSeekBar!!.progress = (prefs!!.getTextScale() * 100.0f).toInt() - progressOffset
        // Changing the box's state fires its listener, which re-enables or disables the limit row
        // through updateLimitRow.
        limitCheckBox!!.isChecked = prefs!!.isLimitEnabled()
        limitEdit!!.setText(prefs!!.getLimitValue().toString())
        // A colour mode outside the three listed leaves every colour button unchecked. On save
        // that case is then stored as TERTIARY.
        when (prefs!!.getColorMode()) {
            ColorMode.PRIMARY -> colorPrimaryRadio!!.isChecked = true
            ColorMode.SECONDARY -> colorSecondaryRadio!!.isChecked = true
            ColorMode.TERTIARY -> colorTertiaryRadio!!.isChecked = true
            else -> {}
        }
        firstDisplayCheckBox!!.isChecked = prefs!!.isFirstDisplayOption()
        // Matches the availability check under which secondDisplayCheckBox is created, since it is
        // null otherwise.
        if (LayoutChoiceDialog.isAvailable()) {
            secondDisplayCheckBox!!.isChecked = prefs!!.isSecondDisplayOption()
        }
        thirdDisplayCheckBox!!.isChecked = prefs!!.isThirdDisplayOption()
        fourthDisplayCheckBox!!.isChecked = prefs!!.isFourthDisplayOption()
        fifthDisplayCheckBox!!.isChecked = prefs!!.isFifthDisplayOption()
        sixthDisplayCheckBox!!.isChecked = prefs!!.isSixthDisplayOption()
    }

    /**
     * Validates and stores the precision section. The limits must stay below the digit
     * counts of every shown display; otherwise a message is shown.
     */
    fun savePrecision() {
        // A null portraitDigitsEdit means buildPrecisionView did not run. All texts are read
        // before any validation.
        val portraitEdit = portraitDigitsEdit
        if (portraitEdit != null) {
            val portraitDigits = portraitEdit.text.toString()
            val portraitExponent = portraitExponentEdit!!.text.toString()
            val landscapeDigits = landscapeDigitsEdit!!.text.toString()
            val landscapeExponent = landscapeExponentEdit!!.text.toString()
            val primaryLimit = primaryLimitEdit!!.text.toString()
            val secondaryLimit = secondaryLimitEdit!!.text.toString()
            val tertiaryLimit = tertiaryLimitEdit!!.text.toString()
            // The chain short-circuits, so only the first failing field is validated and reported.
            // Digits must be 3..100, exponents 1..9 and limits 0..100. Only the secondary and
            // tertiary limits may be empty.
            if (validateInput(portraitDigits, KeyStrings.lookup(""), decodeString(""), false, 3, 100)
                && validateInput(portraitExponent, KeyStrings.lookup(""), decodeString(""), false, 1, 9)
                && validateInput(landscapeDigits, KeyStrings.lookup(""), decodeString(""), false, 3, 100)
                && validateInput(landscapeExponent, KeyStrings.lookup(""), decodeString(""), false, 1, 9)
                && validateInput(primaryLimit, KeyStrings.lookup(""), decodeString(""), false, 0, 100)
                && validateInput(secondaryLimit, KeyStrings.lookup(""), decodeString(""), true, 0, 100)
                && validateInput(tertiaryLimit, KeyStrings.lookup(""), decodeString(""), true, 0, 100)
            ) {
                val portrait = portraitDigits.toInt()
                val landscape = landscapeDigits.toInt()
                val limit = primaryLimit.toInt()
                // An empty secondary or tertiary field becomes -1 and is exempt from the
                // comparisons below.
                val secondary = if (secondaryLimit.length == 0) -1 else secondaryLimit.toInt()
                val tertiary = if (tertiaryLimit.length == 0) -1 else tertiaryLimit.toInt()
                // Every set limit must be strictly below the portrait digits. Example: portrait
                // 12, limit 10 and tertiary 15 fail here because 15 is not below 12, so the
                // message at the else branch is shown and nothing is stored.
                if (limit < portrait && (secondary == -1 || secondary < portrait) && (tertiary == -1 || tertiary < portrait)) {
                    // Because && binds tighter than ||, each -1 test guards only its own
                    // comparison. Example: portrait 20, landscape 12, limit 10 and tertiary 15
                    // pass the portrait check but reach this message because 15 >= 12.
                    if (limit >= landscape || secondary != -1 && secondary >= landscape || tertiary != -1 && tertiary >= landscape) {
                        DialogUtils.showMessage(requireContext(), decodeString(""))
                        return
                    }
                    // The main values are stored before the extra row is checked. A later failure
                    // on the extra values therefore leaves these saved and the extra digits
                    // unchanged.
                    prefs!!.setPortraitDigits(portrait)
                    prefs!!.setPortraitExponentDigits(portraitExponent.toInt())
                    prefs!!.setLandscapeDigits(landscape)
                    prefs!!.setLandscapeExponentDigits(landscapeExponent.toInt())
                    prefs!!.setPrimaryLimit(limit)
                    prefs!!.setSecondaryLimit(secondary)
                    prefs!!.setTertiaryLimit(tertiary)
                    // The extra fields exist only outside the basic screen class, the same check
                    // buildPrecisionView uses.
                    if (CalcState.getCategory() != ScreenClass.BASIC) {
                        val extraDigits = extraDigitsEdit!!.text.toString()
                        val extraExponent = extraExponentEdit!!.text.toString()
                        if (validateInput(extraDigits, KeyStrings.lookup(""), decodeString(""), false, 3, 100)
                            && validateInput(extraExponent, KeyStrings.lookup(""), decodeString(""), false, 1, 9)
                        ) {
                            val extra = extraDigits.toInt()
                            // The limits must also stay below the extra digits. If they do not, a
                            // message is shown and the extra values are not stored.
                            if (limit < extra && (secondary == -1 || secondary < extra) && (tertiary == -1 || tertiary < extra)) {
                                prefs!!.setExtraDigits(extra)
                                prefs!!.setExtraExponentDigits(extraExponent.toInt())
                                return
                            }
                            DialogUtils.showMessage(requireContext(), decodeString(""))
                            return
                        }
                    }
                } else {
                    DialogUtils.showMessage(requireContext(), decodeString(""))
                }
            }
        }
    }

    /**
     * Builds the display section.
     */
    fun buildDisplayView(): View {
        // restoreDisplayOptions comes last because it reads widgets from every add call above.
        val layout = DialogUtils.createColumnLayout(activity)
        addDisplayOptions(layout)
        addBooleanBoxes(layout)
        addScaleSlider(layout)
        addLimitOptions(layout)
        buildPairedRadioGroup(layout)
        addExtraDisplayOptions(layout)
        restoreDisplayOptions()
        return layout
    }

    /**
     * Adds the decimal separator radio buttons; checking the point updates the group separators.
     */
    fun addDecimalSeparatorRadios(parent: ViewGroup) {
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))
        val radioGroup = RadioGroup(activity)

        decimalPointRadio = RadioButton(activity).apply {
            id = R.id.dsPointRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        // The listener runs each time the point button changes state, both when it is checked and
        // when the group unchecks it because comma was chosen. That keeps
        // updateSeparatorVisibility in step in both directions.
        decimalPointRadio!!.setOnCheckedChangeListener { _, _ ->
            updateSeparatorVisibility()
        }
        radioGroup.addView(decimalPointRadio)

        decimalCommaRadio = RadioButton(activity).apply {
            id = R.id.dsCommaRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(decimalCommaRadio)

        parent.addView(radioGroup)
    }

    /**
     * Builds the number base section.
     */
    fun buildNBaseView(): View {
        // The signedness radios, the three spinner rows and the option box must all exist before
        // applyNBaseFlags positions them. The defaults passed to addSpinnerRow do not choose the
        // selection; applyNBaseFlags does.
        val layout = DialogUtils.createColumnLayout(activity)
        addSignednessRadios(layout)
        addSpinnerRow(
            layout, BufferSign.HEXADECIMAL, KeyStrings.lookup(""), bitSizeChoices, fractionChoices,
            prefs!!.getHexBits(), prefs!!.getHexGroup()
        )
        addSpinnerRow(
            layout, BufferSign.OCTAL, decodeString(""), exponentChoices, sizeChoicesB,
            prefs!!.getOctBits(), prefs!!.getOctGroup()
        )
        addSpinnerRow(
            layout, BufferSign.BINARY, KeyStrings.lookup(""), wideSizeChoices, smallSizeChoices,
            prefs!!.getBinBits(), prefs!!.getBinGroup()
        )
        addOptionCheckBox(layout)
        applyNBaseFlags()
        return layout
    }

    /**
     * Adds the limit check box and the row with the limit field, which follows the check box's state.
     */
    fun addLimitOptions(parent: ViewGroup) {
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        limitCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        // Keeps the limit row's enabled state tied to the box for every later change, including
        // the one made by restoreDisplayOptions.
        limitCheckBox!!.setOnCheckedChangeListener { _, _ ->
            updateLimitRow()
        }
        parent.addView(limitCheckBox)

        limitRow = LinearLayout(activity)
        val label = TextView(activity)
        label.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        // Indents the label by 35 dp. The edit next to it has a fixed 40 dp width, and the label
        // takes the remaining space through weight 1.
        label.setPadding(AppHost.dpToPx(35.0f).toInt(), 0, 0, 0)
        val labelParams = LinearLayout.LayoutParams(0, -2, 1.0f)
        labelParams.gravity = Gravity.CENTER_VERTICAL
        limitRow!!.addView(label, labelParams)

        limitEdit = EditText(activity)
        limitEdit!!.inputType = InputType.TYPE_CLASS_NUMBER
        val editParams = LinearLayout.LayoutParams(AppHost.dpToPx(40.0f).toInt(), -2)
        editParams.gravity = Gravity.CENTER_VERTICAL
        limitRow!!.addView(limitEdit, editParams)

        val suffix = TextView(activity)
        suffix.text = StringFormatter.getMessage(decodeString(""))
        suffix.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        suffix.setPadding(0, 0, AppHost.dpToPx(7.0f).toInt(), 0)
        val suffixParams = LinearLayout.LayoutParams(-2, -2)
        suffixParams.gravity = Gravity.CENTER_VERTICAL
        limitRow!!.addView(suffix, suffixParams)

        parent.addView(limitRow)
        // Called once here so the row starts disabled while the new box is unchecked. The listener
        // only reacts to later changes.
        updateLimitRow()
    }

    /**
     * Adds a header and the two style radio buttons.
     */
    fun addStyleRadios(parent: ViewGroup) {
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))
        val radioGroup = RadioGroup(activity)

        primaryStyleRadio = RadioButton(activity).apply {
            id = R.id.ds1RB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(primaryStyleRadio)

        secondaryStyleRadio = RadioButton(activity).apply {
            id = R.id.ds2RB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(secondaryStyleRadio)

        parent.addView(radioGroup)
    }

    /**
     * Builds the formatting section: the separator radio groups and two check boxes.
     */
    fun buildFormattingView(): View {
        val activity = activity
        // Passing getActivity() here is the same as reading the activity property used for the
        // check boxes.
        val group = DialogUtils.createColumnLayout(getActivity())
        addDecimalSeparatorRadios(group)
        addSeparatorRadios(group)
        addFractionSeparatorRadios(group)
        DialogUtils.addHeaderText(group, decodeString(""))

        primaryFormatCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        group.addView(primaryFormatCheckBox)

        secondaryFormatCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        group.addView(secondaryFormatCheckBox)

        // Restoring comes after all three radio groups and both check boxes exist, since
        // restoreOtherOptions touches all of them.
        restoreOtherOptions()
        return group
    }

    /**
     * Adds the scale slider with its caption and a preview of the number display.
     */
    fun addScaleSlider(parent: ViewGroup) {
        // requireActivity() makes this throw when the fragment is not attached, rather than
        // building views with a null context.
        val activity = requireActivity()
        DialogUtils.addHeaderText(parent, decodeString(""))
        val padding = AppHost.dpToPx(15.0f).toInt()

        val row = LinearLayout(activity)
        scaleCaption = TextView(activity)
        scaleCaption!!.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        scaleCaption!!.setPadding(0, 0, padding, 0)
        val captionParams = LinearLayout.LayoutParams(-2, -2)
        captionParams.gravity = Gravity.CENTER_VERTICAL
        row.addView(scaleCaption, captionParams)

        scaleSeekBar = SeekBar(activity)
        // Example: the maximum is 200 - 50 = 150, so positions 0..150 map to scales 0.5..2.0. Each
        // key step of 25 moves the scale by 0.25.
        scaleSeekBar!!.max = progressMax - progressOffset
        scaleSeekBar!!.keyProgressIncrement = progressStep
        scaleSeekBar!!.setOnSeekBarChangeListener(ScaleSeekBarListener(this))
        val seekBarParams = LinearLayout.LayoutParams(-1, -2)
        seekBarParams.gravity = Gravity.CENTER_VERTICAL
        row.addView(scaleSeekBar, seekBarParams)
        row.setPadding(0, 0, 0, padding)
        parent.addView(row)

        // Lets touches to the right of the slider's start reach the slider.
        row.post {
            val left = scaleSeekBar!!.x.toInt()
            val rect = Rect(left, 0, Integer.MAX_VALUE, Integer.MAX_VALUE)
            row.touchDelegate = TouchDelegate(rect, row)
        }

        // The preview is set to centred decimal display, with a number format parsed by
        // NumberFormatParser using ',' as its argument.
        expressionView = EditView(activity, ViewRole.PREVIEW)
        val format = NumberFormatParser(',').parse(numberFormatPattern)
        val config = DisplayConfig()
        config.setNumberFormat(format)
        expressionView!!.setDisplayConfig(config)
        expressionView!!.setGravityMode(DisplayAlign.CENTER)
        expressionView!!.setBase(BufferSign.DECIMAL)
        parent.addView(expressionView, LinearLayout.LayoutParams(-1, -1))
        // Called last because it reads scaleSeekBar and writes to expressionView, both created
        // above.
        updateCaption()
    }

    /**
     * Builds the other section.
     */
    fun buildOtherView(): View {
        // Restoring comes after both rows exist, since restoreSpinnerSelections reads the locale
        // spinner, the number field and both option boxes.
        val layout = DialogUtils.createColumnLayout(activity)
        addLocaleRow(layout)
        buildOtherRow(layout)
        restoreSpinnerSelections()
        return layout
    }

    /**
     * Adds a header and the signed and unsigned radio buttons.
     */
    fun addSignednessRadios(parent: ViewGroup) {
        // Both buttons share one group. Only signedRadio is read on save, and applyNBaseFlags sets
        // both buttons from the one flag.
        val activity = activity
        DialogUtils.addHeaderText(parent, decodeString(""))
        val radioGroup = RadioGroup(activity)

        signedRadio = RadioButton(activity).apply {
            id = R.id.signedRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(signedRadio)

        unsignedRadio = RadioButton(activity).apply {
            id = R.id.unsignedRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(unsignedRadio)

        parent.addView(radioGroup)
    }

    /**
     * Adds the further display check boxes. The second one is shown only where the key
     * layout allows it, the last one is hidden in the limited mode.
     */
    fun addExtraDisplayOptions(parent: ViewGroup) {
        // Each created box is kept in a field for restoreDisplayOptions and saveDisplayOptions.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        firstDisplayCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(firstDisplayCheckBox)

        // When the layout choice is unavailable, secondDisplayCheckBox is never assigned, and the
        // display save and restore methods skip it under the same check.
        if (LayoutChoiceDialog.isAvailable()) {
            secondDisplayCheckBox = CheckBox(activity).apply {
                text = StringFormatter.getMessage(KeyStrings.lookup(""))
                setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            }
            parent.addView(secondDisplayCheckBox)
        }

        thirdDisplayCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(thirdDisplayCheckBox)

        fourthDisplayCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(fourthDisplayCheckBox)

        fifthDisplayCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        parent.addView(fifthDisplayCheckBox)

        sixthDisplayCheckBox = CheckBox(activity)
        sixthDisplayCheckBox!!.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        sixthDisplayCheckBox?.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        // The box is still added and still stored in the limited mode; only its visibility
        // changes.
        if (CalcState.getMode() == Mode2.LIMITED) {
            sixthDisplayCheckBox?.visibility = View.GONE
        }
        parent.addView(sixthDisplayCheckBox)
    }

    /**
     * Adds the two layout options, each a radio button with a title and a description,
     * that uncheck each other when chosen.
     */
    fun addLayoutRadios(parent: ViewGroup) {
        // Both options share one RadioGroup. Each click handler also checks its own button and
        // unchecks the other explicitly, so the pair stays exclusive even if the binder's layout
        // does not rely on the group alone.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))
        val radioGroup = RadioGroup(activity)
        firstLayoutRadio = RadioButton(activity)
        secondLayoutRadio = RadioButton(activity)

        RadioOptionBinder.addOption(activity, radioGroup, firstLayoutRadio!!, decodeString(""), KeyStrings.lookup("")) {
            firstLayoutRadio!!.isChecked = true
            secondLayoutRadio!!.isChecked = false
        }
        // Extra bottom padding of half of 15 dp is added to child index 1 after the first option,
        // and three tenths of 15 dp to child index 3 after the second. A missing child at either
        // index is skipped.
        val firstSpacing = (AppHost.dpToPx(15.0f) * 0.5).toInt()
        val firstChild = radioGroup.getChildAt(1)
        if (firstChild != null) {
            firstChild.setPadding(
                firstChild.paddingLeft, firstChild.paddingTop, firstChild.paddingRight,
                firstChild.paddingBottom + firstSpacing
            )
        }

        RadioOptionBinder.addOption(activity, radioGroup, secondLayoutRadio!!, decodeString(""), KeyStrings.lookup("")) {
            secondLayoutRadio!!.isChecked = true
            firstLayoutRadio!!.isChecked = false
        }
        val secondSpacing = (AppHost.dpToPx(15.0f) * 0.3).toInt()
        val secondChild = radioGroup.getChildAt(3)
        if (secondChild != null) {
            secondChild.setPadding(
                secondChild.paddingLeft, secondChild.paddingTop, secondChild.paddingRight,
                secondChild.paddingBottom + secondSpacing
            )
        }

        parent.addView(radioGroup)
    }

    /**
     * Adds the feedback check boxes and the feedback level slider; the option check box
     * and the level row are hidden in the limited mode.
     */
    fun addFeedbackOptions(parent: ViewGroup) {
        // The level slider and its label live in one row, so hiding the row in the limited mode
        // hides both. refreshProgressState at the end needs all the feedback fields and the row to
        // exist.
        val activity = activity
        val padding = AppHost.dpToPx(15.0f).toInt()
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))

        feedbackCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        // FeedbackCheckListener is given this fragment. refreshProgressState is the internal
        // method that updates enablement from the box.
        feedbackCheckBox!!.setOnCheckedChangeListener(FeedbackCheckListener(this))
        parent.addView(feedbackCheckBox)

        feedbackOptionCheckBox = CheckBox(activity).apply {
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        val mode = CalcState.getMode()
        val limited = Mode2.LIMITED
        if (mode == limited) {
            feedbackOptionCheckBox?.visibility = View.GONE
        }
        parent.addView(feedbackOptionCheckBox)

        feedbackLevelRow = LinearLayout(activity)
        feedbackLevelLabel = TextView(activity)
        feedbackLevelLabel!!.text = StringFormatter.getMessage(decodeString(""))
        feedbackLevelLabel!!.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        feedbackLevelLabel!!.setPadding(0, 0, padding, 0)
        val labelParams = LinearLayout.LayoutParams(-2, -2)
        labelParams.gravity = Gravity.CENTER_VERTICAL
        feedbackLevelRow!!.addView(feedbackLevelLabel, labelParams)

        feedbackLevelSeekBar = SeekBar(activity)
        // Levels run 0..100 and are stored from progress without scaling.
        feedbackLevelSeekBar!!.max = 100
        feedbackLevelSeekBar!!.isSoundEffectsEnabled = true
        val seekBarParams = LinearLayout.LayoutParams(-1, -2)
        seekBarParams.gravity = Gravity.CENTER_VERTICAL
        feedbackLevelSeekBar!!.setOnSeekBarChangeListener(FeedbackSeekBarListener(this))
        feedbackLevelRow!!.addView(feedbackLevelSeekBar, seekBarParams)
        if (CalcState.getMode() == limited) {
            feedbackLevelRow?.visibility = View.GONE
        }
        parent.addView(feedbackLevelRow)
        refreshProgressState()
    }

    /**
     * Adds a note and a row with the locale spinner; the first spinner entry is null.
     */
    fun addLocaleRow(parent: ViewGroup) {
        // The spinner's list starts with a null entry and then every entry of CalcState.locales,
        // so stored position 0 means no locale. LanguageAdapter.getPosition is used to find the
        // entry again when restoring.
        val activity = activity
        val padding = AppHost.dpToPx(AppStrings.getTopInset()).toInt()
        DialogUtils.addHeaderText(parent, decodeString(""))

        val note = TextView(activity)
        note.text = StringFormatter.getMessage(KeyStrings.lookup(""))
        note.setTextAppearance(activity, android.R.style.TextAppearance_Small)
        note.setPadding(0, 0, 0, padding)
        parent.addView(note)

        val table = TableLayout(activity)
        table.setColumnStretchable(0, true)
        table.setColumnStretchable(1, true)
        val row = TableRow(activity)
        val label = TextView(activity)
        label.text = StringFormatter.getMessage(decodeString(""))
        label.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        row.addView(label, 0)

        val locales = ArrayList<Locale?>()
        locales.add(null)
        locales.addAll(CalcState.locales)
        localeSpinner = Spinner(activity)
        localeSpinner!!.onItemSelectedListener = LocaleSelectionListener(this)
        val adapter = LanguageAdapter(this, activity, locales)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        localeSpinner!!.adapter = adapter
        row.addView(localeSpinner, 1)
        table.addView(row)
        parent.addView(table)
    }

    /**
     * Enables the limit row only while the limit check box is checked.
     */
    fun updateLimitRow() {
        // Enables or disables every view inside the limit row, not only the edit field.
        val checked = limitCheckBox!!.isChecked
        AppHost.setEnabledRecursive(limitRow!!, checked)
    }

    /**
     * Adds the haptic feedback radio buttons: always, system setting and never.
     * The "always" choice is hidden in the limited mode.
     */
    fun addHapticRadios(parent: ViewGroup) {
        // Buttons are added in the order always, system, never, each with its own fixed id. In the
        // limited mode the always button is hidden, and restoreSeparatorRadioState maps a stored
        // ALWAYS to the system button there.
        val activity = activity
        DialogUtils.addHeaderText(parent, KeyStrings.lookup(""))
        val radioGroup = RadioGroup(activity)

        hapticAlwaysRadio = RadioButton(activity).apply {
            id = R.id.hfAlwaysRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        if (CalcState.getMode() == Mode2.LIMITED) {
            hapticAlwaysRadio?.visibility = View.GONE
        }
        radioGroup.addView(hapticAlwaysRadio)

        hapticSystemRadio = RadioButton(activity).apply {
            id = R.id.hfSystemSettingRB
            text = StringFormatter.getMessage(KeyStrings.lookup(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(hapticSystemRadio)

        hapticNeverRadio = RadioButton(activity).apply {
            id = R.id.hfNeverRB
            text = StringFormatter.getMessage(decodeString(""))
            setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        }
        radioGroup.addView(hapticNeverRadio)

        parent.addView(radioGroup)
    }

    /**
     * Logs an event before delegating to the base class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventLog.log(decodeString(""))
        super.onCreate(savedInstanceState)
    }

    /**
     * prefs is assigned before any build method, since each one ends in a restore that reads it.
     * The detailId must be empty or one of the listed ids, because content is dereferenced with !!
     * afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        prefs = AppPrefs
        val settingsActivity = activity as SettingsActivity
        val section = detailId!!
        // The empty id shows the expression builder list directly, without the scroll view used
        // for the named sections.
        if (section == "") {
            val view = buildDefaultView()
            return DetailContainer(settingsActivity, view, false)
        }
        val scrollView = ScrollView(settingsActivity)
        DialogUtils.styleScrollView(scrollView)
        val content: View? = when (section) {
            "expression" -> buildExpressionView()
            "precision" -> buildPrecisionView()
            "nBase" -> buildNBaseView()
            "other" -> buildOtherView()
            "buttons" -> buildButtonsView()
            "formatting" -> buildFormattingView()
            "display" -> buildDisplayView()
            else -> null
        }
        // Full width and wrapped height inside the ScrollView, so a long section scrolls
        // vertically.
        val params = FrameLayout.LayoutParams(-1, -2)
        content!!.layoutParams = params
        scrollView.addView(content)
        return DetailContainer(settingsActivity, scrollView, false)
    }

    /**
     * Saving happens before super.onDestroyView, while the widget fields still hold the views the
     * user edited. SettingsActivity is then told the detail has closed.
     */
    override fun onDestroyView() {
        EventLog.log(KeyStrings.lookup(""))
        dispatchSection()
        SettingsActivity.onDetailClosed()
        super.onDestroyView()
    }

    /**
     * The menu is rebuilt each time. Item 0 is always present, and items 1 and 2 appear only on
     * the default view, where detailId is empty.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        menu.add(0, 0, 0, StringFormatter.getMessage(decodeString("")))
        if (detailId == "") {
            menu.add(0, 1, 0, StringFormatter.getMessage(KeyStrings.lookup("")))
            menu.add(0, 2, 0, StringFormatter.getMessage(decodeString("")))
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Refreshes the builder list each time the fragment resumes, but only when the default view
     * was built.
     */
    override fun onResume() {
        super.onResume()
        val view = expressionAdapterView
        if (view != null) {
            view.refresh()
        }
    }

    /**
     * Restores the controls of the section this fragment shows from the stored preferences.
     */
    fun restoreSection() {
        // Unlike dispatchSection, this also handles "keyboard", which refreshes the builder list.
        // Any other id restores nothing.
        when (detailId) {
            "expression" -> restoreRadioStates()
            "precision" -> restoreNumberFields()
            "nBase" -> applyNBaseFlags()
            "other" -> restoreSpinnerSelections()
            "buttons" -> refreshDisplayValues()
            "formatting" -> restoreOtherOptions()
            "keyboard" -> refreshKeyboardView()
            "display" -> restoreDisplayOptions()
        }
    }

    /**
     * Shared constants and the list of section ids used by the settings list.
     */
    companion object {
        /** The list of settings pages (their keys, titles and summaries). */
        val pages: InputValidator
            get() = InputValidator

        /** Added to the scale slider position to get the scale in hundredths. */
        const val progressOffset = 50
        /**
         * Upper bound, in hundredths, of the scale range. The slider's max is this minus
         * progressOffset.
         */
        const val progressMax = 200
        /**
         * Key step of the scale slider, in hundredths of the scale factor.
         */
        const val progressStep = 25

        /** Ids of the settings sections, in the order of the settings list. */
        @JvmField
        val sectionNames = arrayOf("expression", "display", "precision", "nBase", "formatting", "other", "buttons")

        /**
         * Maps a list position to its section id. Example: 0 gives "expression" and 6 gives
         * "buttons". An index outside 0..6 throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun sectionName(index: Int): String = sectionNames[index]
        /**
         * Pattern handed to NumberFormatParser for the scale preview in addScaleSlider.
         */
        const val numberFormatPattern = ""
    }
}
