package android.core

import java.math.BigDecimal

/** Small decimal constants used by the differentiator. */
object DecimalConstants {

    /** 2. */
    @JvmStatic
    fun two(): BigDecimal = DecimalMath.two
}

/** 200 (read as `DecimalMath.helper.twoHundred`). */
val Constants2.twoHundred: BigDecimal get() = DecimalMath.twoHundred

/** 3600 (read as `helper.threeThousandSixHundred`). */
val Constants2.threeThousandSixHundred: BigDecimal get() = DecimalMath.threeThousandSixHundred
