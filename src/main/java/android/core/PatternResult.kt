/*
 * Pairs an optional expression node with an optional error code as a value object that supports
 * equality, hashing and a readable text form.
 */
package android.core

class PatternResult(val expression: Node?, val errorCode: ErrorCode?) {
    @Override
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PatternResult) {
            return false
        }
        val that = other as PatternResult?
        if (if (expression != null) expression != that!!.expression else that!!.expression != null) {
            return false
        }
        return errorCode === that.errorCode
    }

    @Override
    override fun hashCode(): Int {
        // Null fields contribute 0, so a result with both fields null hashes to 0.
        var result: Int = if (expression != null) expression.hashCode() else 0
        result = 31 * result + if (errorCode != null) errorCode.hashCode() else 0
        return result
    }

    @Override
    override fun toString(): String {
        return "PatternResult(expression=" + expression + ", errorCode=" + errorCode + ")"
    }
}
