/*
 * Hosts a memory screen built around a CalculatorModeFragment and moves memory contents between
 * the shared SessionController model state, documents the user picks and the variables list.
 * Export serializes the model's options with TextParser and writes them to a chosen URI. Import
 * parses a chosen file into memoryData and opens ImportOptionsDialog; confirmAndRun and
 * applyMemoryOp then merge memoryData into the model. A result with request code 1 adds or updates
 * a FunctionCall. Each change to the model ends with saveState(true), and most also refresh the
 * fragment.
 */
package app.syredex.view.memory

import android.content.Intent
import android.core.AppState
import android.core.CalcMode
import android.core.CalculatorModeFragment
import android.core.ConditionChecker
import android.core.DialogUtils
import android.core.EditableSelection
import android.core.SessionController
import android.core.FunctionCall
import android.core.ImportOptionsDialog
import android.core.LicenseFeature
import android.core.MemoryData
import android.core.MemoryOptionsDialog
import android.core.MemoryViewMode
import android.core.Node
import android.core.SignatureParseException
import android.core.StringDecoder
import android.core.StringFormatter
import android.core.TextParser
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.syredex.AlternativeActivity
import app.syredex.view.valueEdit.VariableEditActivity
import cz.syredex.pro.R
import java.io.FileOutputStream
import java.io.IOException

class MemoryActivity : AlternativeActivity() {

    /**
     * Holds the memory from the latest import attempt and is null until one runs. It is restored
     * in onCreate and saved in onSaveInstanceState, so a pending import survives recreation.
     */
    @JvmField
    var memoryData: MemoryData? = null

    /**
     * The screen is built only while isInitialized is false. On recreation only memoryData is
     * restored, because the fragment manager re-adds the existing fragment on its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isInitialized) {
            // The title key comes from a different decoder depending on whether the full memory
            // features are available.
            val titleKey = if (isProUnlocked()) ConditionChecker.decryptString("") else StringDecoder.decryptString("")
            setTitle(StringFormatter.getMessage(titleKey))
            setContentView(R.layout.activity_memory)

            if (savedInstanceState != null) {
                memoryData = savedInstanceState.getSerializable("") as MemoryData?
            } else {
                val fragment = CalculatorModeFragment()
                val parser = SessionController.getInstance()!!
                // The fragment is locked whenever the session mode is not DEFAULT, and variables
                // are shown only when isProUnlocked holds.
                fragment.setLocked(parser.getMode() != CalcMode.DEFAULT)
                fragment.setShowVariables(isProUnlocked())
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.memory_fragment, fragment)
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                transaction.commit()

                // The optional extra must match a MemoryViewMode constant exactly, otherwise
                // valueOf throws IllegalArgumentException.
                val initialModeName = intent.getStringExtra("")
                if (initialModeName != null) {
                    fragment.setMode(MemoryViewMode.valueOf(initialModeName))
                }
            }
        }
    }

    /**
     * Requires both the DEFAULT session mode and a valid MEMORY license, which is the same test
     * onCreateOptionsMenu uses to pick its items.
     */
    fun isProUnlocked(): Boolean {
        val parser = SessionController.getInstance()!!
        return parser.getMode() == CalcMode.DEFAULT && AppState.validate(LicenseFeature.MEMORY)
    }

    /**
     * Returns null if no CalculatorModeFragment is attached under memory_fragment.
     */
    fun getMemoryFragment(): CalculatorModeFragment? = supportFragmentManager.findFragmentById(R.id.memory_fragment) as CalculatorModeFragment?

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The full mode adds items 3, 2 and 1 in separate groups. The restricted mode adds only
        // item 0, so confirmClear is reachable only there.
        val parser = SessionController.getInstance()!!
        if (parser.getMode() == CalcMode.DEFAULT && AppState.validate(LicenseFeature.MEMORY)) {
            menu.add(0, 3, 0, StringFormatter.getMessage(StringDecoder.decryptString("")))
            menu.add(1, 2, 0, StringFormatter.getMessage(ConditionChecker.decryptString("")))
            menu.add(2, 1, 0, StringFormatter.getMessage(StringDecoder.decryptString("")))
        } else {
            menu.add(0, 0, 0, StringFormatter.getMessage(ConditionChecker.decryptString("")))
        }
        return true
    }

    /**
     * These ids must stay in step with the ids added in onCreateOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            0 -> {  // Clear Memory
                confirmClear()
                return true
            }
            1 -> {  // Help
                showHelp()
                return true
            }
            2 -> {  // Import Memory
                requestImport()
                return true
            }
            3 -> {  // Export Memory
                requestExport()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * If checkPermissions returns false, the import starts only when onRequestPermissionsResult
     * later gets code 103 with a grant.
     */
    private fun requestImport() {
        if (checkPermissions(importPermissions, 103)) {
            startImport()
        }
    }

    private fun showHelp() {
        MemoryOptionsDialog().show(StringDecoder.decryptString(""))
    }

    private fun requestExport() {
        if (checkPermissions(exportPermissions, 104)) {
            startExport()
        }
    }

    /**
     * clearMemory runs only after the user confirms the dialog.
     */
    private fun confirmClear() {
        DialogUtils.showConfirmDialog(this, ConditionChecker.decryptString(""), { clearMemory(this) })
    }

    /**
     * A fresh MemoryData replaces the previous one before parsing, so a failed load does not keep
     * the earlier import. ImportOptionsDialog opens only after the parse succeeds; either caught
     * exception shows a message and returns.
     */
    private fun loadMemoryFromUri(uri: Uri?) {
        try {
            val inputStream = contentResolver.openInputStream(uri!!)
            val parser = TextParser()
            memoryData = MemoryData()
            parser.load(inputStream, memoryData!!)
            inputStream!!.close()
        } catch (e: IOException) {
            DialogUtils.showSimpleMessage(this, StringFormatter.getMessage(StringDecoder.decryptString(""), *arrayOf<Any?>(e.localizedMessage)))
            return
        } catch (e2: SignatureParseException) {
            DialogUtils.showSimpleMessage(this, e2.message ?: "")
            return
        }

        ImportOptionsDialog().show(ConditionChecker.decryptString(""))
    }

    /**
     * Serializes the model's options using the line ending read from a system property. Both the
     * error and the success notice go through the session listener, so nothing is shown when it is
     * null.
     */
    private fun saveMemoryToUri(uri: Uri?) {
        val parser = SessionController.getInstance()!!
        val modelState = parser.getModelState()
        val textParser = TextParser()
        textParser.setLineEnding(System.getProperty(ConditionChecker.decryptString("")))
        val serializedMemory = textParser.serialize(modelState!!.options)
        val listener = SessionController.getInstance()!!.getListener()
        try {
            val outputStream = contentResolver.openOutputStream(uri!!)

            // Drop any previous content of an existing file before writing
            if (outputStream is FileOutputStream) {
                outputStream.channel.truncate(0L)
            }
            // encodeToByteArray produces UTF-8 bytes.
            outputStream!!.write(serializedMemory.encodeToByteArray())
            outputStream.flush()
            outputStream.close()
        } catch (e: IOException) {
            listener?.showError(StringFormatter.getMessage(StringDecoder.decryptString(""), e.localizedMessage), e)
            return
        }
        listener?.showAlert(ConditionChecker.decryptString(""), StringFormatter.getMessage(StringDecoder.decryptString("")))
    }

    /**
     * The result comes back with request code 102 and is handled by saveMemoryToUri.
     */
    private fun startExport() {
        val intent = Intent(ConditionChecker.decryptString(""))
        intent.addCategory(StringDecoder.decryptString(""))
        intent.type = ""
        startActivityForResult(intent, 102)
    }

    /**
     * The chooser's result comes back with request code 101 and is handled by loadMemoryFromUri.
     */
    private fun startImport() {
        val intent = Intent(StringDecoder.decryptString(""))
        intent.type = ""
        val chooser = Intent.createChooser(intent, StringFormatter.getMessage(ConditionChecker.decryptString("")))
        startActivityForResult(chooser, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is RESULT_OK, so cancelled or failed results are ignored for every request code.
        if (resultCode != -1) return

        // Request code 1 carries an edited expression, a target index, a name, an argument count
        // and argument names. An index of -1 means a new item, which has no original name.
        if (requestCode == 1) {
            val parser = SessionController.getInstance()!!
            val modelState = parser.getModelState()
            val expression = data!!.getSerializableExtra("") as Node?
            val index = data.getSerializableExtra("") as Int?
            var displayName = data.getSerializableExtra("") as String?
            val originalName = if (index != null && index == -1) null else modelState!!.options.getItem(index!!).displayName
            val argCount = data.getIntExtra("", 0)
            val argNames = data.getSerializableExtra("") as List<String>?

            if (displayName!!.isEmpty()) {
                // Keep the existing name, otherwise reuse the previous or a generated one
                if ((index == null || index != -1) && modelState!!.options.getItem(index!!).displayName == "") {
                    displayName = originalName
                } else {
                    // With an empty name and no expression, the result is dropped without touching
                    // the model.
                    if (expression == null) return
                    // For example, an original name of "abc" is replaced by getDefaultName(),
                    // while one accepted by StringFormatter.isNumeric is kept as it is.
                    displayName = if (originalName == null || originalName.isEmpty() || !StringFormatter.isNumeric(originalName)) modelState!!.options.getDefaultName() else originalName
                }
            }

            // For a new item, the adapter gets the item at the same index addItem returned, so the
            // list keeps the options' order.
            if (VariableEditActivity.isNewIndex(index)) {
                val newIndex = modelState!!.options.addItem(displayName!!, expression, argCount)
                // Argument names are applied only when the item takes at least one argument.
                if (argCount != 0) {
                    setItemsFromList(modelState.options.getItem(newIndex), argNames)
                }
                val memoryFragment = getMemoryFragment()
                if (memoryFragment != null) {
                    val variablesView = memoryFragment.getVariablesPanel()
                    if (variablesView != null) {
                        val newItem = modelState.options.getItem(newIndex)
                        variablesView.listAdapter.insert(newItem, newIndex)
                    }
                }
            } else {
                val function = modelState!!.options.getItem(index!!)
                function.node = expression
                function.count = argCount
                if (argCount != 0) {
                    setItemsFromList(function, argNames)
                }
                // The node and count are changed in place before setItem records the item under
                // its display name.
                modelState.options.setItem(function, displayName)
            }
            // Pending edits are committed before saveState persists the model, so they end up in
            // the saved state.
            flushPending()
            parser.saveState(true)
        } else if (requestCode == 102) {
            saveMemoryToUri(data!!.data)
        } else if (requestCode == 101) {
            loadMemoryFromUri(data!!.data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 0 is PERMISSION_GRANTED. Only the first result is checked, and a denial does
            // nothing.
            103 -> if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                startImport()
            }
            104 -> if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                startExport()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written only when an import has loaded data.
        if (memoryData != null) {
            outState.putSerializable("", memoryData)
        }
    }

    fun confirmAndClear(clearAll: Boolean, includeId: Boolean, includeHistory: Boolean) {
        // When all three flags are false, no dialog is shown and nothing is cleared.
        if (!clearAll && !includeId && !includeHistory) return

        DialogUtils.showConfirmDialog(this, ConditionChecker.decryptString(""), { clearMemoryFlags(clearAll, includeId, includeHistory, this) })
    }

    fun confirmAndRun(settingsOnly: Boolean, variablesOnly: Boolean, includeHistory: Boolean, importMode: Int) {
        // Import modes 0 and 2 ask for confirmation first, while any other mode applies at once.
        if (importMode == 0 || importMode == 2) {
            DialogUtils.showConfirmDialog(this, StringDecoder.decryptString(""), { runWithOptions(this, settingsOnly, variablesOnly, includeHistory, importMode) })
        } else {
            applyMemoryOp(settingsOnly, variablesOnly, includeHistory, importMode)
        }
    }

    /**
     * memoryData must already be loaded, or the non-null assertion throws. The three flags and the
     * mode go to applyOptions, then the state is saved, the fragment refreshed and a message
     * shown.
     */
    fun applyMemoryOp(settingsOnly: Boolean, variablesOnly: Boolean, includeHistory: Boolean, importMode: Int) {
        val parser = SessionController.getInstance()!!
        val modelState = parser.getModelState()!!
        modelState.applyOptions(memoryData!!, settingsOnly, variablesOnly, includeHistory, importMode)
        parser.saveState(true)
        refreshFragment()
        DialogUtils.showMessageDialog(this, ConditionChecker.decryptString(""), StringDecoder.decryptString(""))
    }

    /**
     * Argument i takes the i-th name. A null list leaves the arguments unchanged.
     */
    fun setItemsFromList(function: FunctionCall, items: List<String>?) {
        items?.forEachIndexed { index, item ->
            function.setArg(index, item)
        }
    }

    companion object {
        /**
         * Both permission arrays are built once and shared by all instances.
         */
        private val importPermissions = arrayOf(ConditionChecker.decryptString(""))

        private val exportPermissions = arrayOf(StringDecoder.decryptString(""))

        /**
         * Forwards to applyMemoryOp so the confirmation callback can run it on the given activity.
         */
        fun runWithOptions(activity: MemoryActivity, settingsOnly: Boolean, variablesOnly: Boolean, includeHistory: Boolean, importMode: Int) {
            activity.applyMemoryOp(settingsOnly, variablesOnly, includeHistory, importMode)
        }

        fun clearMemoryFlags(clearAll: Boolean, includeId: Boolean, includeHistory: Boolean, activity: MemoryActivity) {
            val parser = SessionController.getInstance()!!
            val modelState = parser.getModelState()!!
            // The three flags go unchanged to applySettings before saving and refreshing.
            modelState.applySettings(clearAll, includeId, includeHistory)
            parser.saveState(true)
            activity.refreshFragment()
        }

        fun clearMemory(activity: MemoryActivity) {
            val parser = SessionController.getInstance()!!
            val modelState = parser.getModelState()!!
            // Equivalent to clearMemoryFlags with only includeHistory set.
            modelState.applySettings(false, false, true)
            parser.saveState(true)
            activity.refreshFragment()
        }
    }

    fun flushPending() {
        val parser = SessionController.getInstance()!!
        if (parser.getMode() == CalcMode.DEFAULT) {
            (parser as EditableSelection).commitPending()
        }
    }

    fun refreshFragment() {
        val fragment = getMemoryFragment()
        // Throws if the memory fragment is not attached.
        fragment!!.refreshContent()
    }
}
