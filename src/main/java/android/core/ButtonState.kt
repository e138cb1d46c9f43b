/*
 * Holds one button's settings: a title, a note, a short label, enabled, visible and editable
 * flags, and a primary and a secondary KeypadState. The constructor runs reset, so a new instance
 * starts with every flag true and two fresh keypads. selectFormula turns the flags plus the
 * inverse and modifier inputs into the keypad to use, or into null. readFrom and writeTo stream
 * the fields in one fixed order, and copy duplicates both keypads through KeypadState.copy.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

open class ButtonState {

    @get:JvmName("titleField") @set:JvmName("titleFieldSet") var title: String? = null
    /**
     * Stored label, separate from getShortTitle, which derives one from the title; readFrom fills
     * it from the stream or, for older data, from getShortTitle.
     */
    private var shortTitle: String? = null
    @get:JvmName("enabledField") @set:JvmName("enabledFieldSet") var enabled = false
    @get:JvmName("visibleField") @set:JvmName("visibleFieldSet") var visible = false
    @get:JvmName("editableField") @set:JvmName("editableFieldSet") var editable = false
    @get:JvmName("primaryField") @set:JvmName("primaryFieldSet") var primary: KeypadState? = null
    @get:JvmName("secondaryField") @set:JvmName("secondaryFieldSet") var secondary: KeypadState? = null
    @get:JvmName("noteField") @set:JvmName("noteFieldSet") var note: String? = null

    companion object {
        /**
         * getShortTitle compares the title with these two constants: the first yields an empty
         * short title, the second yields CASIO_TITLE.
         */
        const val SIMPLE_SCIENTIFIC_MODE: String = "\$layout.simpleScientific.title"
        const val CASIO_MODE: String = "\$layout.casioLike.title"
        const val CASIO_TITLE: String = "<nar>Casio"
    }

    init {
        reset()
    }

    fun getPrimary(): KeypadState? {
        return primary
    }

    fun getShortLabel(): String? {
        return shortTitle
    }

    /**
     * Both keypads must be non-null, as they are after reset; a null one throws here.
     */
    fun clearFormulas() {
        primary!!.fillLayouts()
        secondary!!.fillLayouts()
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    /**
     * Null and empty strings count as empty and the three flags are ignored, so any non-empty
     * title, note or keypad makes the button non-empty.
     */
    fun isEmpty(): Boolean {
        if (title != null && !title!!.isEmpty()) return false
        if (note != null && !note!!.isEmpty()) return false
        if (primary != null && !primary!!.isEmpty()) return false
        return !(secondary != null && !secondary!!.isEmpty())
    }

    /**
     * Keeps the first three characters of the title: a title such as "Sinus" gives "Sin", a
     * two-letter title is returned whole, and a null title gives an empty string.
     */
    fun getShortTitle(): String? {
        if (this.title == null) return ""
        if (this.title == SIMPLE_SCIENTIFIC_MODE) return ""
        if (this.title == CASIO_MODE) return CASIO_TITLE
        return if (this.title!!.length >= 3) this.title!!.substring(0, 3) else this.title!!
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun getSecondary(): KeypadState? {
        return secondary
    }

    /**
     * With inv, primary is returned only when enabled. Without inv, null comes back when hidden or
     * when modifier is set on an editable button; otherwise secondary when disabled or not
     * editable, else primary. Example: visible, enabled, not editable, inv false, modifier true
     * gives secondary.
     */
    fun selectFormula(inv: Boolean, modifier: Boolean): KeypadState? {
        if (inv && !enabled) return null
        if (!inv && (!visible || modifier && editable)) return null
        if (!inv && (!enabled || !editable)) return secondary
        return primary
    }

    fun copy(): ButtonState {
        val result = ButtonState()
        result.title = this.title
        result.note = this.note
        result.shortTitle = this.shortTitle
        result.enabled = this.enabled
        result.visible = this.visible
        result.editable = this.editable
        result.primary = if (this.primary != null) this.primary!!.copy() else null
        result.secondary = if (this.secondary != null) this.secondary!!.copy() else null
        return result
    }

    fun getTitle(): String? {
        return title
    }

    fun reset() {
        enabled = true
        visible = true
        editable = true
        primary = KeypadState()
        secondary = KeypadState()
    }

    fun isVisible(): Boolean {
        return visible
    }

    /**
     * Field order must mirror writeTo. Data older than major version 61 has no trailing short
     * label, so one is derived from the title instead.
     */
    @Throws(IOException::class)
    fun readFrom(dis: ObjectInputStream, version: Version) {
        title = Messages.readOptionalString(dis)
        note = Messages.readOptionalString(dis)
        enabled = dis.readBoolean()
        visible = dis.readBoolean()
        editable = dis.readBoolean()
        primary = KeypadState.read(dis, version)
        secondary = KeypadState.read(dis, version)
        if (version.isAtLeastMajor(61)) {
            shortTitle = Messages.readOptionalString(dis)
        } else {
            shortTitle = getShortTitle()
        }
    }

    @Throws(IOException::class)
    fun writeTo(dos: ObjectOutputStream) {
        Messages.writeOptionalString(dos, title)
        Messages.writeOptionalString(dos, note)
        dos.writeBoolean(enabled)
        dos.writeBoolean(visible)
        dos.writeBoolean(editable)
        KeypadState.write(dos, primary)
        KeypadState.write(dos, secondary)
        Messages.writeOptionalString(dos, shortTitle)
    }

    fun setShortLabel(shortTitle: String?) {
        this.shortTitle = shortTitle
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun getNote(): String? {
        return note
    }

    fun setNote(note: String?) {
        this.note = note
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun isEditable(): Boolean {
        return editable
    }
}
