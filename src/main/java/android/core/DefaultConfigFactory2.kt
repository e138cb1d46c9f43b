/*
 * Builds the default ButtonState: a localized title and note, enabled, visible and editable, with
 * its primary part set for landscape, show-all and compact use, a 4×5 grid with a 5×6 compact
 * grid, and four row layouts taken from one StandardLayout.
 */
package android.core

import app.syredex.utils.RecognizeImageResult

class DefaultConfigFactory2 {
    
    fun buildDefaultConfig(): ButtonState {
        val state = ButtonState()
        state.title = Messages.getMessage(StringDecryptor.decryptString(""))
        state.note = Messages.getMessage(RecognizeImageResult.decryptString(""))
        state.enabled = true
        state.visible = true
        state.editable = true
        
        // primary is nullable, so ButtonState() must already have created it, or these lines throw
        // NullPointerException.
        state.primary!!.landscape = true
        state.primary!!.showAll = true
        state.primary!!.compactEnabled = true
        
        state.primary!!.columnCount = 4
        state.primary!!.rowCount = 5
        state.primary!!.compactColumns = 5
        state.primary!!.compactRows = 6
        
        val standardLayout = StandardLayout()
        state.primary!!.mainLayout = standardLayout.portraitRowsShifted()
        state.primary!!.portraitLayout = standardLayout.portraitRows()
        state.primary!!.compactLayout = standardLayout.landscapeRowsShifted(false)
        state.primary!!.compactPortraitLayout = standardLayout.landscapeRows(false)
        
        return state
    }
}
