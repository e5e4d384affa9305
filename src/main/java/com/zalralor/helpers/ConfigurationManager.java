/*
 * Reads the app's settings from resources and builds every server URL from one base. getServerUrl
 * always ends in a slash. url appends a path and name/value query pairs, encoding each value, and
 * resolve puts the same base in front of relative URLs found in resources. Lookups in the
 * key:value arrays fall back to the key itself. Nothing is cached, so a changed preference applies
 * to the next URL built.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.zalralor.app_1912.R;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * The app's settings, read from the shipped values (res/values/config.xml), and the URLs of the
 * app's server. The preference "server_url" is read before the shipped server URL.
 */
public class ConfigurationManager {

	/**
	 * The application context, so a kept manager doesn't hold on to a screen.
	 */
	private Context context;
	private Resources res;

	public ConfigurationManager(Context context) {
		this.context = context.getApplicationContext();
		this.res = context.getResources();
	}

	/**
	 * One id for this install, made on first use and kept in the preferences.
	 */
	public String getDeviceId() {
		// Reads the shared preferences afresh on each call, so every manager sees the same stored
		// id.
		PreferenceManager prefMan = new PreferenceManager(context);
		String id = prefMan.getStringPreference("device_id");
		// A blank stored id counts as missing and is replaced by a new random UUID, which is saved
		// at once.
		if (Utils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefMan.setStringPreference("device_id", id);
		}
		return id;
	}

	public String getServerUrl() {
		String url = new PreferenceManager(context).getStringPreference("server_url");
		if (Utils.isEmpty(url)) {
			url = res.getString(R.string.server_url);
		}
		// The trailing slash lets paths be appended directly: a stored "abc" gives "abc/", while
		// "abc/" stays as it is.
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * A setting's URL: empty stays empty, a relative one is resolved against the server URL.
	 */
	private String resolve(String url) {
		// Anything starting with "http", which includes "https", is taken as absolute and kept. A
		// relative "bg.png" becomes the server URL followed by "bg.png".
		if (Utils.isEmpty(url) || url.startsWith("http")) {
			return url;
		}
		return getServerUrl() + url;
	}

	private String url(String path, String... params) {
		// The path is appended as given, and only the parameter values are encoded.
		StringBuilder sb = new StringBuilder(getServerUrl()).append(path);
		// Params come as name, value pairs: the first pair opens the query with "?" and later ones
		// add "&". A trailing name without a value is dropped, so ("a", "1", "b") gives path?a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(encode(params[i + 1]));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null value is sent as empty, so ("item", null) gives item=. Form encoding turns a
			// space into + and & into %26.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Looks the key up in a string array of "key:value" items.
	 */
	private String lookup(int arrayId, String key) {
		for (String item : res.getStringArray(arrayId)) {
			// Splits at the first colon only, so "fanwall:Fan Wall: live" gives "Fan Wall: live"
			// for the key "FANWALL", since keys are compared ignoring case.
			int i = item.indexOf(':');
			if (item.substring(0, i).equalsIgnoreCase(key)) {
				return item.substring(i + 1);
			}
		}
		// An unknown key comes back unchanged, so a caller always has something to show.
		return key;
	}

	public String getBandId() {
		return res.getString(R.string.band_id);
	}

	public String getCommentType(String key) {
		return lookup(R.array.comment_types, key);
	}

	public String getTitle(String key) {
		return lookup(R.array.titles, key);
	}

	public String getFanwallStyle() {
		return res.getString(R.string.fanwall_style);
	}

	public String getFanwallBackgroundUrl() {
		// These background URLs may be absolute or relative to the server, and an empty one stays
		// empty.
		return resolve(res.getString(R.string.fanwall_background_url));
	}

	public String getTopuserBackgroundUrl() {
		return resolve(res.getString(R.string.topuser_background_url));
	}

	public String getLocationsBackgroundUrl() {
		return resolve(res.getString(R.string.locations_background_url));
	}

	public boolean isMusicAtStartUp() {
		return res.getBoolean(R.bool.music_at_startup);
	}

	public String getMusicStreamUrl() {
		return resolve(res.getString(R.string.music_stream_url));
	}

	public int getColor(int colorId) {
		return res.getColor(colorId);
	}

	public int getListColorEven() {
		return getColor(R.color.list_color_even);
	}

	public int getListColorOdd() {
		return getColor(R.color.list_color_odd);
	}

	// comments

	public String getCommentsUrl(String commentType, String itemId, String parentId, int sortingType) {
		// Every value is encoded, and getDeviceId reads, or on first use creates, the device id
		// each time.
		return url("comments", "type", commentType, "item", itemId, "parent", parentId,
				"sort", Integer.toString(sortingType), "device", getDeviceId());
	}

	public String getCommentPostUrl() {
		return url("comments/post");
	}

	public String getLikeUrl() {
		return url("like");
	}

	public String getLocationLoggerUrl() {
		return url("location/log");
	}

	// friends

	public String getFriendsDeleteUrl(String deviceId) {
		// Here the device id goes into the path, which url doesn't encode, so it is encoded before
		// the path is built.
		return url("friends/" + encode(deviceId) + "/delete");
	}

	public String getFriendsFindUrl(String type) {
		return url("friends/find", "type", type);
	}

	public String getFriendsInviteUrl(String type) {
		return url("friends/invite", "type", type);
	}

	// social accounts

	public String getCommentsLoginTwitterUrl(String post, String follow) {
		return url("twitter/login", "post", post, "follow", follow);
	}

	public String getCommentsLoginResetTwitterUrl() {
		// The reset is tied to this install through its device id.
		return url("twitter/reset", "device", getDeviceId());
	}

	public String getFoursquareVerifyUrl(String post, String follow) {
		return url("foursquare/verify", "post", post, "follow", follow);
	}

	public String getFoursquareResetUrl() {
		return url("foursquare/reset", "device", getDeviceId());
	}

	public String getFacebookLoginUrl() {
		return url("fbandroid/login");
	}

	public String getFacebookVerifyUrl(String uid) {
		return url("fbandroid/verify", "uid", uid, "device", getDeviceId());
	}

	public String getSocialAccountUrl(String userId, String type) {
		return url("social/profile", "user", userId, "type", type);
	}

	public String getTwitterAccountUrlByUsername(String userName) {
		return url("social/twitter", "name", userName);
	}

	public String getCheckinLocationsUrl(String type, String radius) {
		return url("checkin/venues", "type", type, "radius", radius);
	}

	public String getCheckinCheckinUrl(String type, String venueId) {
		return url("checkin/checkin", "type", type, "venue", venueId);
	}

	// locations and videos

	public String getLocationsUrl() {
		// The band id from resources is sent as the band parameter.
		return url("locations", "band", getBandId());
	}

	public String getLocationsDetailUrl(String id) {
		return url("locations/detail", "id", id);
	}

	public String getVideosUrl() {
		return url("videos", "band", getBandId());
	}

	public String getVideosDetailUrl(String guid) {
		return url("videos/detail", "id", guid);
	}

	public String getVideoClickUrl(String id) {
		return url("videos/click", "id", id, "device", getDeviceId());
	}

	/**
	 * Brightcove's media API: the stream URL of a video, asked for with the account's token.
	 */
	public String getBrightcoveMediaUrl(long videoId, String token) {
		// This one is built by hand rather than with url: the query goes on the resolved API
		// address, and only the token is encoded, the id being a plain number.
		return resolve(res.getString(R.string.brightcove_api_url)) + "?video_id=" + videoId + "&token=" + encode(token);
	}
}
