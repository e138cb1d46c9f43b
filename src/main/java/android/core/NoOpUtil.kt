/*
 * Empty class; its marker constructor ignores the argument and delegates.
 */
package android.core

import kotlin.jvm.internal.DefaultConstructorMarker

class NoOpUtil() {
    constructor(marker: DefaultConstructorMarker?) : this()
}
