package android.core

// Hands the selected angle unit to a new UnitFragment and prepares it.
class RequestSender {
    fun send(uc: AngleUnit) {
        val setter = UnitFragment()
        setter.unit = uc
        setter.onPrepare(MatchFunctionContext.decryptString(""))
    }
}
