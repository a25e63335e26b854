/*
 * Hosts the comments fragment for one conversation in a child container and shows a loader while
 * the fragment loads. forConversation stores the id in the arguments. onActivityCreated reads the
 * id back and asks OpenwebHelper for the fragment. The screen closes with a back press when the id
 * or the fragment is missing.
 */
package com.ralsabex.nativecore.helpers

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralsabex.nativecore.R

class OpenwebWrapperFragment : Fragment() {

    /**
     * Assigned in onCreateView, which runs before onActivityCreated uses it.
     */
    lateinit var loader: View

    // region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.comments,
                container,
                false
        ).apply {
            loader = findViewById(R.id.loader)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loader.visibility = View.VISIBLE
        arguments?.getString(ARG_CONVERSATION_ID)?.let {
            // The result is dropped when the activity is null or finishing, because a null
            // activity makes the comparison false; the loader then stays visible.
            OpenwebHelper().comments(it) { fragment ->
                if (activity?.isFinishing == false) {
                    if (fragment != null) {
                        // commitAllowingStateLoss lets the swap go through even if the callback
                        // arrives after the state was saved.
                        childFragmentManager
                                .beginTransaction()
                                .replace(R.id.container, fragment)
                                .commitAllowingStateLoss()
                    } else {
                        Log.d(TAG, "Null comments fragment received")
                        activity?.onBackPressed()
                    }
                    loader.visibility = View.GONE
                }
            }
        } ?: run {
            Log.d(TAG, "No ARG_CONVERSATION_ID received")
            // The loader is not hidden on this path; only the helper's callback hides it.
            activity?.onBackPressed()
        }
    }

    // endregion

    companion object {

        // region Variables

        const val TAG = "OpenwebWrapperFragment"
        /**
         * Bundle key shared by forConversation, which writes it, and onActivityCreated, which
         * reads it.
         */
        const val ARG_CONVERSATION_ID = "arg_conversation_id"

        // endregion

        @JvmStatic
        fun forConversation(id: String): Fragment {
            return OpenwebWrapperFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONVERSATION_ID, id)
                }
            }
        }

    }

}
