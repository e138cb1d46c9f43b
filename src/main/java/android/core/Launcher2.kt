/*
 * Starts a new Launcher with whatever Cursor.unscramble returns for the empty string.
 */
package android.core

class Launcher2
{
    fun launch()
    {
        Launcher().start(Cursor.unscramble(""))
    }
}
