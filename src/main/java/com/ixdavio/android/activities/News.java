/*
 * Article screen: it loads the article named by the intent's id or uri extra and swaps the main
 * container between a NewsFragment and a comments fragment. mActualContent records which of the
 * two is wanted; it stays -1 until onPostResume picks the article. showContent is the single entry
 * point: it calls getNews while no article is held, and the fetch callback calls it again once
 * news is stored. The toolbar callbacks set in updateToolbar switch to comments or start sharing,
 * and onBackPressed returns the state to the article.
 */
package com.ixdavio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.Share;
import com.ralsabex.nativecore.helpers.AltetraHelper;
import com.ralsabex.nativecore.helpers.GalrerelHelper;
import com.ralsabex.nativecore.helpers.OpenwebHelper;
import com.ralsabex.nativecore.helpers.OpenwebWrapperFragment;
import com.google.gson.Gson;
import com.ixdavio.android.BuildConfig;
import com.ixdavio.android.R;
import com.ixdavio.android.fragments.NewsFragment;
import com.ixdavio.android.models.PHArticleModel;
import com.ixdavio.android.models.PHArticleResponseModel;
import com.ixdavio.android.models.PHSectionModel;
import com.ixdavio.android.services.PrimeraHora;
import com.ixdavio.android.utils.Ad;
import com.ixdavio.android.utils.GADimensionHelper;
import com.ixdavio.android.views.AdScrollerImage;
import com.ixdavio.android.views.NewsToolbar;
import com.ixdavio.android.views.Preloader;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class News extends Main {
    /**
     * Names the article; when it is absent the KEY_URI extra is used instead, and fetch treats a
     * value starting with a slash as a path.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_URI = "uri";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_SHOW_ERROR = "show_error";

    /**
     * Values for mActualContent; -1 means nothing has been chosen yet.
     */
    private static final int CONTENT_NEWS = 0;
    private static final int CONTENT_COMMENTS = 1;

    private View mAdBannerLayout;
    private NewsToolbar mToolbar;
    private AdScrollerImage mAdScrollerImage;

    private NewsFragment mNewsFragment;
    private Fragment mNewsCommentsFragment;

    /**
     * Null until a fetch succeeds and reset by onNewIntent, which makes showContent fetch again.
     */
    private PHArticleModel news;
    private Preloader mPreloader;
    private AnalyticsWrapper analytics;

    private int mActualContent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        getViews();

        analytics = new AnalyticsWrapper(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getNews reads the extras of the new intent rather than the first one.
        setIntent(intent);

        // A new intent always returns to the article view, loading the article it names.
        mActualContent = CONTENT_NEWS;
        news = null;
        showContent(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // On the first resume the article is chosen and loading starts. Later resumes rebuild the
        // wanted fragment if it is not attached, which happens when showContent or showNews
        // returned early because state had been saved.
        if (mActualContent < 0) {
            mActualContent = CONTENT_NEWS;
            showContent(false);
        } else if (mActualContent == CONTENT_NEWS) {
            if (mNewsFragment == null || !mNewsFragment.isAdded()) {
                mNewsFragment = null;
                showContent(false);
            }
        } else if (mActualContent == CONTENT_COMMENTS) {
            if (mNewsCommentsFragment == null || !mNewsCommentsFragment.isAdded()) {
                mNewsCommentsFragment = null;
                showContent(false);
            }
        }
    }

    private void getViews() {
        mToolbar = findViewById(R.id.toolbar);
        mAdBannerLayout = findViewById(R.id.ad_inline_layout);
        mAdScrollerImage = findViewById(R.id.ad_scroll_to_reveal);
    }

    /**
     * Colors the toolbar for the article and sets
     * its comments and share callbacks.
     */
    private void updateToolbar(PHArticleModel article) {
        // Opinion pieces with a subsection take that subsection's color; every other article uses
        // its own.
        if ("opinion".equals(article.contentType) && article.subsection != null) {
            int color = PHSectionModel.fromSection(article.subsection).color(News.this);
            mToolbar.setBackgroundColor(color);
        } else
            mToolbar.setBackgroundColor(article.color(News.this));

        // Comments are offered only when the article allows them; a null callback removes the
        // action.
        if (!article.disableComments) {
            mToolbar.setCommentsCallback(new Runnable() {
                @Override
                public void run() {
                    mActualContent = CONTENT_COMMENTS;
                    showContent(true);
                }
            });
        } else
            mToolbar.setCommentsCallback(null);

        mToolbar.setShareCallback(new Runnable() {
            @Override
            public void run() {
                showShare();
            }
        });
    }

    private void getNews() {
        Intent intent = getIntent();
        intent.getBooleanExtra(KEY_SHOW_ERROR, false);
        String id = intent.getStringExtra(KEY_ID);
        String uri = intent.getStringExtra(KEY_URI);

        // Falls back to the uri extra when no id is given.
        if (id == null)
            id = uri;

        // The preloader is shared with showShare; it is created on demand and the reference is
        // dropped once it is dismissed here.
        if (mPreloader == null)
            mPreloader = new Preloader(News.this);

        mPreloader.show();

        fetch(News.this, id, new Callback<PHArticleResponseModel>() {
            @Override
            public void onResponse(Call<PHArticleResponseModel> call, Response<PHArticleResponseModel> response) {
                // A response that arrives after the screen started closing is ignored.
                if (isFinishing())
                    return;

                if (mPreloader != null) {
                    // dismiss can throw if its window is gone; the error is swallowed and the
                    // reference cleared either way.
                    try {
                        mPreloader.dismiss();
                    } catch (Exception e) {
                    }

                    mPreloader = null;
                }

                PHArticleResponseModel responseModel = response.body();
                News.this.news = responseModel != null ? responseModel.article : null;

                // A missing body, a missing article or an empty id is handled like a network
                // failure and ends in a toast and finish.
                if (news == null || news.id == null || news.id.isEmpty()) {
                    onFailure(call, new Exception("null news received"));
                } else {
                    // A fetched article gets a fragment of its own, built from it in showNews.
                    mNewsFragment = null;
                    // Order matters: the toolbar is set first, then showContent finds news
                    // non-null and shows the article, then analytics run.
                    updateToolbar(news);
                    showContent(false);
                    doAnalytics();
                }
            }

            @Override
            public void onFailure(Call<PHArticleResponseModel> call, Throwable t) {
                t.printStackTrace();

                if (isFinishing())
                    return;

                News.this.onNoData(false);
            }
        });
    }

    /**
     * Public and static, so it needs only a context; the request is queued with Retrofit and the
     * result goes to callback.
     */
    public static void fetch(Context context, String id, Callback<PHArticleResponseModel> callback) {
        // Example: "/section/story" is sent as url, "abc123" as articleId.
        HashMap<String, String> query = new HashMap<>();

        // Paths are looked up by URL, anything else by article id
        if (id.startsWith("/"))
            query.put("url", id);
        else
            query.put("articleId", id);


        query.put("website", "primera-hora");

        new PrimeraHora()
                .api(context)
                .article(PrimeraHora.confFromMap(query))
                .enqueue(callback);
    }

    /**
     * Does nothing until an article is loaded.
     */
    private void doAnalytics() {
        if (news == null)
            return;

        AltetraHelper.saveLocation(this, news.url());
        new GalrerelHelper(this).url(news.canonicalUrl, null, null);
    }

    private void onNoData(boolean showError) {
        // The toast appears only when showError is false; the screen closes in both cases.
        if (!showError)
            Toast.makeText(News.this, R.string.news_error, Toast.LENGTH_SHORT).show();

        finish();
    }

    private void showNews(boolean hasSnackBar) {
        mToolbar.setTitle("");

        // A new fragment receives the article as Gson JSON under news_json; an existing one just
        // scrolls back to the top.
        if (mNewsFragment == null) {
            mNewsFragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putString("news_json", new Gson().toJson(news));
            mNewsFragment.setArguments(args);

            // The scroll-to-reveal ad is attached only when ads are enabled and the piece is not
            // breaking-news.
            if (!news.disableAds && !news.contentType.equals("breaking-news"))
                mNewsFragment.setScrollToReveal(mAdScrollerImage);
        } else {
            mNewsFragment.showTop();
        }

        // After state is saved, the fragment is built but not committed; onPostResume commits it
        // later because it is not added yet.
        if (!canCommitFragmentTransactions())
            return;

        try {
            // There is no enter or exit animation; the slide-left pair plays only when this
            // transaction is popped.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0, R.anim.slide_left_in, R.anim.slide_left_out)
                    .replace(R.id.main, mNewsFragment)
                    .commit();

            // Dimensions are filled from the article URL and model before analytics.screen records
            // the headline.
            GADimensionHelper dimensionHelper = new GADimensionHelper(News.this, analytics);
            dimensionHelper.setUrl(news.url());
            dimensionHelper.setArticle(news);
            dimensionHelper.populate();

            analytics.screen(news.headline);

            // A banner ad loads only when the article allows ads; builds with DFP_TEST use the
            // test footer unit.
            if (!news.disableAds) {
                Ad ad = new Ad(mAdBannerLayout)
                        .setSection(news.primarySection.slug)
                        .setContentId(news.id)
                        .setContentType("news")
                        .setReferred("internal")
                        .setPageType("leaf");

                if (BuildConfig.DFP_TEST)
                    ad.setAdUnitId(getString(R.string.key_dfp_unit_test_footer));

                if (news.adPromo != null)
                    ad.setAdPromo(news.adPromo);

                ad.load();
            }

            mAdScrollerImage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure while committing or setting up ads closes the screen.
            e.printStackTrace();

            if (!isFinishing())
                finish();
        }
    }

    private void showContent(boolean hasSnackBar) {
        // Nothing happens after state is saved; onPostResume calls here again on the next resume
        // if the wanted fragment is not attached.
        if (!canCommitFragmentTransactions())
            return;

        // With no article yet, it is fetched; the callback sets news and calls showContent again,
        // which then takes the branch below.
        if (news == null)
            getNews();
        else {
            if (mActualContent == CONTENT_NEWS)
                showNews(hasSnackBar);
            else if (mActualContent == CONTENT_COMMENTS) {
                // The conversation key joins contentType and id with a dash, so opinion and abc123
                // give opinion-abc123.
                String conversation = String.format("%s-%s", news.contentType, news.id);
                new OpenwebHelper()
                        .messageCount(News.this, conversation, count -> {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("comment_count", String.format("%s", count));
                            analytics.eventMultiple("view_comments", params);
                            return null;
                        });


                mToolbar.setTitle(news.headline);
                mNewsCommentsFragment = OpenwebWrapperFragment.forConversation(conversation);

                // The transaction goes on the back stack under "comments", so Back pops to the
                // article and onBackPressed then resets mActualContent.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_left_out)
                        .replace(R.id.main, mNewsCommentsFragment)
                        .addToBackStack("comments")
                        .commit();

                // Both ad views are hidden while comments show; showNews makes the scroller
                // visible again.
                mAdBannerLayout.setVisibility(View.GONE);
                mAdScrollerImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only once an article is loaded; on the first load, doAnalytics records the location
        // instead.
        if (news != null)
            AltetraHelper.saveLocationSilently(News.this, news.url());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the article's main video on pause; the adapter may be null before the fragment is
        // set up.
        if (mNewsFragment != null && mNewsFragment.getAdapter() != null)
            mNewsFragment.getAdapter().stopMainVideoPlayback();
    }

    private void showShare() {
        if (news == null)
            return;

        // Same preloader as getNews; the share completion runnable dismisses it.
        if (mPreloader == null)
            mPreloader = new Preloader(News.this);

        mPreloader.show();

        // The share link is the fixed site host followed by the article's social canonical path,
        // and the message puts the social title before it.
        final String shareURL = String.format("https://news-portal.example%s", news.socialShare.canonicalUrl);
        String message = String.format("%s %s via News Portal", news.socialShare.title, shareURL);

        Share.with(News.this, shareURL, message)
                .share(new Runnable() {
                    @Override
                    public void run() {
                        mPreloader.dismiss();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super pops the comments transaction or finishes the activity; mActualContent then
        // returns to the article and the title is cleared.
        super.onBackPressed();

        if (mActualContent != CONTENT_NEWS) {
            mActualContent = CONTENT_NEWS;
            mToolbar.setTitle("");
        }
    }

    /**
     * Exposes the inline banner view that showNews loads ads into and the comments view hides.
     */
    public View getBannerLayout() {
        return mAdBannerLayout;
    }
}
