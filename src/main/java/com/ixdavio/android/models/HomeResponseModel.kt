/*
 * Wraps the list of home sections returned in a home response.
 */
package com.ixdavio.android.models

data class HomeResponseModel(
        @JvmField val sections: List<HomeSection>
)
