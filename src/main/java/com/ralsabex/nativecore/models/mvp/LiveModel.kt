/*
 * Describes a live event on a channel, with its dates kept as raw strings.
 */
package com.ralsabex.nativecore.models.mvp

class LiveModel(
    @JvmField val id: Int,
    @JvmField val live_channel_id: Int,
    @JvmField val name: String,
    @JvmField val description: String,
    @JvmField val event_thumbnail_url: String,
    @JvmField val start_date: String,
    @JvmField val expiration_date: String,
    @JvmField val live_channel: Channel
) {

  companion object {
    /**
     * Quotes T and Z as literal text, so Z is matched as a character, not read as a time zone.
     */
    const val DF = "yyyy-MM-dd'T'HH:mm:ss'Z'"
  }

}
