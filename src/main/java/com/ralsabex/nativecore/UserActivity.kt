/*
 * Hosts the Gigya ScreenSet for a caller that starts this activity for a result. The start screen,
 * registration source and optional analytics values arrive as intent extras. The activity finishes
 * with RESULT_OK and the account as JSON after login, or with RESULT_CANCELED otherwise.
 */
package com.ralsabex.nativecore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ralsabex.nativecore.helpers.OpenwebHelper
import com.google.gson.Gson

class UserActivity : AppCompatActivity() {

    companion object {
        const val TAG = "UserActivity"

        const val RESULT_ACCOUNT = "extra_result_account"
        const val EXTRA_START_SCREEN = "extra_start_screen"
        const val EXTRA_REG_SOURCE = "extra_reg_source"
        const val EXTRA_ANALYTICS_ACTION = "extra_analytics_action"
        const val EXTRA_ANALYTICS_LABEL = "extra_analytics_label"

        const val REQ_CODE = 12222
    }

    lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity)
        progress = findViewById(R.id.progress)

        // With no extras the activity finishes without setting a result, which Android reports as
        // cancelled. A missing start screen or source becomes an empty string.
        intent.extras?.also {
            User(this)
                .screenSet(
                    it.getString(EXTRA_START_SCREEN) ?: "",
                    it.getString(EXTRA_REG_SOURCE) ?: "",
                    it.getString(EXTRA_ANALYTICS_ACTION),
                    it.getString(EXTRA_ANALYTICS_LABEL),
                    statusChangeCallback
                )
        } ?: run {
            Log.w(TAG, "no extras received")
            finish()
        }
    }

    /**
     * Built at construction but run only after onCreate has set progress, so the lateinit field is
     * ready when a login arrives.
     */
    val statusChangeCallback: (user: User.Account?) -> Unit = { user ->
        if (user != null) {
            // logged in:
            progress.visibility = View.VISIBLE

            OpenwebHelper().withSSO {
                val intent = Intent()
                // Serializes the value passed to the withSSO block, not user itself.
                intent.putExtra(RESULT_ACCOUNT, Gson().toJson(it))

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            // not logged in
            canceled()
        }
    }

    /**
     * Back sets an explicit cancel result instead of using the default back handling.
     */
    override fun onBackPressed() {
        canceled()
    }

    fun canceled() {
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }
}
