/*
 * Supplies a keypad layout as grids of ValueSnapshot pairs built from ActionHandler constants:
 * four rows of five cells for portrait and five rows of six cells for landscape, each in a plain
 * and a shifted form. Every method builds new nested mutable lists on each call, so a caller may
 * change what it receives without affecting later calls. The portrait grids are fixed except for
 * one cell that follows isExtraKeyEnabled(). The landscape grids read the current session's input
 * mode and take a shifted flag, and these change a few cells in the bottom row. Only the landscape
 * methods need a current session from SessionController.
 */
package android.core

/**
 * The class is not open, so no subclass can change the answers given by these overrides.
 */
class KeyLayoutProvider : KeypadLayout() {

    /**
     * Public and read-only, set to true at construction and never reassigned.
     */
    val enabled = true

    /**
     * Because enabled is a val fixed at true and the class is final, isLocked always reports true.
     */
    override fun isLocked(): Boolean = enabled

    /**
     * Unshifted portrait grid. In row 1 only cell 5 has a second value other than NONE, and rows 2
     * and 3 pair every constant with its _ALT. In row 4, cell 2 has NONE first but
     * PORTRAIT_R4C2_ALT second, cell 3 has no second value, and cell 4 is NONE in both places.
     */
    override fun portraitRows(): MutableList<MutableList<ValueSnapshot>> {
        // Columns line up with portraitRowsShifted: each cell has the same first constant in both
        // grids, except row 4 cells 2 and 4.
        return mutableListOf(
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C1, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C2, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C3, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C4, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C5, ActionHandler.PORTRAIT_R1C5_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C1, ActionHandler.PORTRAIT_R2C1_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C2, ActionHandler.PORTRAIT_R2C2_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C3, ActionHandler.PORTRAIT_R2C3_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C4, ActionHandler.PORTRAIT_R2C4_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C5, ActionHandler.PORTRAIT_R2C5_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C1, ActionHandler.PORTRAIT_R3C1_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C2, ActionHandler.PORTRAIT_R3C2_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C3, ActionHandler.PORTRAIT_R3C3_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C4, ActionHandler.PORTRAIT_R3C4_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C5, ActionHandler.PORTRAIT_R3C5_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R4C1, ActionHandler.PORTRAIT_R4C1_ALT),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.PORTRAIT_R4C2_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R4C3, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_R4C5, ActionHandler.NONE)
                )
        )
    }

    /**
     * Unshifted landscape grid, with (NONE, NONE) filling the empty cells, such as row 1 cell 2,
     * the last two cells of row 2 and the last cell of row 3. Only the bottom row varies: the
     * shifted argument decides cell 6 and the input mode decides cell 4.
     */
    override fun landscapeRows(shifted: Boolean): MutableList<MutableList<ValueSnapshot>> {
        // The !! throws NullPointerException when SessionController.current() returns null, so
        // this method may only be called while a session exists.
        val session = SessionController.current()!!
        // Read once per call, so every cell built here sees the same mode. The returned lists hold
        // fixed values, so a later mode change shows only after the grid is requested again.
        val inputMode = session.getInputMode()
        // For example, with inputMode STANDARD and shifted false, bottom-row cell 4 is
        // (LANDSCAPE_R5C4, LANDSCAPE_R5C4_ALT) and cell 6 is (NONE, NONE). With any other mode and
        // shifted true, cell 4 is (LANDSCAPE_R5C4_FALLBACK, NONE) and cell 6 is (LANDSCAPE_R5C6,
        // LANDSCAPE_R5C6_ALT).
        return mutableListOf(
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C1, ActionHandler.LANDSCAPE_R1C1_ALT),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C3, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C4, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C5, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C6, ActionHandler.LANDSCAPE_R1C6_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_R2C1, ActionHandler.LANDSCAPE_R2C1_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R2C2, ActionHandler.LANDSCAPE_R2C2_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R2C3, ActionHandler.LANDSCAPE_R2C3_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R2C4, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_R3C1, ActionHandler.LANDSCAPE_R3C1_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R3C2, ActionHandler.LANDSCAPE_R3C2_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R3C3, ActionHandler.LANDSCAPE_R3C3_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R3C4, ActionHandler.LANDSCAPE_R3C4_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R3C5, ActionHandler.LANDSCAPE_R3C5_ALT),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_R4C1, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R4C2, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R4C3, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R4C4, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R4C5, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R4C6, ActionHandler.NONE)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C1, ActionHandler.LANDSCAPE_R5C1_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C2, ActionHandler.LANDSCAPE_R5C2_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C3, ActionHandler.LANDSCAPE_R5C3_ALT),
                        if (inputMode == InputMode.STANDARD) ValueSnapshot(ActionHandler.LANDSCAPE_R5C4, ActionHandler.LANDSCAPE_R5C4_ALT) else ValueSnapshot(ActionHandler.LANDSCAPE_R5C4_FALLBACK, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C5, ActionHandler.NONE),
                        if (shifted) ValueSnapshot(ActionHandler.LANDSCAPE_R5C6, ActionHandler.LANDSCAPE_R5C6_ALT) else ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE)
                )
        )
    }

    /**
     * Shifted portrait grid, the same four-by-five shape as portraitRows. Row 2 is unchanged. Row
     * 1 uses PORTRAIT_SHIFTED_*_ALT second values in cells 1 to 4. Row 3 changes cell 1's second
     * value and sets cell 2's to NONE. Row 4 fills cells 2 and 4 with shifted constants.
     */
    override fun portraitRowsShifted(): MutableList<MutableList<ValueSnapshot>> {
        // isExtraKeyEnabled() is evaluated once, while this list is built, and picks row 4 cell 5.
        // True gives (PORTRAIT_R4C5, PORTRAIT_SHIFTED_R4C5_ALT) and false gives (PORTRAIT_R4C5,
        // NONE).
        return mutableListOf(
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C1, ActionHandler.PORTRAIT_SHIFTED_R1C1_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C2, ActionHandler.PORTRAIT_SHIFTED_R1C2_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C3, ActionHandler.PORTRAIT_SHIFTED_R1C3_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C4, ActionHandler.PORTRAIT_SHIFTED_R1C4_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R1C5, ActionHandler.PORTRAIT_R1C5_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C1, ActionHandler.PORTRAIT_R2C1_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C2, ActionHandler.PORTRAIT_R2C2_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C3, ActionHandler.PORTRAIT_R2C3_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C4, ActionHandler.PORTRAIT_R2C4_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R2C5, ActionHandler.PORTRAIT_R2C5_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C1, ActionHandler.PORTRAIT_SHIFTED_R3C1_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C2, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C3, ActionHandler.PORTRAIT_R3C3_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C4, ActionHandler.PORTRAIT_R3C4_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R3C5, ActionHandler.PORTRAIT_R3C5_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.PORTRAIT_R4C1, ActionHandler.PORTRAIT_R4C1_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_SHIFTED_R4C2, ActionHandler.PORTRAIT_R4C2_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R4C3, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.PORTRAIT_SHIFTED_R4C4, ActionHandler.PORTRAIT_SHIFTED_R4C4_ALT),
                        ValueSnapshot(ActionHandler.PORTRAIT_R4C5, if (isExtraKeyEnabled()) ActionHandler.PORTRAIT_SHIFTED_R4C5_ALT else ActionHandler.NONE)
                )
        )
    }

    /**
     * Shifted landscape grid, five rows of six like landscapeRows. Row 1 matches the unshifted
     * grid, and rows 2 to 5 use mostly LANDSCAPE_SHIFTED_* constants. Row 4 cells 2 to 4 reuse the
     * unshifted bottom-row constants LANDSCAPE_R5C1, LANDSCAPE_R5C1_ALT and LANDSCAPE_R5C2 as
     * first values.
     */
    override fun landscapeRowsShifted(shifted: Boolean): MutableList<MutableList<ValueSnapshot>> {
        // Same precondition as landscapeRows: a null current session makes the !! throw.
        val session = SessionController.current()!!
        val inputMode = session.getInputMode()
        // Here the input mode controls two bottom-row cells rather than one. When the mode is not
        // STANDARD, cell 3 becomes (NONE, NONE) and cell 4 becomes (LANDSCAPE_R5C4_FALLBACK,
        // NONE). Cell 6 still follows shifted as in landscapeRows.
        return mutableListOf(
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C1, ActionHandler.LANDSCAPE_R1C1_ALT),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C3, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C4, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C5, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R1C6, ActionHandler.LANDSCAPE_R1C6_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R2C1, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R2C3, ActionHandler.LANDSCAPE_SHIFTED_R2C3_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R2C4, ActionHandler.LANDSCAPE_SHIFTED_R2C4_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R2C5, ActionHandler.LANDSCAPE_SHIFTED_R2C5_ALT),
                        ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R3C1, ActionHandler.LANDSCAPE_SHIFTED_R3C1_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R3C2, ActionHandler.LANDSCAPE_SHIFTED_R3C2_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R3C3, ActionHandler.LANDSCAPE_SHIFTED_R3C3_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R3C4, ActionHandler.LANDSCAPE_SHIFTED_R3C4_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R3C5, ActionHandler.LANDSCAPE_SHIFTED_R3C5_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R3C6, ActionHandler.LANDSCAPE_SHIFTED_R3C6_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R4C1, ActionHandler.LANDSCAPE_SHIFTED_R4C1_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C1, ActionHandler.LANDSCAPE_SHIFTED_R4C2_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C1_ALT, ActionHandler.LANDSCAPE_SHIFTED_R4C3_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C2, ActionHandler.LANDSCAPE_R5C2_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R4C5, ActionHandler.LANDSCAPE_SHIFTED_R4C5_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R4C6, ActionHandler.LANDSCAPE_SHIFTED_R4C6_ALT)
                ),
                mutableListOf(
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R5C1, ActionHandler.LANDSCAPE_SHIFTED_R5C1_ALT),
                        ValueSnapshot(ActionHandler.LANDSCAPE_SHIFTED_R5C2, ActionHandler.LANDSCAPE_SHIFTED_R5C2_ALT),
                        ValueSnapshot(if (inputMode == InputMode.STANDARD) ActionHandler.LANDSCAPE_R5C3 else ActionHandler.NONE, if (inputMode == InputMode.STANDARD) ActionHandler.LANDSCAPE_R5C3_ALT else ActionHandler.NONE),
                        if (inputMode == InputMode.STANDARD) ValueSnapshot(ActionHandler.LANDSCAPE_R5C4, ActionHandler.LANDSCAPE_R5C4_ALT) else ValueSnapshot(ActionHandler.LANDSCAPE_R5C4_FALLBACK, ActionHandler.NONE),
                        ValueSnapshot(ActionHandler.LANDSCAPE_R5C5, ActionHandler.NONE),
                        if (shifted) ValueSnapshot(ActionHandler.LANDSCAPE_R5C6, ActionHandler.LANDSCAPE_R5C6_ALT) else ValueSnapshot(ActionHandler.NONE, ActionHandler.NONE)
                )
        )
    }
}
