/*
 * Turns one article into the rows of a RecyclerView and keeps adding rows as more content arrives.
 * The constructor builds a flat list of Item entries, each a view type with its payload: a header
 * picked by content type, an optional editor's note, the body elements with one ad reveal slot
 * after the first text element, corrections, tags and, for opinion pieces, an author row. It then
 * requests related articles, which go in right after the ad reveal slot, and afterwards fetches
 * Altetra and then Outbrain recommendations, appended at the end. Creating and binding holders
 * dispatch on each row's view type.
 */
package com.ixdavio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsabex.nativecore.helpers.AltetraWidgetHelper;
import com.ralsabex.nativecore.helpers.OutbrainHelper;
import com.ralsabex.nativecore.models.arc.ContentElementModel;
import com.ralsabex.nativecore.models.arc.Correction;
import com.ralsabex.nativecore.models.arc.LinkListModel;
import com.ralsabex.nativecore.video.VideoWebView;
import com.google.gson.Gson;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;
import com.ixdavio.android.BuildConfig;
import com.ixdavio.android.R;
import com.ixdavio.android.common.BulletVH;
import com.ixdavio.android.common.FillVH;
import com.ixdavio.android.common.ItemTextFlowVH;
import com.ixdavio.android.common.ItemVH;
import com.ixdavio.android.common.OutbrainItemVH;
import com.ixdavio.android.common.SectionAdVH;
import com.ixdavio.android.models.ArticlesResponseModel;
import com.ixdavio.android.models.PHArticleModel;
import com.ixdavio.android.news.ContentElementVH;
import com.ixdavio.android.news.CorrectionVH;
import com.ixdavio.android.news.EditorNoteVH;
import com.ixdavio.android.news.HeaderBreakingVH;
import com.ixdavio.android.news.HeaderFullwidthVH;
import com.ixdavio.android.news.HeaderOpinionVH;
import com.ixdavio.android.news.HeaderViewHolder;
import com.ixdavio.android.news.LinkListItemVH;
import com.ixdavio.android.news.TagsVH;
import com.ixdavio.android.opinion.OpinionAuthorVH;
import com.ixdavio.android.services.PrimeraHora;
import com.ixdavio.android.utils.Ad;
import com.ixdavio.android.utils.AdScrollerHelper;
import com.ixdavio.android.utils.General;
import com.ixdavio.android.views.InternalRecommendationHeaderVH;
import com.ixdavio.android.views.OutbrainHeaderVH;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves AdScrollerHelper, which reads the ad reveal position and pushes the loaded ad's
 * size, URL and click handler through setAdReveal.
 */
public class NewsAdapter
        extends RecyclerView.Adapter implements AdScrollerHelper.Adapter {

    public static final SimpleDateFormat DF =
            new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");

    /**
     * Row kinds stored in Item.viewType; holder creation and binding treat any value above 99 as a
     * body content element.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HEADER_OPINION = 1;
    private static final int TYPE_HEADER_FULLWIDTH = 2;
    private static final int TYPE_HEADER_BREAKING = 3;
    private static final int TYPE_CONTENT_ELEMENT = 4;
    private static final int TYPE_AD = 5;
    private static final int TYPE_AD_REVEAL = 6;
    private static final int TYPE_OB_HEADER = 7;
    private static final int TYPE_OB_ITEM = 8;
    private static final int TYPE_INTERNAL_HEADER = 9;
    private static final int TYPE_ALTETRA_ITEM = 10;
    private static final int TYPE_RELATED_ITEM = 11;
    private static final int TYPE_SECTION_AD = 12;
    private static final int TYPE_RELATED_HEADER = 13;
    private static final int TYPE_FILL = 14;
    private static final int TYPE_AUTHOR = 20;
    private static final int TYPE_EDITOR_NOTE = 21;
    private static final int TYPE_TAGS = 31;
    private static final int TYPE_CORRECTION = 32;
    private static final int VIEW_LINK_LIST_ITEM = 33;

    /**
     * The article every row is built from; headers, the author row, ads and row colors read it
     * directly.
     */
    private PHArticleModel news;
    /**
     * Rows in display order; positions RecyclerView passes in index into this list, so every
     * insertion must be followed by the matching notify call.
     */
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Ad reveal state set by setAdReveal and read when the reveal row binds; the start listener
     * runs when a height above 1 is reported.
     */
    private Runnable mAdRevealStartListener;
    private View.OnClickListener mAdRevealClick;
    private String mAdRevealUrl;
    private int mAdRevealWidth;
    private int mAdRevealHeight;
    /**
     * Index of the ad reveal row, or -1 when ads are disabled or no text element was processed.
     */
    private int adRevealPos = -1;
    /**
     * Index just after the ad reveal row, where related articles are inserted; -1 makes them go at
     * the end.
     */
    private int relatedPos = -1;
    /**
     * Video of the last bound header that has a main asset; stopMainVideoPlayback pauses it.
     */
    private VideoWebView mainVideo;

    /**
     * One row: its view type and the payload onBindViewHolder casts for that type, or null for
     * rows that bind from the article itself.
     */
    class Item {
        public int viewType;
        public Object content;

        public Item(int viewType, Object content) {
            this.viewType = viewType;
            this.content = content;
        }
    }

    public NewsAdapter(Context context, PHArticleModel news) {
        this.news = news;

        // Only the opinion header keeps the author row; every other content type clears this flag.
        boolean withAuthorRow = true;

        // contentType picks one of four header types; any value other than the three listed gets
        // the plain header.
        switch (news.contentType) {
            case "breaking-news":
                items.add(new Item(TYPE_HEADER_BREAKING, null));
                withAuthorRow = false;
                break;
            case "opinion":
                items.add(new Item(TYPE_HEADER_OPINION, null));
                break;
            case "news-fullwidth":
                items.add(new Item(TYPE_HEADER_FULLWIDTH, null));
                withAuthorRow = false;
                break;
            default:
                items.add(new Item(TYPE_HEADER, null));
                withAuthorRow = false;
                break;
        }


        // A null or empty note adds no row.
        if (news.editorsNote != null && !news.editorsNote.isEmpty()) {
            items.add(new Item(TYPE_EDITOR_NOTE, news.editorsNote));
        }

        // body() records adRevealPos and relatedPos as indices, and the rows appended after it
        // leave those indices valid.
        body();

        // One row per correction, in list order.
        if (news.corrections != null)
            for (Correction correction : news.corrections)
                items.add(new Item(TYPE_CORRECTION, correction));

        if (news.tags != null && news.tags.size() > 0)
            items.add(new Item(TYPE_TAGS, news.tags));

        if (withAuthorRow)
            items.add(new Item(TYPE_AUTHOR, null));

        // Starts the async chain of related articles, then recommendations; rows it adds appear
        // after construction through notify calls.
        related(context);
    }

    /**
     * Turns each raw content element into one row, or one row per link for link lists, and places
     * the single ad reveal row directly after the first text element.
     */
    private void body() {


        int paragraphs = 0;
        boolean addedAdReveal = false;

        for (Object i : news.contentElements) {

            try {
                // Round-trips the raw element through JSON to read it as a ContentElementModel,
                // while the row keeps the raw object as its payload.
                String json = new Gson().toJson(i);
                ContentElementModel content = new Gson()
                        .fromJson(json, ContentElementModel.class);

                if ("link_list".equals(content.type)) {
                    addLinkListContentElements(json);
                } else {
                    // typeForAdapter chooses the view type; the row stores i, the untyped element,
                    // which ContentElementVH receives on bind.
                    int viewType = content.typeForAdapter();
                    items.add(new Item(viewType, i));
                }

                if ("text".equals(content.type))
                    paragraphs++;

                // paragraphs stays at 1 for the elements after the first text element, so
                // addedAdReveal keeps this to a single insert. Example with only a header row
                // before the body: image, text, image give the image at 1, the text at 2, the ad
                // reveal at 3 and the second image at 5, with adRevealPos 3 and relatedPos 4.
                if (!news.disableAds &&
                        paragraphs == 1 && !addedAdReveal) {

                    //Insert ad reveal
                    adRevealPos = items.size();
                    items.add(new Item(TYPE_AD_REVEAL, null));

                    addedAdReveal = true;

                    relatedPos = items.size();
                }

            } catch (Exception e) {
                // A failing element is logged, the rest of its handling is skipped, and the loop
                // goes on with the next one.
                e.printStackTrace();
            }
        }
    }

    /**
     * Expands a link list into one row per link, each wrapped with its index in the list; a
     * missing or empty list adds nothing.
     */
    private void addLinkListContentElements(String json) {
        LinkListModel model = new Gson().fromJson(json, LinkListModel.class);
        if (model.items != null && model.items.size() > 0) {
            for (int i = 0; i < model.items.size(); i++) {
                LinkListItemVH.WrapperModel wrapperModel = new LinkListItemVH
                        .WrapperModel(i, model.items.get(i));
                items.add(new Item(VIEW_LINK_LIST_ITEM, wrapperModel));
            }
        }
    }

    /**
     * Asks the PrimeraHora API for articles related to news.id and inserts a header plus one row
     * per article with a headline; success and failure both go on to loadRecommendations.
     */
    private void related(Context context) {
        Callback<ArticlesResponseModel> callback =
                new Callback<ArticlesResponseModel>() {
                    @Override
                    public void onFailure(Call<ArticlesResponseModel> call, Throwable t) {

                        t.printStackTrace();
                        loadRecommendations(context);
                    }

                    @Override
                    public void onResponse(
                            Call<ArticlesResponseModel> call,
                            Response<ArticlesResponseModel> response) {

                        ArticlesResponseModel body = response.body();

                        // A missing or empty result is routed through onFailure, so it is logged
                        // and recommendations still load.
                        if (body == null || body.articles == null || body.articles.size() < 1) {

                            onFailure(call, new Exception("null or empty related elements"));
                            return;
                        }

                        // Inserting at relatedPos shifts every later row down. Example: relatedPos
                        // 4 and three articles, one without a headline, put the header at 4 and
                        // rows at 5 and 6, and pos ends at 7, so the range (4, 3) is notified.
                        int pos = relatedPos > -1 ? relatedPos : items.size();
                        int start = pos;
                        items.add(pos, new Item(TYPE_RELATED_HEADER, null));
                        pos++;

                        for (PHArticleModel i : body.articles) {
                            if (i.headline == null || i.headline.isEmpty()) continue;
                            items.add(pos++, new Item(TYPE_RELATED_ITEM, i));
                        }
                        notifyItemRangeInserted(start, pos - start);

                        //Consecutive load
                        loadRecommendations(context);
                    }
                };

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("articleId", news.id);

        new PrimeraHora()
                .api(context)
                .related(PrimeraHora
                        .confFromMap(parameters))
                .enqueue(callback);
    }

    /**
     * Picks the Altetra widget by content type, then appends up to four Altetra rows and after that
     * up to four Outbrain rows.
     */
    private void loadRecommendations(Context context) {

        // The nested ternaries test in order: gallery, video, brandshare, then opinion, which
        // matches either the content type or a primary section with id "/opinion". && binds
        // tighter than ||, so a null section only rules out the second test. Anything else gets
        // the news widget.
        String widgetId = context.getString(
                "gallery".equals(news.contentType) ?
                        R.string.altetra_widget_galleries :
                        "video".equals(news.contentType) ?
                                R.string.altetra_widget_videos :
                                "brandshare".equals(news.contentType) ?
                                        R.string.altetra_widget_brandshare :
                                        "opinion".equals(news.contentType) ||
                                                news.primarySection != null &&
                                                        "/opinion".equals(news.primarySection.id) ?
                                                R.string.altetra_widget_opinion :
                                                R.string.altetra_widget_news);

        String ob_key = context.getString(R.string.key_outbrain_widget);

        // Outbrain is only requested inside the Altetra callback, so its rows come after any
        // Altetra rows.
        new AltetraWidgetHelper(widgetId, news.url()).fetch(
                new AltetraWidgetHelper.Listener() {
                    @Override
                    public void onComplete(
                            ArrayList<AltetraWidgetHelper.WidgetResponse.Item> altetraItems) {

                        //Altetra Recommendations
                        if (altetraItems.size() > 0) {
                            ArrayList<AltetraWidgetHelper.WidgetResponse.Item> cleanItems =
                                    new ArrayList<>();

                            // Keeps the first four items whose URL passes
                            // General.isValidRecommendation; items after the fourth are not
                            // checked.
                            for (AltetraWidgetHelper.WidgetResponse.Item item : altetraItems) {
                                if (General.isValidRecommendation(item.url)) {
                                    cleanItems.add(item);
                                }

                                if (cleanItems.size() == 4) {
                                    break;
                                }
                            }

                            if (cleanItems.size() > 0) {
                                // pos is the last index before appending, so pos + 1 is the first
                                // new row. Example: 20 rows and three clean items add a header,
                                // three items and a fill, giving size 25 and the range (20, 5).
                                int pos = items.size() - 1;
                                items.add(new Item(TYPE_INTERNAL_HEADER, null));

                                for (AltetraWidgetHelper.WidgetResponse.Item item : cleanItems) {
                                    items.add(new Item(TYPE_ALTETRA_ITEM, item));
                                }
                                // An odd count gets one fill row, making the number of item and
                                // fill rows even.
                                if (cleanItems.size() % 2 != 0) {
                                    items.add(new Item(TYPE_FILL, null));
                                }
                                notifyItemRangeInserted(pos + 1, items.size() - pos - 1);
                            }
                        }

                        //Outbrain Recommendations
                        OutbrainHelper.recommendations(news.url(), ob_key,
                                new OutbrainHelper.Listener() {
                                    @Override
                                    public void onFetch(
                                            ArrayList<OBRecommendation> recs) {

                                        ArrayList<OBRecommendation> cleanRecs = new ArrayList<>();

                                        for (OBRecommendation rec : recs) {
                                            if (General.isValidRecommendation(Outbrain.getUrl(rec))) {
                                                cleanRecs.add(rec);
                                            }

                                            if (cleanRecs.size() == 4) {
                                                break;
                                            }
                                        }

                                        // With no valid recommendation nothing is added, not even
                                        // the header.
                                        if (cleanRecs.size() < 1) return;

                                        int pos = items.size() - 1;
                                        items.add(new Item(TYPE_OB_HEADER, null));

                                        for (OBRecommendation rec : cleanRecs) {
                                            items.add(new Item(TYPE_OB_ITEM, rec));
                                        }
                                        // Outbrain items and fills are not full span, so a fill
                                        // pads an odd count up to an even number of those cells;
                                        // three items plus one fill make four.
                                        if (cleanRecs.size() % 2 != 0) {
                                            items.add(new Item(TYPE_FILL, null));
                                        }

                                        notifyItemRangeInserted(pos + 1, items.size() - pos - 1);
                                    }
                                });
                    }
                });
    }

    /**
     * Does nothing without an ad reveal row. dim holds width then height; the stored values reach
     * the reveal holder when rows from adRevealPos on are rebound, and the start listener fires
     * only for a height above 1.
     */
    @Override
    public void setAdReveal(int[] dim, String url, View.OnClickListener click) {
        if (getAdRevealPos() > -1) {
            mAdRevealHeight = dim[1];
            mAdRevealWidth = dim[0];
            mAdRevealUrl = url;
            mAdRevealClick = click;
            notifyItemRangeChanged(getAdRevealPos(), getItemCount());

            if (mAdRevealHeight > 1 && mAdRevealStartListener != null)
                mAdRevealStartListener.run();
        }
    }

    /**
     * Replaces any earlier listener; null turns it off, given the null check in setAdReveal.
     */
    public void setAdRevealStartListener(Runnable runnable) {
        mAdRevealStartListener = runnable;
    }

    @Override
    public int getAdRevealPos() {
        return adRevealPos;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case TYPE_AUTHOR:
                return new OpinionAuthorVH(
                        inflater.inflate(R.layout.item_opinion_author, parent, false));

            case TYPE_FILL:
                view = inflater.inflate(R.layout.item_fill, parent, false);
                return new FillVH(view);

            case TYPE_HEADER:
                view = inflater.inflate(R.layout.list_news_header, parent, false);
                return new HeaderViewHolder(view);

            case TYPE_HEADER_OPINION:
                view = inflater.inflate(R.layout.item_news_header_opinion, parent, false);
                return new HeaderOpinionVH(view);

            case TYPE_HEADER_FULLWIDTH:
                view = inflater.inflate(R.layout.list_news_header_fullwidth, parent, false);
                return new HeaderFullwidthVH(view);

            case TYPE_HEADER_BREAKING:
                view = inflater.inflate(R.layout.item_news_header_breaking, parent, false);
                return new HeaderBreakingVH(view);

            case TYPE_EDITOR_NOTE:
                view = inflater.inflate(R.layout.item_news_editor_note, parent, false);
                return new EditorNoteVH(view);

            case TYPE_TAGS:
                view = inflater.inflate(R.layout.item_news_tags, parent, false);
                return new TagsVH(view);

            case TYPE_CORRECTION:
                view = inflater.inflate(R.layout.item_news_correction, parent, false);
                return new CorrectionVH(view);

            case VIEW_LINK_LIST_ITEM:
                view = inflater.inflate(R.layout.news_link_item, parent, false);
                return new LinkListItemVH(view);

            case TYPE_AD:
                view = inflater.inflate(R.layout.item_news_ad, parent, false);
                return new AdVH(view);

            case TYPE_AD_REVEAL:
                return new AdScrollerHelper
                        .AdRevealVH(inflater.inflate(R.layout.item_news_ad_reveal, parent, false));

            case TYPE_SECTION_AD:
                return new SectionAdVH(inflater.inflate(R.layout.section_item_ad, parent, false));

            case TYPE_RELATED_HEADER:
                view = inflater.inflate(R.layout.news_related_header, parent, false);
                return new InternalRecommendationHeaderVH(view);

            case TYPE_RELATED_ITEM:
                return new BulletVH(inflater.inflate(R.layout.item_bullet, parent, false));

            case TYPE_OB_HEADER:
                view = inflater.inflate(R.layout.news_outbrain_header, parent, false);
                return new OutbrainHeaderVH(view);

            case TYPE_OB_ITEM:
                return new OutbrainItemVH(inflater.inflate(R.layout.item_outbrain, parent, false));

            case TYPE_INTERNAL_HEADER:
                view = inflater.inflate(R.layout.news_recommended_header, parent, false);
                return new InternalRecommendationHeaderVH(view);

            case TYPE_ALTETRA_ITEM:
                view = inflater.inflate(R.layout.item, parent, false);
                return new ItemTextFlowVH(view);

            default:
                if (viewType > 99)
                    return new ContentElementVH(
                            inflater.inflate(R.layout.content_element, parent, false));
                else return null;
        }
    }

    /**
     * Rows without a payload bind from the article itself; rows with one cast Item.content to the
     * type stored for that view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder raw, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_AUTHOR:
                ((OpinionAuthorVH) raw).bind(news);
                break;

            case TYPE_HEADER:
                ((HeaderViewHolder) raw).bind(news);
                // Remembers the header's video so stopMainVideoPlayback can pause it; the breaking
                // header stores none.
                mainVideo = ((HeaderViewHolder) raw).getMainAsset().video;
                break;

            case TYPE_HEADER_OPINION:
                ((HeaderOpinionVH) raw).bind(news);
                mainVideo = ((HeaderOpinionVH) raw).getMainAsset().video;
                break;

            case TYPE_HEADER_FULLWIDTH:
                ((HeaderFullwidthVH) raw).bind(news);
                mainVideo = ((HeaderFullwidthVH) raw).getMainAsset().video;
                break;

            case TYPE_HEADER_BREAKING:
                ((HeaderBreakingVH) raw).bind(news);
                break;

            case TYPE_EDITOR_NOTE:
                ((EditorNoteVH) raw).bind((String) items.get(position).content);
                break;

            case TYPE_TAGS:
                List payload = (List) items.get(position).content;
                ((TagsVH) raw).bind(payload);
                break;

            case TYPE_CORRECTION:
                ((CorrectionVH) raw)
                        .bind((Correction) items.get(position).content, news.color(raw.itemView.getContext()));
                break;

            case VIEW_LINK_LIST_ITEM:
                LinkListItemVH.WrapperModel wrapperModel = (LinkListItemVH.WrapperModel) items.get(position).content;
                ((LinkListItemVH) raw).bind(wrapperModel, news.color(raw.itemView.getContext()));
                break;

            // Content element and Outbrain header rows need no binding.
            case TYPE_CONTENT_ELEMENT:
                break;

            case TYPE_AD:
                bindAd((AdVH) raw, position);
                break;

            // Uses whatever setAdReveal last stored; before that the URL is null and the size is 0
            // by 0.
            case TYPE_AD_REVEAL:
                AdScrollerHelper.AdRevealVH vh = (AdScrollerHelper.AdRevealVH) raw;
                vh.bind(mAdRevealUrl, mAdRevealWidth, mAdRevealHeight, mAdRevealClick, position);
                break;

            // Passes this adapter's hashCode together with the primary section and subsection
            // slugs.
            case TYPE_SECTION_AD:
                ((SectionAdVH) raw).bind(news.primarySection.slug, hashCode(), news.subsection.slug);
                break;

            case TYPE_RELATED_ITEM:
                PHArticleModel phPost = (PHArticleModel) items.get(position).content;
                ((BulletVH) raw).bind(phPost);
                break;

            case TYPE_OB_HEADER:
                break;

            case TYPE_OB_ITEM:
                OBRecommendation rec = (OBRecommendation) items.get(position).content;
                ((OutbrainItemVH) raw).bind(rec, news.url());
                break;

            case TYPE_ALTETRA_ITEM:
                AltetraWidgetHelper.WidgetResponse.Item item =
                        (AltetraWidgetHelper.WidgetResponse.Item) items.get(position).content;
                ((ItemVH) raw).bind(item);
                break;

            // Values above 99 carry the raw content element stored by body(), bound with the
            // article's color.
            default:
                if (viewType > 99) {
                    ContentElementVH holder = (ContentElementVH) raw;
                    int color = news.color(holder.itemView.getContext());
                    holder.bind(items.get(position).content, color);
                }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item view's tag remembers the position last loaded into this holder; rebinding at that
     * same position only shows the layout again, while a new position hides it and starts a new Ad
     * load.
     */
    private void bindAd(AdVH vh, final int position) {

        Object tag = vh.itemView.getTag();

        if (tag != null && (int) tag == position) {
            vh.layout.setVisibility(View.VISIBLE);
            return;
        }

        vh.itemView.setTag(position);
        vh.layout.setVisibility(View.GONE);

        Ad ad = new Ad(vh.layout)
                .setSection(news.primarySection.slug)
                .setContentId(news.id)
                .setContentType("news")
                .setReferred("internal")
                .setPageType("leaf");

        // Test builds swap in the scroller test ad unit.
        if (BuildConfig.DFP_TEST) {
            ad.setAdUnitId(vh.itemView.getContext()
                    .getString(R.string.key_dfp_scroller_test));
        }
        // isEmpty is called directly, so adPromo must be non-null here; only a non-empty value is
        // passed on.
        if (!news.adPromo.isEmpty()) {
            ad.setAdPromo(news.adPromo);
        }
        ad.load();
    }

    /**
     * Holder for inline ad rows; layout is the container the Ad loads into.
     */
    public static class AdVH extends RecyclerView.ViewHolder {
        public View layout;

        public AdVH(View view) {
            super(view);
            this.layout = view.findViewById(R.id.ad_inline_layout);
        }
    }

    /**
     * Calls pause on the js object of the last bound header's video; with no such video it does
     * nothing.
     */
    public void stopMainVideoPlayback() {
        if (mainVideo != null) {
            mainVideo.js.pause();
        }
    }

    /**
     * Outbrain items and fills are not full span; every other type, Altetra items included, takes
     * the full width.
     */
    public boolean isFullSpan(int position) {
        int viewType = getItemViewType(position);
        return viewType != TYPE_OB_ITEM && viewType != TYPE_FILL;
    }
}
