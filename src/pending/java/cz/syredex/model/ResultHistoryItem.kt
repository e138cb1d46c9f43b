/*
 * Declares an empty model class that holds only an empty companion object.
 */
package cz.syredex.model

class ResultHistoryItem {
    companion object
}
