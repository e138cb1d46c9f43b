/*
 * Forwards ten action values from VariableListView through getters with no backing field, so an
 * instance keeps no state of its own.
 */
package android.core

// Exposes integer constants of VariableListView.

class IntConstantsProvider {
    /**
     * No getter caches its value, so a change to the VariableListView value shows up on the next
     * read.
     */
    val actionNone: Int
        get() = VariableListView.actionNone

    val actionToggle: Int
        get() = VariableListView.actionToggle

    val actionEdit: Int
        get() = VariableListView.actionEdit

    val actionSave: Int
        get() = VariableListView.actionSave

    val actionCreate: Int
        get() = VariableListView.actionCreate

    val actionDelete: Int
        get() = VariableListView.actionDelete

    val actionCopy: Int
        get() = VariableListView.actionCopy

    val actionDuplicate: Int
        get() = VariableListView.actionDuplicate

    val actionOpen: Int
        get() = VariableListView.actionOpen

    val actionRemove: Int
        get() = VariableListView.actionRemove
}
