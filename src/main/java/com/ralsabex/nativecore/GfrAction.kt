/*
 * Holds a registry of named actions and runs them against the activity whose lifecycle it last
 * saw. GfrAction.init must be called before instance is first read; the lazy instance copies the
 * registered map at that moment, and a later init does not change it. As a lifecycle observer it
 * remembers the latest owner that was created, started or resumed. perform requires that owner to
 * be at least STARTED, and at least RESUMED for UIExecutable actions, before passing it to
 * execute.
 */
package com.ralsabex.nativecore

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class GfrAction private constructor(val actions: Map<String, Executable>) : DefaultLifecycleObserver {
    interface Executable {
        fun execute(activity: AppCompatActivity, metadata: Any?)
    }
    interface UIExecutable : Executable

    /**
     * The placeholder reports DESTROYED, so perform refuses every action until a real owner is
     * recorded.
     */
    var current: LifecycleOwner  = object : LifecycleOwner {
        override fun getLifecycle(): Lifecycle = object : Lifecycle() {
            override fun getCurrentState(): State = State.DESTROYED
            override fun addObserver(observer: LifecycleObserver) {}
            override fun removeObserver(observer: LifecycleObserver) {}
        }
    }
    /**
     * Only these three callbacks replace current; after pause, stop or destroy it still points at
     * that owner, and perform reads its live state.
     */
    override fun onCreate(owner: LifecycleOwner) {current = owner}
    override fun onResume(owner: LifecycleOwner) {current = owner}
    override fun onStart(owner: LifecycleOwner) {current = owner}
    private fun hasUi() = current.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    private fun isStarted() = current.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    companion object {

        const val TAG = "GfrAction"
        private var registeredActions: Map<String, Executable>? = null
        private val lazyInstance = lazy {
            // An exception thrown here is not cached by lazy, so reading instance after a later
            // init succeeds.
            registeredActions?.let { GfrAction(it) }
                    ?: throw IllegalStateException("GfrAction non initialized, please run GfrAction.init first")
        }

        fun init(actions: Map<String, Executable>) {
            registeredActions = actions
        }

        val instance: GfrAction by lazyInstance
    }

    fun performWithOwner(owner: LifecycleOwner, what: String, metadata: Any?){
        Log.d(TAG, "performWithOwner: $owner")
        // The owner stays current after this call, not only for the one action.
        current = owner
        perform(what, metadata)
    }

    fun perform(what: String, metadata: Any?) {
        val state = current.lifecycle.currentState
        Log.d(TAG, "perform: $what, $metadata. State: $state")
        if(!isStarted()){
            Log.e(TAG, "Current lifecycle has not started yet, can't continue")
            return
        }
        val action = actions[what]
        if (action != null) {
            if(action is UIExecutable && !hasUi()){
                Log.e(TAG, "UIExecutable action without ui, can't continue")
                return
            }
            // The cast throws ClassCastException when the owner is not an AppCompatActivity, such
            // as a Fragment passed to performWithOwner.
            action.execute(current as AppCompatActivity, metadata)
        } else {
            Log.w(TAG, "Unregistered action: $what")
        }
    }
}
