/*
 * Holds one grid cell's icon, name and date views, looked up once per holder with the name
 * typeface set to bold and the date to light, so binding only sets content.
 */
package com.ixdavio.android.horoscope

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Typefaces
import com.ixdavio.android.R

class HoroscopeListVH(v: View) : RecyclerView.ViewHolder(v) {

    val icon = v.findViewById<ImageView>(R.id.icon)
    val name = v.findViewById<TextView>(R.id.name)
    val date = v.findViewById<TextView>(R.id.date)

    init {
        name.typeface = Typefaces.get(v.context, "Rude-Bold.otf")
        date.typeface = Typefaces.get(v.context, "Rude-Light.otf")
    }

}
