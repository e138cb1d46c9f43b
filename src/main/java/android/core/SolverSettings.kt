package android.core

/** Settings of the engine a solve task creates: the engine's defaults. */
object SolverSettings
