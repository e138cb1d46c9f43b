package android.core

/** Another name of [PreferenceStore], the app's stored preferences. */
typealias PreferenceHelper = PreferenceStore
