package android.core

/** A named entry of the conversion catalog (a group of units); its id is the message key of its title. */
interface NamedItem {
    fun getId(): String
}
