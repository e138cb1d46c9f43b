/*
 * LayoutButtonFactory maps an AngleMode and an alternate flag to a SettingsFlags instance. It also
 * decides availability from FlagStore, with the result reversed in strict mode.
 */
package android.core

class LayoutButtonFactory {
    /**
     * Outside strict mode the result equals the stored flag. In strict mode it is inverted: an
     * unset flag gives true and a set flag gives false.
     */
    fun isAllowed(): Boolean {
        var allowed = FlagStore.isFlagSet()
        if (AppSettings.isStrict()) {
            if (!allowed) {
                return true
            }
            allowed = false
        }
        return allowed
    }

    fun createButton(controlKind: AngleMode?, label: String?, alternate: Boolean): SettingsFlags? {
        // NAMED always yields a NamedFunctionInfo, whatever the alternate flag is; label must be
        // non-null.
        if (controlKind == AngleMode.NAMED) {
            return NamedFunctionInfo(label!!, alternate)
        }
        // Alternate buttons exist only for PRIMARY and SECONDARY. Any other kind, null included,
        // goes to Checks.fail and then null.
        if (alternate) {
            return when (controlKind) {
                AngleMode.PRIMARY -> SettingsFlags.getTimeFormat()
                AngleMode.SECONDARY -> SettingsFlags.getNumberFormat()
                else -> {
                    Checks.fail("Chybn\u00fd layout: ${controlKind?.name}")
                    null
                }
            }
        }
        return when (controlKind) {
            AngleMode.PRIMARY -> SettingsFlags.getDateFormat()
            AngleMode.SECONDARY -> SettingsFlags.getDefaultInstance()
            AngleMode.NAMED -> SettingsFlags.getListFormat()
            else -> {
                Checks.fail(LabelsStrings.decodeString(""))
                null
            }
        }
    }
}
