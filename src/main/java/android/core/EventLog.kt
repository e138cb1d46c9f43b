package android.core

/** Another name of [Analytics], the record of the user's actions. */
typealias EventLog = Analytics
