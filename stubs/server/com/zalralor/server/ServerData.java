// The state of the stand-in for the app's server (see AppServer), used by the tests and the start class.
package com.zalralor.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's data, loaded from data.json, and what the app posts on top of it. Answers are JSON
 * text or "true"/"false"; URLs keep their ${server} prefix, which AppServer replaces.
 */
class ServerData {

	private final JSONObject data;
	private final List<JSONObject> comments = new ArrayList<>();
	/** device id -> its last logged latitude and longitude */
	private final Map<String, double[]> deviceLocations = new HashMap<>();
	/** "type/account/venue" -> number of check-ins */
	private final Map<String, Integer> checkins = new HashMap<>();
	/** where posted pictures go, served as uploads/<id>.png */
	final File uploads;

	ServerData(File file) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONArray list = data.getJSONArray("comments");
		for (int i = 0; i < list.length(); i++) {
			comments.add(list.getJSONObject(i));
		}
		uploads = Files.createTempDirectory("appserver-uploads").toFile();
	}

	// comments

	String comments(String type, String item, String parent, String sort, String device) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : comments) {
			if (c.optString("comment_type").equals(type) && c.optString("item_id").equals(item)
					&& c.optString("parent_id").equals(parent == null ? "0" : parent)) {
				rows.add(commentRow(c));
			}
		}
		rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		double[] here = deviceLocations.get(device);
		if ("-1".equals(sort) && here != null) {
			// a stable sort: comments without a location stay last, newest first
			rows.sort(Comparator.comparingDouble(r -> r.optString("lat").isEmpty() ? Double.MAX_VALUE
					: km(here[0], here[1], r.optDouble("lat"), r.optDouble("lon"))));
		}
		return new JSONArray(rows).toString();
	}

	private JSONObject commentRow(JSONObject c) throws JSONException {
		JSONObject row = new JSONObject(c.toString());
		JSONObject device = device(c.optString("device_id"));
		String photo = c.optString("photo");
		int replies = 0;
		for (JSONObject other : comments) {
			if (other.optString("parent_id").equals(c.getString("id"))) {
				replies++;
			}
		}
		return row.put("nickname", device.optString("nickname")).put("pic", device.optString("pic"))
				.put("guid", photo.isEmpty() ? "" : c.getString("id")).put("thumbnail", photo).put("photo", photo)
				.put("lat", c.optString("lat")).put("lon", c.optString("lon")).put("replies", Integer.toString(replies));
	}

	String postComment(Map<String, String> p) throws IOException, JSONException {
		String text = p.getOrDefault("comment", "").trim();
		if (text.isEmpty()) {
			return "false";
		}
		int id = 0;
		for (JSONObject c : comments) {
			id = Math.max(id, Integer.parseInt(c.getString("id")));
		}
		String guid = Integer.toString(id + 1);
		JSONObject c = new JSONObject().put("id", guid).put("comment_type", p.get("comment_type"))
				.put("item_id", p.get("item_id")).put("parent_id", p.getOrDefault("parent_id", "0"))
				.put("device_id", p.get("device_id")).put("comment", text)
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		String picture = p.get("picture");
		if (picture != null && !picture.isEmpty()) {
			Files.write(new File(uploads, guid + ".png").toPath(), Base64.getMimeDecoder().decode(picture));
			c.put("photo", "${server}uploads/" + guid + ".png");
		}
		comments.add(c);
		return "true";
	}

	String logLocation(Map<String, String> p) {
		deviceLocations.put(p.get("device_id"), new double[] {
				Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")) });
		return "true";
	}

	String like(Map<String, String> p) throws JSONException {
		JSONObject video = find(data.getJSONArray("videos"), "id", p.get("item_id"));
		if ("Videos".equals(p.get("comment_type")) && video != null) {
			count(video, "likes");
		}
		return "true";
	}

	private JSONObject device(String id) throws JSONException {
		JSONObject device = data.getJSONObject("devices").optJSONObject(id);
		return device != null ? device : data.getJSONObject("guest");
	}

	// friends

	String friends(String deviceId, String list) throws JSONException {
		JSONObject lists = data.getJSONObject("friends").optJSONObject(deviceId);
		JSONArray ids = lists == null ? null : lists.optJSONArray(list);
		JSONArray rows = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject device = device(ids.getString(i));
			rows.put(new JSONObject().put("device_id", ids.getString(i))
					.put("nickname", device.optString("nickname")).put("pic", device.optString("pic")));
		}
		return rows.toString();
	}

	String deleteFriends(String deviceId, String deleteIds) throws JSONException {
		JSONObject lists = data.getJSONObject("friends").optJSONObject(deviceId);
		List<String> gone = Arrays.asList(deleteIds == null ? new String[0] : deleteIds.split(","));
		for (String name : new String[] { "followings", "blocked" }) {
			JSONArray ids = lists == null ? null : lists.optJSONArray(name);
			JSONArray kept = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (!gone.contains(ids.getString(i))) {
					kept.put(ids.getString(i));
				}
			}
			if (ids != null) {
				lists.put(name, kept);
			}
		}
		return "true";
	}

	/** The outside friends of the Twitter or Facebook account that the credentials name. */
	String findFriends(Map<String, String> p) throws JSONException {
		JSONObject user = socialUser(p);
		if (user == null) {
			return "false";
		}
		JSONArray friends = user.getJSONArray("friends");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < friends.length(); i++) {
			JSONObject f = friends.getJSONObject(i);
			rows.put(new JSONObject(f.toString()).put("invited", f.optString("invited", "0")));
		}
		return rows.toString();
	}

	String invite(Map<String, String> p) throws JSONException {
		JSONObject user = socialUser(p);
		if (user == null) {
			return "false";
		}
		List<String> ids = Arrays.asList(p.getOrDefault("friend_list", "").split(","));
		JSONArray friends = user.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			if (ids.contains(friends.getJSONObject(i).getString("twitter_id"))) {
				friends.getJSONObject(i).put("invited", "1");
			}
		}
		return "true";
	}

	private JSONObject socialUser(Map<String, String> p) throws JSONException {
		String type = p.getOrDefault("type", p.get("service_type"));
		return "facebook".equals(type) ? account("facebook", p.get("fbuid"), "session", p.get("session"))
				: account("twitter", p.get("username"), "password", p.get("password"));
	}

	// accounts

	/** The account of that section (twitter, foursquare, facebook) whose secret matches, or null. */
	JSONObject account(String section, String id, String secretKey, String secret) throws JSONException {
		JSONObject account = account(section, id);
		return account != null && account.optString(secretKey).equals(secret) ? account : null;
	}

	/** The account of that section with that key, or with that "id". */
	JSONObject account(String section, String id) throws JSONException {
		JSONObject accounts = section == null ? null : data.optJSONObject(section);
		for (Iterator<String> keys = accounts == null ? null : accounts.keys(); keys != null && keys.hasNext();) {
			String key = keys.next();
			JSONObject account = accounts.getJSONObject(key);
			if (key.equals(id) || account.optString("id").equals(id)) {
				return account;
			}
		}
		return null;
	}

	// check-in

	String venues(Map<String, String> p) throws JSONException {
		double lat = Double.parseDouble(p.get("lat"));
		double lon = Double.parseDouble(p.get("lon"));
		double radius = Double.parseDouble(p.getOrDefault("radius", "1"));
		JSONArray venues = data.getJSONArray("venues");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < venues.length(); i++) {
			JSONObject v = venues.getJSONObject(i);
			if (km(lat, lon, v.getDouble("geolat"), v.getDouble("geolong")) <= radius) {
				JSONObject row = new JSONObject(v.toString());
				row.remove("badge");
				rows.put(row);
			}
		}
		return rows.toString();
	}

	/**
	 * A check-in scores the points of the data's rule; an account's first one at a venue also
	 * scores the first visit bonus and earns the venue's badge.
	 */
	String checkin(Map<String, String> p) throws JSONException {
		boolean facebook = "facebook".equals(p.get("type"));
		String userId = facebook ? p.get("fbuid") : p.get("username");
		JSONObject user = facebook ? account("facebook", userId, "session", p.get("session"))
				: account("foursquare", userId, "password", p.get("password"));
		JSONObject venue = find(data.getJSONArray("venues"), "id", p.get("venue"));
		if (user == null || venue == null) {
			return new JSONObject().put("error", user == null ? "Unknown account" : "Unknown venue").toString();
		}
		int count = checkins.merge(p.get("type") + "/" + userId + "/" + venue.getString("id"), 1, Integer::sum);
		JSONObject rule = data.getJSONObject("checkin");
		String name = venue.getString("name");
		JSONArray badges = new JSONArray();
		JSONArray scores = new JSONArray();
		scores.put(new JSONObject().put("points", rule.getString("points"))
				.put("icon", rule.getString("icon")).put("message", rule.getString("points_message")));
		if (count == 1) {
			scores.put(new JSONObject().put("points", rule.getString("first_points"))
					.put("icon", rule.getString("icon")).put("message", rule.getString("first_message").replace("{venue}", name)));
			if (venue.has("badge")) {
				badges.put(venue.getJSONObject("badge"));
			}
		}
		return new JSONObject().put("error", "")
				.put("message", rule.getString("message").replace("{venue}", name).replace("{count}", Integer.toString(count)))
				.put("badges", badges).put("scores", scores).toString();
	}

	// locations and videos

	String locations(String band, String id) throws JSONException {
		return rows("locations", band, id).toString();
	}

	String videos(String band, String id) throws JSONException {
		JSONArray rows = rows("videos", band, id);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			row.remove("bc_stream");
			int total = 0;
			for (JSONObject c : comments) {
				if (c.optString("comment_type").equals("Videos") && c.optString("item_id").equals(row.getString("id"))) {
					total++;
				}
			}
			row.put("total_comments", Integer.toString(total));
		}
		return rows.toString();
	}

	/** Copies of the band's items of that section, or of the one with that id. */
	private JSONArray rows(String section, String band, String id) throws JSONException {
		JSONArray items = data.getJSONArray(section);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (id != null ? item.getString("id").equals(id) : data.getString("band_id").equals(band)) {
				rows.put(new JSONObject(item.toString()));
			}
		}
		return rows;
	}

	String videoClick(String id) throws JSONException {
		JSONObject video = find(data.getJSONArray("videos"), "id", id);
		if (video != null) {
			count(video, "plays");
		}
		return "true";
	}

	/** The stream URL of the Brightcove video with that id and token, or null. */
	String brightcoveStream(String videoId, String token) throws JSONException {
		JSONObject video = find(data.getJSONArray("videos"), "bc_video_id", videoId);
		return video != null && video.getString("bc_token").equals(token) ? video.getString("bc_stream") : null;
	}

	// helpers

	private static void count(JSONObject item, String key) throws JSONException {
		item.put(key, Integer.toString(Integer.parseInt(item.getString(key)) + 1));
	}

	private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
		for (int i = 0; value != null && !value.isEmpty() && i < items.length(); i++) {
			if (items.getJSONObject(i).optString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** The distance in kilometres between two points (haversine). */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
