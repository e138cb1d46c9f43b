/*
 * Groups string tag constants for dialogs inside nested objects; the Menu object is empty.
 */
package app.syredex.view.components

class Reference {

    object Dialog {

        const val RESULT_FORMAT = "RESULT_FORMAT_DIALOG"
        const val REPEATING_DECIMALS = "REPEATING_DECIMALS_DIALOG"

    }
    object Menu {

    }

    companion object
}
