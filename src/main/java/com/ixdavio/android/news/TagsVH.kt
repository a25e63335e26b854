/*
 * Shows an article's tags as a row of flat, underlined text chips, and each chip opens the tag
 * list screen for its slug. bind clears the group and rebuilds one chip per tag, so a reused
 * holder never keeps chips from its previous list. chip builds each chip from scratch, with all
 * styling applied in code.
 */
package com.ixdavio.android.news

import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.TagModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.shape.ShapeAppearanceModel
import com.ixdavio.android.R
import com.ixdavio.android.tag.TagList

class TagsVH(v: View) : RecyclerView.ViewHolder(v) {
    val chipGroup: ChipGroup = v.findViewById(R.id.chip_group)

    init {
        v.findViewById<TextView>(R.id.label).setTypeface(Typefaces.get(v.context, "Rude-Book.otf"))
    }

    /**
     * The comma is added after the closing underline tag, so it is shown but not underlined.
     */
    fun chip(tag: TagModel, withComma: Boolean): Chip {
        val chip = Chip(chipGroup.context)
        val uTag = "<u>${tag.text}</u>"

        chip.text = Html.fromHtml(if (withComma) "$uTag,"  else uTag)
        chip.ellipsize = TextUtils.TruncateAt.END
        chip.setTextColor(ContextCompat.getColor(chip.context, R.color.news_tags))
        chip.setOnClickListener {
            it.context.startActivity(Intent(it.context, TagList::class.java).apply {
                putExtra("extra_slug", tag.slug)
            })
        }

        // flat, borderless chip styling set in code
        chip.setChipBackgroundColorResource(R.color.white)
        chip.typeface = Typefaces.get(chip.context, "Rude-Bold.otf")
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        // A corner size of 0 gives the chip square corners.
        chip.shapeAppearanceModel = ShapeAppearanceModel.Builder().setAllCornerSizes(0f).build()

        // drop the default padding and minimum touch target size
        chip.setPadding(0, 0, 0, 0)
        chip.setEnsureMinTouchTargetSize(false)

        return chip
    }

    fun bind(tags: List<TagModel>) {
        chipGroup.removeAllViews()
        // Every tag except the last gets a trailing comma. For example, with three tags, indices 0
        // and 1 get one and index 2 does not. An empty list leaves the group empty.
        tags.forEachIndexed { i, it ->
            chipGroup.addView(chip(it, i != tags.size - 1))
        }
    }
}
