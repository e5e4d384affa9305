/*
 * Builds a bar from a title and a spinner, then adds each button lazily when the screen turns it
 * on. Every button's handler reads fields set earlier by configure, setController,
 * setSharingParams, setContactItem and setUploadPictureUri. Comment and like requests run on new
 * threads and report back through the main-looper handler, which hides the spinner, shows a toast
 * and updates the buttons. Favourites use no network: each is a boolean preference keyed by
 * comment type and item id.
 */
package com.zalralor.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1912.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A screen's header (title and progress spinner) or utility bar, with the buttons that the
 * screen turns on. configure names the item that comments, likes and favourites are for.
 */
public class UtilityBar extends LinearLayout {

	public static final String TAG = UtilityBar.class.getName();
	/**
	 * The hosting activity gets the picked image back under this request code; the bar itself only
	 * reads the path passed to setUploadPictureUri.
	 */
	public static final int PICK_PICTURE_REQUEST = 1001;

	/**
	 * Posts network results back to the main thread, where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ConfigurationManager confMan;
	private TextView title;
	private ProgressBar progress;
	private Button refreshButton;
	private Button likeButton;
	private Button commentButton;
	private Button uploadButton;
	private Button shareButton;
	private Button favoriteButton;
	private Button contactButton;

	/**
	 * Set by configure and read when a button is used, so configure must run before comments,
	 * likes or favourites.
	 */
	private String commentType;
	private String itemId;
	private String parentId;
	private String controller;
	private String shareTitle;
	private String shareText;
	private String shareType;
	private String shareSection;
	private String uploadPicturePath;
	private DataRow contactItem;
	private OnUserActionCommentPost commentPostingListener;

	public UtilityBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		confMan = new ConfigurationManager(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		title = new TextView(context);
		title.setId(R.id.header_title);
		title.setTextColor(ThemeManager.Button.textColor());
		title.setVisibility(GONE);
		// Zero width with weight 1 lets the title take the space the spinner and buttons leave;
		// buttons added later go after it, at the right end.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		addView(progress);
		// getCurrent takes the state list's drawable for its current state, which gives the bar a
		// fixed background.
		setBackgroundDrawable(ThemeManager.getListColorStates(1, Boolean.FALSE).getCurrent());
	}

	public void setIsHeaderBar(boolean isHeaderBar) {
		title.setVisibility(isHeaderBar ? VISIBLE : GONE);
		if (isHeaderBar) {
			// The header background is set only when turning the header on; turning it off later
			// leaves whatever background is there.
			setBackgroundDrawable(ThemeManager.getNavigationBackground(Boolean.FALSE));
		}
	}

	public void setHeaderTitle(String text) {
		title.setText(text);
	}

	public String getHeaderTitle() {
		return title.getText().toString();
	}

	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
	}

	/**
	 * The item that the bar's comments, likes and favourites are for.
	 */
	public void configure(String commentType, String itemId, String parentId) {
		this.commentType = commentType;
		this.itemId = itemId;
		this.parentId = parentId;
		if (favoriteButton != null) {
			// The favourite mark is read back for the new item. This runs only if the button
			// already exists, so setFavoriteButton must come before configure for the mark to
			// show.
			favoriteButton.setSelected(new PreferenceManager(getContext()).getBooleanPreference(favoriteKey()));
		}
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	/**
	 * Adds the button on first use; off hides it.
	 */
	private Button button(Button button, boolean on, int id, int textId, OnClickListener listener) {
		// A button is created only on the first call with on true. Later calls reuse it, so the
		// id, text and listener from that first call stay.
		if (button == null && on) {
			button = new Button(getContext());
			button.setId(id);
			button.setText(textId);
			button.setTextColor(ThemeManager.Button.textColor());
			button.setBackgroundDrawable(ThemeManager.getTabBackground());
			button.setOnClickListener(listener);
			addView(button);
		}
		// A call with on false before any true call returns null and adds nothing, so the field
		// stays null.
		if (button != null) {
			button.setVisibility(on ? VISIBLE : GONE);
		}
		return button;
	}

	// refresh

	public void setRefreshButton(boolean on) {
		// Added with no listener; setRefreshListener supplies one.
		refreshButton = button(refreshButton, on, R.id.refresh_button, R.string.refresh, null);
	}

	public void setRefreshListener(OnClickListener listener) {
		// This and the two refresh setters below need setRefreshButton(true) first, because before
		// that the field is null.
		refreshButton.setOnClickListener(listener);
	}

	public void setRefreshButtonEnabled(boolean enabled) {
		refreshButton.setEnabled(enabled);
	}

	public void setRefreshButtonVisibility(int visibility) {
		refreshButton.setVisibility(visibility);
	}

	// comments, with a picture from the gallery

	public void setCommentButton(boolean on) {
		commentButton = button(commentButton, on, R.id.comment_button, R.string.comment, new OnClickListener() {
			public void onClick(View v) {
				showCommentDialog();
			}
		});
	}

	public void setCommentPostingListener(OnUserActionCommentPost listener) {
		commentPostingListener = listener;
	}

	public void setUploadOption(boolean on) {
		uploadButton = button(uploadButton, on, R.id.upload_button, R.string.photo, new OnClickListener() {
			public void onClick(View v) {
				// Opens the gallery through startActivityForResult, which needs the bar's context
				// to be an Activity.
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) getContext()).startActivityForResult(pick, PICK_PICTURE_REQUEST);
			}
		});
	}

	/**
	 * The picture file that goes with the next comment.
	 */
	public void setUploadPictureUri(String path) {
		uploadPicturePath = path;
		// Selected shows that a picture is attached; this needs setUploadOption(true) first,
		// because before that uploadButton is null.
		uploadButton.setSelected(path != null);
	}

	private void showCommentDialog() {
		final EditText edit = new EditText(getContext());
		edit.setId(R.id.comment_edit);
		edit.setHint(R.string.comment_hint);
		new AlertDialog.Builder(getContext()).setTitle(R.string.comment).setView(edit)
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Blank or whitespace-only text posts nothing and shows no message.
						String text = edit.getText().toString().trim();
						if (text.length() > 0) {
							postComment(text);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void postComment(String text) {
		final String deviceId = confMan.getDeviceId();
		// Copied now, so a configure call while the request runs can't change what the listener is
		// told.
		final String type = commentType, item = itemId, parent = parentId;
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", deviceId));
		params.add(new BasicNameValuePair("comment_type", type));
		params.add(new BasicNameValuePair("item_id", item));
		params.add(new BasicNameValuePair("parent_id", parent));
		params.add(new BasicNameValuePair("comment", text));
		// Taken at post time and compared again later, so a picture chosen meanwhile isn't
		// cleared.
		final String picture = uploadPicturePath;
		setProgressVisibility(VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				String result = null;
				try {
					if (picture != null) {
						// The file is read whole and sent as one Base64 field with no line breaks,
						// after the text fields.
						byte[] bytes = Files.readAllBytes(new File(picture).toPath());
						params.add(new BasicNameValuePair("picture", Base64.encodeToString(bytes, Base64.NO_WRAP)));
					}
					result = HttpClient.getInstance(getContext()).postRequest(confMan.getCommentPostUrl(), params);
				} catch (Exception e) {
					// the picture can't be read: nothing is posted
				}
				// Only the exact reply "true" counts as posted; a null result or any other text
				// shows the error toast.
				final boolean posted = "true".equals(result);
				handler.post(new Runnable() {
					public void run() {
						setProgressVisibility(GONE);
						Toast.makeText(getContext(), posted ? R.string.comment_posted : R.string.error_posting_comment,
								Toast.LENGTH_SHORT).show();
						if (posted) {
							// The attachment is cleared only if it is still the one just sent.
							if (picture != null && picture.equals(uploadPicturePath)) {
								setUploadPictureUri(null);
							}
							if (commentPostingListener != null) {
								commentPostingListener.onCommentPostedSuccessfully(deviceId, item, parent, type);
							}
						}
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "postComment()")).start();
	}

	// like

	public void setLikeButton(boolean on) {
		likeButton = button(likeButton, on, R.id.like_button, R.string.like, new OnClickListener() {
			public void onClick(View v) {
				like();
			}
		});
	}

	private void like() {
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", confMan.getDeviceId()));
		params.add(new BasicNameValuePair("comment_type", commentType));
		params.add(new BasicNameValuePair("item_id", itemId));
		params.add(new BasicNameValuePair("controller", controller));
		// Disabled during the request, so repeated taps don't send several likes.
		likeButton.setEnabled(false);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// As with comments, only the exact reply "true" counts as a like.
				final boolean liked = "true".equals(HttpClient.getInstance(getContext()).postRequest(confMan.getLikeUrl(), params));
				handler.post(new Runnable() {
					public void run() {
						// On success the button stays selected and disabled; on failure it is
						// unselected and enabled again for another try.
						likeButton.setSelected(liked);
						likeButton.setEnabled(!liked);
						Toast.makeText(getContext(), liked ? R.string.liked : R.string.error_liking, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, StringHelper.buildString(TAG, "->", "like()")).start();
	}

	// sharing

	public void setSharingButton(boolean on) {
		shareButton = button(shareButton, on, R.id.share_button, R.string.share, new OnClickListener() {
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType(shareType);
				// The subject reads section, ": ", title, so "Videos" and "Live" give "Videos:
				// Live". All share values are read at tap time.
				send.putExtra(Intent.EXTRA_SUBJECT, StringHelper.buildString(shareSection, ": ", shareTitle));
				send.putExtra(Intent.EXTRA_TEXT, shareText);
				getContext().startActivity(send);
			}
		});
	}

	public void setSharingParams(String title, String text, String type, String section) {
		shareTitle = title;
		shareText = text;
		shareType = type;
		shareSection = section;
	}

	// favourite, kept in the preferences

	public void setFavoriteButton(boolean on) {
		favoriteButton = button(favoriteButton, on, R.id.favorite_button, R.string.favorite, new OnClickListener() {
			public void onClick(View v) {
				// Toggles from the button's own selected state, then stores the result, so
				// configure can show it again for this item.
				boolean favorite = !v.isSelected();
				new PreferenceManager(getContext()).setBooleanPreference(favoriteKey(), favorite);
				v.setSelected(favorite);
			}
		});
	}

	private String favoriteKey() {
		// For example, type "video" and id "42" give "favorite:video:42", so items of different
		// types with the same id stay apart.
		return StringHelper.buildString("favorite:", commentType, ":", itemId);
	}

	// contact

	public void setContactOption(boolean on) {
		contactButton = button(contactButton, on, R.id.contact_button, R.string.contact, new OnClickListener() {
			public void onClick(View v) {
				// The phone is read at tap time, so setContactItem must have run first.
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactItem.getValue("phone"))));
			}
		});
	}

	/**
	 * The row whose phone the contact button dials; without a phone the button is off.
	 */
	public void setContactItem(DataRow item) {
		contactItem = item;
		// Needs setContactOption(true) first; a missing or empty phone disables the button.
		contactButton.setEnabled(!Utils.isEmpty(item.getValue("phone")));
	}
}
