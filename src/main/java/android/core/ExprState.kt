package android.core

class ExprState {

	val tokens: MutableList<IntervalExpression> = mutableListOf()
	var lhs: TreeNode? = null
	var rhs: TreeNode? = null
	var result: TreeNode? = null

	/** The period of a periodic solution set, or null. */
	var period: TreeNode? = null

	// ===== Factory =====
	companion object {

		fun fromExpression(ex: ExprState): ExprState {
			val res = ExprState()
			res.copyFrom(ex)
			return res
		}

		/** The set made of the single interval [interval]. */
		fun fromInterval(interval: IntervalExpression): ExprState {
			val res = ExprState()
			res.tokens.add(interval)
			return res
		}
	}

	// ===== Copy =====
	fun copyFrom(ex: ExprState) {
		lhs = ex.lhs
		rhs = ex.rhs
		result = ex.result
		tokens.clear()
		for (token in ex.tokens) tokens.add(token)
	}

	// ===== Ready =====
	fun isReady(): Boolean {
		if (isTokensEmpty()) return false
		for (token in tokens) if (!token.isSinglePoint) return false
		return true
	}

	// ===== Operands =====
	fun hasLhs(): Boolean = lhs != null

	fun clearOperands() {
		lhs = null
		rhs = null
		result = null
	}

	fun copyOperandsFrom(orig: ExprState) {
		lhs = orig.lhs?.copy()
		rhs = orig.rhs?.copy()
		result = orig.result?.copy()
	}

	// ===== Tokens =====
	fun isTokensEmpty(): Boolean = tokens.isEmpty()

	/** A copy that keeps the period. */
	fun duplicate(): ExprState {
		val res = copy()
		res.period = period
		return res
	}

	/** Takes over the period of [other]. */
	fun inheritFrom(other: ExprState) {
		period = other.period
	}

	fun copy(): ExprState {
		val res = ExprState()
		for (token in tokens) res.tokens.add(token.copy() as IntervalExpression)
		res.lhs = lhs?.copy()
		res.rhs = rhs?.copy()
		res.result = result?.copy()
		return res
	}

}
