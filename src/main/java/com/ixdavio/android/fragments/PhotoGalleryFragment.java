package com.ixdavio.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixdavio.android.PhotoZoom;
import com.ixdavio.android.R;
import com.ixdavio.android.activities.PhotoGallery;
import com.ixdavio.android.adapters.PhotoGalleryAdapter;
import com.ixdavio.android.models.PhotogalleryDetailModel;
import com.ixdavio.android.models.PhotogalleryPhotoModel;

/**
 * Full-screen pager over the gallery photos, with the current photo's caption and number. Paging
 * asks the activity for pop-up ads; share and comments are handed to the activity too.
 */
public class PhotoGalleryFragment extends Fragment implements View.OnClickListener {

    private PhotogalleryDetailModel gallery;

    private ViewPager mPager;
    private PhotoGalleryAdapter mAdapter;
    private TextView mCaption;
    private TextView mCounter;

    /**
     * Must be set before the fragment is committed.
     */
    public void setGallery(PhotogalleryDetailModel gallery) {
        this.gallery = gallery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        mPager = view.findViewById(R.id.pager);
        mCaption = view.findViewById(R.id.caption);
        mCounter = view.findViewById(R.id.counter);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.comments).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (gallery == null) return;

        // A photo tap opens it zoomed; the adapter tags each photo with its real index.
        mAdapter = new PhotoGalleryAdapter(getActivity(), gallery, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotogalleryPhotoModel photo = gallery.items.get((int) v.getTag());
                Intent intent = new Intent(v.getContext(), PhotoZoom.class);
                intent.putExtra(PhotoZoom.EXTRA_IMAGE_URL, photo.url);
                intent.putExtra(PhotoZoom.EXTRA_CAPTION, photo.description);
                startActivity(intent);
            }
        });
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhoto(position);
            }
        });
        // Starts in the middle of the repeated pages on the first photo, so swiping back wraps
        // around to the last one.
        int start = gallery.items.size() * (PhotoGalleryAdapter.INFINITY_SIZE / 2);
        mPager.setCurrentItem(start, false);
        showPhoto(start);
    }

    private void showPhoto(int position) {
        int realPos = mAdapter.getRealPos(position);
        mCaption.setText(gallery.items.get(realPos).description);
        mCounter.setText(String.format("%d / %d", realPos + 1, gallery.items.size()));
        PhotoGallery activity = (PhotoGallery) getActivity();
        if (activity != null)
            activity.maybeShowPopUpAd(realPos);
    }

    @Override
    public void onClick(View view) {
        PhotoGallery activity = (PhotoGallery) getActivity();
        if (activity == null) return;
        if (view.getId() == R.id.share)
            activity.showShare();
        else if (view.getId() == R.id.comments)
            activity.refreshUI(PhotoGallery.CONTENT_COMMENTS, true);
    }
}
