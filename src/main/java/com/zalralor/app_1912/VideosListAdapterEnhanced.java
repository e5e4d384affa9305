/*
 * Builds one row per video showing its image, title and play, like and comment counts, with a lock
 * icon over locked items. Rows are built once per position and kept in the position-keyed views
 * cache; convertView is never reused. makeView inflates a row and stores its holder in the shared
 * vh field, which getView then fills from the item's DataRow. Once more than seven rows are
 * cached, recycle frees off-screen images and empties the cache, so later rows are built afresh.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.ThreadedImageView;

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract {

	public static final String TAG_ENHANCED = VideosListAdapterEnhanced.class.getName();
	
	/**
	 * Holder of the row most recently built by makeView; getView fills it right after calling
	 * makeView, so the two calls must stay paired in that order.
	 */
	private EnhancedMediaViewHolder vh;
	
	private BitmapDrawable playIcon;
	private BitmapDrawable likeIcon;
	private BitmapDrawable commentsIcon;
	private BitmapDrawable statsBg;
	
	private BitmapDrawable diagonalGlossOverlay;
	
	public VideosListAdapterEnhanced(Context context, VideosList videosList) {
		super(context, videosList);
		// Cache of built row views keyed by list position, read by getView and emptied by recycle.
		views = new SparseArray<View>();
		initDrawables();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// With eight rows cached, the next call runs recycle(false), which empties the whole cache
		// before the requested row is looked up, so even rows still on screen are rebuilt when
		// asked for again.
		if (views.size() > 7)
			recycle(false);
		
    	// A cached view for this exact position is returned unchanged, so new data for an already
    	// built position does not show until the cache is cleared.
    	View rowView = views.get(position);	
		if (rowView == null) {
			
			rowView = makeView(parent);
			views.put(position, rowView);		
			
	        // Initialize row
	        DataRow row = items.get(position);
	        // Only the locked state changes the row here, by putting the lock icon over the image;
	        // every other state leaves the image as it is.
	        int state = getVideoState(row, position);
	        switch (state) {
	        	case LockedItemModel.CONTENT_LOCKED:
	        		// Locked video
	        		vh.mediaImage.setChildImage(R.drawable.lock_icon);
	        		break;
	        	default:
	        	break;
	        }
	        
	        String val= row.getValue("fullsize");
	        vh.mediaImage.setImageUrl(val);
	        vh.avatarGloss = (ImageView) rowView.findViewById(R.id.avatar_gloss);
	        vh.avatarGloss.setBackgroundDrawable(diagonalGlossOverlay);
	        vh.mediaImage.setOnClickListener(new OnAvatarClickListener(position, true));
	        
	        vh.titleWrapper = (RelativeLayout) rowView.findViewById(R.id.title_wrapper);
	        vh.titleWrapper.setBackgroundDrawable(ThemeManager.getTransparentTitleBackground());
	        vh.title = (TextView) rowView.findViewById(R.id.title);
	        vh.title.setText(row.getValue("title"));
	        
	        vh.statsContainer = (RelativeLayout) rowView.findViewById(R.id.stats_container);
	        vh.statsContainer.setBackgroundDrawable(statsBg);
	        
	        vh.playImage = (ImageView) rowView.findViewById(R.id.play_image);
	        vh.playImage.setImageDrawable(playIcon);
	        vh.playCountTxt = (TextView) rowView.findViewById(R.id.play_count_text);
	        vh.playCountTxt.setText(row.getValue("plays"));
	
	        vh.likeImage = (ImageView) rowView.findViewById(R.id.like_image);
	        vh.likeImage.setImageDrawable(likeIcon);
	        vh.likeCountTxt = (TextView) rowView.findViewById(R.id.like_count_text);
	        vh.likeCountTxt.setText(row.getValue("likes"));
	        
	        vh.commentsImage = (ImageView) rowView.findViewById(R.id.comments_image);
	        vh.commentsImage.setImageDrawable(commentsIcon);
	        vh.commentCountTxt = (TextView) rowView.findViewById(R.id.comments_count_text);
	        vh.commentCountTxt.setText(row.getValue("total_comments"));
	        
		}
        
        return rowView;
	}

	/**
	 * Inflates a row without attaching it to parent, sets the image to crop-fill the width at a
	 * height of 250, and tags the row with a fresh holder that recycle reads back through getTag.
	 */
	private View makeView(ViewGroup parent) {
		
		View rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		vh = new EnhancedMediaViewHolder();
        vh.title = (TextView) rowView.findViewById(R.id.title);
        vh.titleWrapper = (RelativeLayout) rowView.findViewById(R.id.title_wrapper);
        vh.mediaImage = (ThreadedImageView) rowView.findViewById(R.id.media_image);
        vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP); 
        vh.mediaImage.initFillHorizontal(null, null, 250);
        rowView.setTag(vh);
		
		return rowView;
	}
	
	
	/**
     * Recycles the views of this adapter. Images of rows scrolled above the screen, or of all rows
     * when recycleAll is set, are released.
     */
    public void recycle(boolean recycleAll) {

    	// Every cached row is visited, but only rows whose top edge lies above the screen
    	// (negative y), or all rows when recycleAll is set, have their image released and the
    	// holder's image reference dropped.
    	int cnt = views.size();
    	for (int i=0; i<cnt; i++) {
    		
    		View view = views.get(views.keyAt(i));
    		//Block visibility check to get get row view bounds
            int[] location = new int[2];
            view.getLocationOnScreen(location);        
        	EnhancedMediaViewHolder evh = (EnhancedMediaViewHolder) view.getTag();
        	
    		if (recycleAll || location[1] < 0) {
    			
        		evh.mediaImage.recycle();
        		evh.mediaImage = null;
    		}
    	}
    	
    	// The cache is emptied whatever was released, so every position asked for again is rebuilt
    	// by getView.
    	views.clear();
        System.gc();
    }
    
    /**
     * Runs once from the constructor; all rows share these five drawables, and each resource must
     * decode to a BitmapDrawable or the cast throws.
     */
    private void initDrawables() {
    	
    	Resources resources = context.getResources();
    	playIcon = (BitmapDrawable) resources.getDrawable(R.drawable.stats_play_icon2x);
        likeIcon = (BitmapDrawable) resources.getDrawable(R.drawable.like_icon_gray2x);
        commentsIcon = (BitmapDrawable) resources.getDrawable(R.drawable.comments_icon_gray2x);
        statsBg = (BitmapDrawable) resources.getDrawable(R.drawable.stats_background2x);
        diagonalGlossOverlay = (BitmapDrawable) resources.getDrawable(R.drawable.diagonal_gloss);
    }
}
