/*
 * Shows one video in a VideoWebView 160dp tall, set up at construction with a publisher, app id,
 * base URL and tab color. It is given the activity's fragment manager when Main.fromContext finds
 * one, and update loads the video whose numeric id comes from the JSON embed.
 */
package com.ixdavio.android.views

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralsabex.nativecore.video.VideoWebView
import com.google.gson.Gson
import com.ixdavio.android.R
import com.ixdavio.android.activities.Main

class ContentElementVideo(context: Context): ContentElementView(context)
{
    data class Model(val embed: VideoEmbed)
    data class VideoEmbed(val id:String)
    val videoView: VideoWebView

    init {
        videoView = VideoWebView(context)
        videoView.publisher = "newsportal"
        videoView.nativeApp = "YOUR_NATIVE_APP_ID"
        videoView.baseurl = "https://newsportal.example"
        videoView.tabcolor = ContextCompat.getColor(context, R.color.section_red)
        val main = Main.fromContext(context)
        main?.apply {
            videoView.setFragmentManager(supportFragmentManager)
        }
        // 160dp at density 2.625 gives 420.5, which toInt truncates to 420.
        val heightPx = (160 * context.resources.displayMetrics.density + .5f).toInt()
        val params = LayoutParams(LayoutParams.MATCH_PARENT, heightPx)
        addView(videoView, params)
    }

    override fun update(json: String)
    {
        val model = Gson().fromJson(json, Model::class.java)
        // toInt throws NumberFormatException if the embed id is not a decimal integer.
        videoView.loadVideo(model.embed.id.toInt(), false)
    }
}
