package android.core

/** The list that runs the actions of a row menu: [ItemListView]. */
typealias ItemActionListener = ItemListView
