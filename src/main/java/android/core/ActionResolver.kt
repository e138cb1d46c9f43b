package android.core

import java.math.BigDecimal

/**
 * Picks the action suggestion to offer for the current expression.
 *
 * The checks run in a fixed order and the first match wins. Suggestions that were
 * dismissed (kept in [AppSettings.current]) are skipped.
 */
object ActionResolver {

  /**
   * Resolves which suggestion applies to the current [ExpressionParser] state.
   * @return the suggested [SuggestionType], or null if none applies.
   */
  fun resolve(): SuggestionType? {
    val ep = SessionController.getInstance()!!
    if (ep.getMode() != CalcMode.DEFAULT) return null

    val modelState = ep.getModelState()!!
    val settings = AppSettings.current
    val suppressed = settings.unitSet
    val search = ep.getAudio()!!
    val expressionNode = search.root
    val typedItems = ep.getMoves()
    val angleMode = settings.baseMode

    // --- SOLVE: the expression contains a variable ---
    if (SuggestionType.SOLVE !in suppressed) {
      if (CalcNode.containsOperatorDeep(expressionNode, NodeRole.VARIABLE)) {
        return SuggestionType.SOLVE
      }
    }

    if (!expressionNode!!.isDirty && !modelState.isInPlay() && typedItems != null) {
      // --- ASSIGNMENT ---
      if (SuggestionType.ASSIGNMENT !in suppressed) {
        if (CalcNode.hasAssignment(expressionNode)) return SuggestionType.ASSIGNMENT
      }

      // --- FUNCTION: the expression contains a function node ---
      if (SuggestionType.FUNCTION !in suppressed) {
        if (CalcNode.containsOperatorDeep(expressionNode, NodeRole.FUNCTION))
          return SuggestionType.FUNCTION
      }

      // --- CONVERSION: the expression matches the helper's search ---
      if (SuggestionType.CONVERSION !in suppressed) {
        if (CalcNode.matches(expressionNode, ep.getHelper()!!.getSearch()))
          return SuggestionType.CONVERSION
      }

      // --- DECIMAL: a typed number has a decimal position ---
      if (SuggestionType.DECIMAL !in suppressed) {
        for (item in typedItems) {
          if (CalcNode.isNumber(item)) {
            val buffer = (item as Atom).buffer
            if (buffer != null && buffer.decimalPos != -1) {
              return SuggestionType.DECIMAL
            }
          }
        }
      }

      // --- BASE: a typed number that is not an integer ---
      if (SuggestionType.BASE !in suppressed) {
        for (item in typedItems) {
          if (CalcNode.isNumber(item)) {
            try {
              val value = CalcNode.toDecimal(item)
              if (!DecimalMath.isInteger(value)) {
                if (!CalcNode.isFraction(item) && angleMode != AngleMode.RESTRICTED) {
                  return SuggestionType.BASE
                }
              }
            } catch (_: CalcException) {
              // not convertible, skip
            }
          }
        }
      }

      // --- ROOT_FUNCTION: several items and a root function at the top ---
      if (SuggestionType.ROOT_FUNCTION !in suppressed) {
        if (typedItems.size > 1 && !CalcNode.isComposite(expressionNode) &&
          CalcNode.isFunction(expressionNode)
        ) {
          val funcType = (expressionNode as ContainerNode).role
          if (funcType in NodeRole.rootTypes()) return SuggestionType.ROOT_FUNCTION
        }
      }

      // --- ROOT: a root that can be simplified ---
      if (SuggestionType.ROOT !in suppressed) {
        if (hasSquare(expressionNode)) return SuggestionType.ROOT
      }
    }
    return null
  }

  /** Suppresses an action suggestion for the current session. */
  fun suppress(suggestion: SuggestionType) {
    AppSettings.current.unitSet.add(suggestion)
  }

  /**
   * Recursively searches the tree for a root of a power whose base,
   * raised to the reciprocal of the root's degree, stays a literal.
   */
  fun hasSquare(node: Node): Boolean {
    for (i in 0 until node.childCount) {
      if (hasSquare(node.getChildAt(i))) return true
    }
    if (!CalcNode.isOneOf(node, NodeRole.rootTypes())) return false
    val parent = node.parent
    if (parent == null || CalcNode.isOfType(parent, NodeRole.GROUPING)) return false

    val required = Builder.default.copy(Locale2.DEFAULT)
    val argument = node as ContainerNode
    val exponent = CalcNode.secondOperand(argument)
    var exponentValue = CalcNode.firstOperand(argument)
    // Unwrap the grounding to reach the value inside
    if (exponentValue.grounding != null) {
      exponentValue = CalcNode.resolveGrounding(exponentValue.grounding)!!
    }
    if (!CalcNode.isNumber(exponentValue)) return false

    val power = CalcNode.toDecimal(exponentValue) ?: return false

    // The other operand must be a power operation
    if (!CalcNode.isOneOf(exponent, NodeRole.powerTypes())) return false
    var base = CalcNode.firstOperand(exponent as ContainerNode)
    if (base.grounding != null) {
      base = CalcNode.resolveGrounding(base.grounding)!!
    }

    if (!CalcNode.isLiteral(base)) return false
    val newEq = required.evaluate(ValueSnapshot2(base, 0))
    val reciprocal = BigDecimal.ONE
    val exNew = required.combine(base, required.nodeOf(Interval2(reciprocal, power, false)))
    if (!CalcNode.isLiteral(exNew)) return false
    val resolvedExponent = required.evaluate(ValueSnapshot2(exNew, 0))

    required.setExact(false)
    return required.areEqual(exponent, newEq, resolvedExponent)
  }

}
