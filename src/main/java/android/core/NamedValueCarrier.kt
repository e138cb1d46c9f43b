package android.core

/** A detail item that carries a note shown under its title. */
interface NamedValueCarrier {
    fun getNote(): String?
}
