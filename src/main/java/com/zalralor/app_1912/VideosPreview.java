/*
 * Shows the detail screen for one video, picked by the guid extra: a header image with title and
 * play, like and comment counts, header and utility bars, and Comments and Description tabs.
 * onCreate binds the views with placeholders hidden, loads the stored lock model, configures the
 * bars and calls getVideoDetail, which asks Cache for the detail feed with this activity as
 * callback. onDataReady or onDataError posts detailsReady or error to the handler, and
 * detailsReady fills the views, picks the image's tap action from the lock state and builds the
 * tabs. item is set only in onDataReady; createTabs checks it for null because a comment post can
 * also call it.
 */
package com.zalralor.app_1912;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.cache.Cache;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.VideosDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

public class VideosPreview extends AbstractTabActivity implements OnUserActionCommentPost {

	public static final String TAG = VideosPreview.class.getName();
	
	private String guid;
	private String initiator;
	private UtilityBar headerBar;
	private UtilityBar utilityBar;
	private RelativeLayout progress;
	/**
	 * Created in the constructor so it exists before onCreate binds the layout's views into it.
	 */
	private EnhancedMediaViewHolder vh;
	
	private String description;
	private String buyUrl;
	/**
	 * Always "0" here; both bars receive it in configure.
	 */
	private String parentId = "0";
	private DataRow item;
	private VideosDataModel dataModel;
	private VideosListAdapterAbstract.VideosLockModel lockModel;
	
	public VideosPreview() {
		vh = new EnhancedMediaViewHolder();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videos_preview);

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
        super.initTabHost();
        
        // Holds the tab index handed over from before a configuration change, or null on a fresh
        // start; createTabs applies it once and then clears it.
        lastSelectedIdx = (Integer)getLastNonConfigurationInstance();
        
        vh.titleWrapper = (RelativeLayout) findViewById(R.id.title_wrapper);
        vh.titleWrapper.setBackgroundDrawable(ThemeManager.getTransparentTitleBackground());
		// Title and gloss stay hidden until detailsReady has real data to show.
		vh.titleWrapper.setVisibility(View.GONE);
        vh.title = (TextView) findViewById(R.id.title);
        vh.mediaImage = (ThreadedImageView) findViewById(R.id.media_image);
        vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);       
		vh.mediaImage.setChildImageSize(50, 50);
		vh.mediaImage.setChildImage(R.drawable.play_circle_icon);
		
        // The image fills the width at a height of 250, or 150 in landscape, where the header bar
        // is also hidden.
        int height = 250;
        if (Utils.isLandscapeMode(context)) {
        	height = 150;
        }
        vh.mediaImage.initFillHorizontal(null, null, height);
        
        
        vh.avatarGloss = (ImageView) findViewById(R.id.avatar_gloss);
        vh.avatarGloss.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal_gloss));
        vh.avatarGloss.setVisibility(View.GONE);
        
        vh.statsContainer = (RelativeLayout) findViewById(R.id.stats_container);
        vh.statsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_background2x));
        
        vh.playImage = (ImageView) findViewById(R.id.play_image);
        vh.playImage.setImageDrawable(getResources().getDrawable(R.drawable.stats_play_icon2x));
        vh.playCountTxt = (TextView) findViewById(R.id.play_count_text);

        vh.likeImage = (ImageView) findViewById(R.id.like_image);
        vh.likeImage.setImageDrawable(getResources().getDrawable(R.drawable.like_icon_gray2x));  
        vh.likeCountTxt = (TextView) findViewById(R.id.like_count_text);

        vh.commentsImage = (ImageView) findViewById(R.id.comments_image);
        vh.commentsImage.setImageDrawable(getResources().getDrawable(R.drawable.comments_icon_gray2x));
        vh.commentCountTxt = (TextView) findViewById(R.id.comments_count_text);
        
        
		// extras must carry the guid; initiator is optional, and only the value "unlock" has any
		// effect, in checkForQrUnlock.
		guid = extras.getString("com.zalralor.application.guid");
		initiator = extras.getString("com.zalralor.application.initiator");
	
		// Must run after guid and initiator are read, since it may record this video as unlocked.
		checkForQrUnlock();
		
		headerBar = (UtilityBar)	findViewById(R.id.header_bar);
	    headerBar.setIsHeaderBar(true);
	    headerBar.setLikeButton(true);
	    headerBar.setController("VideosViewController");
		headerBar.setHeaderTitle(getString(R.string.videos));
		headerBar.configure(confMan.getCommentType("video"), guid, parentId);
		
		if (Utils.isLandscapeMode(context)) {
        	headerBar.setVisibility(View.GONE);
        }
		
	    utilityBar = (UtilityBar)	findViewById(R.id.utility_bar);
	    utilityBar.setCommentButton(true);
	    utilityBar.setSharingButton(true);
	    utilityBar.setFavoriteButton(true);
	    utilityBar.setCommentPostingListener(this);
	    utilityBar.setController("VideoDetailViewController");
	    utilityBar.configure(confMan.getCommentType("video"), guid, parentId);
	    
		getVideoDetail();
	}
	
	/**
	 * Loads the lock model saved under the band id plus a fixed suffix, or starts an empty one
	 * when no file exists. When the screen was opened with initiator "unlock" and a guid, the
	 * video's id is stored as CONTENT_UNLOCKED and the model is written back to the same file, so
	 * getVideoState later reads that stored state.
	 */
	private void checkForQrUnlock() {
		
		//Try to read previously unlocked videos from file
		StringBuffer sb = new StringBuffer(confMan.getBandId()).append("vlf237459283");
		Object file = FileSystemAccessor.getInstance().getReadFileToObject(context, sb.toString());
		if (file != null) {
			lockModel = (VideosListAdapterAbstract.VideosLockModel) file;
		} else { //Create a new one
			lockModel = new VideosListAdapterAbstract.VideosLockModel();
		}
		
		if (!Utils.isEmpty(initiator) && initiator.equals("unlock") && !Utils.isEmpty(guid)) {
			
			if ( !lockModel.videosMap.containsKey(guid) ) {
				
				// Mark the video as unlocked from QR
				lockModel.videosMap.put(Long.parseLong(guid), LockedItemModel.CONTENT_UNLOCKED);
				FileSystemAccessor.getInstance().putObjectToFile(context, sb.toString(), lockModel);
			}
		}
	}
	
	/**
	 * Shows the spinner and requests the detail feed; the answer arrives through onDataReady or
	 * onDataError.
	 */
	private void getVideoDetail() {
		
		progress.setVisibility(View.VISIBLE);
        String url = confMan.getVideosDetailUrl(guid);
        Cache.getInstance().getFeed(url, context, false, "Videos", this);
    }
    
    @Override
	public void onDataReady (Object data) {
        // The video is looked up by guid; a feed without it is handled like a failed request.
        dataModel = (VideosDataModel) data;
        item = dataModel.getVideo(guid);
		
        // Both outcomes are posted to handler, so the view changes run there rather than inside
        // this callback.
        if (item!=null) 
        	handler.post(detailsReady);
		else
			handler.post(error);
	}
	
	@Override
	public void onDataError (Exception e) {
		handler.post(error);
	}
	
	/**
	 * Only hides the spinner; no message is shown and the title and gloss stay hidden.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	
	private Runnable detailsReady = new Runnable() {
		
		public void run() {
			
			// A locked video opens the QR screen when tapped; any other state plays it.
			int state = getVideoState();
			switch (state) {
				case LockedItemModel.CONTENT_LOCKED:
					// Locked video
					vh.mediaImage.setChildImage(R.drawable.lock_icon);
					 
					vh.mediaImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							launchQR();
						}
					});
	        		break;
	        	default: 
	        		vh.mediaImage.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					playVideo();
	    				}
	    			});
	        	break;
			}
			
			description = item.getValue("description");
			buyUrl = item.getValue("buy_url");
			
			// Tabs are built after description and buyUrl are set, because the Description tab's
			// intent copies their values.
			createTabs();
			
			String videoTitle = item.getValue("title");
			String avatarUrl = item.getValue("fullsize");
			String playCnt = item.getValue("plays");
			String likeCnt = item.getValue("likes");
			String commentCnt = item.getValue("total_comments");
			
			ThreadedImageView avatar = (ThreadedImageView) findViewById(R.id.media_image);
			avatar.setImageUrl(avatarUrl);
            vh.avatarGloss.setVisibility(View.VISIBLE);
            vh.title.setText(videoTitle);
			vh.titleWrapper.setVisibility(View.VISIBLE);

			vh.playCountTxt.setText(playCnt);
			vh.likeCountTxt.setText(likeCnt);
			vh.commentCountTxt.setText(commentCnt);
	        
	     // sharing stuff
        	headerBar.setSharingParams(videoTitle, videoTitle, "like", "Videos");
        	utilityBar.setSharingParams(videoTitle, videoTitle, "text/html", "Videos");
            
			progress.setVisibility(View.GONE);		
		}
	};
	
	/**
	 * Rebuilds both tabs from scratch: Comments for this guid, and Description carrying
	 * description and buyUrl.
	 */
	private void createTabs() {
    	
		//Reset tabs, selecting the Comments tab first
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		//Comments
		Intent intent = new Intent(context, Comments.class);
	    intent.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
	    intent.putExtra("com.zalralor.application.guid", guid);
	    // a rebuilt tab after a post starts Comments anew, so the new comment is fetched
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	    TabView tabView = new TabView(this);
		String caption = getString(R.string.comments);
		tabView.init(caption, 0);
	    mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
	    
	    // Description tab
	    Intent descriptionIntent = new Intent(context, VideosPreviewDescription.class);
	    // Example: an empty description with title "Intro" gives the Description tab the text
	    // "Intro".
	    if (item!=null && Utils.isEmpty(description))
            description = item.getValue("title");
	    descriptionIntent.putExtra("com.zalralor.application.description", description);
	    descriptionIntent.putExtra("com.zalralor.application.buyUrl", buyUrl);
	    	
	    TabView descriptionTabView = new TabView(this);
		caption = getString(R.string.description);
		descriptionTabView.init(caption, 1);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(descriptionTabView).setContent(descriptionIntent));
	   
	  //Restore the previously selected tab, if any
	    if (lastSelectedIdx != null) {
	    	mTabHost.setCurrentTab(lastSelectedIdx);
	    	// Cleared so that later rebuilds, such as after a comment post, open on the Comments
	    	// tab.
	    	lastSelectedIdx = null;
	    } else {
	    	mTabHost.setCurrentTab(0);
	    }
	}
	
	/**
	 * Opens QRLaunch with the video's numeric id; a missing or non-numeric id makes the tap do
	 * nothing.
	 */
	private void launchQR () {
		
		Long videoId;
		try {
			videoId = Long.parseLong(item.getValue("id"));
		} catch (Exception e) {
			return;
		}
		
	    Intent intent = new Intent(context, QRLaunch.class);
	    intent.putExtra("com.zalralor.application.id", videoId);
	    startActivity(intent);
		
	}
	
	/**
	 * Uses the Brightcove player when both bc_token and bc_video_id are present; otherwise opens
	 * url if some app handles ACTION_VIEW for it; otherwise, or if anything throws, such as a
	 * non-numeric bc_video_id, shows a toast. Music is paused and the play logged only after an
	 * activity was started.
	 */
	private void playVideo () {

		String bcToken = item.getValue("bc_token");
		String bcVideoId = item.getValue("bc_video_id");
		String url = item.getValue("url");
		
		try {

			if (!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId)) {
				
				Intent intent = new Intent(context, BcPlayer.class);
	   			intent.putExtra("com.zalralor.application.videoId", Long.parseLong(bcVideoId));
	   			intent.putExtra("com.zalralor.application.APIToken", bcToken);
	   			startActivity(intent);
	   			
	   			pauseMusic();
	   			logVideoPlay();
	   			
			} else if (!Utils.isEmpty(url) && Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(url))) {
			
				Intent videoPlayerIntent;
				
				if (url.contains("youtube") || url.contains("dailymotion") || url.contains("vimeo")) {
					videoPlayerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else {
					videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
					videoPlayerIntent.setDataAndType(Uri.parse(url), "video/*");
				}
				
		    	startActivity(videoPlayerIntent);
		    	
		    	pauseMusic();
		    	logVideoPlay();
		    	
			} else {
				Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void  onCommentPostedSuccessfully  (String  deviceId, String  guid, String  parentId, String  commentType) {
		createTabs();
	}
	
	/**
	 * Sends the play-count request on a new named thread so the network call stays off the calling
	 * thread; the response is ignored.
	 */
	private void logVideoPlay () {
		
			Thread t = new Thread(StringHelper.buildString(TAG, "->", "logVideoPlay()")) {
			public void run() {
				
				String url = confMan.getVideoClickUrl(item.getValue("id"));
				HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.makeHttpGetRequestGetString(url);
			}
		};
		t.start();
	}
	
	private void pauseMusic() {
		
		// Pauses the shared music streamer only when the configuration starts music at startup and
		// a streamer exists.
		if (confMan.isMusicAtStartUp() && MediaPlayerLayout.mediaStreamer != null) {
			MediaPlayerLayout.mediaStreamer.pause();
		}
	}
		
	/**
	 * Returns 0 when hidden is empty or "0". Otherwise a state stored in lockModel for the video's
	 * id wins over the feed value; example: hidden "1" with id "42" gives the stored state for 42
	 * if there is one, else 1.
	 */
	private int getVideoState() {
		
		String val = item.getValue("hidden");
		int state = 0;
		if (!Utils.isEmpty(val) && !val.equals("0")) {
			
			Long videoId = null;
			try {
				videoId = Long.parseLong(item.getValue("id"));
			} catch (Exception e) {}
			
			// A stored lock state overrides the feed's hidden value
			if ( videoId != null && ( lockModel.videosMap.get(videoId) != null ) ) {
				state = lockModel.videosMap.get(videoId);
			} else {
				state = Integer.valueOf(val);
			}
        }
		
		return state;
	}
}
