package android.core

import java.io.Serializable

/** A number the user has saved, offered in the menu (ids from 20000 on). */
class SavedNumber(private val value: Node?) : Serializable {
    fun value(): Node? = value
}
