/*
 * Stacks a full-size image and a centred, hidden child icon inside a RelativeLayout. setImageUrl
 * fetches the bitmap on a new thread and posts the result to the main looper. There it is applied
 * only if url still names the same address, and since setImageUrl and recycle both change url, the
 * last call wins. init sets the placeholder and the size, and recycle frees the bitmap the view
 * holds.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;

/**
 * An image loaded from a URL off the UI thread, through ImageCache, with an optional child image
 * (such as a lock or play icon) centred over it.
 */
public class ThreadedImageView extends RelativeLayout {

	public static final String TAG = ThreadedImageView.class.getName();
	/**
	 * One handler on the main looper serves all instances, so results touch views on the UI thread
	 * whichever thread loaded them.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageView image;
	private ImageView child;
	private Drawable errorImage;
	/**
	 * Holds only bitmaps set through setImageBitmap, so recycle frees these and never the
	 * drawables from init.
	 */
	private Bitmap bitmap;
	/**
	 * The address last asked for, or null after recycle; it is read on the main thread to drop
	 * stale results.
	 */
	private String url;

	public ThreadedImageView(Context context) {
		this(context, null);
	}

	public ThreadedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		image = new ImageView(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		child = new ImageView(context);
		child.setVisibility(View.GONE);
		LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		childParams.addRule(CENTER_IN_PARENT);
		addView(child, childParams);
	}

	/**
	 * The default image shows until the URL's image arrives, the error image if it can't be
	 * had; a null size fills the parent.
	 */
	public void init(Drawable defaultImage, Drawable errorImage, Integer width, Integer height) {
		this.errorImage = errorImage;
		image.setImageDrawable(defaultImage);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Null means MATCH_PARENT: initFillHorizontal(d, e, 120) gives width MATCH_PARENT and
		// height 120.
		int w = width == null ? LayoutParams.MATCH_PARENT : width;
		int h = height == null ? LayoutParams.MATCH_PARENT : height;
		if (params == null) {
			// Before the view has a parent, plain ViewGroup params are set; the parent converts
			// them when the view is added.
			setLayoutParams(new ViewGroup.LayoutParams(w, h));
		} else {
			// The params are changed in place without requestLayout, so the new size shows at the
			// next layout pass.
			params.width = w;
			params.height = h;
		}
	}

	public void initFillHorizontal(Drawable defaultImage, Drawable errorImage, int height) {
		init(defaultImage, errorImage, null, height);
	}

	public void setImageUrl(final String imageUrl) {
		// Set before the thread starts, so a later call, even one that finishes sooner, replaces
		// it and this load's result is dropped.
		url = imageUrl;
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = ImageCache.getInstance().getBitmap(getContext(), imageUrl);
				} catch (Exception e) {
					Logger.logd(TAG, StringHelper.buildString(imageUrl, ": ", e.getMessage()));
				}
				// A final copy, so the posted Runnable can capture it.
				final Bitmap result = loaded;
				mainHandler.post(new Runnable() {
					public void run() {
						// a later URL, or a recycle, wins over this one
						if (imageUrl.equals(url)) {
							// On failure with no error image, the default image stays.
							if (result != null) {
								setImageBitmap(result);
							} else if (errorImage != null) {
								image.setImageDrawable(errorImage);
							}
						}
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "setImageUrl()")).start();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		image.setImageBitmap(bitmap);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		image.setScaleType(scaleType);
	}

	/**
	 * The child starts GONE; it is shown only once it has an image.
	 */
	public void setChildImage(int drawableId) {
		child.setImageResource(drawableId);
		child.setVisibility(View.VISIBLE);
	}

	public void setChildImageSize(int width, int height) {
		// The child's params come from the constructor, so they are never null here; the new size
		// shows at the next layout.
		child.getLayoutParams().width = width;
		child.getLayoutParams().height = height;
	}

	public void setRoundedCorner(final float radius) {
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				// The outline is computed from the view's current size each time it is asked for,
				// so it follows resizes.
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
			}
		});
		// Without this the outline only shapes shadows and doesn't clip the image.
		setClipToOutline(true);
	}

	/**
	 * Frees the image; a load still on its way is dropped.
	 */
	public void recycle() {
		// Cleared first, so a load still in flight fails the url check and can't set a bitmap on
		// this view.
		url = null;
		// The image is detached before its bitmap is recycled, so the ImageView never draws a
		// recycled bitmap.
		image.setImageDrawable(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
