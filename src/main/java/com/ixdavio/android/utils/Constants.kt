package com.ixdavio.android.utils

object Constants {
    object horoscope {
        /**
         * Sign pages indexed by sign id - 1, from Aries (id 1) to Pisces (id 12).
         */
        val urls = listOf(
            "aries", "tauro", "geminis", "cancer", "leo", "virgo",
            "libra", "escorpion", "sagitario", "capricornio", "acuario", "piscis"
        ).map { "https://www.diario-ejemplo.example/horoscopo/$it" }
    }
}
