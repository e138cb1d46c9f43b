package app.syredex.view.settings

import android.os.Bundle
import android.widget.ScrollView
import android.core.StringFormatter
import android.core.TableEditor
import android.core.ValueDecoder
import app.syredex.AlternativeActivity

/** Editor of the functions of the keys: the key grid ([TableEditor]); a cell opens the key-function dialog. */
class KeysFunctionsActivity : AlternativeActivity() {

    private var editor: TableEditor? = null

    private val session = EditorSession()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized) {
            return
        }
        title = StringFormatter.getMessage(ValueDecoder.decode(""))
        val table = TableEditor(this)
        table.setEditMode(true)
        editor = table
        val scroll = ScrollView(this)
        scroll.addView(table)
        setContentView(scroll)
    }

    /** The editing session of the key grid shown by this screen. */
    fun getSessionFor(): EditorSession = session

    /** Reloads the key grid after a key function was saved. */
    inner class EditorSession {
        fun refresh() {
            editor?.loadGridData()
            editor?.rebuild()
        }
    }
}
