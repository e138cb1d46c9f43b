/*
 * Defines a settings screen as data: each private or open build method returns a fresh ButtonRow
 * (a title, a width, two flags and an array of ButtonSpecs), and the build methods are combined
 * into arrays and matrices of rows. getEntries walks either the primary matrix with the secondary
 * groups, or the group matrix with the paired groups, and gathers every non-null action into one
 * set along with fixed entries. Which variant a row takes depends on
 * ConstantDescriptor.getFormat(), isModeOther, isExtendedMode and isModeDefault as they are at
 * call time. No layout is cached, so every call rebuilds all rows.
 */
package android.core

// Each ButtonSpec is placed by column first, then row.
open class SettingsScreen : FormulaBase() {
    /**
     * Public mutable field; isLocked returns it, and getEntries adds ENTRY_UNLOCKED only while it
     * is false.
     */
    @JvmField
    var enabled: Boolean = false

    /**
     * Fixed at AngleMode.DEFAULT and exposed to Java as a plain field; getOptions returns it
     * unchanged.
     */
    @JvmField
    val theme: AngleMode = AngleMode.DEFAULT

    /**
     * Three-wide single row whose last slot holds a spec with no action, so addEntries contributes
     * only two actions from it.
     */
    private fun buildSimpleGroup(): ButtonRow {
        return ButtonRow(
            TextDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.SIMPLE_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.SIMPLE_ROW0_COL1),
                ButtonSpec(2, 0, null)
            )
        )
    }

    /**
     * Produces a full or a reduced six-wide, two-row group. The full variant needs a non-BASIC
     * format and isModeOther; flag then only picks the title decoder and fills column 5 on both
     * rows. For example, with a non-BASIC format, isModeOther true and flag false, column 5 stays
     * empty and TextDecoder supplies the title.
     */
    private fun buildMainGroup(flag: Boolean): ButtonRow {
        // In the full variant, row 1 has no spec at column 4, so it carries five specs against six
        // on row 0.
        return if (ConstantDescriptor.getFormat() != ScreenMode.BASIC && isModeOther()) {
            ButtonRow(
                if (flag) StringDecoder.decode("") else TextDecoder.decode(""), 6, false, false, arrayOf(
                    ButtonSpec(0, 0, ActionHandler.MAIN_ROW0_COL0),
                    ButtonSpec(1, 0, ActionHandler.MAIN_ROW0_COL1),
                    ButtonSpec(2, 0, ActionHandler.MAIN_ROW0_COL2),
                    ButtonSpec(3, 0, ActionHandler.MAIN_ROW0_COL3),
                    ButtonSpec(4, 0, null),
                    ButtonSpec(5, 0, if (flag) ActionHandler.MAIN_ROW0_COL5 else null),
                    ButtonSpec(0, 1, ActionHandler.MAIN_ROW1_COL0),
                    ButtonSpec(1, 1, ActionHandler.MAIN_ROW1_COL1),
                    ButtonSpec(2, 1, ActionHandler.MAIN_ROW1_COL2),
                    ButtonSpec(3, 1, ActionHandler.MAIN_ROW1_COL3),
                    ButtonSpec(5, 1, if (flag) ActionHandler.MAIN_ROW1_COL5 else null)
                )
            )
        } else {
            // The reduced variant ignores flag. Column 5 is empty on row 0 and absent on row 1,
            // and row 1 has only columns 0, 1 and 3, using the MAIN_REDUCED actions at 0 and 1.
            ButtonRow(
                StringDecoder.decode(""), 6, false, false, arrayOf(
                    ButtonSpec(0, 0, ActionHandler.MAIN_ROW0_COL0),
                    ButtonSpec(1, 0, ActionHandler.MAIN_ROW0_COL1),
                    ButtonSpec(2, 0, ActionHandler.MAIN_ROW0_COL2),
                    ButtonSpec(3, 0, ActionHandler.MAIN_ROW0_COL3),
                    ButtonSpec(4, 0, null),
                    ButtonSpec(5, 0, null),
                    ButtonSpec(0, 1, ActionHandler.MAIN_REDUCED_ROW1_COL0),
                    ButtonSpec(1, 1, ActionHandler.MAIN_REDUCED_ROW1_COL1),
                    ButtonSpec(3, 1, ActionHandler.MAIN_ROW1_COL3)
                )
            )
        }
    }

    /**
     * Three actions across one row, with no empty slot. It is shared by buildGroupMatrix and
     * buildPrimaryGroups, so its actions appear whichever layout getEntries walks.
     */
    private fun buildSecondaryGroup(): ButtonRow {
        return ButtonRow(
            TextDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.SECONDARY_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.SECONDARY_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.SECONDARY_ROW0_COL2)
            )
        )
    }

    /**
     * Used by buildPrimaryGroups only when its mode value is 0, that is when the format is BASIC
     * or isModeOther is false; otherwise buildOptionalGroup takes its place.
     */
    private fun buildTertiaryGroup(): ButtonRow {
        return ButtonRow(
            StringDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.TERTIARY_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.TERTIARY_ROW0_COL1),
                ButtonSpec(2, 0, null)
            )
        )
    }

    /**
     * Its second action, HEADER_ROW0_COL1, is reused in the BASIC variant of buildSpecialGroup.
     */
    private fun buildHeaderGroup(): ButtonRow {
        return ButtonRow(
            TextDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.HEADER_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.HEADER_ROW0_COL1),
                ButtonSpec(2, 0, null)
            )
        )
    }

    /**
     * All three variants are six-wide, one row, and set the fourth ButtonRow argument to true.
     * flag false always gives the SPECIAL_PLAIN row, whatever the format.
     */
    private fun buildSpecialGroup(flag: Boolean): ButtonRow {
        return if (flag) {
            // The non-BASIC variant lays out the six SPECIAL actions in column order.
            if (ConstantDescriptor.getFormat() != ScreenMode.BASIC) {
                ButtonRow(
                    TextDecoder.decode(""), 6, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.SPECIAL_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.SPECIAL_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.SPECIAL_ROW0_COL2),
                        ButtonSpec(3, 0, ActionHandler.SPECIAL_ROW0_COL3),
                        ButtonSpec(4, 0, ActionHandler.SPECIAL_ROW0_COL4),
                        ButtonSpec(5, 0, ActionHandler.SPECIAL_ROW0_COL5)
                    )
                )
            } else {
                // The BASIC variant uses a literal empty title instead of a decoder. It borrows
                // HEADER_ROW0_COL1 and MAIN_ROW1_COL3, leaves columns 2 and 3 without actions, and
                // gives columns 3 and 5 the five-argument form with 1 and floats of 0.5f and 1.5f.
                ButtonRow(
                    "", 6, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.SPECIAL_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.HEADER_ROW0_COL1),
                        ButtonSpec(2, 0, null),
                        ButtonSpec(3, 0, 1, 0.5f, null),
                        ButtonSpec(4, 0, ActionHandler.SPECIAL_ROW0_COL4),
                        ButtonSpec(5, 0, 1, 1.5f, ActionHandler.MAIN_ROW1_COL3)
                    )
                )
            }
        } else {
            // Reached whenever flag is false, so buildGroupMatrix, which passes false, always gets
            // this row.
            ButtonRow(
                StringDecoder.decode(""), 6, false, true, arrayOf(
                    ButtonSpec(0, 0, ActionHandler.SPECIAL_PLAIN_ROW0_COL0),
                    ButtonSpec(1, 0, ActionHandler.SPECIAL_PLAIN_ROW0_COL1),
                    ButtonSpec(2, 0, ActionHandler.SPECIAL_PLAIN_ROW0_COL2),
                    ButtonSpec(3, 0, ActionHandler.SPECIAL_PLAIN_ROW0_COL3),
                    ButtonSpec(4, 0, ActionHandler.SPECIAL_PLAIN_ROW0_COL4),
                    ButtonSpec(5, 0, ActionHandler.SPECIAL_PLAIN_ROW0_COL5)
                )
            )
        }
    }

    /**
     * Five-wide, four-row grid, and the only group here with a null title and the third ButtonRow
     * argument set to true. Columns 3 and 4 of row 0 switch to their EXTENDED actions when
     * isExtendedMode is true. The last two specs of row 3 depend on isModeOther. When it is true,
     * column 3 gets 1 and the OTHER action, and column 4 gets 1, 1.0f and ADVANCED_ROW3_COL3. When
     * it is false, column 3 gets 2 and the EXTENDED or plain action, and the trailing spec sits at
     * column 5 with 0, 0.0f and no action.
     */
    private fun buildAdvancedGroup(): ButtonRow {
        return ButtonRow(
            null, 5, true, true, arrayOf(
                ButtonSpec(0, 0, ActionHandler.ADVANCED_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.ADVANCED_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.ADVANCED_ROW0_COL2),
                ButtonSpec(3, 0, if (isExtendedMode()) ActionHandler.ADVANCED_ROW0_COL3_EXTENDED else ActionHandler.ADVANCED_ROW0_COL3),
                ButtonSpec(4, 0, if (isExtendedMode()) ActionHandler.ADVANCED_ROW0_COL4_EXTENDED else ActionHandler.ADVANCED_ROW0_COL4),
                ButtonSpec(0, 1, ActionHandler.ADVANCED_ROW1_COL0),
                ButtonSpec(1, 1, ActionHandler.ADVANCED_ROW1_COL1),
                ButtonSpec(2, 1, ActionHandler.ADVANCED_ROW1_COL2),
                ButtonSpec(3, 1, ActionHandler.ADVANCED_ROW1_COL3),
                ButtonSpec(4, 1, ActionHandler.ADVANCED_ROW1_COL4),
                ButtonSpec(0, 2, ActionHandler.ADVANCED_ROW2_COL0),
                ButtonSpec(1, 2, ActionHandler.ADVANCED_ROW2_COL1),
                ButtonSpec(2, 2, ActionHandler.ADVANCED_ROW2_COL2),
                ButtonSpec(3, 2, ActionHandler.ADVANCED_ROW2_COL3),
                ButtonSpec(4, 2, ActionHandler.ADVANCED_ROW2_COL4),
                ButtonSpec(0, 3, ActionHandler.ADVANCED_ROW3_COL0),
                ButtonSpec(1, 3, ActionHandler.ADVANCED_ROW3_COL1),
                ButtonSpec(2, 3, ActionHandler.ADVANCED_ROW3_COL2),
                ButtonSpec(
                    3,
                    3,
                    if (isModeOther()) 1 else 2,
                    1.0f,
                    if (isModeOther()) ActionHandler.ADVANCED_ROW3_COL3_OTHER else if (isExtendedMode()) ActionHandler.ADVANCED_ROW3_COL3_EXTENDED else ActionHandler.ADVANCED_ROW3_COL3
                ),
                ButtonSpec(
                    if (isModeOther()) 4 else 5,
                    3,
                    if (isModeOther()) 1 else 0,
                    if (isModeOther()) 1.0f else 0.0f,
                    if (isModeOther()) ActionHandler.ADVANCED_ROW3_COL3 else null
                )
            )
        )
    }

    /**
     * Three actions in one row; like buildSecondaryGroup, it appears in both matrices.
     */
    private fun buildExtraGroup(): ButtonRow {
        return ButtonRow(
            StringDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.EXTRA_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.EXTRA_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.EXTRA_ROW0_COL2)
            )
        )
    }

    /**
     * Used only in place of buildTertiaryGroup when buildPrimaryGroups sees a non-BASIC format
     * with isModeOther.
     */
    private fun buildOptionalGroup(): ButtonRow {
        return ButtonRow(
            TextDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.OPTIONAL_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.OPTIONAL_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.OPTIONAL_ROW0_COL2)
            )
        )
    }

    /**
     * Unconditionally true; it does not depend on enabled or the format.
     */
    override fun isVisible(): Boolean = true

    /**
     * Always two rows: the link group with its fourth argument forced true, then a one-row filler.
     * getEntries reads these only when secondary is false.
     */
    open fun buildPairedGroups(): Array<ButtonRow> {
        // The non-BASIC filler is six-wide. A 4-and-1.0f spec at column 0 and a 1-and-0.5f spec at
        // column 4 carry no action, so SPECIAL_ROW0_COL5 at column 5 is the only action this row
        // adds.
        return if (ConstantDescriptor.getFormat() != ScreenMode.BASIC) {
            arrayOf(
                buildLinkGroup(true), ButtonRow(
                    "", 6, false, true, arrayOf(
                        ButtonSpec(0, 0, 4, 1.0f, null),
                        ButtonSpec(4, 0, 1, 0.5f, null),
                        ButtonSpec(5, 0, 1, 1.5f, ActionHandler.SPECIAL_ROW0_COL5)
                    )
                )
            )
        } else {
            // The BASIC filler shrinks to a width of 1, holding only MAIN_ROW1_COL3.
            arrayOf(
                buildLinkGroup(true), ButtonRow(
                    "", 1, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.MAIN_ROW1_COL3)
                    )
                )
            )
        }
    }

    /**
     * Three rows of groups. Specs are listed column by column in the first grid, so the array
     * order differs from the visual order. In group D, column 2 comes before column 1. The flag
     * argument does not reach any builder; the calls inside pass fixed false values.
     */
    open fun buildGroupMatrix(flag: Boolean): Array<Array<ButtonRow>> {
        // buildToggleGroup(false) leaves toggle column 0 empty, so TOGGLE_ROW0_COL0 is not
        // gathered from this matrix.
        return arrayOf(
            arrayOf(
                ButtonRow(
                    TextDecoder.decode(""), 4, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.MATRIX_A_ROW0_COL0),
                        ButtonSpec(0, 1, ActionHandler.MATRIX_A_ROW1_COL0),
                        ButtonSpec(1, 0, ActionHandler.MATRIX_A_ROW0_COL1),
                        ButtonSpec(1, 1, ActionHandler.MATRIX_A_ROW1_COL1),
                        ButtonSpec(2, 0, ActionHandler.MATRIX_A_ROW0_COL2),
                        ButtonSpec(2, 1, ActionHandler.MATRIX_A_ROW1_COL2),
                        ButtonSpec(3, 0, ActionHandler.MATRIX_A_ROW0_COL3)
                    )
                ), ButtonRow(
                    StringDecoder.decode(""), 4, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.MATRIX_B_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.MATRIX_B_ROW0_COL1),
                        ButtonSpec(2, 0, null),
                        ButtonSpec(3, 0, null),
                        ButtonSpec(0, 1, ActionHandler.MATRIX_B_ROW1_COL0),
                        ButtonSpec(1, 1, ActionHandler.MATRIX_B_ROW1_COL1),
                        ButtonSpec(0, 2, ActionHandler.MATRIX_B_ROW2_COL0),
                        ButtonSpec(1, 2, ActionHandler.MATRIX_B_ROW2_COL1)
                    )
                ), buildToggleGroup(false)
            ), arrayOf(
                ButtonRow(
                    TextDecoder.decode(""), 3, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.MATRIX_C_ROW0_COL0),
                        ButtonSpec(0, 1, ActionHandler.MATRIX_C_ROW1_COL0),
                        ButtonSpec(1, 0, ActionHandler.MATRIX_C_ROW0_COL1),
                        ButtonSpec(1, 1, ActionHandler.MATRIX_C_ROW1_COL1),
                        ButtonSpec(2, 0, ActionHandler.MATRIX_C_ROW0_COL2),
                        ButtonSpec(2, 1, ActionHandler.MATRIX_C_ROW1_COL2)
                    )
                ), ButtonRow(
                    StringDecoder.decode(""), 3, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.MATRIX_D_ROW0_COL0),
                        ButtonSpec(0, 1, ActionHandler.MATRIX_D_ROW1_COL0),
                        ButtonSpec(2, 0, null),
                        ButtonSpec(1, 0, ActionHandler.MATRIX_D_ROW0_COL1),
                        ButtonSpec(1, 1, ActionHandler.MATRIX_D_ROW1_COL1)
                    )
                ), buildSecondaryGroup(), buildExtraGroup()
            ), arrayOf(
                buildMainGroup(false), buildSpecialGroup(false), buildAdvancedGroup()
            )
        )
    }

    /**
     * Unconditionally true.
     */
    override fun isPrecise(): Boolean = true

    /**
     * In buildPrimaryGroups it replaces the PRIMARY_BASIC row whenever the format is not BASIC.
     */
    fun buildAltGroup(): ButtonRow {
        return ButtonRow(
            StringDecoder.decode(""), 3, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.ALT_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.ALT_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.ALT_ROW0_COL2)
            )
        )
    }

    /**
     * Four-wide row in which flag only decides whether column 0 carries TOGGLE_ROW0_COL0; columns
     * 1 to 3 are always filled.
     */
    fun buildToggleGroup(flag: Boolean): ButtonRow {
        return ButtonRow(
            TextDecoder.decode(""), 4, false, false, arrayOf(
                ButtonSpec(0, 0, if (flag) ActionHandler.TOGGLE_ROW0_COL0 else null),
                ButtonSpec(1, 0, ActionHandler.TOGGLE_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.TOGGLE_ROW0_COL2),
                ButtonSpec(3, 0, ActionHandler.TOGGLE_ROW0_COL3)
            )
        )
    }

    /**
     * Mirrors the enabled field, so callers that set enabled change the result of getEntries on
     * the next call.
     */
    override fun isLocked(): Boolean = enabled

    /**
     * Always returns the theme field, which is fixed at AngleMode.DEFAULT.
     */
    override fun getOptions(): AngleMode = theme

    /**
     * flag becomes the fourth ButtonRow argument directly; both callers here pass true.
     */
    fun buildLinkGroup(flag: Boolean): ButtonRow {
        return ButtonRow(
            StringDecoder.decode(""), 4, false, flag, arrayOf(
                ButtonSpec(0, 0, ActionHandler.LINK_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.LINK_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.LINK_ROW0_COL2),
                ButtonSpec(3, 0, ActionHandler.LINK_ROW0_COL3)
            )
        )
    }

    // Collects every action placed in the layouts, plus the ones always available.
    override fun getEntries(flag: Boolean, secondary: Boolean): Set<ActionHandler> {
        // mutableSetOf keeps insertion order and drops duplicates. Actions that appear in several
        // groups, such as MATRIX_B ones in both matrices, are stored once, in the order they are
        // first met.
        val result = mutableSetOf<ActionHandler>()
        // The locked state is passed to the builders but does not change what they return, since
        // neither buildPrimaryGroups nor buildGroupMatrix reads its parameter; the flag argument
        // of getEntries is not read either.
        val flag2 = isLocked()
        // secondary true walks buildPrimaryGroups; false walks buildGroupMatrix. The row lists
        // that follow are paired the same way.
        addAllGroups(result, if (secondary) buildPrimaryGroups(flag2) else buildGroupMatrix(flag2))
        // Paired groups and secondary groups are flat arrays, so they go through addGroups rather
        // than addAllGroups.
        addGroups(result, if (secondary) buildSecondaryGroups() else buildPairedGroups())
        // These fixed entries are added after the layout actions, so they come after them in the
        // set's iteration order unless a layout already placed one of them.
        result += ActionHandler.ENTRY_FIRST
        result += ActionHandler.ENTRY_SECOND
        result += ActionHandler.ENTRY_THIRD
        // isLocked is called a second time here instead of reusing flag2; both read the same
        // enabled field.
        if (!isLocked()) {
            result += ActionHandler.ENTRY_UNLOCKED
        }
        result += ActionHandler.ENTRY_FOURTH
        result += ActionHandler.ENTRY_FIFTH
        // ENTRY_SECONDARY is the only entry tied to the secondary argument instead of to a layout.
        if (secondary) {
            result += ActionHandler.ENTRY_SECONDARY
        }
        return result
    }

    /**
     * Specs whose action is null, the empty slots, are skipped. A row made only of placeholders
     * therefore contributes nothing.
     */
    fun addEntries(set: MutableSet<ActionHandler>, specs: Array<ButtonSpec>) {
        for (spec in specs) {
            spec.getAction()?.let { set += it }
        }
    }

    /**
     * Visits each row's buttons in array order; an empty array adds nothing.
     */
    fun addGroups(set: MutableSet<ActionHandler>, groups: Array<ButtonRow>) {
        for (group in groups) {
            addEntries(set, group.buttons)
        }
    }

    /**
     * Flattens the matrix row by row, so earlier rows decide the set's order for any shared
     * action.
     */
    fun addAllGroups(set: MutableSet<ActionHandler>, matrix: Array<Array<ButtonRow>>) {
        for (row in matrix) {
            addGroups(set, row)
        }
    }

    /**
     * Unconditionally true.
     */
    override fun isEnabledFlag(): Boolean = true

    /**
     * Ignores its argument and stores nothing; every call reports true.
     */
    override fun setEnabledFlag(flag: Boolean): Boolean = true

    /**
     * Always three rows, starting with the link group. Which two rows follow depends on the
     * format. When the format is not BASIC, isModeOther also decides the title decoder and whether
     * column 5 of the last row carries TERTIARY_ROW0_COL0.
     */
    open fun buildSecondaryGroups(): Array<ButtonRow> {
        // Read once and used for both the title choice and column 5, so both reflect the same
        // mode.
        val flag = isModeOther()
        val result = if (ConstantDescriptor.getFormat() != ScreenMode.BASIC) {
            arrayOf(
                buildLinkGroup(true),
                ButtonRow(
                    TextDecoder.decode(""), 3, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.SECONDARY_LIST_B_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.SECONDARY_LIST_B_ROW0_COL1),
                        ButtonSpec(2, 0, null)
                    )
                ),
                ButtonRow(
                    if (flag) StringDecoder.decode("") else TextDecoder.decode(""), 6, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL2),
                        ButtonSpec(3, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL3),
                        ButtonSpec(4, 0, null),
                        ButtonSpec(5, 0, if (flag) ActionHandler.TERTIARY_ROW0_COL0 else null)
                    )
                )
            )
        } else {
            // The BASIC variant moves the first three SECONDARY_LIST_C actions into a three-wide
            // row. It then uses the REDUCED actions across the six-wide row, with column 5 empty.
            arrayOf(
                buildLinkGroup(true),
                ButtonRow(
                    StringDecoder.decode(""), 3, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.SECONDARY_LIST_C_ROW0_COL2)
                    )
                ),
                ButtonRow(
                    TextDecoder.decode(""), 6, false, true, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.SECONDARY_LIST_C_REDUCED_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.SECONDARY_LIST_C_REDUCED_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.SECONDARY_LIST_C_REDUCED_ROW0_COL2),
                        ButtonSpec(3, 0, ActionHandler.SECONDARY_LIST_C_REDUCED_ROW0_COL3),
                        ButtonSpec(4, 0, ActionHandler.SECONDARY_LIST_C_REDUCED_ROW0_COL4),
                        ButtonSpec(5, 0, null)
                    )
                )
            )
        }
        return result
    }

    /**
     * Three rows mirroring buildGroupMatrix but with fuller variants: buildToggleGroup(true),
     * buildMainGroup(true) and buildSpecialGroup(true). It also adds buildLastGroup and a middle
     * row of six groups. The flag parameter is not consulted.
     */
    open fun buildPrimaryGroups(flag: Boolean): Array<Array<ButtonRow>> {
        // Encodes the non-BASIC-and-isModeOther test as 1 or 0. Its only use is choosing
        // buildOptionalGroup over buildTertiaryGroup in the middle row.
        val flag2 = if (ConstantDescriptor.getFormat() != ScreenMode.BASIC && isModeOther()) 1 else 0
        // In group B, isModeDefault is tested before isExtendedMode at column 1 and column 2 of
        // row 2. If both are true, the DEFAULT actions win; column 0 checks isExtendedMode alone.
        val result = arrayOf(
            arrayOf(
                ButtonRow(
                    StringDecoder.decode(""), 4, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.PRIMARY_A_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.PRIMARY_A_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.PRIMARY_A_ROW0_COL2),
                        ButtonSpec(3, 0, ActionHandler.PRIMARY_A_ROW0_COL3),
                        ButtonSpec(0, 1, ActionHandler.PRIMARY_A_ROW1_COL0),
                        ButtonSpec(1, 1, ActionHandler.PRIMARY_A_ROW1_COL1),
                        ButtonSpec(2, 1, ActionHandler.PRIMARY_A_ROW1_COL2),
                        ButtonSpec(3, 1, ActionHandler.PRIMARY_A_ROW1_COL3)
                    )
                ), ButtonRow(
                    TextDecoder.decode(""), 4, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.MATRIX_B_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.MATRIX_B_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.PRIMARY_B_ROW0_COL2),
                        ButtonSpec(0, 1, ActionHandler.MATRIX_B_ROW1_COL0),
                        ButtonSpec(1, 1, ActionHandler.MATRIX_B_ROW1_COL1),
                        ButtonSpec(2, 1, ActionHandler.PRIMARY_B_ROW1_COL2),
                        ButtonSpec(0, 2, if (isExtendedMode()) ActionHandler.PRIMARY_B_ROW2_COL0_EXTENDED else ActionHandler.MATRIX_B_ROW2_COL0),
                        ButtonSpec(
                            1, 2, if (isModeDefault())
                                ActionHandler.PRIMARY_B_ROW2_COL1_DEFAULT else if (isExtendedMode()) ActionHandler.PRIMARY_B_ROW2_COL1_EXTENDED else ActionHandler.MATRIX_B_ROW2_COL1
                        ),
                        ButtonSpec(
                            2, 2, if (isModeDefault()) ActionHandler.PRIMARY_B_ROW2_COL2_DEFAULT else if (isExtendedMode()) ActionHandler.PRIMARY_B_ROW2_COL2_EXTENDED else ActionHandler.PRIMARY_B_ROW2_COL2
                        ),
                        ButtonSpec(3, 0, ActionHandler.PRIMARY_B_ROW0_COL3),
                        ButtonSpec(3, 1, ActionHandler.PRIMARY_B_ROW1_COL3),
                        ButtonSpec(3, 2, ActionHandler.PRIMARY_B_ROW2_COL3)
                    )
                ),
                buildToggleGroup(true),
                buildLastGroup()
            ),
            arrayOf(
                buildHeaderGroup(),
                if (ConstantDescriptor.getFormat() != ScreenMode.BASIC) buildAltGroup() else ButtonRow(
                    StringDecoder.decode(""), 3, false, false, arrayOf(
                        ButtonSpec(0, 0, ActionHandler.PRIMARY_BASIC_ROW0_COL0),
                        ButtonSpec(1, 0, ActionHandler.PRIMARY_BASIC_ROW0_COL1),
                        ButtonSpec(2, 0, ActionHandler.PRIMARY_BASIC_ROW0_COL2)
                    )
                ),
                buildSecondaryGroup(),
                buildSimpleGroup(),
                if (flag2 != 0) buildOptionalGroup() else buildTertiaryGroup(),
                buildExtraGroup()
            ),
            arrayOf(
                buildMainGroup(true),
                buildSpecialGroup(true),
                buildAdvancedGroup()
            )
        )
        return result
    }

    /**
     * Unconditionally false, unlike the other boolean overrides here.
     */
    override fun isSimple(): Boolean = false

    /**
     * Unconditionally true.
     */
    override fun isRounded(): Boolean = true

    /**
     * Open, so a subclass can replace the fourth row of the first primary row. Its column 3 has no
     * action.
     */
    open fun buildLastGroup(): ButtonRow {
        return ButtonRow(
            StringDecoder.decode(""), 4, false, false, arrayOf(
                ButtonSpec(0, 0, ActionHandler.LAST_ROW0_COL0),
                ButtonSpec(1, 0, ActionHandler.LAST_ROW0_COL1),
                ButtonSpec(2, 0, ActionHandler.LAST_ROW0_COL2),
                ButtonSpec(3, 0, null)
            )
        )
    }

    /**
     * Unconditionally true.
     */
    override fun isCompact(): Boolean = true

    companion object {
        /**
         * A single instance built once with the companion object. It uses a null title, a width of
         * 3 and one spec at column 0 given 3 and 1.0f with no action, so it adds no entries.
         */
        @JvmField
        val defaultGroup = ButtonRow(
            null, 3, false, true, arrayOf(
                ButtonSpec(0, 0, 3, 1.0f, null)
            )
        )

        /**
         * Returns that same instance on every call, unlike the build methods, which construct new
         * rows each time.
         */
        @JvmStatic
        fun getDefaultGroup(): ButtonRow {
            return defaultGroup
        }
    }
}
