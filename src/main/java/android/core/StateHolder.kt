/*
 * Holds one global, mutable device kind that starts as DEFAULT.
 */
package android.core

object StateHolder {
    var mode: DeviceKind = DeviceKind.DEFAULT
}
