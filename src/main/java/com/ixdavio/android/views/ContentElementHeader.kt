/*
 * Renders a heading element. Each update clears the view and parses the level and HTML content
 * with Gson. It then adds one fresh TextView whose pixel size grows as the level number drops.
 */
package com.ixdavio.android.views

import android.content.Context
import android.text.Html
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralsabex.nativecore.Typefaces
import com.google.gson.Gson
import com.ixdavio.android.R
import kotlin.math.pow

class ContentElementHeader(context: Context): ContentElementView(context) {

    data class Model(val level: Int, val content: String)

    fun color(resId: Int) =
            ContextCompat.getColor(context, resId)

    fun textView() =
            TextView(context).apply {
                setBackgroundColor(color(R.color.white))
                setTextColor(color(R.color.text_primary))
                setLineSpacing(0f, 1.1f)
                typeface = Typefaces.get(context, "RudeSlab-Bold.otf")
            }

    /**
     * Base size in pixels; update adds a level-dependent multiple of it.
     */
    val initialSize = 28

    override fun update(json: String) {
        // Clearing first keeps a single label after repeated updates.
        removeAllViews()
        val model = Gson().fromJson(json, Model::class.java)
        // Lower heading levels get a larger text size, in pixels
        val exponent = (7 - model.level)/5f
        // Level 1 gives 1.2^5 ≈ 2.49, so about 97.7px; level 2 gives 56px; level 6 stays near
        // 28px.
        val size = initialSize + exponent.toDouble().pow(5.0) * initialSize
        val label = textView().apply {
            setText(Html.fromHtml(model.content))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        }
        addView(label)
    }
}
