/*
 * Saved view state that carries one int, value, which is written to the parcel after the
 * superclass's state.
 */
package android.core

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class SavedIntState : View.BaseSavedState {
    var value: Int = 0

    constructor(superState: Parcelable) : super(superState)

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(value)
    }

    companion object
}
