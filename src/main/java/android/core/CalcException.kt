package android.core

/**
 * Exception thrown during expression parsing and evaluation.
 * Carries the [ErrorCode] describing the failure.
 *
 * @param error the error code.
 */
class CalcException(var error: ErrorCode) : RuntimeException() {
  companion object
}
