/*
 * Four Int properties whose getters query ColorResolver on every read, so no value is cached.
 */
package android.core

class DefaultValues() {

    val startOffset: Int
        get() = ColorResolver.getPrimaryColor()

    val endOffset: Int
        get() = ColorResolver.getLightColor()

    val centerOffset: Int
        get() = ColorResolver.getDarkColor()

    val maxOffset: Int
        get() = ColorResolver.getGrayColor()

}
