package android.core

/** The conversion policy handed to the unit conversions of the detail screen: [Policy]. */
typealias CurrencyPreference = Policy
