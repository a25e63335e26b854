/*
 * Shows one article, read from a JSON argument, in a two-column grid built on NewsAdapter;
 * positions the adapter marks as full span take both columns. Unless the article disables ads, it
 * loads a scroll-to-reveal ad through AdScrollerHelper. It also adds a banner scroll listener once
 * the adapter signals that the reveal has started. The host must call setOnCreateViewCallback
 * before onCreateView and setScrollToReveal before onActivityCreated for these to take effect.
 */
package com.ixdavio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdavio.android.BuildConfig;
import com.ixdavio.android.R;
import com.ixdavio.android.activities.Main;
import com.ixdavio.android.activities.News;
import com.ixdavio.android.adapters.NewsAdapter;
import com.ixdavio.android.models.PHArticleModel;
import com.ixdavio.android.utils.AdScrollerBannerShow;
import com.ixdavio.android.utils.AdScrollerHelper;
import com.ixdavio.android.utils.AdUnitHelper;
import com.ixdavio.android.views.AdScrollerImage;

public class NewsFragment extends Fragment {

    public static final String KEY_NEWS_JSON            = "news_json";

    private Runnable           mOnCreateViewCallback;

    private RecyclerView       mList;
    private NewsAdapter        mAdapter;

    private AdScrollerImage    mAdScrollToReveal;

    public void setOnCreateViewCallback(Runnable runnable) {
        mOnCreateViewCallback = runnable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mList = view.findViewById(R.id.list);
        // The list's own size does not depend on its content, so adapter changes need not
        // re-measure the RecyclerView.
        mList.setHasFixedSize(true);

        if (mOnCreateViewCallback != null) {
            // Runs after mList is assigned, so getList() works inside the callback, but
            // getAdapter() is still null until onActivityCreated.
            mOnCreateViewCallback.run();
        }

        return view;
    }

    private void addScrollListener() {

        mAdapter.setAdRevealStartListener(new Runnable() {
            @Override
            public void run() {
                if (mList != null) {
                    // Assumes the host activity is News, which supplies the banner layout.
                    News newsActivity = (News) getActivity();

                    if (newsActivity != null && !newsActivity.isFinishing()) {
                        mList.addOnScrollListener(new AdScrollerBannerShow(mAdapter, newsActivity.getBannerLayout()));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Gson gson                 = new Gson();
        // The arguments must carry the article JSON under KEY_NEWS_JSON, since Gson returns null
        // for a null string.
        PHArticleModel article    = gson.fromJson(getArguments().getString(KEY_NEWS_JSON), PHArticleModel.class);
        mAdapter                  = new NewsAdapter(getActivity(), article);

        GridLayoutManager gridLayoutManager  = new GridLayoutManager(getActivity(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.isFullSpan(position)) {
                    // Two of the grid's two columns means the item fills the row.
                    return 2;
                }
                return 1;
            }
        });

        mList.setLayoutManager(gridLayoutManager);
        mList.setAdapter(mAdapter);

        if (!article.disableAds) {
            addScrollListener();

            // A missing primary section gives an empty slug, which is then used both as the ad
            // section and for the ad unit lookup.
            scroller((article.primarySection != null ? article.primarySection.slug : ""),
                     article.id,
                     article.adPromo);
        }
    }

    public void setScrollToReveal(AdScrollerImage scrollToReveal) {
        mAdScrollToReveal = scrollToReveal;
    }

    private void scroller(String section, String contentId, String adPromo) {
        AdScrollerHelper helper = new AdScrollerHelper(Main.fromContext(getActivity()), mAdScrollToReveal, mAdapter, mList);
        // The helper learns the adapter's reveal slot so the ad is placed at that position in the
        // list.
        helper.setAdapterAdPos(mAdapter.getAdRevealPos());
        helper.setSection(section);
        helper.setContentType("news");
        helper.setContentId(contentId);
        helper.setPageType("leaf");
        helper.setPosition("scroller");

        // Test builds use a fixed test unit id instead of the per-section one.
        if (BuildConfig.DFP_TEST) {
            helper.setAdUnitId(getString(R.string.key_dfp_scroller_test));
        } else {
            helper.setAdUnitId(AdUnitHelper.id(getActivity(), section, "app_scroll"));
        }

        // The promo is only passed on when the article has one.
        if (adPromo != null) {
            helper.setAdPromo(adPromo);
        }

        helper.load();
    }

    public void showTop() {
        if (mList != null && mList.getLayoutManager() != null) {
            // A huge negative offset scrolls as far up as the content allows, because scrolling
            // stops at the first item.
            mList.scrollBy(0, -999999999);
        }
    }

    public RecyclerView getList() {
        return mList;
    }

    public NewsAdapter getAdapter() {
        return mAdapter;
    }
}
