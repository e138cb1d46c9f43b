package app.syredex.view.valueEdit

import android.content.Intent
import android.os.Bundle
import android.core.StringFormatter
import android.core.TreeNode
import android.core.ValueDecoder
import android.core.VariableEditFragment
import cz.syredex.pro.R

/**
 * Screen with [VariableEditFragment] for editing a variable or function of the memory: its name, parameters and
 * value. It is called with the variable index, name and value as intent extras.
 */
class VariableEditActivity : ValueEditActivity() {

    /** Index of the edited variable, -1 if it is a new one. */
    private var variableIndex = -1

    override fun initFragment(savedInstanceState: Bundle?) {
        val i = intent
        variableIndex = i.getIntExtra(EXTRA_INDEX, -1)
        val name = i.getStringExtra(EXTRA_NAME)
        title = buildTitle(variableIndex, name)
        if (savedInstanceState != null) {
            return
        }
        val fragment = VariableEditFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.variable_edit_fragment, fragment)
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
            .commit()
        fragment.setVariableIndex(variableIndex)
        fragment.setVariableName(name)
        fragment.setSavedState(i.getSerializableExtra(EXTRA_VALUE) as TreeNode?)
        if (i.hasExtra(EXTRA_PARAM_COUNT)) {
            fragment.setParamCount(i.getIntExtra(EXTRA_PARAM_COUNT, 0))
            @Suppress("UNCHECKED_CAST")
            fragment.setParamNames(i.getSerializableExtra(EXTRA_PARAM_NAMES) as List<String?>?)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_variable_edit

    private fun buildTitle(index: Int, name: String?): String {
        return if (index == -1) {
            StringFormatter.getMessage(ValueDecoder.decode(""))
        } else if (name == null || name == "") {
            StringFormatter.getMessage(ValueDecoder.decode(""))
        } else if (StringFormatter.isValidName(name)) {
            StringFormatter.getMessage(ValueDecoder.decode(""), name)
        } else {
            StringFormatter.getMessage(ValueDecoder.decode(""))
        }
    }

    /** A value picked in the memory screen is put into the editor. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == VARIABLE_EDIT_REQUEST && resultCode == RESULT_OK && data != null && data.hasExtra(EXTRA_MEMORY_RESULT)) {
            val value = data.getSerializableExtra(EXTRA_MEMORY_RESULT) as TreeNode?
            if (value != null) {
                applyValue(value, false)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getVariableEditFragment(): VariableEditFragment? =
        supportFragmentManager.findFragmentById(R.id.variable_edit_fragment) as VariableEditFragment?

    companion object {
        /** Request code for the memory screen that picks a value. */
        const val VARIABLE_EDIT_REQUEST = 1

        const val EXTRA_INDEX = "ved.variableIndex"
        const val EXTRA_NAME = "ved.variableName"
        const val EXTRA_VALUE = "ved.variableValue"
        const val EXTRA_PARAM_COUNT = "ved.variableParamCount"
        const val EXTRA_PARAM_NAMES = "ved.variableParamNames"
        const val EXTRA_MEMORY_RESULT = "MA_RESULT"

        /** Whether [index] stands for a variable that does not exist yet. */
        @JvmStatic
        fun isNewIndex(index: Int?): Boolean = index == null || index == -1

        @JvmStatic
        fun isNewVariable(index: Int?): Boolean = isNewIndex(index)
    }
}
