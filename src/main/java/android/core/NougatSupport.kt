/*
 * Reports availability only for a screen diagonal of at least 7 that is not in standard format.
 */
package android.core

class NougatSupport {

    fun isAvailable(): Boolean {
        return AppHost.instance.screenDiagonal >= 7.0f && AppState.getFormat() !== Mode2.standard
    }

}
