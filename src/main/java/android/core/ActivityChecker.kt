/*
 * Tells whether the host's alternative activity has exactly the given class.
 */
package android.core

class ActivityChecker {

    fun isActivityOfClass(clazz: Class<*>): Boolean {
        val act1 = AppHost.instance.alternativeActivity ?: return false
        return act1.javaClass == clazz
    }

}
