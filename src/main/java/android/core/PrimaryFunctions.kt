/*
 * Key layout for the primary keypad, built from two groups of TextLookup rows: five rows of four
 * primary keys and three rows of five secondary keys. getEntries rebuilds both groups on every
 * call and collects their keys, so the inherited mode checks (isAngleModeDegree, isModeOther,
 * isModeCustom) decide which keys appear. The feature flags are fixed, apart from isLocked, which
 * follows the enabled field. BaseKeypadView.create shows this layout with a DualGridLayout.
 */
package android.core

class PrimaryFunctions : SettingsFlags() {

    /**
     * simpleMode and isPortrait are not read. The LinkedHashSet keeps primary keys before
     * secondary ones, in row order, and drops a repeated key.
     */
    override fun getEntries(simpleMode: Boolean, isPortrait: Boolean): Set<PrefKey> {
        val entries = LinkedHashSet<PrefKey>()
        addButtons(entries, buildPrimaryRows())
        addButtons(entries, buildSecondaryRows())
        return entries
    }

    /**
     * Lookups without a source key are skipped.
     */
    fun addButtons(destination: MutableSet<PrefKey>, rows: List<List<TextLookup>>) {
        for (row in rows)
            for (button in row)
                if (button.source != null)
                    destination.add(button.source!!)
    }

    val maxRows: Int = 5
    val gridColumns: Int = 3
    val tabCount: Int = 4
    val pageSize: Int = 5
    override fun getOptions(): AngleMode = AngleMode.FUNCTIONS

    /**
     * Every flag here is constant except isLocked; isSimple is the only one fixed at true.
     */
    override fun isVisible(): Boolean = false
    override fun isEnabledFlag(): Boolean = false
    override fun isRounded(): Boolean = false
    override fun isCompact(): Boolean = false
    override fun isPrecise(): Boolean = false
    override fun isSimple(): Boolean = true
    /**
     * Only this field changes isLocked; setEnabledFlag leaves it alone and reports false.
     */
    var enabled: Boolean = false
    override fun isLocked(): Boolean = enabled
    override fun setEnabledFlag(value: Boolean): Boolean = false

    companion object {
        /** The built-in keyboard definition made of these rows. */
        @JvmStatic
        fun getPrimary(): KeyFunction = DefaultConfigFactory().createDefaultConfig()
    }

    /**
     * Row five depends on the angle mode. In degree mode it is R5C1, R5C2, R5C3 and the mode key.
     * Otherwise it is R5C3, R5C2, the mode key with the extra argument 2, and R5C4_ALT. The mode
     * key is R5C4 when isModeOther holds, even in custom mode; it is R5C4_CUSTOM in custom mode
     * only, and R5C4 otherwise. Example: custom mode, not degree, gives R5C3, R5C2, R5C4_CUSTOM,
     * R5C4_ALT.
     */
    fun buildPrimaryRows(): MutableList<MutableList<TextLookup>> = mutableListOf(
        mutableListOf(
            TextLookup(PrefKey.PRIMARY_R1C1),
            TextLookup(PrefKey.PRIMARY_R1C2),
            TextLookup(PrefKey.PRIMARY_R1C3),
            TextLookup(PrefKey.PRIMARY_R1C4)
        ),
        mutableListOf(
            TextLookup(PrefKey.PRIMARY_R2C1),
            TextLookup(PrefKey.PRIMARY_R2C2),
            TextLookup(PrefKey.PRIMARY_R2C3),
            TextLookup(PrefKey.PRIMARY_R2C4)
        ),
        mutableListOf(
            TextLookup(PrefKey.PRIMARY_R3C1),
            TextLookup(PrefKey.PRIMARY_R3C2),
            TextLookup(PrefKey.PRIMARY_R3C3),
            TextLookup(PrefKey.PRIMARY_R3C4)
        ),
        mutableListOf(
            TextLookup(PrefKey.PRIMARY_R4C1),
            TextLookup(PrefKey.PRIMARY_R4C2),
            TextLookup(PrefKey.PRIMARY_R4C3),
            TextLookup(PrefKey.PRIMARY_R4C4)
        ),
        if (isAngleModeDegree())
            mutableListOf(
                TextLookup(PrefKey.PRIMARY_R5C1),
                TextLookup(PrefKey.PRIMARY_R5C2),
                TextLookup(PrefKey.PRIMARY_R5C3),
                TextLookup(
                    if (isModeOther()) PrefKey.PRIMARY_R5C4 else if (isModeCustom()) PrefKey.PRIMARY_R5C4_CUSTOM else PrefKey.PRIMARY_R5C4
                )
            )
        else
            mutableListOf(
                TextLookup(PrefKey.PRIMARY_R5C3),
                TextLookup(PrefKey.PRIMARY_R5C2),
                TextLookup(if (isModeOther()) PrefKey.PRIMARY_R5C4 else if (isModeCustom()) PrefKey.PRIMARY_R5C4_CUSTOM else PrefKey.PRIMARY_R5C4, 2),
                TextLookup(PrefKey.PRIMARY_R5C4_ALT)
            )
    )

    /**
     * In custom mode the first two keys of the third row are swapped for their CUSTOM variants;
     * the other secondary keys never change.
     */
    fun buildSecondaryRows(): MutableList<MutableList<TextLookup>> = mutableListOf(
        mutableListOf(
            TextLookup(PrefKey.SECONDARY_R1C1),
            TextLookup(PrefKey.SECONDARY_R1C2),
            TextLookup(PrefKey.SECONDARY_R1C3),
            TextLookup(PrefKey.SECONDARY_R1C4),
            TextLookup(PrefKey.SECONDARY_R1C5)
        ),
        mutableListOf(
            TextLookup(PrefKey.SECONDARY_R2C1),
            TextLookup(PrefKey.SECONDARY_R2C2),
            TextLookup(PrefKey.SECONDARY_R2C3),
            TextLookup(PrefKey.SECONDARY_R2C4),
            TextLookup(PrefKey.SECONDARY_R2C5)
        ),
        mutableListOf(
            TextLookup(if (isModeCustom()) PrefKey.SECONDARY_R3C1_CUSTOM else PrefKey.SECONDARY_R3C1),
            TextLookup(if (isModeCustom()) PrefKey.SECONDARY_R3C2_CUSTOM else PrefKey.SECONDARY_R3C2),
            TextLookup(PrefKey.SECONDARY_R3C3),
            TextLookup(PrefKey.SECONDARY_R3C4),
            TextLookup(PrefKey.SECONDARY_R3C5)
        )
    )
}
