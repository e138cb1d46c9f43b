/*
 * Supplies fixed settings answers and four key grids for portrait and landscape, each in a plain
 * and a shifted form. Every cell is a TextLookup pair of a source key and a target key, and
 * PrefKey.bA fills the sides that have no key. Each grid is built fresh on every call, and several
 * cells depend on the mode checks and AppState features, so a rebuilt grid reflects the current
 * state. getEntries merges one portrait grid and one landscape grid into a set. The builders are
 * open, so a subclass can replace any of them.
 */
package android.core

open class SecondaryFunctions : SettingsFlags() {
    /**
     * Only isLocked reads this flag; the other overrides return constants.
     */
    var shifted: Boolean = false
    override fun isVisible(): Boolean = true
    override fun isPrecise(): Boolean = true
    override fun isLocked(): Boolean = shifted
    override fun isSimple(): Boolean = true
    override fun isRounded(): Boolean = true
    override fun isEnabledFlag(): Boolean = true
    override fun isCompact(): Boolean = true
    /**
     * These figures match the grids below: the portrait builders return 4 rows of 5 cells, and the
     * landscape builders return 5 rows of 6.
     */
    val columns = 5
    val rows = 5
    override fun getOptions(): AngleMode = AngleMode.M

    /** Whether the layout offers its extra key (in the extended mode). */
    open fun isExtraKeyEnabled(): Boolean = AppState.isExtendedMode()
    val compactRows = 4
    override fun setEnabledFlag(enabled: Boolean) = true
    val wideColumns = 6

    /**
     * Both orientations are gathered whichever portrait value is passed; isShifted selects the
     * shifted or plain grids. As the grids are defined here, bA always lands in the result,
     * because both landscape grids contain it.
     */
    override fun getEntries(portrait: Boolean, isShifted: Boolean): MutableSet<PrefKey> {
        val entries = mutableSetOf<PrefKey>()
        val portraitLayout = if (isShifted) portraitRowsShifted() else portraitRows()
        val landscapeLayout = if (isShifted) landscapeRowsShifted(isLocked()) else landscapeRows(isLocked())
        collectKeys(entries, portraitLayout)
        collectKeys(entries, landscapeLayout)
        return entries
    }

    /**
     * Every source must be non-null or the !! throws. A null target is skipped, and duplicates
     * collapse in the set.
     */
    private fun collectKeys(dest: MutableSet<PrefKey>, layout: MutableList<MutableList<TextLookup>>) {
        for (row in layout) {
            for (entry in row) {
                dest.add(entry.source!!)
                entry.target?.let { dest.add(it) }
            }
        }
    }

    /**
     * In the first row, custom mode swaps the keys of the fourth and fifth cells. In the last
     * cell, the source is FB only in custom mode when isModeOther is false, and the target is XB
     * in the other mode and Ob otherwise.
     */
    open fun portraitRows(): MutableList<MutableList<TextLookup>> {
        val x = PrefKey.bA
        return mutableListOf(
            mutableListOf(
                TextLookup(PrefKey.ec, x),
                TextLookup(PrefKey.jA, x),
                TextLookup(PrefKey.Ka, x),
                TextLookup(if (isModeCustom()) PrefKey.Mb else PrefKey.La, if (isModeCustom()) PrefKey.sc else x),
                TextLookup(if (isModeCustom()) PrefKey.w else PrefKey.Sc, PrefKey.tA)
            ),
            mutableListOf(
                TextLookup(PrefKey.x, PrefKey.z),
                TextLookup(PrefKey.Z, PrefKey.uA),
                TextLookup(PrefKey.Ab, PrefKey.fa),
                TextLookup(PrefKey.ib, PrefKey.IB),
                TextLookup(PrefKey.wB, PrefKey.Q)
            ),
            mutableListOf(
                TextLookup(PrefKey.hB, x),
                TextLookup(PrefKey.C, x),
                TextLookup(PrefKey.va, PrefKey.cC),
                TextLookup(PrefKey.ya_2, PrefKey.JB),
                TextLookup(PrefKey.hC, PrefKey.rd)
            ),
            mutableListOf(
                TextLookup(PrefKey.H, PrefKey.fc),
                TextLookup(x, PrefKey.n),
                TextLookup(PrefKey.pa, PrefKey.e),
                TextLookup(x, x),
                TextLookup(
                    if (isModeOther()) PrefKey.PC else if (isModeCustom()) PrefKey.FB else PrefKey.PC,
                    if (isModeOther()) PrefKey.XB else PrefKey.Ob
                )
            )
        )
    }

    /**
     * The second cell's target depends on whether AppState supports Feature.l. In the other mode,
     * the fourth cell of the last row becomes (X, Ob) instead of (kC, B).
     */
    open fun landscapeRows(isLocked: Boolean): MutableList<MutableList<TextLookup>> {
        val x = PrefKey.bA
        return mutableListOf(
            mutableListOf(
                TextLookup(PrefKey.WB, PrefKey.mB),
                TextLookup(PrefKey.D, if (AppState.supports(Feature.l)) PrefKey.YB else PrefKey.fB),
                TextLookup(PrefKey.O, x),
                TextLookup(PrefKey.bb, x),
                TextLookup(PrefKey.kd, x),
                TextLookup(PrefKey.Qd, PrefKey.kB)
            ),
            mutableListOf(
                TextLookup(PrefKey.Db, PrefKey.Ld),
                TextLookup(PrefKey.dB, PrefKey.sa),
                TextLookup(PrefKey.l, PrefKey.ia),
                TextLookup(PrefKey.bd, x),
                TextLookup(x, x),
                TextLookup(PrefKey.NB, x)
            ),
            mutableListOf(
                TextLookup(PrefKey.Na, PrefKey.jb),
                TextLookup(PrefKey.yB, PrefKey.tb),
                TextLookup(PrefKey.Tc, PrefKey.xA),
                TextLookup(PrefKey.MB, PrefKey.Ia),
                TextLookup(PrefKey.qB, PrefKey.Oc),
                TextLookup(x, x)
            ),
            mutableListOf(
                TextLookup(PrefKey.Md, x),
                TextLookup(PrefKey.gC, x),
                TextLookup(PrefKey.mA, x),
                TextLookup(PrefKey.Za, x),
                TextLookup(PrefKey.LC, x),
                TextLookup(PrefKey.bB, x)
            ),
            mutableListOf(
                TextLookup(PrefKey.HiPER, PrefKey.eb),
                TextLookup(PrefKey.j, PrefKey.Ca),
                TextLookup(PrefKey.Ac, PrefKey.N),
                if (isModeOther()) TextLookup(PrefKey.X, PrefKey.Ob) else TextLookup(PrefKey.kC, PrefKey.B),
                TextLookup(PrefKey.K, PrefKey.CB),
                TextLookup(PrefKey.DA, PrefKey.sA)
            )
        )
    }

    /**
     * Keeps the shape of portraitRows, and the second row is identical. Cells that held bA now
     * carry keys: the first cell becomes (ec, wA), or (ec, gB) in custom mode, and the empty (bA,
     * bA) cell in the last row becomes (eA, Y).
     */
    open fun portraitRowsShifted(): MutableList<MutableList<TextLookup>> {
        // Read once per build, so every cell of one grid sees the same answer. In the last cell,
        // the Xc target needs this as well as the other mode.
        val showExtras = AppState.supports(Feature.c)
        return mutableListOf(
            mutableListOf(
                TextLookup(PrefKey.ec, if (isModeCustom()) PrefKey.gB else PrefKey.wA),
                TextLookup(PrefKey.jA, PrefKey.M),
                TextLookup(PrefKey.Ka, PrefKey.ca),
                TextLookup(if (isModeCustom()) PrefKey.Mb else PrefKey.La, if (isModeCustom()) PrefKey.sc else PrefKey.gB),
                TextLookup(if (isModeCustom()) PrefKey.w else PrefKey.Sc, PrefKey.tA)
            ),
            mutableListOf(
                TextLookup(PrefKey.x, PrefKey.z),
                TextLookup(PrefKey.Z, PrefKey.uA),
                TextLookup(PrefKey.Ab, PrefKey.fa),
                TextLookup(PrefKey.ib, PrefKey.IB),
                TextLookup(PrefKey.wB, PrefKey.Q)
            ),
            mutableListOf(
                TextLookup(PrefKey.hB, PrefKey.Od),
                TextLookup(PrefKey.C, PrefKey.Ba),
                TextLookup(PrefKey.va, PrefKey.cC),
                TextLookup(PrefKey.ya_2, PrefKey.JB),
                TextLookup(PrefKey.hC, PrefKey.rd)
            ),
            mutableListOf(
                TextLookup(PrefKey.H, PrefKey.fc),
                TextLookup(PrefKey.Pa, PrefKey.n),
                TextLookup(PrefKey.pa, PrefKey.e),
                TextLookup(PrefKey.eA, PrefKey.Y),
                TextLookup(
                    if (isModeOther()) PrefKey.PC else if (isModeCustom()) PrefKey.FB else PrefKey.PC,
                    if (isModeOther() && showExtras) PrefKey.Xc else PrefKey.Ob
                )
            )
        )
    }

    /**
     * Shares the first row and three cells of the last row with landscapeRows, while most cells of
     * rows two to four differ. The last cell of row three takes PB as its target in the default
     * mode, EB in custom mode and Qa otherwise. Row four's fourth cell takes FC as its source in
     * custom mode and chooses its target from dC, gc or Ca by the same three cases. The (X, Ob)
     * swap needs both the other mode and Feature.c.
     */
    open fun landscapeRowsShifted(isLocked: Boolean): MutableList<MutableList<TextLookup>> {
        val showExtras = AppState.supports(Feature.c)
        val x = PrefKey.bA
        return mutableListOf(
            mutableListOf(
                TextLookup(PrefKey.WB, PrefKey.mB),
                TextLookup(PrefKey.D, if (AppState.supports(Feature.l)) PrefKey.YB else PrefKey.fB),
                TextLookup(PrefKey.O, x),
                TextLookup(PrefKey.bb, x),
                TextLookup(PrefKey.kd, x),
                TextLookup(PrefKey.Qd, PrefKey.kB)
            ),
            mutableListOf(
                TextLookup(PrefKey.c, PrefKey.yc),
                TextLookup(PrefKey.Gc, PrefKey.pB),
                TextLookup(PrefKey.CA, PrefKey.r),
                TextLookup(PrefKey.UB, PrefKey.S),
                TextLookup(PrefKey.Jb, PrefKey.Ma),
                TextLookup(PrefKey.NB, x)
            ),
            mutableListOf(
                TextLookup(PrefKey.Cb, PrefKey.Ta),
                TextLookup(PrefKey.uC, PrefKey.ab),
                TextLookup(PrefKey.t, PrefKey.a),
                TextLookup(PrefKey.y, PrefKey.wb),
                TextLookup(PrefKey.o, PrefKey.mb),
                TextLookup(
                    PrefKey.T,
                    if (isModeDefault()) PrefKey.PB else if (isModeCustom()) PrefKey.EB else PrefKey.Qa
                )
            ),
            mutableListOf(
                TextLookup(PrefKey.Oa, PrefKey.Sa),
                TextLookup(PrefKey.HiPER, PrefKey.XA),
                TextLookup(PrefKey.eb, PrefKey.Nc),
                TextLookup(
                    if (isModeCustom()) PrefKey.FC else PrefKey.j,
                    if (isModeDefault()) PrefKey.dC else if (isModeCustom()) PrefKey.gc else PrefKey.Ca
                ),
                TextLookup(PrefKey.aA, PrefKey.Xb),
                TextLookup(PrefKey.ea, PrefKey.R)
            ),
            mutableListOf(
                TextLookup(PrefKey.b, PrefKey.oa),
                TextLookup(PrefKey.q, PrefKey.bC),
                TextLookup(PrefKey.Ac, PrefKey.N),
                if (isModeOther() && showExtras) TextLookup(PrefKey.X, PrefKey.Ob) else TextLookup(PrefKey.kC, PrefKey.B),
                TextLookup(PrefKey.K, PrefKey.CB),
                TextLookup(PrefKey.DA, PrefKey.sA)
            )
        )
    }

    /**
     * Each call creates a new DefaultConfigFactory2 and returns whatever its buildDefaultConfig
     * produces.
     */
    companion object {
        /** The built-in keyboard definition made of these rows. */
        @JvmStatic
        fun getSecondary(): KeyFunction = DefaultConfigFactory2().buildDefaultConfig()
    }
}
