/*
 * Empty class; its marker constructor ignores the argument and delegates.
 */
package android.core

import kotlin.jvm.internal.DefaultConstructorMarker

class NoOpHelper2() {
    constructor(marker: DefaultConstructorMarker?) : this()
}
