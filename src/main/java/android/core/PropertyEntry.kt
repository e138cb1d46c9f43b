/*
 * Holds one named property record: a name, an optional unit, a BigDecimal value, an optional
 * description and an optional note. The four-argument constructor leaves note null. The
 * five-argument constructor requires a non-null unit and description.
 */
package android.core

import java.math.BigDecimal

class PropertyEntry {
    var name: String
    var unit: String?
    var value: BigDecimal
    var description: String?
    var note: String?

    constructor(name: String, unit: String?, value: BigDecimal, description: String?) {
        this.name = name
        this.unit = unit
        this.value = value
        this.description = description
        this.note = null
    }

    constructor(name: String, unit: String, value: BigDecimal, description: String, note: String?) {
        this.name = name
        this.unit = unit
        this.value = value
        this.description = description
        this.note = note
    }

    companion object {
        /** Is [name] the name of a property in the constants tables (see [PhysicalConstantsTable.findProperty])? */
        @JvmStatic
        fun isKnownProperty(name: String?): Boolean = name != null && PhysicalConstantsTable.findProperty(name) != null
    }
}
