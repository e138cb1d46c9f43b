package android.core

/** Another name of [SessionController]; its companion gives the running session. */
typealias ParserEngine = SessionController
