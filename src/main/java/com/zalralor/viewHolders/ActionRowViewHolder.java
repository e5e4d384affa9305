/*
 * Plain holder of an action row's icon, text and arrow views; it has no behaviour.
 */
package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class ActionRowViewHolder {
	public ImageView actionIcon;
	public TextView actionText;
	public ImageView rightArrow;
}
