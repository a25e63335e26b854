/*
 * Shows the first onboarding step with three text buttons: register, login and go on. Views are
 * bound in onCreateView and only styled and wired in onActivityCreated, once they exist. Register
 * and login open a User screen set. Only when its status callback delivers a non-null account do
 * they log two analytics events and advance the host Onboarding through afterLogin. Go on advances
 * at once.
 */
package com.ixdavio.android.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.User
import com.ixdavio.android.R

class OnboardingLogin : Fragment(), View.OnClickListener {
    lateinit var title: TextView
    lateinit var text: TextView
    lateinit var register: TextView
    lateinit var login: TextView
    lateinit var goOn: TextView

    override fun onCreateView(li: LayoutInflater, vg: ViewGroup?, b: Bundle?): View? {
        val v = li.inflate(R.layout.fragment_onboarding_login, vg, false)
        title = v.findViewById(R.id.title)
        text = v.findViewById(R.id.text)
        register = v.findViewById(R.id.register)
        login = v.findViewById(R.id.login)
        goOn = v.findViewById(R.id.go_on)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (({ t: TextView, font: String -> t.typeface = Typefaces.get(activity as Context, font) })).also {
            it(title, "Rude-Bold.otf")
            it(text, "RudeSlab-Book.otf")
            it(register, "Rude-Book.otf")
            it(login, "Rude-Book.otf")
            it(goOn, "Rude-Medium.otf")
        }
        register.setOnClickListener(this)
        login.setOnClickListener(this)
        goOn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // The host must be Onboarding; any other activity makes this cast throw
        // ClassCastException.
        val onboarding = activity as Onboarding
        val context: Context = onboarding
        // A new AnalyticsWrapper is built on each click rather than kept in a field.
        val analytics = AnalyticsWrapper(context)
        when (view.id) {
            R.id.register -> {
                val user = User(context)
                user.screenSet("gigya-register-screen", "android.newsapp.example", statusChangeCallback = { account ->
                    if (account != null) {
                        analytics.event("Gigya_Auth", "Type", "Registration")
                        analytics.event("NTG account", "registration", "success")
                        onboarding.afterLogin()
                    }
                })
            }
            R.id.login -> {
                val user = User(context)
                user.screenSet("gigya-login-screen", "android.newsapp.example", statusChangeCallback = { account ->
                    if (account != null) {
                        analytics.event("Gigya_Auth", "Type", "Login")
                        analytics.event("NTG account", "login", "success")
                        onboarding.afterLogin()
                    }

                })
            }
            R.id.go_on -> {
                // Skipping sign-in takes the same next step without any analytics event.
                onboarding.afterLogin()
            }
        }
    }
}
