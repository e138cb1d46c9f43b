/*
 * An empty class whose marker-taking constructor ignores its argument and calls the no-argument
 * one.
 */
package android.core

import kotlin.jvm.internal.DefaultConstructorMarker

class DefaultsHolder3() {
    constructor(marker: DefaultConstructorMarker?) : this()
}
