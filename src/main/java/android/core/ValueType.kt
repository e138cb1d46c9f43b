package android.core

/** Kind of a label ([Messages.resolveLabel]): the key it stands for ([PrefKey.TEXT] plain text, [PrefKey.BUTTON] a button's name, else the key's own message). */
typealias ValueType = PrefKey
