package android.core

/** The number formatter of the session, as the session and the result screens name it: [NumberFormatter]. */
typealias Evaluator3 = NumberFormatter

/** The companion itself (read as `Evaluator3.companion`). */
val NumberFormatter.Companion.companion: NumberFormatter.Companion get() = this

/** The current formatter; one with default settings is made when there is none yet. */
fun NumberFormatter.Companion.getCurrent(): NumberFormatter {
    val existing = current
    if (existing != null) return existing
    val made = NumberFormatter(FormatSettings2())
    current = made
    return made
}

/** The current formatter (read as `Evaluator3.instance`). */
val NumberFormatter.Companion.instance: NumberFormatter get() = getCurrent()

/** A formatter with the given settings. */
fun NumberFormatter.Companion.create(settings: FormatSettings2): NumberFormatter = NumberFormatter(settings)

/** The formatter itself (read as `instance.session`). */
val NumberFormatter.session: NumberFormatter get() = this

/** The settings of the formatter. */
fun NumberFormatter.getSettings(): FormatSettings2 = settings

/** The shared formatter of the session (see [SessionFactory.session]). */
val NumberFormatter.Companion.session: NumberFormatter get() = SessionFactory().session

/** [base], or a copy of it working with [profile] (see [SessionFactory.withProfile]). */
fun NumberFormatter.Companion.withProfile(base: NumberFormatter, profile: Builder?): NumberFormatter =
    SessionFactory().withProfile(base, profile)

/** The current formatter, for a run with [options]. */
fun NumberFormatter.Companion.getCurrent(options: EvalOptions): NumberFormatter = getCurrent()

/** Brings the digits of every number in [node] into their normal form ahead of their display. */
fun NumberFormatter.evaluate(node: Node) = normalizeTree(node)
