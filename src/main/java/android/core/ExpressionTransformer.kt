/*
 * Rebuilds an expression tree bottom-up into a new tree. transform picks a handler by node kind
 * using the ExpressionSimplifier2 predicates, and each handler sends its children back through
 * transform. The setters change the flags that decide how numbers are evaluated, how sequences are
 * folded and how complement joins are negated, so they must be called before transform.
 * Placeholder results are rejected with INVALID_STRUCTURE at most levels of the tree.
 */
package android.core

import java.math.BigDecimal

class ExpressionTransformer(private val builder: Evaluator2) {

	/**
	 * When true, transformSequence folds the whole sequence into one aggregate node instead of
	 * copying it as a SequenceNode.
	 */
	private var foldMode = false
	/**
	 * When true, numeric symbols are re-evaluated through builder.evaluateNumber instead of being
	 * copied or returned as parsed.
	 */
	private var simplifyResult = false
	/**
	 * This is the only check in transformConstant, and nothing in this class assigns it, so
	 * placeholders that reach that method throw.
	 */
	private var allowRangeOps = false
	/**
	 * Defaults to true and is read only by the COMPLEMENT_JOIN case, where it wraps the operands
	 * and the result in negations.
	 */
	private var normalizeOutput = true

	/**
	 * The first predicate that matches wins, so the order of the checks matters for nodes that
	 * satisfy more than one. A node that matches none fails the assertion.
	 */
	fun transform(node: TreeNode?): TreeNode {
			val rules = ExpressionSimplifier2
			if (rules.isNumber(node)) return transformSymbol(node as SymbolNode)
			if (rules.isSequence(node)) return transformSequence(node as SequenceNode)
			if (rules.isCustom(node)) return transformWrapper(node as WrapperNode)
			if (rules.isAtomic(node)) return transformMatrix(node as MatrixNode)
			if (rules.isFunction(node)) return transformOperation(node as OperationNode)
			if (rules.isPlaceholder(node)) return transformConstant(node as PlaceholderNode)
			if (rules.isChainedNode(node)) return transformUnary(node as UnaryNode)
			if (rules.isOperatorList(node)) return transformList(node as ListNode)
			Assert.fail("" + node)
			return null!!
		}

	fun setFoldMode(value: Boolean) {
		foldMode = value

	}

	fun transformWrapper(node: WrapperNode): TreeNode {
			return node.evaluate(this.builder)

		}

	/**
	 * Builds a matrix with the source's row count and columnCount(false) columns, then fills each
	 * cell with its transformed copy.
	 */
	fun transformMatrix(matrix: MatrixNode): TreeNode {
			val rules = ExpressionSimplifier2
			val rows = matrix.rowCount()
			val cols = matrix.columnCount(false)

			val result = MatrixNode()
			result.resize(rows, cols)

			for (i in 0 until rows) {
				for (j in 0 until cols) {
					val cell = matrix.getCellAt(i, j)
					val transformed = transform(cell)

					if (rules.isPlaceholder(transformed)) {
						throw CalcException(ErrorCode.INVALID_STRUCTURE)
					}

					result.setCellAt(i, j, transformed)
				}
			}

			// Copies the extended flag so the new matrix keeps the source's shape mode.
			result.markExtended(matrix.isExtended)
			return result

		}

	/**
	 * The transformed child is wrapped as ADD(child, copy of defaultOperand) instead of being
	 * returned bare.
	 */
	fun transformUnary(node: UnaryNode): TreeNode {
			val rules = ExpressionSimplifier2
			val result = transform(node.getChild())

			if (rules.isPlaceholder(result)) {
				throw CalcException(ErrorCode.INVALID_STRUCTURE)
			}

			return rules.combine(
				ActionType2.ADD,
				result,
				rules.defaultOperand.of(false)
			)

		}

	fun transformExpression(expression: TreeNode): TreeNode? {
		return transform(expression)

	}

	fun transformList(list: ListNode): TreeNode {
			val result = ListNode()
			// The `!!` throws if the list has no children collection; otherwise each child is
			// transformed in order.
			for (node in list.children!!) {
				result.addChild(transform(node))
			}
			return result

		}

	fun transformSymbol(symbol: SymbolNode): TreeNode {
			val formatter = NumberFormatter.withProfile(
				NumberFormatter.session,
				builder
			)
			// A symbol with no text buffer keeps its numeric value, which is either evaluated or
			// copied. A symbol with text is parsed according to its mode by a formatter built from
			// the session profile.
			val text = symbol.buffer
				?: return if (simplifyResult) {
					builder.evaluateNumber(ExpressionSimplifier2.getBigDecimal(symbol), false, false)
				} else {
					symbol.of(false)
				}

			var parsed = formatter.parseByMode(symbol.mode!!, text)
			if (simplifyResult && ExpressionSimplifier2.isNumber(parsed)) {
				parsed = builder.evaluateNumber(
					ExpressionSimplifier2.getBigDecimal(parsed),
					false,
					false
				)
			}

			return parsed

		}

	fun transformOperation(operation: OperationNode): TreeNode {
			val rules = ExpressionSimplifier2
			val result = OperationNode()
			result.setLabel(operation.getLabel())

			var operator = operation.type
			val count = operation.childCount

			// Children are transformed and inserted first, so the rewrites below see the converted
			// operands.
			for (index in 0 until count) {
				val child = transform(operation.getChildAt2(index))
				if (rules.isPlaceholder(child)) {
					throw CalcException(ErrorCode.INVALID_STRUCTURE)
				}
				result.insertChild2(index, child)
			}

			// The APPEND cases add a constant at the end and become ADD, and the PREPEND cases
			// insert one at index 0 and become PREFIXED. For example, APPEND_ONE over [a, b]
			// becomes ADD(a, b, 1).
			when (operator) {
				ActionType2.APPEND_ONE -> {
					operator = ActionType2.ADD
					result.insertChild2(count, rules.oneConstant.of(false))
				}

				ActionType2.APPEND_ZERO -> {
					operator = ActionType2.ADD
					result.insertChild2(count, rules.zeroConstant.of(false))
				}

				ActionType2.PREPEND_ONE -> {
					operator = ActionType2.PREFIXED
					result.insertChild2(0, rules.oneConstant.of(false))
				}

				ActionType2.PREPEND_ZERO -> {
					operator = ActionType2.PREFIXED
					result.insertChild2(0, rules.zeroConstant.of(false))
				}

				ActionType2.COMPLEMENT_JOIN -> {
					// Only the first two children are used, and the node returned is a new join,
					// so the copied label is not carried over.
					var left = result.getChildAt2(0)
					var right = result.getChildAt2(1)
					if (normalizeOutput) {
						left = rules.createNegation(left)
						right = rules.createNegation(right)
					}
					val joined = rules.join(left, ActionType2.INVERSE, right)
					return if (normalizeOutput) rules.createNegation(joined) else joined
				}
				else -> {}
			}

			// Sets the final operator only after the constants are inserted.
			result.setTypeSilently(operator)
			return result

		}

	fun transformConstant(placeholder: PlaceholderNode): TreeNode {
			if (allowRangeOps) {
				return placeholder.of(false)
			}
			throw CalcException(ErrorCode.INVALID_STRUCTURE)

		}

	fun transformSequence(sequence: SequenceNode): TreeNode {
			val rules = ExpressionSimplifier2
			val count = sequence.childCount

			if (foldMode) {
				// Numbers collect into the block, other operands into the accumulator;
				// each separator operator closes the current group and joins it to the aggregate.
				val block = Interval2(
					BigDecimal.ONE,
					BigDecimal.ONE
				)

				// Each group starts from a fresh accumulator holding a copy of defaultOperand and
				// a count of 0.
				var accumulator = StateHolder2(rules.defaultOperand.of(), 0)
				var aggregate: TreeNode? = null
				var pendingOperator: ActionType2? = null
				var continuity = true
				var index = 0

				while (index < count) {
					var operand = sequence.operandAt(index)

					// A placeholder at the start of a group that is followed by GAP is skipped.
					// The block base is reset to the DecimalMath threshold and its step to one.
					if (rules.isPlaceholder(operand) && continuity && index < count - 1 && sequence.getOperator(index) === ActionType2.GAP) {
						index++
						operand = sequence.operandAt(index)
						block.setBase(DecimalMath.getBigThreshold())
						block.setStep(BigDecimal.ONE)
					}

					val reduced = transform(operand)
					// A placeholder is allowed through only if it is a numerator edge.
					if (rules.isPlaceholder(reduced) && !(reduced as PlaceholderNode).isNumeratorEdge) {
						throw CalcException(ErrorCode.INVALID_STRUCTURE)
					}

					// A number joined to the previous operand by a non-separator operator other
					// than PRIMARY multiplies the step; otherwise it multiplies the base. For
					// example, 3 at index 0 makes the base 1×3 = 3.
					if (rules.isNumber(reduced)) {
						if (index != 0
							&& !ActionType2.separators().contains(sequence.getOperator(index - 1))
							&& sequence.getOperator(index - 1) !== ActionType2.PRIMARY
						) {
							block.setStep(
								builder.decimalMath().multiply2(block.step, rules.getBigDecimal(reduced))
							)
						} else {
							block.setBase(
								builder.decimalMath().multiply2(block.base, rules.getBigDecimal(reduced))
							)
						}
					} else {
						val previous = if (index > 0) sequence.getOperator(index - 1) else ActionType2.PRIMARY
						// IMPLICIT is treated like PRIMARY, and only INVERSE passes false to
						// accumulate.
						val normalized = if (previous === ActionType2.IMPLICIT) ActionType2.PRIMARY else previous

						val argument = if (rules.isFunction(reduced)) {
							reduced
						} else {
							rules.combine(
								ActionType2.ADD,
								reduced,
								rules.defaultOperand.of()
							)
						}

						accumulator = builder.accumulate(
							accumulator,
							normalized != ActionType2.INVERSE,
							argument as OperationNode
						)
					}

					// A group closes at the last operand or when the operator after this operand
					// is a separator.
					val closed = index == count - 1 || ActionType2.separators().contains(sequence.getOperator(index))
					if (closed) {
						accumulator = builder.reduceState(accumulator, block)
						if (aggregate != null) {
							// The operator saved when the previous group closed joins that group
							// to this one.
							aggregate = rules.join(aggregate, pendingOperator!!, accumulator.state)
						} else {
							aggregate = accumulator.state
						}

						// State is reset only if operands remain, so the final group's values stay
						// in place after the loop.
						if (index < count - 1) {
							pendingOperator = sequence.getOperator(index)
							block.setBase(BigDecimal.ONE)
							block.setStep(BigDecimal.ONE)
							accumulator = StateHolder2(rules.defaultOperand.of(), 0)
						}
						continuity = true
					} else {
						continuity = false
					}

					index++
				}

				// An empty sequence never closes a group, which leaves aggregate null, so this
				// `!!` throws.
				return aggregate!!
			}

			// Outside fold mode the sequence is copied operand by operand, with IMPLICIT operators
			// rewritten to PRIMARY.
			val result = SequenceNode()
			var index = 0
			while (index < count) {
				val transformed = transform(sequence.operandAt(index))

				if (rules.isPlaceholder(transformed)) {
					if (!(transformed as PlaceholderNode).isNumeratorEdge) {
						throw CalcException(ErrorCode.INVALID_STRUCTURE)
					}
				}

				result.appendOperand(transformed)
				if (index < count - 1) {
					var op = sequence.getOperator(index)
					if (op === ActionType2.IMPLICIT) {
						op = ActionType2.PRIMARY
					}
					result.appendOperator(op)
				}
				index++
			}

			return result

		}

	fun setSimplifyResult(value: Boolean) {
		simplifyResult = value

	}

	fun setNormalizeOutput(value: Boolean) {
		normalizeOutput = value

	}

	companion object {
		// Hidden text; returned unchanged.
		@JvmStatic
		fun decode(s: String): String = s

		// XOR-decodes the string, alternating two keys starting from the last character.
		@JvmStatic
		fun decodeString(o: Any): String {
			val text = o as String
			val codeShift = 0x11
			val mask = 0x43
			val chars = CharArray(text.length)
			// Walks from the end in steps of two, so parity is counted from the last character.
			// For length 3, index 2 takes codeShift, index 1 takes mask and index 0 takes
			// codeShift.
			var index = text.length - 1
			while (index >= 0) {
				chars[index] = (text[index].code xor codeShift).toChar()
				val previous = index - 1
				if (previous < 0) {
					break
				}
				index -= 2
				chars[previous] = (text[previous].code xor mask).toChar()
			}
			return String(chars)
		}
	}
}
