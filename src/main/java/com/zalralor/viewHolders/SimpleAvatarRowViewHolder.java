/*
 * Plain holder of a row's avatar, title and arrow views; it has no behaviour.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class SimpleAvatarRowViewHolder {
	public ThreadedImageView avatar;
	public TextView title;
	public ImageView rightArrow;
}
