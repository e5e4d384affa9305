/*
 * Plain holder of one description text view; it has no behaviour.
 */
package com.zalralor.viewHolders;

import android.widget.TextView;

public class SingleTextViewHolder {
	public TextView description;
}
