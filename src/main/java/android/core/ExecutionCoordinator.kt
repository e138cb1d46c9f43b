package android.core

/** Evaluates nodes with given number base, policy, flags, order and angle unit: [Evaluator]. */
typealias ExecutionCoordinator = Evaluator
