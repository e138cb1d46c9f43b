/*
 * Base fragment for detail screens: onCreate reads the "detailId" argument, and onCreateView
 * titles the host's action bar via getTitle2 and returns no view.
 */
package android.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.syredex.view.MasterDetailActivity

abstract class DetailFragment2 : Fragment() {
    var detailId: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            detailId = requireArguments().getString("detailId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be a MasterDetailActivity with a support action bar, or the cast or the !!
        // throws.
        val activity = activity as MasterDetailActivity
        val actionBar = activity.supportActionBar!!
        actionBar.title = getTitle2()
        return null
    }

    abstract fun getTitle2(): String?

    companion object
}
