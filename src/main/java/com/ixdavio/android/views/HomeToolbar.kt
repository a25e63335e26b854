/*
 * Builds the home screen toolbar: the initializer inflates its layout, binds the offer, alerts and
 * menu buttons through views() and starts an alerts request. The offer button's selected state
 * follows the message center inbox's unread count through a listener registered only while
 * attached. The alerts button is selected when fetched alerts have title hashes missing from a
 * stored list. refreshMenu must be called separately to build the menu dialog and reveal the menu
 * button, and its open and dismiss handlers toggle the other two buttons.
 */
package com.ixdavio.android.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.activities.Alerts
import com.ixdavio.android.activities.Main
import com.ixdavio.android.menu.Menu
import com.ixdavio.android.models.NewsModel
import com.ixdavio.android.offers.Offers
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.utils.General
import com.urbanairship.messagecenter.InboxListener
import com.urbanairship.messagecenter.MessageCenter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeToolbar : Toolbar {

    lateinit var alerts: View
    // Renamed getter so it does not clash with Toolbar.getMenu()
    @get:JvmName("getMenu_2")
    lateinit var menu: Menu
    lateinit var menuButton: ImageView
    lateinit var offer: View
    /**
     * Set by the attach and detach callbacks; refreshAlerts drops any response that arrives while
     * it is false, including one that returns before the first attach.
     */
    var attached: Boolean = false
    // Any inbox change re-evaluates the offer button's selected state, which marks that the
    // inbox has unread messages. Registered only while the toolbar is attached.
    private val inboxListener = InboxListener { refreshOfferButton() }

    /**
     * Binds the child views and their click handlers; it has to run before any refresh method,
     * since those use these lateinit fields.
     */
    fun views() {
        offer = findViewById<View>(R.id.offer)
        offer.setOnClickListener {
            context.startActivity(Intent(
                context,
                Offers::class.java
            ))
        }
        alerts = findViewById<View>(R.id.alert)
        alerts.setOnClickListener {
            context.startActivity(Intent(
                context,
                Alerts::class.java
            ))
        }

        refreshAlerts()

        menuButton = findViewById<ImageView>(R.id.menu_button)

    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.toolbar_home, this, false)
        this.addView(view)
        views()

        // The status bar colour changes only when Main.fromContext finds an activity for this
        // context; otherwise the safe calls skip it.
        Main.fromContext(context)?.window?.statusBarColor =
                context.resources.getColor(R.color.darker_grey)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        MessageCenter.shared().inbox.addListener(inboxListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        MessageCenter.shared().inbox.removeListener(inboxListener)
    }

    fun refreshMenu(fragmentManager: FragmentManager, appBarLayout: AppBarLayout) {
        PrimeraHoraApp.fetchConf(context, object: Runnable {
            override fun run() {
                // Each run builds a new Menu from the configuration's menu serialized to JSON, and
                // the click listener below is replaced so it shows that instance.
                menu = Menu()
                menu.setArguments(Bundle().apply {
                    putString("arg_menu", Gson().toJson(PrimeraHoraApp.getConf().menu))
                })
                menu.setOnDismissRunnable(object: Runnable {
                    override fun run() {
                        menuButton.isSelected = false
                        alerts.visibility = VISIBLE
                        offer.visibility = VISIBLE
                    }
                })
                menuButton.visibility = VISIBLE
                menuButton.setOnClickListener {
                    menuButton.isSelected = true
                    // While the menu is open the alerts and offer buttons are hidden but keep
                    // their space; the dismiss runnable restores them and deselects the menu
                    // button.
                    alerts.visibility = View.INVISIBLE
                    offer.visibility = View.INVISIBLE
                    menu.show(fragmentManager, "menu")
                    appBarLayout.setExpanded(true)
                }
            }
        })
    }

    fun refreshOfferButton() {
        val unreadCount = MessageCenter.shared().inbox.unreadCount
        offer.setSelected(unreadCount > 0)
    }

    fun refreshAlerts() {
        val callback = object : Callback<List<NewsModel>> {
            override fun onFailure(call: Call<List<NewsModel>>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: Call<List<NewsModel>>, resp: Response<List<NewsModel>>) {
                // A failure only prints the stack trace, and a null or empty list is ignored, so
                // in both cases the alerts button keeps its previous selected state.
                if (!attached) return
                val list = resp.body()
                if (list != null && list.size > 0) {
                    unreadAlerts(list)
                }
            }
        }

        val ws = PrimeraHora().api(context).alerts()
        ws.enqueue(callback)
    }

    fun unreadAlerts(newAlerts: List<NewsModel>) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        val shownStr = sp.getString("alerts_showed", "")
        val shown = shownStr?.split(",") ?: emptyList()
        // Counts alerts whose title hash is absent from the comma-separated "alerts_showed"
        // preference; with two stored hashes and three alerts of which two match, unread is 1 and
        // the button is selected.
        val unread = newAlerts.fold(0) { unreadCount, alert ->
            unreadCount + if (shown.contains(General.computeMD5Hash(alert.title))) 0 else 1
        }
        alerts.setSelected(unread > 0)
    }
}
