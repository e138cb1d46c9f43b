package android.core

/** Number format offered for a result. */
enum class OutputFormat {
    BINARY,
    DECIMAL,
    HEX,
    OCTAL,
    ROMAN,
    SCIENTIFIC,
    STANDARD
}
