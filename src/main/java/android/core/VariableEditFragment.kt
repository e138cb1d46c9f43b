/*
 * Provides an editing screen for a named variable, optionally with parameters, whose value is
 * edited in an embedded calculator view with a keypad below it. setupCalculator builds the views
 * in code and fills them from the fields, which are set by the setters or by restoreState. The
 * parameter-names dialog and confirm action both go through parseParamCount and buildParamNames.
 * saveParamValues merges edited names into paramValues and relabels matching symbols in the
 * session tree. saveAndFinish validates the name and count, then returns them with the edited
 * value as the activity result and finishes the activity.
 */
package android.core

import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.syredex.view.valueEdit.ValueEditActivity
import cz.syredex.pro.R
import java.io.Serializable
import java.util.ArrayList

class VariableEditFragment : ValueEditFragment() {

    /**
     * Per-index edited parameter names; an entry here wins over the same index in paramNames, and
     * saveParamValues grows or overwrites it.
     */
    @JvmField
    var paramValues: MutableList<String?>? = null
    @JvmField
    var variableIndex = 0
    /**
     * Starting parameter names; any index past the end of paramValues falls back to these.
     */
    @JvmField
    var paramNames: List<String?>? = null
    @JvmField
    var variableName: String? = null
    /**
     * Stays -1 until set, and hasParams is true only when this is above zero, so the parameter
     * widgets exist only for a positive count.
     */
    @JvmField
    var paramCount = -1
    /**
     * Created only when hasParams is true; parseParamCount returns -1 while it is null.
     */
    @JvmField
    var paramCountInput: EditText? = null
    @JvmField
    var nameInput: EditText? = null

    /**
     * Opens a ValueEditDialog filled with the current parameter names, or does nothing when the
     * typed count fails parsing (parseParamCount has already shown the error then).
     */
    private fun rebuildPage() {
        val dialog = ValueEditDialog()
        val count = parseParamCount()
        if (count == -1) {
            return
        }

        dialog.setValues(buildParamNames(count))
        dialog.show(FormatSettings.xorDecode(""))
    }

    // Stored field values take precedence over the original parameter names.
    private fun buildParamNames(count: Int): MutableList<String?> {
        // Example: paramValues ["x"], paramNames ["a","b"], count 3 gives ["x","b",null]; indexes
        // beyond both lists become null.
        val names = paramNames
        var index = 0
        val namesSize = names?.size ?: 0
        val values = paramValues
        val valuesSize = values?.size ?: 0

        val result = ArrayList<String?>()
        while (index < count) {
            var value: String?
            if (index < valuesSize) {
                value = paramValues!![index]
            } else if (index < namesSize) {
                value = paramNames!![index]
            } else {
                value = null
            }
            result.add(value)
            index++
        }
        return result
    }

    /**
     * True only when the trimmed name is empty, the edited value is a placeholder, and there is
     * either no parameter field or that field is empty, i.e. nothing was entered at all.
     */
    private val isInputInvalid: Boolean
        get() {
            if (readNameInput().isEmpty()) {
                val currentSession = session!!
                val rootNode = currentSession.root()
                val root = rootNode!!.getRoot()
                if (!ExpressionSimplifier2.CellRules.isPlaceholder(root)) {
                    return false
                }
                if (hasParams()) {
                    val countInput = paramCountInput!!
                    if (countInput.getText().toString() != "") {
                        return false
                    }
                }
                return true
            }

            return false
        }

    /**
     * Acts only in InputMode.DEFAULT; action 3 evaluates the result store's root and installs a
     * copy as session state, action 4 evaluates the current selection, any other action just saves
     * the selection state.
     */
    fun applyAction(action: Int) {
        val controller = SessionController.instance
        if (controller!!.getMode() !== InputMode.DEFAULT) {
            return
        }

        val selection = (controller as EditableSelection?)!!

        if (action == 3) {
            val modelState = selection.modelState
            val rootNode = (modelState as ResultListState?)!!.store.getRootNode()!!
            val evaluator = Evaluator(selection)
            val evaluated = evaluator.evaluate(rootNode)
            val currentSession = session

            // A copy of the evaluated root is stored (copy(false)), so the session state is not
            // the evaluated tree's own root node.
            currentSession!!.setState(evaluated!!.getRoot()!!.copy(false), true)
        } else if (action == 4) {
            val current = selection.buildCurrent(true, false)
            val evaluator = Evaluator(selection)
            val evaluated = evaluator.evaluate(current!!)
            val currentSession = session

            currentSession!!.setState(evaluated, true)
        } else {
            selection.saveState(true)
        }
    }

    /**
     * Keys match onSaveInstanceState; when no parameters were saved, getInt yields 0 and hasParams
     * turns false, and the list casts yield null.
     */
    override fun restoreState(bundle: Bundle) {
        super.restoreState(bundle)
        variableIndex = bundle.getInt("ved.variableIndex")
        variableName = bundle.getString("ved.variableName")
        paramCount = bundle.getInt("ved.variableParamCount")
        paramNames = bundle.getSerializable("ved.variableParamNames") as MutableList<String?>?
        paramValues = bundle.getSerializable("ved.variableParamNamesFieldData") as MutableList<String?>?
    }

    fun setParamNames(list: List<String?>?) {
        this.paramNames = list
    }

    override fun hasParams(): Boolean {
        return paramCount > 0
    }

    fun setVariableName(s: String?) {
        variableName = s
    }

    /**
     * Compares through paramNameAt, so a null or missing entry matches the default name for its
     * index; returns -1 when no index below count matches.
     */
    fun indexOfParamName(list: MutableList<String?>?, count: Int, name: String?): Int {
        for (index in 0..<count) {
            if (paramNameAt(list, count, index) == name) {
                return index
            }
        }
        return -1
    }

    /**
     * Falls back to CellRules.nameForIndex whenever the list is null, too short, or holds null at
     * that index.
     */
    fun paramNameAt(list: MutableList<String?>?, count: Int, index: Int): String? {
        if (list == null || list.size <= index || list[index] == null) {
            return ExpressionSimplifier2.CellRules.nameForIndex(index)
        }

        return list[index]
    }

    fun setParamCount(count: Int) {
        paramCount = count
    }

    /**
     * Walks the whole tree depth first; a symbol whose label is the old name at index i gets the
     * new name at index i. Example: names ["a","b"], values ["x","y"], symbol "b" becomes "y".
     * Children are still visited after a relabel.
     */
    fun applyParamValues(node: TreeNode?, names: MutableList<String?>?, values: MutableList<String?>?, count: Int) {
        if (ExpressionSimplifier2.CellRules.isSymbol(node)) {
            val symbol = node as ContainerNode?
            val index = indexOfParamName(names, count, symbol!!.getLabel())
            if (index != -1) {
                val label = paramNameAt(values, count, index)
                symbol.setLabel(label)
            }
        }

        // Non-symbol nodes are only traversed; the node itself must not be null here.
        val childCount = node!!.getChildCount()
        var childIndex = 0
        while (childIndex < childCount) {
            val child = node.getChildAt(childIndex)
            childIndex++
            applyParamValues(child, names, values, count)
        }
    }

    /**
     * Clearing the container first keeps a repeated setup from stacking duplicate views.
     */
    override fun setupCalculator(bundle: Bundle?) {
        val activity: FragmentActivity = requireActivity()
        val ui = UiHelper.instance
        val screenState = SessionState.DEFAULT
        val theme = ui!!.getTheme(screenState)
        val container: ViewGroup = getContainer()!!
        container.removeAllViews()
        val nameLabel = TextView(activity)
        val margin = ui.dpToPx(15f).toInt()
        val halfMargin = (ui.dpToPx(15f) / 2).toInt()
        nameLabel.setId(R.id.vnt)

        nameLabel.setText(Messages.getMessage(FormatSettings.xorDecode("")))
        nameLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium)

        nameInput = EditText(activity)
        nameInput!!.setId(R.id.vnf)
        nameInput!!.setInputType(1)
        nameInput!!.setMinimumWidth(ui.dpToPx(140f).toInt())
        DialogHelper2.instance.setMaxLength(nameInput!!, 30)
        val currentName = variableName
        // A numeric variable name is not shown in the field.
        if (currentName != null && !Messages.isNumeric(currentName)) {
            nameInput!!.setText(variableName)
        }

        var nameLocked = false
        val name = variableName
        if (name != null && (name == "" || variableName == "" || variableName == "")) {
            nameInput!!.setEnabled(false)
            nameLocked = true
        }

        // Field text saved in the bundle overrides both the name prefill and the parameter count
        // from paramCount.
        var savedParamCount: String? = null
        if (bundle != null) {
            val savedName = bundle.getString("ved.variableName.fieldValue")
            if (savedName != null) {
                nameInput!!.setText(savedName)
            }
            savedParamCount = bundle.getString("ved.variableParamCount.fieldValue")
        }

        // Puts the cursor at the end of whatever text ended up in the field.
        nameInput!!.setSelection(nameInput!!.getText().toString().length)
        var paramCountLabel: TextView? = null
        var paramNamesButton: Button? = null
        // Parameter widgets exist only for a positive paramCount; the layout code below checks
        // hasParams again before using them.
        if (hasParams()) {
            paramCountLabel = TextView(activity)
            paramCountLabel.setId(R.id.vpct)
            paramCountLabel.setText(Messages.getMessage(LabeledValue.decryptString("")))
            paramCountLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
            paramCountLabel.setSingleLine(false)

            paramCountInput = EditText(activity)
            paramCountInput!!.setId(R.id.vpcf)
            paramCountInput!!.setInputType(2)
            val fieldWidth = ui.dpToPx(60f).toInt()
            paramCountInput!!.setMinimumWidth(fieldWidth)
            paramCountInput!!.setMaxWidth(fieldWidth)
            paramCountInput!!.setText(paramCount.toString())
            if (savedParamCount != null) {
                paramCountInput!!.setText(savedParamCount)
            }

            paramNamesButton = Button(activity)
            paramNamesButton.setId(R.id.pnb)
            paramNamesButton.setText(Messages.getMessage(FormatSettings.xorDecode("")))
            // The button opens the parameter-names dialog through rebuildPage.
            paramNamesButton.setOnClickListener { _: View? -> this.rebuildPage() }
        }

        val topPadding = ui.dpToPx(10f).toInt()
        val bottomPadding = ui.dpToPx(5f).toInt()
        val valueLabel = TextView(activity)
        valueLabel.setId(R.id.vvt)
        valueLabel.setText(Messages.getMessage(LabeledValue.decryptString("")))
        valueLabel.setTextAppearance(activity, android.R.style.TextAppearance_Medium)
        valueLabel.setPadding(0, topPadding, 0, bottomPadding)

        // The ids set on these views are used as relative-layout anchors by addRelativeChild
        // below, so each must be set before the layout calls.
        val optionRow = OptionRowView()
        optionRow.setId(R.id.vmb)
        optionRow.setListener(this)

        setCalculatorView(EditorView(activity, screenState))
        getCalculatorView()!!.setId(R.id.vf)
        (getCalculatorView() as EditorView).setInputEnabled(true)
        (getCalculatorView() as SwipeItemView?)!!.setLongPressEnabled(true)
        (getCalculatorView() as SwipeItemView?)!!.setBehavior(ElementAlign.CENTER)
        (getCalculatorView() as SwipeItemView?)!!.setItemsSource(this.session)
        syncCalculatorState()
        // With the name field disabled, focus goes to the value editor instead.
        if (nameLocked) {
            getCalculatorView()!!.requestFocus()
        }

        val frame = PaddedGridLayout(activity, screenState)
        StringDecoder.requireView(frame, true)
        val leftPadding = theme!!.getFloatValue("")
        val rightPadding = theme.getFloatValue("")
        frame.setPaddingRect(RectF(leftPadding!!, 0f, rightPadding!!, 0f))
        val column = LinearLayout(activity)
        StringDecoder.requireView(column, true)
        column.setOrientation(1)
        frame.addView(column)
        // Portrait stacks name, parameter and value rows vertically with the editor below;
        // landscape packs name and parameters into one row and places the editor beside its label.
        if (ui.isPortrait()) {
            val nameRow = RelativeLayout(activity)
            val optionButton = optionRow as CircleButtonView2?
            DialogHelper2.instance.addRelativeChild(nameRow, nameLabel, true, -1, -1, false, 0, halfMargin)
            DialogHelper2.instance.addRelativeChild(nameRow, nameInput, false, R.id.vnt, -1, true, 0, 0)
            column.addView(nameRow)
            if (hasParams()) {
                val paramRow = RelativeLayout(activity)
                DialogHelper2.instance.addRelativeChild(paramRow, paramCountLabel, true, -1, R.id.vpcf, false, 0, halfMargin)
                DialogHelper2.instance.addRelativeChild(paramRow, paramCountInput, false, -1, R.id.pnb, false, 0, margin)
                DialogHelper2.instance.addRelativeChild(paramRow, paramNamesButton, false, -1, -1, true, 0, 0)
                column.addView(paramRow)
            }

            val valueRow = RelativeLayout(getActivity())
            DialogHelper2.instance.addRelativeChild(valueRow, valueLabel, true, -1, -1, false, 0, 0)
            DialogHelper2.instance.addRelativeChild(valueRow, optionButton, false, -1, -1, true, 0, 0)
            column.addView(valueRow)
            optionButton!!.scheduleRedraw()
            column.addView(getCalculatorView())
            DialogHelper2.instance.addFramedLayout(column, margin, margin)
        } else {
            val nameRow = RelativeLayout(activity)
            DialogHelper2.instance.addRelativeChild(nameRow, nameLabel, true, -1, -1, false, 0, halfMargin)
            if (hasParams()) {
                DialogHelper2.instance.addRelativeChild(nameRow, nameInput, false, R.id.vnt, R.id.vpct, false, 0, margin)
                DialogHelper2.instance.addRelativeChild(nameRow, paramCountLabel, false, -1, R.id.vpcf, false, 0, halfMargin)
                DialogHelper2.instance.addRelativeChild(nameRow, paramCountInput, false, -1, R.id.pnb, false, 0, margin)
                DialogHelper2.instance.addRelativeChild(nameRow, paramNamesButton, false, -1, -1, true, 0, 0)
                column.addView(nameRow)
                val valueRow = RelativeLayout(activity)
                DialogHelper2.instance.addRelativeChild(valueRow, valueLabel, true, -1, -1, false, 0, halfMargin)
                DialogHelper2.instance.addRelativeChild(valueRow, getCalculatorView(), false, R.id.vvt, R.id.vmb, false, 0, halfMargin)
                DialogHelper2.instance.addRelativeChild(valueRow, optionRow, false, -1, -1, true, 0, 0)
                column.addView(valueRow)
            } else {
                // Without parameters, name, value label, editor and option row all share a single
                // row.
                DialogHelper2.instance.addRelativeChild(nameRow, nameInput, false, R.id.vnt, -1, false, 0, margin)
                DialogHelper2.instance.addRelativeChild(nameRow, valueLabel, false, R.id.vnf, -1, false, 0, halfMargin)
                DialogHelper2.instance.addRelativeChild(nameRow, getCalculatorView(), false, R.id.vvt, R.id.vmb, false, 0, halfMargin)
                DialogHelper2.instance.addRelativeChild(nameRow, optionRow, false, -1, -1, true, 0, 0)
                column.addView(nameRow)
            }
        }
        getContainer()!!.addView(frame)
        // The keypad is built from the resolved mode and default key, shares the session with the
        // editor, and is added after the frame so it sits below it.
        val calcState = resolveMode()
        val defaultKey = AppSettings.instance.getDefaultKey()
        val formula = FormulaBase.create(calcState, defaultKey, true)
        val hostActivity: FragmentActivity = requireActivity()
        ui.setOrientation(hostActivity, formula!!, false)
        setPage(BaseKeypadView.create(activity, formula))
        val keypad = getPage()
        keypad!!.settings = this.session
        val keypadAgain = getPage()
        keypadAgain!!.screenMode = screenState
        getContainer()!!.addView(getPage())
    }

    /**
     * A null list changes nothing. Old names are built before paramValues is updated so
     * applyParamValues can map each old label to its new one.
     */
    fun saveParamValues(list: MutableList<String?>?) {
        if (list != null) {
            val currentSession = session
            val nodeWrapper = (currentSession!!.state.store)
            val count = parseParamCount()
            val oldNames = buildParamNames(count)
            if (paramValues == null) {
                paramValues = ArrayList()
            }

            // Existing positions are overwritten and extra ones appended; if the new list is
            // shorter, later stored entries stay. Example: stored ["x","z","w"], list ["p","q"]
            // gives ["p","q","w"].
            val newSize = list.size
            val storedSize = paramValues!!.size
            for (index in 0..<newSize) {
                val value = list[index]
                if (storedSize <= index) {
                    paramValues!!.add(value)
                } else {
                    paramValues!!.set(index, value)
                }
            }

            val node = nodeWrapper!!.getNode()
            applyParamValues(node, oldNames, paramValues!!, count)
            // Switches the listener to DisplayMode.CONTENT after relabeling.
            if (currentSession.getListener() != null) {
                val listener = currentSession.getListener()
                listener!!.setDisplayMode(DisplayMode.CONTENT)
            }
        }
    }

    /**
     * Action 3 is always allowed; action 4 only when the controller has no content and the result
     * state has a build position; everything else is refused. position is not consulted.
     */
    fun isActionAllowed(action: Int, position: Int): Boolean {
        var allowed = false
        return if (action == 3) {
            true
        } else if (action == 4) {
            val controller = SessionController.instance
            val resultState = controller!!.getModelState() as ResultListState?
            if (!controller.hasContent()) {
                if (resultState!!.buildPosition() != null) {
                    allowed = true
                }
            }
            return allowed
        } else {
            false
        }
    }

    /**
     * Does nothing while the host activity is confirm-locked or the parameter count is invalid.
     */
    override fun onConfirm() {
        val activity = getActivity()
        if (!((activity as ValueEditActivity?)!!.isConfirmLocked)) {
            val count = parseParamCount()
            if (count != -1) {
                ValueInsertAction(this).execute(count, buildParamNames(count))
            }
        }
    }

    /**
     * Returns -1 both when there is no parameter field and when validation fails; in the latter
     * case a message with the typed text is shown first. Callers treat -1 as a stop.
     */
    fun parseParamCount(): Int {
        if (paramCountInput == null) {
            return -1
        }

        val text = paramCountInput!!.getText().toString()
        // validateIndex returning null means the text passed, and only then is it converted with
        // toInt.
        if (InputValidator.validateIndex(text) == null) {
            return text.toInt()
        } else {
            val activity = UiHelper.instance.getCurrentActivity()!!
            val message = FormatSettings.xorDecode("")
            DialogHelper2.instance.showSimpleMessage(activity, Messages.getMessage(message, text))
            return -1
        }
    }

    // Returns the name field's text without leading and trailing blanks.
    fun readNameInput(): String {
        val input = nameInput!!
        val text: CharSequence = input.getText().toString()
        var end = text.length - 1
        var start = 0
        var startFound = 0
        // Scans forward until start hits a non-blank, then switches to scanning end backwards
        // until a non-blank is found.
        while (start <= end) {
            val isBlank: Int
            if (text[if (startFound == 0) start else end] <= ' ') {
                isBlank = 1
            } else {
                isBlank = 0
            }
            if (startFound == 0) {
                if (isBlank == 0) {
                    startFound = 1
                    continue
                }
                start++
                continue
            }
            if (isBlank == 0) {
                break
            }
            end--
        }
        return text.subSequence(start, end + 1).toString()
    }

    fun setVariableIndex(index: Int) {
        variableIndex = index
    }

    /**
     * An untouched form returns true without setting a result or finishing; validation failures
     * show a message and return false so the screen stays open.
     */
    override fun saveAndFinish(): Boolean {
        if (isInputInvalid) {
            return true
        }
        val controller = SessionController.instance
        val modelState = controller!!.getModelState()
        val withParams = hasParams()
        val name = readNameInput()
        val validator = InputValidator
        // Parameterless variables pass true as the second argument; variableIndex is passed along
        // with the model's options.
        val error = validator.validateName(name, !withParams, false, modelState!!.options, variableIndex)
        if (error != null) {
            var message = ""
            // Error ids without a listed case leave the message empty.
            when (error.getId()) {
                -3 -> message = FormatSettings.xorDecode("")
                -2 -> message = FormatSettings.xorDecode("")
                -6 -> message = LabeledValue.decryptString("")
                -5 -> message = LabeledValue.decryptString("")
                -1 -> message = LabeledValue.decryptString("")
                else -> {}
            }
            val activity = UiHelper.instance.getCurrentActivity()!!
            DialogHelper2.instance.showSimpleMessage(activity, Messages.getMessage(message, name))
            return false
        }

        var count = 0
        if (hasParams()) {
            count = parseParamCount()
            if (count == -1) {
                return false
            }
        }

        val currentSession = session
        val rootNode = currentSession!!.root()
        var value: Node? = rootNode!!.getRoot()
        // The root is marked dirty up before being sent; an Empty root is sent as null.
        value!!.markDirtyUp()
        if (value is Empty) {
            value = null
        }

        val intent = Intent()
        intent.putExtra("", name)
        intent.putExtra("", variableIndex)
        if (hasParams()) {
            intent.putExtra("", count)
            intent.putExtra("", paramValues as Serializable?)
        }

        intent.putExtra("", value)
        // -1 is Activity.RESULT_OK; parameter count and paramValues are added only when the
        // variable has parameters.
        requireActivity().setResult(-1, intent)
        requireActivity().finish()
        val controllerAfter = SessionController.instance
        // After finishing, the last result is re-evaluated, but only in InputMode.DEFAULT.
        if (controllerAfter!!.getMode() === InputMode.DEFAULT) {
            val resultState = controllerAfter.getModelState() as ResultListState?
            resultState!!.evaluateLast()
        }

        return true
    }

    public override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putInt("ved.variableIndex", variableIndex)
        bundle.putString("ved.variableName", variableName)
        // The live field text is saved separately from variableName so setupCalculator can restore
        // an unfinished edit.
        if (nameInput != null) {
            bundle.putString("ved.variableName.fieldValue", readNameInput())
        }

        // Parameter state is saved only when parameters exist; the casts require both lists to be
        // ArrayList or null.
        if (hasParams()) {
            bundle.putInt("ved.variableParamCount", paramCount)
            val countInput = paramCountInput!!
            bundle.putString("ved.variableParamCount.fieldValue", countInput.getText().toString())
            bundle.putSerializable("ved.variableParamNames", paramNames as ArrayList<*>?)
            bundle.putSerializable("ved.variableParamNamesFieldData", paramValues as ArrayList<*>?)
        }
    }

    companion object
}
