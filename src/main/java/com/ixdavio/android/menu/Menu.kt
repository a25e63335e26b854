/*
 * Shows a menu, sent in as a JSON string argument, as a full-width dialog anchored to the bottom
 * of the screen, with a list that slides in and out. onCreateDialog parses the menu, builds the
 * MenuDialog and sizes its toolbar spacer. onActivityCreated then attaches the adapter, so menu
 * must already be set by then. onStart sizes the window and plays showList. While the fragment is
 * resumed, each dismissal goes MenuDialog.dismiss, then hideList, then doDismiss, then the real
 * dismiss, and finally onDismiss runs dismissRunnable.
 */
package com.ixdavio.android.menu

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixdavio.android.R
import com.ixdavio.android.preferences.Preferences
import com.ixdavio.android.utils.General

class Menu : DialogFragment() {

    /**
     * Run from onDismiss after each real dismissal, and set through setOnDismissRunnable.
     */
    var dismissRunnable: Runnable? = null
    /**
     * Assigned only from the ARG_MENU argument in onCreateDialog, and read in onActivityCreated to
     * build the adapter.
     */
    lateinit var menu: MenuModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        if ( null != args ) {
            val menuString = args.getString(ARG_MENU)
            if ( null != menuString ) {
                // Gson fills MenuModel's fields from the JSON keys that have the same names.
                menu = Gson().fromJson(menuString, MenuModel::class.java)
            }
        }

        // MenuDialog is an inner class so that its dismiss can reach isResumed, hideList and the
        // fragment's activity.
        val d = MenuDialog( activity as Context )
        // Window features must be requested before setContentView, so these calls come first.
        d.requestWindowFeature( Window.FEATURE_NO_TITLE )
        d.requestWindowFeature( Window.FEATURE_ACTION_BAR )
        d.requestWindowFeature( Window.FEATURE_ACTION_BAR_OVERLAY )
        d.setCanceledOnTouchOutside( true )
        d.setContentView(R.layout.menu)

        recycler = d.findViewById(R.id.recycler)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager( activity )

        // A tap on the root calls the dialog's own dismiss, so while the fragment is resumed the
        // hide animation plays first.
        d.findViewById<View>(R.id.root).setOnClickListener { d.dismiss() }

        val fakeToolbar = d.findViewById<View>(R.id.fake_toolbar)
        // Writes h into the spacer's existing layout params, and does nothing if the view has
        // none.
        val setup = { h: Int ->
            val lp = fakeToolbar.layoutParams
            lp?.height = h
        }
        val host: Activity? = activity
        if ( null != host ) {
            val toolbar = host.findViewById<View>(R.id.toolbar)
            if ( null != toolbar ) {
                // A height of 0 means the toolbar has not been laid out yet, so reading the height
                // is posted to run after the pending layout. For example, 0 now becomes 168 inside
                // the posted block.
                if ( toolbar.height > 0 ) {
                    setup( toolbar.height )
                } else {
                    toolbar.post { setup( toolbar.height ) }
                }
            }
        }

        // Dismissing here only starts the hide animation while resumed, so Preferences is launched
        // while the list is still sliding away.
        d.findViewById<View>(R.id.prefs).setOnClickListener { v ->
            d.dismiss()
            v.context.startActivity(Intent(v.context, Preferences::class.java))
        }

        return d
    }

    override fun onDismiss( dialog: DialogInterface ) {
        super.onDismiss( dialog )
        // Runs after every real dismissal, which for a resumed menu happens only at the end of the
        // hide animation.
        if ( null != dismissRunnable ) {
            dismissRunnable!!.run()
        }
    }

    /**
     * Only one runnable is kept, and a later call replaces the earlier one.
     */
    fun setOnDismissRunnable( r: Runnable ) {
        dismissRunnable = r
    }

    override fun onActivityCreated( savedInstanceState: Bundle? ) {
        super.onActivityCreated( savedInstanceState )
        // The adapter's callback dismisses through the fragment's dialog, so tapping an item takes
        // the same animated path as tapping the root.
        recycler.adapter = MenuAdapter( menu, Runnable { dialog?.dismiss() })
    }

    /**
     * Assigned in onCreateDialog, then used by both animation methods.
     */
    lateinit var recycler: RecyclerView

    override fun onStart() {
        super.onStart()
        val d = dialog
        if ( null != d ) {
            // Bottom gravity with full display width and the content height from General makes the
            // window a sheet. A dimAmount of 0 leaves the activity behind it undimmed.
            d.window?.setGravity(Gravity.BOTTOM)
            val params = WindowManager.LayoutParams()
            // copyFrom keeps the current attributes, including the gravity just set, so only
            // height, width and dim are overridden.
            params.copyFrom( d.window?.attributes )
            params.height = General.getAndroidContentHeight( activity )
            params.width = resources.displayMetrics.widthPixels
            params.dimAmount = 0f
            d.window?.attributes = params
            // Runs on every onStart, so the slide-in replays each time the fragment starts again.
            showList()
        }
    }

    override fun onCreateView( li: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        val content = super.onCreateView( li, container, savedInstanceState )
        val d = dialog
        if ( null != d ) {
            // A transparent window background drops the default dialog frame, so only the layout's
            // own views show.
            d.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT ) )
        }
        return content
    }

    fun showList() {
        if ( recycler == null ) return
        val height = resources.displayMetrics.heightPixels.toFloat()
        // Jump the list off-screen almost instantly, then slide it back into place
        val up = recycler.animate().translationYBy( -height )
        // For a 1920 px display, translationY jumps by -1920 in 1 ms and then returns by +1920
        // over 300 ms, a net change of zero.
        up.duration = 1L
        up.setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd( animator: Animator ) {
                // animate() returns the same animator for a view each time, and its listener stays
                // attached. Clearing it here keeps the end of the down leg from calling this
                // listener again and looping.
                up.setListener( null )
                val down = recycler.animate().translationYBy( height )
                down.duration = 300L
                down.interpolator = DecelerateInterpolator()
                down.start()
            }

            override fun onAnimationStart(animator: Animator) { }

            override fun onAnimationCancel( animator: Animator ) { }

            override fun onAnimationRepeat( animator: Animator ) { }
        }).start()
    }

    fun hideList( callback: Runnable? ) {
        if ( recycler == null ) return
        // Slides the list up by its own height. For example, an 800 px list moves by -800 over 300
        // ms.
        val animator = recycler.animate().translationYBy( -recycler.height.toFloat() )
        animator.duration = 300L
        animator.setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd( animation: Animator ) {
                // Cleared for the same reason as in showList: the animator is shared, so later
                // animations would otherwise run callback again.
                animator.setListener( null )
                callback?.run()
            }

            override fun onAnimationStart( animator: Animator ) { }

            override fun onAnimationCancel( animator: Animator ) { }

            override fun onAnimationRepeat( animator: Animator ) { }
        }).start()
    }

    inner class MenuDialog( context: Context ) : Dialog( context ) {

        fun doDismiss() {
            // Dialog has no activity property, so this reads the enclosing fragment's activity.
            val activity = activity
            // The real dismissal is skipped when the fragment has no activity any more: its
            // windows are gone then.
            if ( null != activity ) super.dismiss( )
        }

        /**
         * Dismissals while the fragment is resumed are deferred: the dialog closes only after
         * hideList finishes its animation.
         */
        override fun dismiss() {
            // While the fragment is being stopped or destroyed (rotation, finishing) the dialog
            // closes at once, before its window goes with the activity's.
            if ( !isResumed ) return super.dismiss( )
            // Ending the hide animation leads through doDismiss to the fragment's onDismiss, which
            // runs dismissRunnable.
            hideList(object : Runnable {
                override fun run() {
                    doDismiss()
                }
            })
        }

    }

    companion object {

        /**
         * The value under this key must be a MenuModel encoded as JSON.
         */
        const val ARG_MENU = "arg_menu"
    }
}
