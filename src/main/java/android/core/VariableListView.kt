/*
 * Shows the current session's function-call entries through ResultListAdapter2 and turns clicks
 * and integer action codes into model edits, results for the calling Activity, or launches of
 * VariableEditActivity. loadItems copies entries out of the model, and an adapter is then built
 * over that copy, both at construction and in reload. Paths that change the model call
 * saveChanges, which refreshes and saves the document under SessionController.lock. Several paths
 * finish the hosting Activity, so the view's context must be an Activity.
 */
package android.core

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import app.syredex.AlternativeActivity
import app.syredex.view.valueEdit.VariableEditActivity

import java.io.Serializable

class VariableListView(activity: Activity) : ListView(activity) {

	/**
	 * Row actions use codes 0 to 6 and list-level actions 97 to 99; every alias below reuses one
	 * of these values, so PRIMARY_ACTION (3) dispatches exactly like ACTION_TOGGLE and
	 * SECONDARY_ACTION (4) like ACTION_COPY.
	 */
	companion object {
		// Akce nad polozkou seznamu
		const val ACTION_NONE = 0
		const val ACTION_SAVE = 1
		const val ACTION_EDIT = 2
		const val ACTION_TOGGLE = 3
		const val ACTION_COPY = 4
		const val ACTION_DELETE = 5
		const val ACTION_REMOVE = 6
		const val ACTION_CREATE = 97
		const val ACTION_DUPLICATE = 98
		const val ACTION_MOVE = 99

		// Actions of the option row of the variable editor: evaluate the expression, evaluate the input
		const val PRIMARY_ACTION = 3
		const val SECONDARY_ACTION = 4

		// The actions of a row's menu (VariableMenu)
		const val copySymbolAction = ACTION_NONE
		const val copyValueAction = ACTION_SAVE
		const val editAction = ACTION_EDIT
		const val editValueAction = ACTION_TOGGLE
		const val editOptionsAction = ACTION_COPY
		const val clearValueAction = ACTION_DELETE
		const val deleteAction = ACTION_REMOVE

		// The buttons under the sections of the list (new variable, new function, store into a new memory)
		const val actionMove = ACTION_CREATE
		const val actionToggle = ACTION_DUPLICATE
		const val actionNone = ACTION_MOVE

		// The row actions under the names IntConstantsProvider reads
		const val actionEdit = ACTION_EDIT
		const val actionSave = ACTION_SAVE
		const val actionCreate = ACTION_CREATE
		const val actionDelete = ACTION_DELETE
		const val actionCopy = ACTION_COPY
		const val actionDuplicate = ACTION_DUPLICATE
		const val actionOpen = ACTION_TOGGLE
		const val actionRemove = ACTION_REMOVE

		// Accessors the list adapter uses
		fun getActionMove(): Int = actionMove

		fun countVariablesOf(view: VariableListView): Int = view.countVariables()

		fun countVariableGroupsOf(view: VariableListView): Int = view.countVariableGroups()

		fun countItemsOf(view: VariableListView): Int = view.countItems()

		fun buildRowOf(view: VariableListView, resultDisplay: View, toolbar: LinearLayout, titleView: LinearLayout, divider: Boolean): LinearLayout =
			view.buildRow(resultDisplay, toolbar, titleView, divider)
	}

	/**
	 * Built in initialize and replaced by reload; notifyAdapterChanged and the remove branch use
	 * whichever instance is current.
	 */
	lateinit var listAdapter: ResultListAdapter2
	/**
	 * STORE makes a click store the current result into the row, and PICK limits enabled actions
	 * to codes 0 and 1; null or any other mode takes the other click path.
	 */
	var mode: VariableListMode? = null
    /**
     * A snapshot rebuilt by loadItems; lookups by position and the counts still go to the live
     * model.
     */
    var items: MutableList<FunctionCall>? = null

    /**
     * Runs during construction, so a current session with model state must exist before this view
     * is created, or the !! in loadItems throws.
     */
    init {
		initialize()
    }

    fun initialize() {
		loadItems()
        listAdapter = ResultListAdapter2(this, getContext(), items)
        setAdapter(listAdapter)
		setDividerHeight(0)

        setOnItemClickListener { parent, view, position, id ->
            Analytics.logEvent(ArgDecoderIb.decode(""))
            onItemClick(position, view is EditorView)
        }
    }

	/**
	 * Builds a new adapter over a reloaded snapshot, then asks it to refresh through the current
	 * Activity.
	 */
	fun reload() {
		loadItems()
        listAdapter = ResultListAdapter2(this, getContext(), items)
        setAdapter(listAdapter)

		refreshAdapter()
	}

	/**
	 * Identity mapping, so list rows and model indices coincide and -1 stays -1, which callers
	 * read as no entry.
	 */
	fun toPosition(index: Int): Int {
		return index
	}

	/**
	 * Stacks titleView above a content layout holding resultDisplay, with the list theme colour as
	 * background, 10 dp side padding and a RowTouchListener. A DividerLinearLayout is appended
	 * only when divider is false; the toolbar only has its padding cleared here.
	 */
	fun buildRow(resultDisplay: View, toolbar: LinearLayout, titleView: LinearLayout, divider: Boolean): LinearLayout {
		val context = getContext()

        val contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
		val tsm = UiHelper
		val theme = tsm.getTheme(ColorKeys.LIST)!!
		contentLayout.setBackgroundColor(theme.getIntegerValue("")!!)
		contentLayout.setOnTouchListener(RowTouchListener())

		val parentPadding = tsm.dpToPx(10f).toInt()
		contentLayout.setPadding(parentPadding, 0, parentPadding, 0)

        val rowSubLayout = resultDisplay
        contentLayout.addView(rowSubLayout)
        contentLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

		toolbar.setPadding(0, 0, 0, 0)

		if (!divider) {
			val divider = DividerLinearLayout(context, ColorKeys.LIST)
			divider.setPadding(0, 0, 0, tsm.dpToPx(2f).toInt())
			divider.orientation = LinearLayout.VERTICAL
			contentLayout.addView(divider)
		}

		val structureLayout = LinearLayout(context)
		structureLayout.orientation = LinearLayout.VERTICAL
		structureLayout.addView(titleView)
        structureLayout.addView(contentLayout)
		return structureLayout
	}

	fun refreshAdapter() {
		notifyAdapterChanged()
	}

    fun onActionSelected(action: Int, position: Int) {
        // Does nothing unless the session is an EditableSelection; position -1 leaves data null,
        // so branches that dereference it throw.
        val dv = UiHelper.getSessionFor(this)!!
		if (dv is EditableSelection) {
			val session = dv as EditableSelection
			val ml = session.modelState as ResultListState?

			val ps = toPosition(position)
			val data: FunctionCall? = if (ps != -1) ml!!.options.variableAt(ps) else null

			// Codes 0 and 1 set a RESULT_OK intent and fall through to saveChanges and finish
			// below; code 0 sends a reference built from the entry's name.
			if (action == ACTION_NONE) {
				val value = ExpressionSimplifier2.createReference(data!!.displayName!!)
				Analytics.logEvent("" + data.displayName)
				val intent = Intent()
				intent.putExtra(DecimalRange2.decodeString(""), value)
				intent.putExtra(ArgDecoderIb.decode(""), true)

				val context = getContext()
				(context as Activity).setResult(Activity.RESULT_OK, intent)
			} else if (action == ACTION_SAVE) {
				var dataNode = data!!.node
				if (dataNode == null) {
					// An entry without a node sends a copy of the empty node, so this result
					// always carries a node.
					dataNode = ExpressionSimplifier2.emptyNode().copy(false)
				}

				Analytics.logEvent("" + data.displayName)
				val intent = Intent()
				intent.putExtra(ArgDecoderIb.decode(""), dataNode)
				intent.putExtra(DecimalRange2.decodeString(""), false)

				val context = getContext()
				(context as Activity).setResult(Activity.RESULT_OK, intent)
			} else if (action == ACTION_EDIT) {
				// Returns without setting a result or finishing when the editor is already open.
				if (AlternativeActivity.isOpen(VariableEditActivity::class.java)) {
					return
				}

				val context = getContext()
				val startingActivity = context as Activity
				val editIntent = Intent(startingActivity, VariableEditActivity::class.java)
				editIntent.putExtra("", ps)
				editIntent.putExtra("", data!!.displayName)
				editIntent.putExtra("", data.node)
				// The argument count and list are sent only for entries with arguments; create and
				// duplicate use the same request code 1.
				if (data.hasArgs()) {
					editIntent.putExtra("", data.count)
					editIntent.putExtra("", data.args as Serializable)
				}
				startingActivity.startActivityForResult(editIntent, 1)
				return
			} else if (action == ACTION_TOGGLE) {
				// Clears the entry's node when the store holds an ExpressionNode2, otherwise
				// stores a copy of that node; isActionEnabled gates this code on isStorable of the
				// same node.
				val dataNode = ml!!.store.getNode()
				if (dataNode is ExpressionNode2) {
					data!!.setNodeRef(null)
				} else {
					data!!.setNodeRef(dataNode!!.copy(false))
				}
				refreshAdapter()
				saveChanges()
				return
			} else if (action == ACTION_COPY) {
				// Evaluates the session's current value under the lock and stores a copy in the
				// entry, or shows a message when there is none; this branch does not finish the
				// Activity, onItemClick does.
				synchronized(SessionController.lock) {
					val dataNode = session.currentValue()
					if (dataNode != null) {
						val evaluator = Evaluator(session)
						val dataValue = evaluator.evaluate(dataNode)
						data!!.setNodeRef(dataValue.copy(false))
						refreshAdapter()
						saveChanges()
					} else {
						DialogUtils.showMessageDialog(getContext(), DecimalRange2.decodeString(""), ArgDecoderIb.decode(""), false)
					}
				}
				return
			} else if (action == ACTION_DELETE) {
				// Potvrdime vymazani dat
				DialogUtils.showConfirmDialog(getContext(), DecimalRange2.decodeString(""), {
					data!!.setNodeRef(null)
					refreshAdapter()
					saveChanges()
					Unit
				}, null)
				return
			} else if (action == ACTION_REMOVE) {

				// Potvrdime odstraneni polozky
				DialogUtils.showConfirmDialog(getContext(), ArgDecoderIb.decode(""), {
					// Removes the row from the adapter and the same index from the model, since
					// toPosition maps them one to one.
					listAdapter.remove(items!![position])
					ml!!.options.items().removeAt(ps)
					refreshAdapter()
					saveChanges()
					Unit
				}, null)
				return
			} else if (action == ACTION_CREATE) {
				val context = getContext()
				val startingActivity = context as Activity
				val editIntent = Intent(startingActivity, VariableEditActivity::class.java)
				editIntent.putExtra("", -1)
				editIntent.putExtra("", null as String?)
				editIntent.putExtra("", null as Serializable?)
				startingActivity.startActivityForResult(editIntent, 1)
				return
			} else if (action == ACTION_DUPLICATE) {
				val context = getContext()
				val startingActivity = context as Activity
				val editIntent = Intent(startingActivity, VariableEditActivity::class.java)
				editIntent.putExtra("", -1)
				editIntent.putExtra("", null as String?)
				editIntent.putExtra("", null as Serializable?)
				editIntent.putExtra("", 1)
				startingActivity.startActivityForResult(editIntent, 1)
				return
			} else if (action == ACTION_MOVE) {
				synchronized(SessionController.lock) {

					// Inserts the evaluated value at options.nextIndex() and falls through to save
					// and finish; without a value it shows a message and returns without
					// finishing.
					val dataNode = session.currentValue()
					if (dataNode != null) {
						val evaluator = Evaluator(session)
						val dataValue = evaluator.evaluate(dataNode)

						val options = ml!!.options
						options.insert(options.nextIndex(), dataValue)
					} else {
						val message = ArgDecoderIb.decode("")
						DialogUtils.showMessageDialog(getContext(), message, DecimalRange2.decodeString(""), false)
						return
					}
				}
			}

			// Reached by codes 0, 1 and 99 and by any code without a branch; finishing returns to
			// the caller, with a result only for codes 0 and 1.
			saveChanges()

			val context = getContext()
			(context as Activity).finish()
		}
    }

	/**
	 * In STORE mode a click copies the current result into the row when allowed, then finishes, or
	 * else alerts the session listener. In other modes a named entry sends its node (code 1) and
	 * an unnamed one a reference (code 0).
	 */
	fun onItemClick(position: Int, expand: Boolean) {
		val localSelection = toPosition(position)
		val dv = SessionController.current()!!
		val ml = dv.getModelState()!!
		val data = ml.options.variableAt(localSelection)
		val mode = this.mode

		// V rezimu STORE se do promenne ulozi aktualni vysledek
		if (mode == VariableListMode.STORE) {
			if (isActionEnabled(ACTION_COPY, position)) {
				onActionSelected(ACTION_COPY, position)

				val context = getContext()
				(context as Activity).finish()
			} else {
				val listener = dv.getListener()
				if (listener != null) {
					listener.onAlert(ArgDecoderIb.decode(""), true)
				}
			}
		} else {
			if (data.hasName()) {
				onActionSelected(ACTION_SAVE, position)

				val context = getContext()
				(context as Activity).finish()

			} else {
				onActionSelected(ACTION_NONE, position)

				val context = getContext()
				(context as Activity).finish()
			}
		}
	}

	fun notifyAdapterChanged() {
        // runOnUiThread runs the notification at once on the UI thread and posts it from any other
        // thread.
        val context = UiHelper.getCurrentActivity()!!
		context.runOnUiThread {
			listAdapter.notifyDataSetChanged()
		}
    }

    /**
     * Reads the live model, so this can exceed items.size when the session is editable.
     */
    fun countItems(): Int {
        val ml = SessionController.current()!!.getModelState()!!
		return ml.options.items().size
    }

	fun countVariables(): Int {
		val ml = SessionController.current()!!.getModelState()!!
		return ml.options.userCount()
	}

	fun countVariableGroups(): Int {
		val ml = SessionController.current()!!.getModelState()!!
		return ml.options.groupCount()
	}

    /**
     * Vypise polozky do pole
     */
    fun loadItems() {
        val ml = SessionController.current()!!.getModelState()!!
        val data = ml.options.items()

		items = ArrayList()

		// Editable sessions list only the first userCount entries: with 5 entries and userCount 3,
		// three rows appear. A userCount above the list size makes data[index] throw.
		val count = if (isEditable()) ml.options.userCount() else data.size
		for (index in 0 until count) {
			val dataItem = data[index]
            items!!.add(dataItem)
        }
    }

    fun saveChanges() {
		// Under the shared lock, refreshes the document root's children, marks the session
		// modified and saves; a session that is not an EditableSelection throws on the cast.
		synchronized(SessionController.lock) {
			val dv = UiHelper.getSessionFor(this) as EditableSelection

			dv.document().root()!!.refreshChildren(false)
			dv.setModified(true)
			dv.save()
		}
	}

    /**
     * Zda je relace editovatelna
     */
    fun isEditable(): Boolean {
		val dv = UiHelper.getSessionFor(this) as EditableSelection
        return dv.canEdit()
	}

    fun isActionEnabled(action: Int, position: Int): Boolean {

		synchronized(SessionController.lock) {
			if (mode == VariableListMode.PICK) {
				if (action != ACTION_NONE && action != ACTION_SAVE) {
					return false
				}
			}

			val dv = UiHelper.getSessionFor(this) as EditableSelection
			val ml = dv.modelState as ResultListState?
			val ps = toPosition(position)
			val data = if (ps == -1) null else ml!!.options.variableAt(ps)
			// hasArgs is false when there is no entry, so codes 3, 4 and 99 accept position -1,
			// while 0, 1, 5 and 6 dereference data and throw.
			val hasArgs = data != null && data.hasArgs()

			if (action == ACTION_NONE) {
				// Code 0 needs a simple entry or one with arguments; code 1 needs an entry with a
				// node or a name.
				return data!!.isSimple || data.hasArgs()
			} else if (action == ACTION_SAVE) {
				return data!!.node != null || data.hasName()
			} else if (action == ACTION_EDIT) {
				return true
			} else if (action == ACTION_TOGGLE) {
				return !hasArgs && ExpressionSimplifier2.isStorable(ml!!.store.getNode())
			} else if (action == ACTION_COPY) {
				// Storing a result requires an entry without arguments, no error in the model and
				// a last result.
				return !hasArgs && (!ml!!.hasError() && ml.lastResult() != null)
			} else if (action == ACTION_DELETE) {
				// Smazat lze jen nastavenou hodnotu
				return data!!.node != null && (!data.hasName() || data.displayName == "")
			} else if (action == ACTION_REMOVE) {
				val name = data!!.displayName
				return name != "" && name != "" && name != ""
			} else if (action == ACTION_CREATE) {
				return true
			} else if (action == ACTION_DUPLICATE) {
				return true
			} else if (action == ACTION_MOVE) {
				return !ml!!.hasError() && ml.lastResult() != null
			}
			// Unknown codes are reported as disabled, though onActionSelected would still save and
			// finish for them.
			return false
		}
    }

}
