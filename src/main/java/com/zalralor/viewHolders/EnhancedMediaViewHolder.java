/*
 * Plain holder of a media cell's views: the title, the image with its gloss, and a stats strip
 * with play, like and comment icons and their counts. It has no behaviour.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

public class EnhancedMediaViewHolder {
	public TextView title;
	public RelativeLayout titleWrapper;
	public ThreadedImageView mediaImage;
	public ImageView avatarGloss;
	public RelativeLayout statsContainer;
	public ImageView playImage;
	public TextView playCountTxt;
	public ImageView likeImage;
	public TextView likeCountTxt;
	public ImageView commentsImage;
	public TextView commentCountTxt;
}
