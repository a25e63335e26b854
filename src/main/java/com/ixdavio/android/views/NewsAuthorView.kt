/*
 * Renders an article header's author area and date, with the initializer inflating the layout and
 * styling the byline, author label and date. For an article, update shows the first author's round
 * avatar and a comma-separated byline in the article colour. Authors that authorUri accepts become
 * tappable links opened through PrimeraHoraApp.openUrl. The gallery and video overloads hide the
 * author area and picture and show only a date, and the gallery one formats it with readableDate.
 */
package com.ixdavio.android.views

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.ArticleImageAssetModel
import com.ralsabex.nativecore.models.arc.AuthorModel
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.PrimeraHoraApp
import com.ixdavio.android.R
import com.ixdavio.android.common.TextUnderline
import com.ixdavio.android.models.PHArticleModel
import com.ixdavio.android.models.PhotogalleryDetailModel
import com.ixdavio.android.utils.VideoHelper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class NewsAuthorView : LinearLayout {
    val authorArea: View
    val author: TextView
    val authorPic: SimpleDraweeView
    val date: TextView
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is January.
     */
    val months = arrayOf("enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre")

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.news_author, this, false)
        authorArea = view.findViewById(R.id.author_area)

        author = view.findViewById<TextView>(R.id.author)
        author.typeface = Typefaces.get(context, "Rude-Bold.otf")
        author.setTextIsSelectable(true)
        // LinkMovementMethod delivers taps to the ClickableSpans set in byline; without it those
        // spans would not respond.
        author.movementMethod = LinkMovementMethod.getInstance()

        authorPic = view.findViewById<SimpleDraweeView>(R.id.author_pic)

        date = view.findViewById<TextView>(R.id.date)
        date.typeface = Typefaces.get(view.context, "Rude-Light.otf")
        date.setTextIsSelectable(true)

        view.findViewById<TextView>(R.id.author_label).typeface =
                Typefaces.get(context, "Rude-Book.otf")

        addView(view)
    }

    /**
     * Returns null unless the author's status is true and hasLandingPage() holds; byline and
     * updatePic both leave an author untappable on a null result.
     */
    fun authorUri(author: AuthorModel): Uri? {
        if (!author.status || !author.hasLandingPage()) return null
        return Uri.parse("ph://author/${author.id}")
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun byline(authors: List<AuthorModel>, linkColor: Int) {
        val span = SpannableStringBuilder()
        // Two authors "A" and "B" where only B has a landing page give the text "A, B" with the
        // link spanning offsets 3 to 4.
        authors.forEach { a ->
            if (span.isNotEmpty()) span.append(", ")
            val start = span.length
            span.append(a.byline)
            val uri = authorUri(a)
            if (uri != null) {
                val end = start + a.byline.length
                val clickable: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        PrimeraHoraApp.openUrl(widget.context, uri)
                    }

                    // Left empty so the default link colour and underline are not applied; the
                    // separate TextUnderline span supplies the link styling instead.
                    override fun updateDrawState(ds: TextPaint) {}
                }
                span.setSpan(clickable, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(TextUnderline(author.context, linkColor).underline(),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        author.text = span
    }

    fun updatePic(author: AuthorModel, color: Int) {
        val avatar = author.avatar
        if (avatar != null) {
            // INVISIBLE keeps the picture's space; the posted runnable applies the circular border
            // and image and only then shows it. The border is 2 dp in pixels, for example 6 px at
            // density 3.
            authorPic.visibility = INVISIBLE
            authorPic.post {
                val roundingParams: RoundingParams = RoundingParams.asCircle().setBorder(
                        color,
                        2f * context.resources.displayMetrics.density
                )
                authorPic.hierarchy.setRoundingParams(roundingParams)
                authorPic.setImageURI((avatar as ArticleImageAssetModel).srcForCurrentScreen(context))
                authorPic.visibility = VISIBLE
            }
            val uri = authorUri(author)
            if (uri != null) {
                authorPic.setOnClickListener {
                    PrimeraHoraApp.openUrl(authorPic.context, uri)
                }
            } else {
                // Clears a listener left by an earlier update when this author has no landing
                // page.
                authorPic.setOnClickListener(null)
            }
        } else {
            authorPic.visibility = View.GONE
        }
    }

    fun update(article: PHArticleModel) {
        if (article.authors == null || article.authors.isNullOrEmpty()) {
            authorArea.visibility = View.GONE
        } else {
            // Only the first author's picture is shown, while the byline lists every author; the
            // date is set in both branches.
            updatePic(article.authors[0], article.color(context))
            authorArea.visibility = View.VISIBLE
            byline(
                    article.authors,
                    article.color(authorArea.context)
            )
        }
        date.setText(article.datetime())
    }

    fun update(gallery: PhotogalleryDetailModel) {
        authorPic.visibility = View.GONE
        authorArea.visibility = View.GONE
        date.text = readableDate(gallery.pub_date, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    fun update(video: VideoModel) {
        date.setText(VideoHelper().readableDate(video))
        authorArea.visibility = View.GONE
        authorPic.visibility = View.GONE
    }

    /**
     * Parses the input with the given pattern and formats it in the device's default time zone as
     * day, Spanish month and year, a bullet, then 12-hour time with two-digit minutes and am/pm
     * appended without a space. So 14:07 becomes "2:07pm" and 00:05 becomes "12:05am", and
     * unparsable input returns an empty string.
     */
    fun readableDate(input: String, format: String): String {
        try {
            val dateParser = SimpleDateFormat(format)
            val parsed = dateParser.parse(input)
            val calendar = Calendar.getInstance()
            calendar.time = parsed
            // Calendar.HOUR is 0 for twelve o'clock; show it as 12 in the 12-hour format
            val hour = calendar.get(Calendar.HOUR).let { if (it == 0) 12 else it }
            return "${calendar.get(Calendar.DAY_OF_MONTH)} de ${months[calendar.get(Calendar.MONTH)]} " +
                    "de ${calendar.get(Calendar.YEAR)} \u2022 ${hour}:" +
                    "${calendar.get(Calendar.MINUTE).toString().padStart(2, '0')}" +
                    if (calendar.get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"
        } catch (e: ParseException) {
            return ""
        }
    }
}
