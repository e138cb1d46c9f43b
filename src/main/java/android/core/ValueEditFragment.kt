/*
 * Hosts a value editor in the screen of a ValueEditActivity: a ChartView container holding an
 * EditorView inside a padded grid, followed by a keypad page, all bound to the activity's
 * ToolbarMenu session. onCreateView restores any saved tree, builds the container, calls
 * setupCalculator (which ends in rebuildPage), registers this fragment as the session's callbacks
 * and hands the session its starting tree. Keypad actions reach onAction and go to
 * ValueInsertAction, as do back and save. saveAndFinish takes the edited tree, checks that it
 * evaluates to a number, and returns it as the activity result.
 */
package android.core

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import app.syredex.AlternativeActivity
import app.syredex.view.constants.ConstantsActivity
import app.syredex.view.memory.MemoryActivity
import app.syredex.view.resulthistory.ResultHistoryActivity
import app.syredex.view.valueEdit.ValueEditActivity

import java.math.BigDecimal

open class ValueEditFragment : Fragment(), CalculatorCallbacks {
    /**
     * Set only by restoreState; onCreateView passes its negation to setState, so a fresh creation
     * passes true and a restored one passes false.
     */
    var restored: Boolean = false
    /**
     * Tree carried between onSaveInstanceState, restoreState and saveAndFinish; null stands for an
     * empty entry, which onCreateView replaces with an ExpressionNode2.
     */
    private var savedState: TreeNode? = null
    /**
     * Assigned only in onCreateView; getHostView, getContainer and rebuildPage throw
     * UninitializedPropertyAccessException if called earlier.
     */
    private lateinit var container: ChartView
    /**
     * Created by setupCalculator; methods that use it with !! need that call to have run, while
     * the others check for null first.
     */
    private var calculatorView: EditorView? = null
    private var page: BaseKeypadView? = null

    /**
     * Removes keypad children from the container and inserts a new keypad at the index of the
     * removed one, so it keeps its place among the container's children.
     */
    private fun rebuildPage() {
        // Stays -1 when no keypad child exists, and the new keypad is then appended at the end.
        var position = -1
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            val handlerView = child as? BaseKeypadView
            if (handlerView != null) {
                container.removeView(handlerView)
                position = i
            }
        }
        val mode = resolveMode()
        val source = AppSettings.expressionSource
        val factory = FormulaBase.buttonFactory
        // Throws if resolveMode returns null or the factory returns no keypad.
        val keypad = factory.createButton(mode!!, source, true)
        UiHelper.instance.setOrientation(requireActivity(), keypad!!, false)
        page = BaseKeypadView.create(requireContext(), keypad)
        StringDecoder.requireView(page!!, true)
        // The session and render context are attached after the view is created from the keypad.
        page!!.settings = getSettings()
        page!!.screenMode = ColorKeys.renderContext
        if (position != -1) {
            container.addView(page, position)
        } else {
            container.addView(page)
        }
    }

    override fun getHostView(): Any {
        return container
    }

    override fun showDialog() {
        // The cast throws when the fragment is detached or hosted by another activity type.
        val activity = getActivity() as ValueEditActivity
        if (activity.hasPendingWork()) {
            return
        }
        ValueInsertAction(this).back()
    }

    /**
     * The ?. guards only a null session; getSettings still throws when no activity is attached.
     */
    open fun restoreState(bundle: Bundle) {
        val state = bundle.getSerializable("") as TreeNode?
        savedState = state
        // With no tree in the bundle, the session gets an empty ExpressionNode2 instead.
        getSettings()?.setState(state ?: ExpressionNode2(), false)
        restored = true
    }

    override fun showToast(message: String) {
        Assert.fail(TextMetrics.decodeString(""))
    }

    /**
     * The busy flag is ignored; only the keypad tree is invalidated.
     */
    override fun setBusy(busy: Boolean) {
        bindView()
    }

    override fun isLocked(): Boolean {
        return false
    }

    override fun bindView() {
        if (page != null) {
            UiHelper.instance.invalidateTree(page!!)
        }
    }

    override fun resetKeypad() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun openMemory() {
        // Does nothing when a MemoryActivity is already open, so repeated taps start at most one.
        if (AlternativeActivity.companion.isOpen(MemoryActivity::class.java)) {
            return
        }
        val factorizedObject = activity
        val intent = Intent(factorizedObject, MemoryActivity::class.java)
        intent.putExtra("", TextMetrics.decodeString(""))
        // Uses request code 1, the same code as openConstants.
        factorizedObject!!.startActivityForResult(intent, 1)
    }

    override fun clearKeypad() {
        Assert.fail(TextMetrics.decodeString(""))
    }

    override fun showMenu() {
        Assert.fail(NamedEntryList.decode(""))
    }

    /**
     * The argument is ignored and -1 is returned on both paths.
     */
    override fun openHistory(enabled: Boolean): Int {
        if (AlternativeActivity.companion.isOpen(ResultHistoryActivity::class.java)) {
            return -1
        }
        // Launches from UiHelper's current activity rather than from this fragment's activity,
        // with request code 2.
        val factorizedObject = UiHelper.instance.currentActivity!!
        val intent = Intent(factorizedObject, ResultHistoryActivity::class.java)
        intent.putExtra("", getSettings()!!.getMode().name)
        intent.putExtra("", getSettings()!!.base.name)
        factorizedObject.startActivityForResult(intent, 2)
        return -1
    }

    /**
     * Turns STANDARD into STANDARD_EDITABLE when the settings are editable; for example, STANDARD
     * with isEditable true gives STANDARD_EDITABLE, while CUSTOM is returned unchanged.
     */
    fun resolveMode(): AngleMode? {
        val appSettings = AppSettings
        val mode = appSettings.baseMode
        if (mode == CalcState.STANDARD && appSettings.isEditable) {
            return CalcState.STANDARD_EDITABLE
        }
        return mode
    }

    /**
     * Returns null whether or not the activity is started.
     */
    override fun openConstants(): PropertyEntry? {
        if (AlternativeActivity.companion.isOpen(ConstantsActivity::class.java)) {
            return null
        }
        val factorizedObject = activity
        val intent = Intent(factorizedObject, ConstantsActivity::class.java)
        factorizedObject!!.startActivityForResult(intent, 1)
        return null
    }

    fun getContainer(): ChartView {
        return container
    }

    fun getCalculatorView(): EditorView? {
        return calculatorView
    }

    /** Whether the edited entry takes parameters (only a function does, see [VariableEditFragment]). */
    open fun hasParams(): Boolean = false

    /** Called when the parameter dialog of a subclass is confirmed; a plain value has none. */
    open fun onConfirm() {}

    /** The calculator session of the value editor screen. */
    val session: ToolbarMenu?
        get() = (activity as ValueEditActivity?)?.session

    /**
     * Throws when no activity is attached, and throws ClassCastException for another activity
     * type; it returns null only when the session itself is null.
     */
    override fun getSettings(): ToolbarMenu? {
        val activity = getActivity() as ValueEditActivity?
        return activity!!.session
    }

    override fun getPage(): BaseKeypadView? {
        return page
    }

    override fun getTitle(): String? {
        // The title is exchanged through the clipboard: getTitle reads it and setTitle writes it.
        return ClipboardHelper.instance.readClipboardText()
    }

    override fun openConversions(): BigDecimal? {
        Assert.fail(TextMetrics.decodeString(""))
        return null
    }

    override fun refreshAll() {
        // The boolean returned by saveAndFinish is discarded here.
        saveAndFinish()
    }

    override fun bindKeyListener(callback: ActionCallback) {
        // The callback is ignored; only the editor is resynced with the session.
        syncCalculatorState()
    }

    override fun setDisplayMode(mode: DisplayMode) {
        // Only CONTENT and SESSION resync the editor's model first; every mode then refreshes the
        // items, which requires calculatorView to exist.
        if (mode === DisplayMode.CONTENT || mode === DisplayMode.SESSION) {
            syncCalculatorState()
        }
        calculatorView!!.syncItems()
        calculatorView!!.updateItemViews()
    }

    fun setCalculatorView(view: EditorView?) {
        calculatorView = view
    }

    fun setSavedState(state: TreeNode?) {
        savedState = state
    }

    open fun setPage(keypadView: BaseKeypadView?) {
        page = keypadView
    }

    override fun onAction(flag: Flag) {
        val factorizedObject = activity as ValueEditActivity
        // Actions are ignored once the activity is finishing; unlisted flags fall through to the
        // empty branch.
        if (!factorizedObject.isFinishing) {
            val action = ValueInsertAction(this)
            when (flag) {
                Flag.INSERT_VALUE -> action.insertValue()
                // Needs the keypad and its layout to exist; the entries depend on orientation and
                // on whether the session base is ALTERNATE.
                Flag.INSERT_LIST -> action.insertList(
                    page!!.layout!!.getEntries(
                        UiHelper.instance.isPortrait(),
                        getSettings()!!.base == NumberBase.ALTERNATE
                    )
                )

                Flag.INSERT_CONSTANT -> action.insertConstant()
                Flag.INSERT_FUNCTION -> action.insertFunction()
                Flag.INSERT_OPERATOR -> action.insertOperator()
                Flag.INSERT_UNIT -> action.insertUnit()
                Flag.INSERT_MEMORY -> action.insertMemory()
                Flag.INSERT_HISTORY -> action.insertHistory()
                Flag.INSERT_SYMBOL -> action.insertSymbol()
                Flag.INSERT_SPACE -> action.insertSpace()
                Flag.INSERT_ROOT -> action.insertRoot()
                Flag.INSERT_DECIMAL -> action.insertDecimal()
                else -> {
                }
            }
        }
    }

    /**
     * The bundle is unused. Clearing the container first means each call replaces both editor and
     * keypad, so rebuildPage then finds no keypad and appends a new one.
     */
    open fun setupCalculator(bundle: Bundle?) {
        val activity = requireActivity()
        val ui = UiHelper.instance
        val renderContext = ColorKeys.renderContext
        val theme = ui.getTheme(renderContext)
        container.removeAllViews()
        calculatorView = EditorView(activity, renderContext)
        calculatorView!!.setInputEnabled(true)
        calculatorView!!.setLongPressEnabled(true)
        calculatorView!!.setBehavior(ElementAlign.DEFAULT)
        calculatorView!!.setItemsSource(getSettings())
        // Runs before focus is requested, so the editor shows the session's current model when it
        // gains focus.
        syncCalculatorState()
        calculatorView!!.requestFocus()
        // 15 dp converted to pixels and truncated by toInt; it is used for the frame added around
        // the container.
        val padding = ui.dpToPx(15.0f).toInt()
        val paddedGridLayout = PaddedGridLayout(activity, renderContext)
        StringDecoder.requireView(paddedGridLayout, true)
        // Horizontal padding comes from the theme; top and bottom padding are zero.
        val left = theme!!.getIntValue("").toFloat()
        val right = theme.getIntValue("").toFloat()
        paddedGridLayout.setPaddingRect(RectF(left, 0.0f, right, 0.0f))
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the editor fills the width and wraps its
        // height.
        paddedGridLayout.addView(calculatorView, LinearLayout.LayoutParams(-1, -2))
        container.addView(paddedGridLayout)
        DialogHelper2.instance.addFramedLayout(container, padding, padding)
        rebuildPage()
    }

    override fun onItemSelected(title: String) {
        val appSettings = AppSettings
        // Only the first entry whose title matches is applied; with no match, mode, expression and
        // keypad stay unchanged.
        for (button in appSettings.expressionBuilder.entries) {
            if (button.title == title) {
                // Selecting a named keypad switches the base mode to CUSTOM before the keypad is
                // rebuilt, so resolveMode returns CUSTOM for the new page.
                appSettings.setBaseMode(CalcState.CUSTOM)
                appSettings.setExpression(title)
                rebuildPage()
                val ui = UiHelper.instance
                if (ui.calculatorActivity != null) {
                    // The main calculator activity, when present, rebuilds its keypad too so both
                    // screens show the same layout.
                    ui.calculatorActivity!!.calculatorView.rebuildKeypad()
                }
                break
            }
        }
    }

    override fun showError(message: String, e: Exception?) {
        Assert.fail(TextMetrics.decodeString(""))
    }

    override fun showAlert(title: String, message: String) {
        Assert.fail(TextMetrics.decodeString(""))
    }

    override fun setPreference(message: String, value: Boolean) {
        UiHelper.instance.showToast(message, value)
    }

    override fun scheduleRedraw(enabled: Boolean) {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun isInteractive(): Boolean {
        Assert.fail(TextMetrics.decodeString(""))
        return false
    }

    override fun scheduleUpdate() {
        Assert.fail(TextMetrics.decodeString(""))
    }

    /**
     * Pushes the session's layout, connection state and state store into the editor; requires both
     * the session and calculatorView to be non-null.
     */
    fun syncCalculatorState() {
        val factorizedObject = getSettings()
        calculatorView!!.setInputMode(factorizedObject!!.getLayout())
        calculatorView!!.setRenderMode(factorizedObject.getConnectionState())
        calculatorView!!.setModel(factorizedObject.state.store)
    }

    override fun onHide() {
        Assert.fail(TextMetrics.decodeString(""))
    }

    override fun showInfo() {
        Assert.fail(TextMetrics.decodeString(""))
    }

    override fun hasKeypad(): Boolean {
        return true
    }

    override fun openMemoryKeep() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun setTitle(text: String) {
        ClipboardHelper.instance.copyToClipboard(text)
    }

    override fun setKeyFeedback(enabled: Boolean) {
        // Does nothing before setupCalculator has created the editor.
        if (calculatorView != null) {
            calculatorView!!.applyMode(enabled, getSettings()!!)
        }
    }

    override fun allowsSave(): Boolean {
        Assert.fail(TextMetrics.decodeString(""))
        return false
    }

    override fun openCamera() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun openSettings() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun onReset() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun onPauseView() {
    }

    override fun flushInput() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun isSaveable(): Boolean {
        // Returns true only while the editor has focus; throws before the editor exists.
        return calculatorView!!.isFocused
    }

    override fun clearEntry() {
        Assert.fail(TextMetrics.decodeString(""))
    }

    override fun showSettingsDialog() {
        // Saving is skipped while the activity reports pending work, just as showDialog skips
        // going back.
        if ((activity as ValueEditActivity).hasPendingWork()) {
            return
        }
        ValueInsertAction(this).save()
    }

    override fun showAboutDialog() {
        Assert.fail(NamedEntryList.decode(""))
    }

    override fun onWindowChanged() {
        // A window or layout change rebuilds the whole editor and keypad, then gives the new
        // editor focus.
        setupCalculator(null)
        calculatorView!!.requestFocus()
    }

    override fun onLayoutChanged() {
        setupCalculator(null)
        calculatorView!!.requestFocus()
    }

    override fun setActive(active: Boolean) {
        if (active) {
            focusCalculator()
        }
        bindView()
    }

    override fun canEdit(): Boolean {
        // Returns false when no activity is attached, when it is finishing, or when it has pending
        // work.
        val activity = activity as ValueEditActivity? ?: return false
        return !activity.isFinishing && !activity.hasPendingWork()
    }

    override fun refreshView() {
        if (calculatorView != null) {
            setDisplayMode(DisplayMode.CONTENT)
        }
    }

    override fun relayout() {
        calculatorView?.requestLayout()
    }

    override fun refreshState() {
        if (calculatorView != null) {
            syncCalculatorState()
        }
    }

    override fun goBack() {
        // Unlike showDialog, this goes back without checking for pending work.
        ValueInsertAction(this).back()
    }

    fun focusCalculator() {
        if (calculatorView != null) {
            calculatorView!!.requestFocus()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        Analytics.instance.screen(TextMetrics.decodeString(""))
        // Restoring comes first so that savedState and restored are set before setState at the
        // end.
        if (bundle != null) {
            restoreState(bundle)
        }
        container = ChartView(activity, ColorKeys.renderContext)
        StringDecoder.requireView(container, true)
        container.setFocusable(true)
        container.setFocusableInTouchMode(true)
        val factorizedObject = getSettings()
        // Without a session, the bare container is returned and editor setup, callback
        // registration and state setup are all skipped.
        if (factorizedObject == null) {
            return container
        }
        val padding = UiHelper.instance.dpToPx(15.0f).toInt()
        container.setPadding(0, padding, 0, 0)
        setupCalculator(bundle)
        // Registered only after setupCalculator, so callbacks from the session find the editor and
        // keypad already built.
        factorizedObject.setCallbacks(this)
        var state = savedState
        if (state == null) {
            state = ExpressionNode2()
        }
        // Passes true on a fresh creation and false after a restore, because of the restored flag.
        factorizedObject.setState(state, !restored)
        return container
    }

    override fun onPause() {
        super<Fragment>.onPause()
        // Resets the scale of the shared render context when the screen is no longer in front.
        UiHelper.instance.resetScale(ColorKeys.renderContext)
    }

    override fun onStop() {
        super<Fragment>.onStop()
    }

    override fun onResume() {
        super.onResume()
        if (page != null) {
            // The keypad is resized and relaid out on each resume.
            page!!.resetSize()
            UiHelper.instance.requestLayoutTree(page!!)
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        if (getSettings() != null) {
            // Captures the live input from the session; with no session, the last stored tree is
            // written unchanged.
            savedState = getSettings()!!.takeInput()
        }
        bundle.putSerializable("", savedState)
    }

    override fun onStart() {
        super.onStart()
        syncCalculatorState()
    }

    open fun saveAndFinish(): Boolean {
        // An empty ExpressionNode2 root becomes a null result, and no evaluation is done.
        var node = getSettings()!!.takeInput()!!.root
        savedState = node
        if (node is ExpressionNode2) {
            savedState = null
        }
        if (savedState != null) {
            try {
                // Evaluates the value and refuses to finish when it is not a number
                val controllers = SessionController.companion
                val controller = controllers.parser!!
                // The guard is built while synchronized on the shared controller value; it
                // evaluates savedState.copy(true) with the NUMBER kind and the controller's model
                // state.
                val guard = synchronized(controllers.value) {
                    IterationGuard(controller!!.getConfig()!!.copyWith(ValueKind.NUMBER, ConfigOption.DEFAULT), savedState!!.copy(true), controller.getModelState())
                }
                guard.execute()
                // node is reassigned to the evaluation result, while savedState keeps the
                // expression tree, so the returned intent carries the expression rather than its
                // value.
                node = ExpressionSimplifier2.CellRules.findResult(guard.result())
                if (node == null || !ExpressionSimplifier2.CellRules.isNumber(node)) {
                    val listener = controller.getListener()
                    // Only with a listener does a non-numeric result show a message and keep the
                    // screen open by returning false; without one, saving continues.
                    if (listener != null) {
                        listener.setPreference(NamedEntryList.decode(""), true)
                        return false
                    }
                }
            } catch (e: CalcException) {
            }
        }
        val intent = Intent()
        intent.putExtra("", savedState)
        // -1 is Activity.RESULT_OK; the result carries the tree, or null for an empty entry.
        requireActivity().setResult(-1, intent)
        requireActivity().finish()
        return true
    }

    companion object {
    }
}
