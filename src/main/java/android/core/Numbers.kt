package android.core

import java.math.BigDecimal

/** Numbers the root-count rule uses. */
object Numbers {

    /** 4, the factor of the discriminant b² − 4ac. */
    @JvmField
    val factor: Atom = Atom(BigDecimal.valueOf(4))
}
