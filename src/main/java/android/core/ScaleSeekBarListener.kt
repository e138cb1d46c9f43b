package android.core

/** The display-scale slider of the settings, snapping to steps: [StepSeekListener]. */
typealias ScaleSeekBarListener = StepSeekListener
