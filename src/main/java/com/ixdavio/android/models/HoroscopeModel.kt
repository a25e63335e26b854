/*
 * Extends the shared horoscope model with a short Spanish date range built from its start and end
 * dates.
 */
package com.ixdavio.android.models

class HoroscopeModel(id: Int, name: String, startDate: String, endDate: String, description: String?, luckyNumbers: String?, opportunity: String?) : com.ralsabex.nativecore.models.arc.HoroscopeModel(id, name, startDate, endDate, description, luckyNumbers, opportunity) {

    fun period(): String{
        // Takes the part before "T", splits on "-" and uses month and day; e.g. month 1, day 5 to
        // month 2, day 3 gives "5 ene - 3 feb". Non-numeric parts throw NumberFormatException.
        val (_, start_month, start_day) = startDate.split("T")[0].split("-").map { it.toInt() }
        val start_month_text = HoroscopeModel.MONTHS[start_month]

        val (_, end_month, end_day) = endDate.split("T")[0].split("-").map { it.toInt() }
        val end_month_text = HoroscopeModel.MONTHS[end_month]

        return "$start_day $start_month_text - $end_day $end_month_text"
    }

    companion object {
        /**
         * Index 0 is blank so month numbers 1 to 12 index their abbreviation directly.
         */
        val MONTHS = listOf("", "ene", "feb", "mar", "abr", "may", "jun", "jul", "ago", "sep", "oct", "nov", "dic")
    }
}
