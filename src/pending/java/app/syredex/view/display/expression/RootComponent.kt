/*
 * Declares an empty class with only an empty, unnamed companion object.
 */
package app.syredex.view.display.expression

class RootComponent {

    companion object
}
