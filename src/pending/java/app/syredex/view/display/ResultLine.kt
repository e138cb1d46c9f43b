package app.syredex.view.display

/**
 * This layout consists of two lines of text to display calculations.
 * The subtext is to display the preview or the calculations leading
 * to the final result. The Text view displays the final calculations
 * and errors.
 */
class ResultLine {

    companion object
}
