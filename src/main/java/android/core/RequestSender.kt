package android.core

// Hands the selected angle unit to a new UnitFragment and shows it.
class RequestSender {
    fun send(uc: AngleUnit) {
        val setter = UnitFragment()
        setter.unit = uc
        setter.show(MatchFunctionContext.decryptString(""))
    }
}
