package android.core

/** Form of a numeric result. */
enum class ResultForm {
    DECIMAL
}
