package android.core

/** Another name of [Config], the model of a session. */
typealias ModelState = Config
