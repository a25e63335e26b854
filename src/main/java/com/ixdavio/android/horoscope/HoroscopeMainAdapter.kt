/*
 * Binds a fixed list of HoroscopeModel items to HoroscopeListVH cells: each cell gets the sign
 * icon for its id, the name and period(). Tapping a cell starts the Horoscope activity with that
 * id in "extra_selected".
 */
package com.ixdavio.android.horoscope

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixdavio.android.R
import com.ixdavio.android.models.HoroscopeModel

class HoroscopeMainAdapter(val items: List<HoroscopeModel>) : RecyclerView.Adapter<HoroscopeListVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HoroscopeListVH {
        return HoroscopeListVH(LayoutInflater.from(parent.context).inflate(R.layout.item_horoscope, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HoroscopeListVH, position: Int) {
        val model = items[position]

        // Ids 1 to 12 use the plain icons, unlike the white ones on the detail screen; any other
        // id passes 0.
        holder.icon.setImageResource(
            when(model.id) {
            1 -> R.drawable.horoscope_aries
            2 -> R.drawable.horoscope_taurus
            3 -> R.drawable.horoscope_gemini
            4 -> R.drawable.horoscope_cancer
            5 -> R.drawable.horoscope_leo
            6 -> R.drawable.horoscope_virgo
            7 -> R.drawable.horoscope_libra
            8 -> R.drawable.horoscope_scorpio
            9 -> R.drawable.horoscope_sagittarius
            10 -> R.drawable.horoscope_capricorn
            11 -> R.drawable.horoscope_aquarius
            12 -> R.drawable.horoscope_pisces
            else -> 0
            }
        )
        holder.name.text = model.name
        holder.date.text = model.period()

        holder.itemView.tag = model.id
        // The listener is replaced on every bind and captures this model, so a recycled cell opens
        // the item it currently shows.
        holder.itemView.setOnClickListener { view ->
            view.context.startActivity(Intent(view.context, Horoscope::class.java).apply {
                putExtra("extra_selected", model.id)
            })
        }
    }

}
