/*
 * Supplies at most two list rows for the description tab: a buy row at position 0 when buyUrl is
 * non-empty, and a description row. Each row is inflated once and kept in descView or buyView, so
 * setDescription and setBuyUrl must be called before the list first asks for views. Tapping the
 * buy row opens buyUrl through onItemClick.
 */
package com.zalralor.app_1912;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.SingleTextViewHolder;

public class VideosPreviewDescriptionListAdapter extends AbstractListAdapter {

    public static final String TAG = VideosPreviewDescriptionListAdapter.class.getName();

    /**
     * The buy row sits at 0 only when buyUrl is non-empty; otherwise the description row takes
     * position 0.
     */
    public static final int BUY_BUTTON_ROW = 0;
    public static final int DESCRIPTION_ROW = 1;
    
    private String descriptionVal;
    private String buyUrl;
    private int rowCnt;
    
    private View descView;
    private View buyView;

    
    public VideosPreviewDescriptionListAdapter(Context ctx) {
    	super(ctx);
    }
    
    @Override
	public int getCount() {
		
    	// Returns 0 only when both values are null; an empty string counts as set. Example:
    	// description "Intro" with buyUrl "" gives 1 row, and a non-empty buyUrl makes it 2.
    	if (descriptionVal == null && buyUrl == null)
    		return 0;
    	
    	// Add description row
    	rowCnt = 1;
        
		// Add buy button row
        if (!Utils.isEmpty(buyUrl)) 
        	rowCnt++;
		
        return rowCnt;
	}
    
    @Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
        
        View rowView;
        
        // Any position other than the buy row gets the description row; convertView is ignored in
        // favor of the cached views.
        if (position == BUY_BUTTON_ROW && !Utils.isEmpty(buyUrl)) {
        	 if (buyView == null)
        		 buyView = getBuyButtonRowView(parent, position);
        	 rowView = buyView;
        } else {
        	 if (descView == null)
        		 descView = getDescriptionRowView(parent, position);
        	 rowView = descView;        
       }
        
        return rowView;
	}
    
    private View getDescriptionRowView (ViewGroup parent, int position) {
	    
    	View rowView = mInflater.inflate(R.layout.simple_text_row, parent, false);
        
    	// Cache views
        SingleTextViewHolder vh = new SingleTextViewHolder ();
    	vh.description = (TextView) rowView.findViewById(R.id.text);
    	
        // Description
        ViewBuilder.bodyText(vh.description, descriptionVal);
        
    	// Apply custom styling
        ViewBuilder.listViewRow(rowView, position, false, null, false);
	    
	    return rowView;
    }
    
    private View getBuyButtonRowView (ViewGroup parent, int position) {
    	
    	View rowView = mInflater.inflate(R.layout.action_row, parent, false);
        
    	// Cache views
        ActionRowViewHolder vh = new ActionRowViewHolder();
        // The tag marks this row as the buy row for onItemClick; the description row gets no tag,
        // so taps on it do nothing.
        rowView.setTag(vh);
        
        vh.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
        vh.actionText = (TextView) rowView.findViewById(R.id.action_text);
        vh.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        
        ViewBuilder.actionRow(rowView, context.getString(R.string.BUY), R.drawable.buy_icon2x, position);
        
        // The icon is resized after ViewBuilder.actionRow has styled the row; LayoutParams sizes
        // are in pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.actionIcon.getLayoutParams();
        params.height = 25;
        params.width =35;
        
    	return rowView;
    }
    
    /**
	 * Opens the buy link when the buy row is clicked.
	 */	
    @Override
	public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
		
	    if (rowView.getTag() instanceof ActionRowViewHolder) {
	    	
	    	Uri uri = Uri.parse(buyUrl);
	    	if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Needed because the activity is started from the adapter's context, which need
				// not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);		
	    	} else {
	    		Toast.makeText(context, R.string.link_dead, Toast.LENGTH_SHORT).show();
	    	}
	    }
	}


	//Setters
	public void setDescription (String description) {
		descriptionVal = description;
	}

	public void setBuyUrl (String buyUrl) {
		this.buyUrl = buyUrl;
	}
	
}
