/*
 * Shows one video or live stream, chosen by an integer id and a live flag in the launching intent.
 * The first onPostResume calls getLive or getVideo; both show a preloader, request the model
 * through Mvp, and on success store it in mVideo (a live model is converted with
 * VideoModel.fromLive) before afterVideo. afterVideo colours the toolbar, shows the video fragment
 * and reports analytics; showContent passes the model to the fragment as JSON and sets up the
 * toolbar buttons. Playback is stopped in onPause, and an empty response shows a toast and goes
 * back.
 */
package com.ixdavio.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.Mvp;
import com.ralsabex.nativecore.Share;
import com.ralsabex.nativecore.helpers.AltetraHelper;
import com.ralsabex.nativecore.helpers.GalrerelHelper;
import com.ralsabex.nativecore.models.mvp.LiveModel;
import com.ralsabex.nativecore.models.mvp.VideoModel;
import com.google.gson.Gson;
import com.ixdavio.android.R;
import com.ixdavio.android.fragments.VideoFragment;
import com.ixdavio.android.utils.GADimensionHelper;
import com.ixdavio.android.utils.VideoHelper;
import com.ixdavio.android.views.NewsToolbar;
import com.ixdavio.android.views.Preloader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Video extends Main
{
    /**
     * Integer extra; when it is absent the id defaults to 0 and is still requested.
     */
    public static final String KEY_ID = "id";
    /**
     * When true, the live endpoint is used instead of the video endpoint.
     */
    public static final String KEY_IS_LIVE = "is_live";

    private static final int CONTENT_VIDEO = 0;

    /**
     * A value of -1 means nothing is shown; showContent ignores a request for the content already
     * recorded here.
     */
    private int mActualContent = -1;

    /**
     * Null until a response arrives; for live streams it holds the model converted from LiveModel.
     */
    private VideoModel mVideo;

    private Preloader mPreloader;

    private VideoFragment mVideoFragment;

    private NewsToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mToolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops playback when the screen leaves the foreground.
        if ( mVideoFragment != null && mVideoFragment.getAdapter() != null)
            mVideoFragment.getAdapter().stopPlayback();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // The first resume loads the content; the callbacks show it through afterVideo.
        if (mVideo == null) {
            int id = getIntent().getIntExtra(KEY_ID, 0);
            if (getIntent().getBooleanExtra(KEY_IS_LIVE, false))
                getLive(id);
            else
                getVideo(id);
            return;
        }

        if ( (mVideoFragment != null && mVideoFragment.isAdded()) )
            return;

        // Both the fragment and the marker are reset, otherwise showContent would return early
        // because CONTENT_VIDEO is already recorded.
        mVideoFragment = null;
        mActualContent = -1;
        showContent(CONTENT_VIDEO, false);
    }
    private void showContent(final int contentType, final boolean slideUp)
    {
        // Returns without any change when this content is already recorded or when no fragment
        // transaction can be committed.
        if (contentType == mActualContent || isFinishing() || !canCommitFragmentTransactions())
            return;
        mActualContent = contentType;

        switch (contentType)
        {
            case CONTENT_VIDEO:
                mToolbar.setTitle("");

                if (mVideoFragment == null) {
                    mVideoFragment = new VideoFragment();
                    // and set the video to show
                    Bundle args = new Bundle();
                    // The model is passed as a JSON string in the fragment arguments instead of as
                    // a live object.
                    args.putString("video_json", new Gson().toJson(mVideo));
                    mVideoFragment.setArguments(args);
                } else
                    mVideoFragment.showTop();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(0, 0, R.anim.slide_left_in, R.anim.slide_left_out)
                        .replace(R.id.main, mVideoFragment)
                        .commitAllowingStateLoss();
                analyticsScreen();
                toolbarButtons();
                break;
        }
    }

    /**
     * Builds the analytics dimensions from the site URL and article form of mVideo, then sends a
     * screen view with the video title; it relies on mVideo being loaded.
     */
    private void analyticsScreen()
    {
        AnalyticsWrapper analytics = new AnalyticsWrapper(this);
        GADimensionHelper dimensions = new GADimensionHelper(this, analytics);
        dimensions.setUrl(mVideo.siteUrl("https://www.newssite.example"));
        dimensions.setArticle(mVideo.toArticle("https://www.newssite.example"));
        dimensions.populate();
        analytics.screen(mVideo.getTitle());
    }

    /**
     * Colours the toolbar from the video's section before the fragment is shown, then reports
     * analytics.
     */
    private void afterVideo()
    {
        VideoHelper videoHelper = new VideoHelper();
        int color = videoHelper.sectionColor(mVideo, this);
        mToolbar.setBackgroundColor(color);
        showContent(CONTENT_VIDEO, false);
        doAnalytics();
    }

    private void toolbarButtons()
    {
        mToolbar.getTextSize().setVisibility(View.GONE);
        mToolbar.getComments().setVisibility(View.GONE);
        // Live streams hide the share button; other videos have it run share.
        if (mVideo.is_live())
            mToolbar.getShare().setVisibility(View.GONE);
        else {
            mToolbar.setShareCallback(new Runnable() {
                @Override
                public void run() {
                    share();
                }
            });
        }
    }

    /**
     * Shows the Android share dialog to share the content with third party apps
     */
    private void share()
    {
        // A null site URL dismisses the preloader and shows an error toast; otherwise the
        // preloader is dismissed when the share flow calls back.
        if (mPreloader == null)
            mPreloader = new Preloader(Video.this);
        mPreloader.show();
        String url = mVideo.siteUrl("https://www.newssite.example");
        if (url != null) {
            String message = String.format("%s %s via News Site", mVideo.getTitle(), url);
            Share.with(this, url, message).share(new Runnable() {
                @Override
                public void run() {
                    if (mPreloader != null)
                        mPreloader.dismiss();
                }
            });
        } else {
            if (mPreloader != null)
                mPreloader.dismiss();
            Toast.makeText(this, R.string.share_social_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void getVideo(int videoId)
    {
        Callback<VideoModel> callback = new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                if (isFinishing())
                    return;

                if (mPreloader != null)
                    mPreloader.dismiss();

                // A null body leaves mVideo null, so a later resume would request the video again.
                mVideo = response.body();
                if (mVideo == null) {
                    onNoVideo();
                    return;
                }

                afterVideo();
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing())
                    return;
                // The error dialog gets a fixed status of 500 and no URL; its retry repeats the
                // same request with the same id.
                showNetworkErrorDialog(500, null, new Runnable() {
                    public void run() {
                        getVideo(videoId);
                    }
                });
            }
        };

        if (mPreloader == null)
            mPreloader = new Preloader(Video.this);
        mPreloader.show();

        new Mvp().api(this)
                .video(videoId, "categories,source")
                .enqueue(callback);
    }

    private void getLive(int videoId)
    {
        Callback<LiveModel> callback = new Callback<LiveModel>() {
            @Override
            public void onResponse(Call<LiveModel> call, Response<LiveModel> response) {
                if (isFinishing())
                    return;

                if (mPreloader != null)
                    mPreloader.dismiss();

                LiveModel live = response.body();
                if (live == null) {
                    onNoVideo();
                    return;
                }

                // The live model is converted so that the rest of the screen handles a single
                // VideoModel type.
                mVideo = VideoModel.fromLive(live);
                afterVideo();
            }

            @Override
            public void onFailure(Call<LiveModel> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing())
                    return;
                showNetworkErrorDialog(500, null, new Runnable() {
                    public void run() {
                        getLive(videoId);
                    }
                });
            }
        };

        if (mPreloader == null)
            mPreloader = new Preloader(Video.this);
        mPreloader.show();

        new Mvp().api(this)
                .live(videoId)
                .enqueue(callback);
    }

    private void doAnalytics()
    {
        // Live streams are not reported to Altetra or Galrerel.
        if (mVideo != null && !mVideo.is_live()) {
            AltetraHelper.saveLocation(this, mVideo.siteUrl("https://www.newssite.example"));
            // Galrerel gets the URL built with an empty base, while Altetra gets it built with the
            // full site base.
            new GalrerelHelper(this).url(mVideo.siteUrl(""), null, null);
        }
    }

    /**
     * Shows an error toast and leaves through the normal back handling.
     */
    private void onNoVideo()
    {
        Toast.makeText(this, R.string.video_error, Toast.LENGTH_LONG).show();
        onBackPressed();
    }
}
