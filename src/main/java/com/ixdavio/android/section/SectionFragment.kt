/*
 * Shows one section's content in a swipe-to-refresh list, loading it from one of several remote
 * sources chosen by the fragment arguments. onViewCreated binds the views, and onActivityCreated
 * reads the section path, loads the ad container and starts the first refresh. refresh shows the
 * spinner and calls callApi, which dispatches on the type argument and section path to a video,
 * gallery, horoscope or section request. Every callback ends in refreshWithContent or
 * refreshWithHoroscope, which stop the spinner and then either show the empty view or install an
 * adapter.
 */
package com.ixdavio.android.section

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralsabex.nativecore.Mvp
import com.ralsabex.nativecore.Typefaces
import com.ralsabex.nativecore.models.arc.ResponsiveImageModel
import com.ralsabex.nativecore.models.arc.TeaserModel
import com.ralsabex.nativecore.models.mvp.MvpListModel
import com.ralsabex.nativecore.models.mvp.VideoModel
import com.ixdavio.android.R
import com.ixdavio.android.horoscope.HoroscopeMainAdapter
import com.ixdavio.android.models.HoroscopeModel
import com.ixdavio.android.models.HoroscopeResponseModel
import com.ixdavio.android.models.PHSectionModel
import com.ixdavio.android.models.PaginatedArticles
import com.ixdavio.android.opinion.OpinionAdapter
import com.ixdavio.android.opinion.OpinionSectionAdapter
import com.ixdavio.android.services.PrimeraHora
import com.ixdavio.android.services.PrimeraHoraArcio
import com.ixdavio.android.utils.Ad
import com.ixdavio.android.utils.VideoHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SectionFragment: Fragment(), Callback<PaginatedArticles>{

    /**
     * The views are assigned in onViewCreated. section is assigned only in onActivityCreated when
     * ARG_SECTION is present, and adapter, callApi and the fetch methods read it, so they must run
     * after that.
     */
    lateinit var recycler: RecyclerView
    lateinit var adContainer: View
    lateinit var section: String
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var empty: TextView

    /**
     * SectionPagerAdapter fills both keys when it creates each page.
     */
    companion object {
        const val ARG_SECTION = "arg_section"
        const val ARG_TYPE = "arg_type"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler = view.findViewById(R.id.list)
        adContainer = view.findViewById(R.id.ad_inline_layout)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        empty = view.findViewById(R.id.empty)
    }

    /**
     * Runs after onViewCreated, so the lateinit views exist here; without a section argument no ad
     * loads, no request starts and no refresh listener is installed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        empty.typeface = Typefaces.get(activity, "Rude-Medium.otf")
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(activity)
        arguments?.getString(ARG_SECTION)?.let {
            section = it
            Ad(adContainer)
                .setSection(Ad.parseSection(section))
                .setReferred("internal")
                .setPageType("trunk")
                .load()
            refresh()
            swipeRefresh.setOnRefreshListener {
                refresh()
            }
        }
    }

    /**
     * Returns early when the fragment is detached or its activity is finishing, so a late network
     * callback never touches the views. A non-empty result replaces the adapter without hiding the
     * empty view, because refresh already hid it before the request.
     */
    fun refreshWithContent(content: List<TeaserModel>) {
        val context = activity ?: return
        if (context.isFinishing) return
        swipeRefresh.isRefreshing = false
        if (content.size < 1) {
            empty.visibility = View.VISIBLE
        } else {
            recycler.adapter = adapter(content)
        }
    }

    /**
     * Applies the same guards, then switches to a two-column grid before installing the horoscope
     * adapter.
     */
    fun refreshWithHoroscope(content: List<HoroscopeModel>) {
        val context = activity ?: return
        if (context.isFinishing) return
        swipeRefresh.isRefreshing = false
        if (content.size < 1) {
            empty.visibility = View.VISIBLE
        } else {
            recycler.layoutManager = GridLayoutManager(context, 2)
            recycler.adapter = HoroscopeMainAdapter(content)
        }
    }

    /**
     * A network failure is shown the same way as an empty result.
     */
    override fun onFailure(call: Call<PaginatedArticles>, t: Throwable) {
        t.printStackTrace()
        refreshWithContent(listOf())
    }

    /**
     * A null body, as Retrofit returns for an unsuccessful response, falls back to an empty list
     * and so shows the empty view.
     */
    override fun onResponse(call: Call<PaginatedArticles>, response: Response<PaginatedArticles>) {
        refreshWithContent(response.body()?.articles ?: listOf())
    }

    /**
     * Exactly "/opinion" gets OpinionAdapter, a path below it such as "/opinion/x" gets
     * OpinionSectionAdapter, and anything else, including "/opinionx", gets SectionAdapter.
     */
    fun adapter(articles: List<TeaserModel>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return when {
            section == "/opinion" -> OpinionAdapter(articles)
            section.startsWith("/opinion/") -> OpinionSectionAdapter(articles)
            else -> SectionAdapter(articles)
        }
    }

    /**
     * The category is the first one whose vanity_url is not "enportada". Its parent becomes the
     * primary section and the category itself becomes the subsection, both tagged with the video's
     * arc section id; with no such category both are null. The thumbnail is stored under the
     * "standardTeaser" promo key.
     */
    private fun videoToTeaser(video: VideoModel): TeaserModel {
        val category = video.categories?.firstOrNull { it.vanity_url != "enportada" }
        val id = video.id.toString()
        val type = "video"
        val headline = video.title
        val description = video.short_description
        val url = video.siteUrl("https://www.primerahora.com")
        val primarySection = category?.parent()?.let {
            PHSectionModel(video.arcSectionId(), it.name, it.vanity_url)
        }
        val subsection = category?.let { PHSectionModel(video.arcSectionId(), it.name, it.vanity_url) }
        val date = VideoHelper().readableDate(video)

        val thumbnail = ResponsiveImageModel(listOf(), video.thumbnail_url, video.short_description)
        val promoItems = hashMapOf(
            "standardTeaser" to thumbnail
                )
        return TeaserModel(id, type, headline, description, url, primarySection, subsection, date, listOf(), promoItems, "standard", null)
    }

    /**
     * Requests up to 30 videos. "/videos" fetches the general feed with tags and categories, while
     * other paths drop their first slash to form the category, so "/videos/deportes" becomes
     * "videos/deportes". A missing body or empty item list is routed through onFailure, so the
     * empty view shows.
     */
    fun fetchVideos(context: Context) {
        val mvpApi = Mvp().api(context)
        val callback = object : Callback<MvpListModel<VideoModel>> {
            override fun onFailure(call: Call<MvpListModel<VideoModel>>, t: Throwable) {
                t.printStackTrace()
                this@SectionFragment.refreshWithContent(listOf())
            }

            override fun onResponse(call: Call<MvpListModel<VideoModel>>,
                                    response: Response<MvpListModel<VideoModel>>) {
                response.body()?.let {
                    if (it.items.size > 0) {
                        this@SectionFragment.refreshWithContent(it.items.map { videoToTeaser(it) })
                    } else {
                        onFailure(call, Exception("no content"))
                    }
                } ?: run {
                    onFailure(call, Exception("no content"))
                }
            }
        }
        if (section == "/videos") {
            mvpApi.videos("primerahora", 30, "tags,categories", listOf())
                .enqueue(callback)
        } else {
            mvpApi.categoryVideos("primerahora", section.replaceFirst("/", ""), 30)
                .enqueue(callback)
        }
    }

    /**
     * On failure or a null body this falls back to refreshWithContent with an empty list, which
     * shows the empty view without changing the layout manager.
     */
    fun fetchHoroscope(context: Context) {
        val api = PrimeraHoraArcio().api(context)
        api.horoscope().enqueue(object : Callback<HoroscopeResponseModel> {
            override fun onFailure(call: Call<HoroscopeResponseModel>, t: Throwable) {
                t.printStackTrace()
                this@SectionFragment.refreshWithContent(listOf())
            }

            override fun onResponse(call: Call<HoroscopeResponseModel>, response: Response<HoroscopeResponseModel>) {
                Log.d("DEBUG",call.request().url.toString())
                response.body()?.let {
                    this@SectionFragment.refreshWithHoroscope(it.horoscope)
                } ?: onFailure(call, Exception("no content"))
            }
        })
    }

    /**
     * The type defaults to "section". Videos and galleries are checked first, with the
     * "/fotogalerias" root fetching all galleries and other paths filtering by section id. The
     * "/horoscopo" check is reached only for other types. Anything left falls through to a 30-item
     * section request.
     */
    fun callApi(context: Context) {
        val type = arguments?.getString(ARG_TYPE, "section") ?: "section"
        if (type == "videos") {
            fetchVideos(context)
            return
        } else if (type == "galleries") {
            val conf = PrimeraHora.confFromMap(hashMapOf("size" to "30", "sectionId" to section))
            val api = PrimeraHora().api(context)
            if (section == "/fotogalerias") {
                api.galleries(conf).enqueue(this)
            } else {
                api.galleriesBySection(conf).enqueue(this)
            }
            return
        }
        if (section == "/horoscopo") {
            fetchHoroscope(context)
            return
        }
        val conf = PrimeraHora.confFromMap(hashMapOf("sectionId" to section, "size" to "30"))
        PrimeraHora().api(context).section(conf).enqueue(this)
    }

    /**
     * Does nothing while detached; otherwise it hides the empty view and starts the spinner, which
     * the refresh methods stop when a result or failure arrives.
     */
    fun refresh() {
        activity?.let {
            empty.visibility = View.GONE
            swipeRefresh.isRefreshing = true
            callApi(it)
        }
    }

}
