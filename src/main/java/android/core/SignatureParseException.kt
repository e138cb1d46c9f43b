/*
 * Signals a signature parse failure. It carries an error kind, a position, the signature, a
 * parameter and value detail, and renders all of them into its message.
 */
package android.core

import java.util.MissingResourceException

class SignatureParseException : RuntimeException {
    var signature: String? = null
        get() = field
        set(value) { field = value }

    private var position: Int = 0
    private var bundle: ParseErrorKind? = null
    private var parameter: String?
    private var valueInfo: String?

    constructor(bundle: ParseErrorKind?, position: Int, signature: String?, parameter: String?, valueInfo: String?) {
        this.bundle = bundle
        this.position = position
        this.signature = signature
        this.parameter = parameter
        this.valueInfo = valueInfo
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    override val message: String
        get() = try {
            StringFormatter.getMessage(
                this.bundle!!.getPattern(),
                this.position,
                this.signature,
                this.parameter,
                this.valueInfo
            )
        } catch (e: MissingResourceException) {
            "${this.bundle!!.getPattern()}, line: ${this.position}, signature: ${this.signature}, parameter: ${this.parameter}, valueInfo: ${this.valueInfo}"
        }

    companion object
}
