/*
 * Offers a companion factory that creates and returns a new ResultHistory on every call.
 */
package app.syredex.view.resulthistory

import android_os.ResultHistory

class ResultHistoryFragment {

    companion object {
        fun newInstance(): ResultHistory {
            val fragment = ResultHistory()
            return fragment
        }
    }
}
