package android.core

import java.util.Calendar

/**
 * Defines when the calculator can display a promotional message.
 *
 * Nothing is shown unless [ConstantDescriptor.isAvailable] holds. Outside [CalcMode.DEFAULT],
 * and only for matching [AngleMode] values, it can appear on the 5th, 15th or 25th day
 * of the month.
 */
object PromoChecker {

    fun isPromoDay(): Boolean {
        val ui = AppSettings.current
        val mode = ui.baseMode
        val z = FeatureSettings.defaultInstance
        if (!ConstantDescriptor.isAvailable()) return false
        val v1 = SessionController.getInstance()!!
        if (v1.getMode() != CalcMode.DEFAULT &&
            (!z && mode == AngleMode.STANDARD || mode == AngleMode.PROMOTED)
        ) {
          var c1 = Calendar.getInstance()
          c1.timeInMillis = System.currentTimeMillis()
          val day = c1.get(Calendar.DAY_OF_MONTH)
          if (day == 5 || day == 15 || day == 25) {
            return true
          }
        }
      return false
    }

    fun isPromoForced(): Boolean = false

}
