/*
 * Shows comments as rounded speech bubbles drawn from the theme's window and navigation colors. A
 * tap on a bubble posts a CommentBubbleRunnable for that row's position to the bubble's message
 * queue.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.helpers.ThemeManager;

/**
 * Comments as speech bubbles; a tap on a bubble opens its replies.
 */
public class FanWallListAdapterBubbles extends FanWallListAdapterAbstract {

	public FanWallListAdapterBubbles(Context context) {
		super(context);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.comment_bubble_row;
	}

	@Override
	protected View makeRow(final int position, ViewGroup parent) {
		// Starts from the row the base class makes, then adds the bubble's background and its
		// click.
		View rowView = super.makeRow(position, parent);
		View bubble = rowView.findViewById(R.id.bubble);
		bubble.setBackgroundDrawable(ThemeManager.getDrawableWithRoundCorners(ThemeManager.getWindowColor(),
				ThemeManager.getWindowColor(), 12, ThemeManager.getNavigationColor(), 1, 255));
		bubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posted rather than run at once, so the click handler returns first; position is
				// final, so each listener keeps the row it was made for.
				v.post(new CommentBubbleRunnable(position));
			}
		});
		return rowView;
	}
}
