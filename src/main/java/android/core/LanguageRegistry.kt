/*
 * Keeps the entry list in LanguageStore and fills it on first use, so every registry from
 * getInstance sees the same entries. The list holds one Portuguese FieldSpec with a flag drawable,
 * an action array and a kind array. findEntryFor scans that list for the requested descriptor.
 */
package android.core

import cz.syredex.pro.R

class LanguageRegistry {
    /**
     * The scan is linear and returns the first entry whose descriptor equals the argument.
     */
    fun findEntryFor(language: Descriptor): FieldSpec? {
        for (entry in this.getEntries()) {
            if (entry.getDescriptor() == language) {
                return entry
            }
        }
        // Fails with a NullPointerException when no entry matches.
        return null!!
    }

    fun getEntries(): MutableList<FieldSpec> {
        // Loading happens only while the store holds null; once a list is set, even an empty one,
        // it is not reloaded.
        if (LanguageStore.getEntries() == null) {
            loadEntries()
        }
        val list = LanguageStore.getEntries()
        return list!!
    }

    /**
     * The store gets a fresh list first, so calling this again drops earlier entries before the
     * single entry is added again.
     */
    fun loadEntries() {
        LanguageStore.setEntries(ArrayList())
        val actions: Array<ActionType2> = arrayOf(
            ActionType2.EQUALS,
            ActionType2.yA,
            ActionType2.rc,
            ActionType2.p,
            ActionType2.aa,
            ActionType2.qa,
            ActionType2.Vc,
            ActionType2.VA,
            ActionType2.oc,
            ActionType2.s,
            ActionType2.ab,
            ActionType2.fB,
            ActionType2.Ia,
            ActionType2.FB,
            ActionType2.gb,
            ActionType2.Va,
            ActionType2.R,
            ActionType2.V,
            ActionType2.Rd,
            ActionType2.Ab,
            ActionType2.pa,
            ActionType2.cc,
            ActionType2.sa,
            ActionType2.TC,
            ActionType2.sC,
            ActionType2.yc,
            ActionType2.BC,
            ActionType2.JC,
            ActionType2.Mb,
            ActionType2.Qb,
            ActionType2.aA,
            ActionType2.cA,
            ActionType2.hb,
            ActionType2.ba,
            ActionType2.xb_2,
            ActionType2.b,
            ActionType2.ya,
            ActionType2.pb,
            ActionType2.kB,
            ActionType2.la,
            ActionType2.TB,
            ActionType2.fc,
            ActionType2.Tc,
            ActionType2.IB,
            ActionType2.ra,
            ActionType2.Ka,
            ActionType2.NB,
            ActionType2.q,
            ActionType2.wA,
            ActionType2.J,
            ActionType2.WC,
            ActionType2.yB,
            ActionType2.ib,
            ActionType2.f,
            ActionType2.ZC
        )
        val kinds: Array<ItemKind> = arrayOf(
            ItemKind.j,
            ItemKind.n,
            ItemKind.d,
            ItemKind.c,
            ItemKind.C
        )
        val list = LanguageStore.getEntries()!!
        // This is the only entry, so findEntryFor finds only the Portuguese descriptor.
        list.add(FieldSpec(Descriptor.PORTUGUESE, R.drawable.portugal_flag, actions, kinds, false))
    }

    companion object {
        /** A registry over the key sets kept in [LanguageStore]. */
        @JvmStatic
        fun getInstance(): LanguageRegistry = LanguageRegistry()
    }
}
