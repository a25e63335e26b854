/*
 * Shows the photos of one gallery either as pages of a ViewPager or as rows of a list, using the
 * same item view for both. In pager mode the reported count is the photo count times
 * INFINITY_SIZE, so the user can swipe well past the last photo; instantiateItem folds each pager
 * position back to a photo index with getRealPos and then builds the page through getView. getView
 * inflates or reuses the item layout, resets the image, picks a scale type by mode and photo
 * format, and starts a Fresco load whose listener hides the progress bar once the image is set.
 * Every image is tagged with its photo index and shares the one click listener passed to the
 * constructor.
 */
package com.ixdavio.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixdavio.android.R;
import com.ixdavio.android.models.PhotogalleryDetailModel;
import com.ixdavio.android.models.PhotogalleryPhotoModel;
import com.ixdavio.android.utils.General;

public class PhotoGalleryAdapter extends PagerAdapter implements ListAdapter {

    /**
     * Multiplier for the pager page count; for example, 4 photos give 40 pages.
     */
    public final static int INFINITY_SIZE = 10;

    private PhotogalleryDetailModel gallery;
    private View.OnClickListener mClickListener;
    private boolean             mIsList;
    private int                 mListItemHeight;

    /**
     * isList fixes the mode for the adapter's lifetime, since getCount, getView and
     * instantiateItem all branch on it.
     */
    public PhotoGalleryAdapter(Context context, PhotogalleryDetailModel gallery, boolean isList, View.OnClickListener listener) {
        this.gallery        = gallery;
        mIsList             = isList;
        mClickListener      = listener;

        if (isList) {
            // Read only in list mode; in pager mode it stays 0 and is never used.
            mListItemHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_gallery_list_item_height);
        }
    }

    @Override
    public int getCount() {
        if (mIsList) return gallery.items.size();

        return gallery.items.size() * INFINITY_SIZE;
    }

    @Override
    public Object getItem(int position) {
        return gallery.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, which is what lets hasStableIds return true.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Maps a pager position to a photo index, the same as position % size. With 4 photos, position
     * 13 gives round 3 and real position 1. Needs at least one photo, because size is the divisor.
     */
    public int getRealPos(int position) {
        int size        = getCount() / INFINITY_SIZE;
        int round       = position / size;
        return position - (round * size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_gallery, parent, false);
        }

        final SimpleDraweeView image         = convertView.findViewById(R.id.image);
        // Position must already be a photo index here; in pager mode instantiateItem has mapped it
        // down before calling.
        PhotogalleryPhotoModel item          = gallery.items.get(position);

        if (mIsList) {
            // List rows get a fixed height so every row is the same size whatever the photo's
            // proportions.
            image.getLayoutParams().height   = mListItemHeight;
        }

        final View pb                        = convertView.findViewById(R.id.progress_bar);
        // List mode passes a placeholder colour, which onFinalImageSet switches back to
        // transparent once the photo is showing.
        General.resetListImageView(image, (mIsList ? R.color.placeholder_bg : Color.TRANSPARENT));

        // With no URL no controller is set, so the image keeps its reset state and the progress
        // bar is left as it is.
        if (item.url != null && !item.url.isEmpty()) {

            if (mIsList) {
                //vertical photos: crop around the top centre of the image
                if ("vertical".equals(item.photo_format)) {
                    // Focus point (0.5, 0.0) is the horizontal centre of the top edge, and
                    // FOCUS_CROP keeps that point in view while cropping.
                    image.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.0f));
                    image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                } else {
                    image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                }
            } else {
                // Pager pages show the whole photo scaled to fit, with no cropping.
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            }

            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // Only called once the final image is set; on a failed load the progress bar
                    // stays visible.
                    pb.setVisibility(View.GONE);

                    if (PhotoGalleryAdapter.this.mIsList) {
                        image.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            };
            DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.url)).build())
                    .setControllerListener(controllerListener)
                    .build();
            image.setController(ctrl);
        }

        // The tag carries the photo index, so the shared click listener can tell which photo was
        // tapped.
        image.setTag(position);
        image.setOnClickListener(mClickListener);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return gallery.items.size() < 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the page view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        position = (!mIsList ? getRealPos(position) : position);

        View page = getView(position, null, container);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Pages are their own key objects, so identity is the whole test.
        return view == object;
    }
}
