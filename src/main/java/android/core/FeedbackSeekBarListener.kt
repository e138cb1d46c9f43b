package android.core

/** The key-feedback level slider of the settings: [SeekBarChangeHandler]. */
typealias FeedbackSeekBarListener = SeekBarChangeHandler
