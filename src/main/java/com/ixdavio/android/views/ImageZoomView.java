/*
 * Full-screen dialog fragment that loads one image through Fresco into a SimpleDraweeView; the
 * image is given as a URI string under ARGS_IMAGE in the arguments. onCreateDialog builds the
 * window and starts the load, showing a progress view until the final image arrives. onStart then
 * sizes the window to the screen width and to the height from General.getAndroidContentHeight,
 * with no background and no dim. Tapping the close button, the container or outside the dialog
 * dismisses it.
 */
package com.ixdavio.android.views;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixdavio.android.R;
import com.ixdavio.android.utils.General;

public class ImageZoomView extends DialogFragment implements View.OnClickListener {

	public static final String ARGS_IMAGE = "image";

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.image_zoom_view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.ImageZoomViewAnimation);

		dialog.findViewById(R.id.close).setOnClickListener(this);
		dialog.findViewById(R.id.container).setOnClickListener(this);

		final SimpleDraweeView image = dialog.findViewById(R.id.image);

		final View progress = dialog.findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);

		// Deferred with post, so the request is built on a later main-thread pass, after the
		// dialog has been returned.
		image.post(new Runnable() {
			@Override
			public void run() {
				BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

					@Override
					public void onFinalImageSet(
						String id,
						ImageInfo imageInfo,
						Animatable anim
					) {
						// The image may arrive after the fragment is detached; getResources needs
						// an attached fragment, so in that case the result is dropped.
						if (!isAdded()) {
							return;
						}
						float density = getResources().getDisplayMetrics().density;
						float w = imageInfo.getWidth() * density + 0.5f;
						float h = imageInfo.getHeight() * density + 0.5f;
						// The scale cancels out the density. Width 100, height 50 and density 2
						// give w 200.5, h 100.5 and a ratio of about 0.4988, so the view becomes
						// 100 by 50 pixels.
						float ratio = imageInfo.getWidth() / w;

						image.getLayoutParams().width = (int) (w * ratio);
						image.getLayoutParams().height = (int) (h * ratio);
						progress.setVisibility(View.GONE);
					}

				};

				Uri uri = Uri.parse(getArguments().getString(ARGS_IMAGE));

				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();

				PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
				controller.setImageRequest(request);
				controller.setControllerListener(controllerListener);

				image.setController(controller.build());
			}
		});

		return dialog;
	}

	@Override
	public final void onStart() {
		super.onStart();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getDialog().getWindow().getAttributes());
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = General.getAndroidContentHeight(getActivity());
		getDialog().getWindow().setAttributes(params);
		getDialog().getWindow().setBackgroundDrawable(null);
		getDialog().getWindow().setDimAmount(0f);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
			case R.id.container:
				getDialog().dismiss();
				break;
		}
	}

}
