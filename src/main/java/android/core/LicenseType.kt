package android.core

/** The timed licence (exam-mode descriptor) that `LicenseManager.getLicense` returns. */
typealias LicenseType = FieldSpec
