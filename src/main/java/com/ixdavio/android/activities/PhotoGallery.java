/*
 * Loads one photo gallery from the backend by the id in the launching intent, then fills the
 * container with either a gallery pager fragment or a comments fragment. The first onPostResume
 * calls getGallery, which shows a preloader and requests the gallery through PrimeraHora; on
 * success it stores the model, calls refreshUI(CONTENT_GALLERY) and reports analytics, while a bad
 * id or an empty result closes the screen with a toast. refreshUI records the chosen content in
 * mActualContent, which onPostResume uses to re-add a fragment that is no longer attached and
 * which onBackPressed resets to the gallery. maybeShowPopUpAd is called per page and shows at most
 * one overlay ad for each block of five pictures.
 */
package com.ixdavio.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralsabex.nativecore.AnalyticsWrapper;
import com.ralsabex.nativecore.Share;
import com.ralsabex.nativecore.helpers.AltetraHelper;
import com.ralsabex.nativecore.helpers.GalrerelHelper;
import com.ralsabex.nativecore.helpers.OpenwebHelper;
import com.ixdavio.android.R;
import com.ixdavio.android.fragments.PhotoGalleryFragment;
import com.ixdavio.android.models.PhotogalleryDetailModel;
import com.ixdavio.android.services.PrimeraHora;
import com.ixdavio.android.utils.Ad;
import com.ixdavio.android.utils.GADimensionHelper;
import com.ixdavio.android.views.Preloader;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoGallery extends Main
{
    /**
     * Intent extra holding the gallery id as a string; a missing or empty value, or "0", closes
     * the screen through onNoGallery.
     */
    public static final String KEY_GALLERY_ID = "gallery_id";
    public static final String KEY_ORIGIN = "gallery_origin";

    /**
     * Number of pictures between pop up ads.
     */
    private static final int POP_UP_AD_FREQ = 5;

    /**
     * Values for mActualContent and for the whatUI argument of refreshUI.
     */
    public static final int CONTENT_GALLERY = 1;
    public static final int CONTENT_COMMENTS = 2;

    /**
     * Indicate if the pops up ads are already visualized or not.
     * True for already visualized for an adPosition. False otherwise.
     */
    private boolean[] mPopUpAdShowed;

    /**
     * Content that refreshUI last committed or was asked for; onPostResume rebuilds its fragment
     * if that fragment is not attached.
     */
    private int mActualContent = CONTENT_GALLERY;

    /**
     * Null until the backend answers; while it is null, both onPostResume and refreshUI start a
     * new request instead of showing content.
     */
    private PhotogalleryDetailModel gallery;

    /**
     * Created in getGallery before any gallery can be stored, so it already exists when refreshUI
     * reaches the comments case.
     */
    private Preloader mPreloader;

    /**
     * Kept across refreshUI calls so the same fragment and model are reused; onPostResume clears
     * it once it is no longer added.
     */
    private PhotoGalleryFragment mPhotoGalleryFragment;
    private Fragment mCommentsFragment;

    private AnalyticsWrapper analytics;

    /**
     * Group used for delivering PopUp ad. It is passed to the pop up ad methods.
     */
    private ViewGroup mAdOverlayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        // Must follow setContentView, otherwise findViewById cannot find the ad overlay.
        getViews();

        getWindow().setStatusBarColor(getResources().getColor(R.color.black_inmutable));

        analytics = new AnalyticsWrapper(this);
    }

    /**
     * Get references to UI controls
     */
    private void getViews()
    {
        mAdOverlayLayout = findViewById(R.id.ad_overlay);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // getGallery refreshes the UI itself once the response arrives, so nothing else is done on
        // this resume.
        if(gallery == null) {
            getGallery();
            return;
        }

        // if we come from a back press action we need to check what fragment was left
        // and add it again
        switch (mActualContent)
        {
            case CONTENT_GALLERY:
                // A detached fragment is discarded so that refreshUI builds a fresh one and gives
                // it the stored gallery.
                if (mPhotoGalleryFragment == null || !mPhotoGalleryFragment.isAdded()) {
                    mPhotoGalleryFragment = null;
                    mActualContent = 0;
                    refreshUI(CONTENT_GALLERY, false);
                }
                break;
            case CONTENT_COMMENTS:
                if (mCommentsFragment == null || !mCommentsFragment.isAdded()) {
                    mCommentsFragment = null;
                    mActualContent = 0;
                    refreshUI(CONTENT_COMMENTS, false);
                }
                break;
        }
    }

    /**
     * Will request photo gallery from backend based on the gallery ID that
     * can be retrieved from the activity passed intent. <br/><br/>
     * This method already refresh the UI so the caller does not need to
     * indicate it.
     */
    private void getGallery()
    {
        String id = getIntent().getStringExtra(KEY_GALLERY_ID);
        // These ids are rejected before any request is made.
        if (id == null || id.isEmpty() || "0".equals(id)) {
            onNoGallery();
            return;
        }

        Callback<PhotogalleryDetailModel> callback = new Callback<PhotogalleryDetailModel>() {
            @Override
            public void onResponse(Call<PhotogalleryDetailModel> call, Response<PhotogalleryDetailModel> response) {
                // A response that arrives while the activity is finishing is ignored, so no
                // fragment is committed on a closing screen.
                if (isFinishing())
                    return;

                if (mPreloader != null)
                    mPreloader.dismiss();

                PhotogalleryDetailModel g = response.body();
                // A gallery with no items is treated like a missing one, and the screen closes.
                if (g == null || g.items.size() < 1) {
                    onNoGallery();
                    return;
                }

                gallery = g;
                refreshUI(CONTENT_GALLERY, false);
                doAnalytics();
            }

            @Override
            public void onFailure(Call<PhotogalleryDetailModel> call, Throwable t) {
                t.printStackTrace();
                if (isFinishing())
                    return;
                // Retrying reruns the whole method, including the id check and the preloader.
                showNetworkErrorDialog(PrimeraHora.lastStatusCode, PrimeraHora.lastRequestedUrl, new Runnable() {
                    public void run() {
                        getGallery();
                    }
                });
            }
        };

        if (mPreloader == null)
            mPreloader = new Preloader(PhotoGallery.this);
        mPreloader.show();

        new PrimeraHora()
                .api(this)
                .gallery(PrimeraHora.confFromMap(new HashMap<String, String>() {{
                    // The id is read again from the intent; it is the value already checked above.
                    put("id", getIntent().getStringExtra(KEY_GALLERY_ID));
                }}))
                .enqueue(callback);
    }

    /**
     * Records the gallery URL with AltetraHelper and sends its path alone to GalrerelHelper; does
     * nothing before the gallery has loaded.
     */
    private void doAnalytics()
    {
        if (gallery != null) {
            AltetraHelper.saveLocation(this, gallery.url);

            Uri uri = Uri.parse(gallery.url);
            if (uri != null && uri.getPath() != null) {
                new GalrerelHelper(this).url(uri.getPath(), null, null);
            }
        }
    }

    /**
     * Manage the display of the PopUp Ads. Mainly used by PhotoGalleryFragment.
     * @param pagerPosition First picture in the gallery is the 0 position.
     */
    public void maybeShowPopUpAd(int pagerPosition)
    {
        if (gallery == null)
            return;

        if (pagerPosition < 1)
            return;

        if(mPopUpAdShowed == null)
            mPopUpAdShowed = new boolean[gallery.items.size()/POP_UP_AD_FREQ];

        int adPosition = ((pagerPosition + 1) / POP_UP_AD_FREQ) - 1;
        if (adPosition < 0 || adPosition >= mPopUpAdShowed.length)
            return;
        if (mPopUpAdShowed[adPosition])
            return;

        // Marked before the ad is requested, so swiping back and forth within the block does not
        // show it again.
        mPopUpAdShowed[adPosition] = true;

        showPopUpAd(Ad.parseSection(gallery.categoria_id),
                getString(R.string.key_dfp_unit_fotogalerias_overlay),
                mAdOverlayLayout, null, -1, pagerPosition);
    }

    private void onNoGallery()
    {
        finish();
        Toast.makeText(this, R.string.photo_gallery_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns without any change while fragment transactions cannot be committed; onPostResume
     * then re-adds the content recorded in mActualContent.
     */
    public void refreshUI(int whatUI, boolean transition)
    {
        if (!canCommitFragmentTransactions())
            return;

        mActualContent = whatUI;

        if (gallery == null) {
            getGallery();
            return;
        }

        // Analytics dimensions are filled on every refresh, for the gallery and for the comments
        // alike.
        GADimensionHelper dimensions = new GADimensionHelper(this, analytics);
        dimensions.setUrl(gallery.url);
        dimensions.setArticle(gallery.toArticle());
        dimensions.populate();

        switch (whatUI)
        {
            case CONTENT_GALLERY:
                if (mPhotoGalleryFragment == null) {
                    mPhotoGalleryFragment = new PhotoGalleryFragment();
                    mPhotoGalleryFragment.setGallery(gallery);
                }

                // Zero enter animations and slide-left pop animations; the gallery is not added to
                // the back stack.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(0, 0, R.anim.slide_left_in, R.anim.slide_left_out)
                        .replace(R.id.container, mPhotoGalleryFragment)
                        .commit();
                break;
            case CONTENT_COMMENTS:
                // Thread id in the form "gallery-<id>", for example "gallery-42" when gallery.id
                // is 42.
                final String id = String.format("gallery-%s", gallery.id);
                OpenwebHelper openwebHelper = new OpenwebHelper();
                // The comment count is reported asynchronously as a view_comments event; both
                // lambdas return null because their callback interface expects a return value.
                openwebHelper.messageCount(this, id, (count) -> {
                    analytics.eventMultiple("view_comments", new HashMap<String, String>() {{
                        put("comment_count", String.format("%s", count));
                    }});

                    return null;
                });
                // The preloader stays up until the comments callback runs, and it is hidden there
                // whether or not a fragment arrived.
                mPreloader.show();
                openwebHelper.comments(id, (fragment) -> {
                    // The fragment can arrive after the screen started finishing or saved its
                    // state; onPostResume asks for it again then.
                    if (fragment != null && !isFinishing() && canCommitFragmentTransactions()) {
                        mCommentsFragment = fragment;
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out,
                                        R.anim.slide_left_in, R.anim.slide_left_out)
                                .replace(R.id.container, fragment)
                                .addToBackStack("comments")
                                .commit();
                    }
                    mPreloader.hide();

                    return null;
                });
                break;
        }
    }

    /**
     * Shows the Android share dialog to share the content with third party apps
     */
    public void showShare()
    {
        // The preloader stays visible until the share flow calls back; an empty URL only dismisses
        // it. The message has the form "<title> <url> via News Site".
        if (mPreloader == null)
            mPreloader = new Preloader(this);
        mPreloader.show();
        
        if (!gallery.url.isEmpty()) {
            String message = String.format("%s %s via News Site", gallery.title, gallery.url);
            Share.with(this, gallery.url,  message).share(new Runnable() {
                @Override
                public void run() {
                    mPreloader.hide();
                }
            });
        } else
            mPreloader.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // super pops the comments entry when there is one; the content is then marked as the
        // gallery so that onPostResume checks the gallery fragment.
        super.onBackPressed();
        if (mActualContent != CONTENT_GALLERY) {
            mActualContent = CONTENT_GALLERY;
        }
    }
}
