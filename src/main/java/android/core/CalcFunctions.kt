/*
 * Builds the list of result actions offered for an expression tree, and picks actions from that
 * list by kind. addFirstLastLiteralEnd first checks isEvaluable, then builds each candidate action
 * and passes it to addIfAllowed. addIfAllowed drops kinds that a present license does not list.
 * For each action it keeps, it attaches the shared result list, a copy of the session config and
 * the strict flag, then appends it. applyExpressionId later returns the actions whose createKind
 * equals a given Column, in list order.
 */
package android.core

object CalcFunctions {
    /**
     * Returns null when the tree cannot be evaluated. Otherwise the list follows the call order
     * below, but license filtering can remove entries, so positions are not fixed: if
     * ExpressionNode's kind is not licensed, SearchResults becomes the second entry. The list is
     * empty when every kind is filtered out.
     */
    fun addFirstLastLiteralEnd(mode: InputMode, evalState: TreeNode, nBase: NumberBase, currencyPreference: CurrencyPreference, angularUnit: Options): List<DetailBase>? {
        val actions = ArrayList<DetailBase>()
        // Returning null rather than an empty list lets callers tell an input that cannot be
        // evaluated apart from one whose actions were all filtered out.
        if (!isEvaluable(mode, evalState)) {
            return null
        }
        evalState.hasActiveDescendant()
        // Each action is passed the result of its own copyWithDefaults call rather than evalState
        // itself, except for one PagedNodeBuilder further down.
        addIfAllowed(actions, ItemListController(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ExpressionNode(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, SearchResults(copyWithDefaults(evalState), nBase))
        // One CandidateProvider is built per source type, and the license check runs separately
        // for each one, so some types can be kept while others are dropped.
        addIfAllowed(actions, CandidateProvider(SourceType.SINGLE, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, CandidateProvider(SourceType.OPERATORS, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, CandidateProvider(SourceType.GROUPS, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, CandidateProvider(SourceType.FUNCTIONS, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, CandidateProvider(SourceType.SYMBOLS, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, CandidateProvider(SourceType.WRAPPED, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, SolveTask(copyWithDefaults(evalState), SimplifyMode.FULL, nBase))
        addIfAllowed(actions, SolveTask(copyWithDefaults(evalState), SimplifyMode.LIGHT, nBase))
        addIfAllowed(actions, SolveTask(copyWithDefaults(evalState), SimplifyMode.NONE, nBase))
        addIfAllowed(actions, Query(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, NodeEvaluator(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, LimitsNode(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ExpressionRoots(copyWithDefaults(evalState)))
        addIfAllowed(actions, ZeroCrossingFinder(copyWithDefaults(evalState), false, nBase, angularUnit))
        addIfAllowed(actions, SeriesPlotter(copyWithDefaults(evalState)))
        addIfAllowed(actions, BoundsRule(copyWithDefaults(evalState)))
        addIfAllowed(actions, TwoVariableFunction(copyWithDefaults(evalState)))
        addIfAllowed(actions, PointPairCalculator(copyWithDefaults(evalState)))
        addIfAllowed(actions, PathGeometry(copyWithDefaults(evalState)))
        addIfAllowed(actions, FunctionGraphSeries(copyWithDefaults(evalState)))
        addIfAllowed(actions, DerivativeExpression(ActionType.l, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DerivativeExpression(ActionType.L, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DerivativeExpression(ActionType.K, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DerivativeExpression(ActionType.M, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DerivativeExpression(ActionType.E, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DerivativeExpression(ActionType.e, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DerivativeExpression(ActionType.HiPER, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ConversionResult(ResultKind.c, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ConversionResult(ResultKind.M, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ConversionResult(ResultKind.E, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ConversionResult(ResultKind.h, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ConversionResult(ResultKind.l, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ConversionResult(ResultKind.K, copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, KindNode(OperationKind.DIVIDE, copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, KindNode(OperationKind.SOLVE, copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, KindNode(OperationKind.DERIVATIVE, copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, KindNode(OperationKind.WEIGHTED_TERM, copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, KindNode(OperationKind.CROSS_PRODUCT, copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, KindNode(OperationKind.INTERPOLATE, copyWithDefaults(evalState), nBase, angularUnit))
        // This is the only action built on evalState itself rather than through copyWithDefaults,
        // and the only PagedNodeBuilder given true. The other three get copyWithDefaults results,
        // false, and the PREFIX, SUFFIX or FULL flag.
        addIfAllowed(actions, PagedNodeBuilder(evalState, nBase, EvalFlags.NONE, true, angularUnit))
        addIfAllowed(actions, PagedNodeBuilder(copyWithDefaults(evalState), nBase, EvalFlags.PREFIX, false, angularUnit))
        addIfAllowed(actions, PagedNodeBuilder(copyWithDefaults(evalState), nBase, EvalFlags.SUFFIX, false, angularUnit))
        addIfAllowed(actions, PagedNodeBuilder(copyWithDefaults(evalState), nBase, EvalFlags.FULL, false, angularUnit))
        addIfAllowed(actions, NumberBaseParser(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, PowerSequence(copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, DivisionNode(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, CategorizedCondition(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, DecimalNumberInput(copyWithDefaults(evalState), nBase))
        // BaseConversionTask is built for all four bases, including the one nBase already is. With
        // nBase HEX, the HEX entry is still built and is dropped only if the license rejects its
        // kind.
        addIfAllowed(actions, BaseConversionTask(copyWithDefaults(evalState), nBase, NumberBase.BIN))
        addIfAllowed(actions, BaseConversionTask(copyWithDefaults(evalState), nBase, NumberBase.OCT))
        addIfAllowed(actions, BaseConversionTask(copyWithDefaults(evalState), nBase, NumberBase.DEC))
        addIfAllowed(actions, BaseConversionTask(copyWithDefaults(evalState), nBase, NumberBase.HEX))
        addIfAllowed(actions, ModeResult(copyWithDefaults(evalState), nBase, false))
        addIfAllowed(actions, ModeResult(copyWithDefaults(evalState), nBase, true))
        addIfAllowed(actions, PercentResult(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, UnitConversion(copyWithDefaults(evalState), nBase, currencyPreference, angularUnit, Options.DEGREE))
        addIfAllowed(actions, UnitConversion(copyWithDefaults(evalState), nBase, currencyPreference, angularUnit, Options.RADIAN))
        addIfAllowed(actions, UnitConversion(copyWithDefaults(evalState), nBase, currencyPreference, angularUnit, Options.GRAD))
        addIfAllowed(actions, UnitElement(copyWithDefaults(evalState), nBase, Options.DEGREE))
        addIfAllowed(actions, UnitElement(copyWithDefaults(evalState), nBase, Options.RADIAN))
        addIfAllowed(actions, UnitElement(copyWithDefaults(evalState), nBase, Options.GRAD))
        addIfAllowed(actions, AlignedNumber(copyWithDefaults(evalState), nBase, currencyPreference))
        addIfAllowed(actions, RootFunction(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, PolynomialRoots(copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, AngularNumber(copyWithDefaults(evalState), nBase, angularUnit))
        addIfAllowed(actions, RomanNumeral(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, ResolvedNode(copyWithDefaults(evalState), nBase))
        addIfAllowed(actions, BatchEvaluator(copyWithDefaults(evalState), nBase))
        return actions
    }

    /**
     * Keeps input order and every match, so several actions of one kind all come back, and an
     * empty result means no action has that kind. The input must not be null: the !! throws
     * NullPointerException, for example when given the null that addFirstLastLiteralEnd returns
     * for an input it cannot evaluate.
     */
    fun applyExpressionId(getAvailableKinds: List<DetailBase>?, ordered: Column): List<DetailBase> {
        val result = ArrayList<DetailBase>()
        for (mc in getAvailableKinds!!) {
            if (mc.createKind() == ordered) {
                result.add(mc)
            }
        }
        return result
    }

    /**
     * Every action that addFirstLastLiteralEnd builds gets its tree through this, except the first
     * PagedNodeBuilder.
     */
    fun copyWithDefaults(evalState: TreeNode): TreeNode {
        return evalState.copy(true)
    }

    /**
     * The license check runs before any setter, so a rejected action is left unchanged and never
     * added. A kept action is appended only after it is fully configured.
     */
    fun addIfAllowed(actions: MutableList<DetailBase>, mc: DetailBase) {
        // With a license, only the kinds listed in it are offered.
        if (LicenseManager.hasLicense() && LicenseManager.getLicense()!!.getColumns()?.contains(mc.createKind()) != true) {
            // Also reached when the license's getColumns() is null, because the safe call then
            // yields null, which is not true. getLicense() must be non-null whenever hasLicense()
            // is true, or the !! throws.
            return
        }
        // siblings is assigned the same list that is still being filled, and this action and every
        // later kept action are appended to that list.
        mc.siblings = actions
        // Each kept action gets the result of its own config.copy() call. The two !! throw if
        // SessionController has no instance or its config is null.
        mc.setSession(SessionController.getInstance()!!.config!!.copy())
        mc.setResultFlag(ConstantDescriptor.isStrict())
        actions.add(mc)
    }

    /**
     * Requires STANDARD mode and a tree that is not dirty. A tree with a first child passes; a
     * childless tree passes unless its kind is ErrorCode.EMPTY. For example, an EMPTY leaf in
     * STANDARD mode yields false, and addFirstLastLiteralEnd then returns null.
     */
    fun isEvaluable(mode: InputMode, res: TreeNode): Boolean {
        if (mode != InputMode.STANDARD || res.isDirty) return false
        if (res.firstChild != null) return true
        return res.kind != ErrorCode.EMPTY
    }
}
