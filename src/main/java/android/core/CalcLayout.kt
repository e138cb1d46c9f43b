package android.core

/** Key layout kind as the theme measures it. */
typealias CalcLayout = BufferSign
