/*
 * Shows a fixed divider layout inflated once at construction; update ignores its JSON because
 * there is nothing to bind.
 */
package com.ixdavio.android.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixdavio.android.R

class ContentElementDivider(context: Context)
    : ContentElementView(context) {

    init{
        addView(LayoutInflater.from(context).inflate(R.layout.item_news_divider, this, false))
    }

    override fun update(json: String) {}
}
