/*
 * Shows the message center list in this screen's container and, when an intent carries the rich
 * push view action, opens that one message over the list. onCreate sets up the list and then
 * passes its own launch intent through onNewIntent. The first intent and later ones therefore take
 * the same path: analytics dimensions and a screen event, then the optional message. analytics
 * must be assigned before that call because onNewIntent reads it.
 */
package com.ixdavio.android.offers

import android.content.Intent
import android.os.Bundle
import com.ralsabex.nativecore.AnalyticsWrapper
import com.ralsabex.nativecore.models.arc.PbMeta
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main
import com.ixdavio.android.utils.GADimensionHelper
import com.ixdavio.android.views.TitleActionToolbar
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.messagecenter.MessageCenterFragment
import com.urbanairship.messagecenter.MessageFragment

class Offers : Main() {

    lateinit var analytics: AnalyticsWrapper

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_offers)
        header()

        analytics = AnalyticsWrapper(this)

        // The list is added without a back stack entry, so it stays the base that showMessage
        // pushes details onto.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, MessageCenterFragment(), "message_center")
                .commit()

        // The launch intent is not delivered to onNewIntent, so it is passed on here; moved above
        // the analytics assignment, onNewIntent would read an uninitialized lateinit and throw.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        GADimensionHelper(this, analytics).apply {

            metas = (
                    hashMapOf(
                            "contentTitle" to PbMeta("Offers"),
                            "contentType" to PbMeta("offers"),
                            "section" to PbMeta("offers")
                    )
            )
            populate()

        }
        analytics.screen("Offers")

        intent.action?.let {
            // Only this action leads to a message; if parseMessageId yields null, the list stays
            // as it is.
            if (it == "com.urbanairship.VIEW_RICH_PUSH_MESSAGE") {
                MessageCenter.parseMessageId(intent)?.let {
                    showMessage(it)
                }
            }
        }
    }

    fun showMessage(messageId: String) {
        val messageFragment = MessageFragment.newInstance(messageId)
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, messageFragment)
                .addToBackStack("detail")
                .commit()
    }

    fun header() {
        findViewById<TitleActionToolbar>(R.id.toolbar).title.setText(R.string.offers_title)
    }

}
