package android.core

data class FrequencyInfo(val relative: Boolean, val sum: Node)
