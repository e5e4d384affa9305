// A stand-in for the app's server (which can't be had), used by the tests and the start class.
package com.zalralor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server in small, on 127.0.0.1: answers every URL that ConfigurationManager builds
 * from stubs/server/data.json, serves stubs/server/files, and keeps what the app posts so that the
 * next read shows it. Run from the project root.
 */
public class AppServer {

	private static final File HOME = new File("stubs/server");

	private final HttpServer http;
	private final ServerData data;
	private final Map<String, List<Map<String, String>>> posts = new HashMap<>();
	/** the status and redirect of the answer being made */
	private int status;
	private String location;

	private AppServer() throws Exception {
		data = new ServerData(new File(HOME, "data.json"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	/** Loads data.json into fresh state and starts on a free port. */
	public static AppServer start() {
		try {
			AppServer server = new AppServer();
			server.http.start();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("The server did not start", e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The form params of every POST on that path (e.g. "like"), in order. */
	public synchronized List<Map<String, String>> posts(String path) {
		return new ArrayList<>(posts.getOrDefault(path, new ArrayList<>()));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		boolean post = exchange.getRequestMethod().equals("POST");
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if (post) {
			Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			posts.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
			params.putAll(form);
		}
		status = 200;
		location = null;
		String type = "text/plain; charset=utf-8";
		byte[] body;
		try {
			String answer = answer(path, post, params);
			File file = answer == null ? file(path) : null;
			if (answer != null) {
				answer = answer.replace("${server}", baseUrl());
				if (answer.startsWith("<")) {
					type = "text/html; charset=utf-8";
				} else if (answer.startsWith("[") || answer.startsWith("{")) {
					type = "application/json; charset=utf-8";
				}
				body = answer.getBytes(StandardCharsets.UTF_8);
			} else if (file != null) {
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (location != null) {
			exchange.getResponseHeaders().set("Location", location);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The answer to a route, or null when the path is none (then it may be a file). */
	private String answer(String path, boolean post, Map<String, String> p) throws Exception {
		switch (path) {
		case "comments":
			return data.comments(p.get("type"), p.get("item"), p.get("parent"), p.get("sort"), p.get("device"));
		case "comments/post":
			return data.postComment(p);
		case "location/log":
			return data.logLocation(p);
		case "like":
			return data.like(p);
		case "friends/find":
			return data.findFriends(p);
		case "friends/invite":
			return data.invite(p);
		case "twitter/login":
			return Boolean.toString(data.account("twitter", p.get("username"), "password", p.get("password")) != null);
		case "foursquare/verify":
			return Boolean.toString(data.account("foursquare", p.get("username"), "password", p.get("password")) != null);
		case "twitter/reset":
		case "foursquare/reset":
			return "true";
		case "fbandroid/login":
			return post ? "true" : facebookLogin(p.get("uid"), p.get("password"));
		case "fbandroid/facebookSession":
			return page("Facebook", "<p>You are logged in.</p>");
		case "fbandroid/verify":
			return Boolean.toString(data.account("facebook", p.get("uid")) != null);
		case "social/profile":
			return profile(data.account(p.get("type"), p.get("user")));
		case "social/twitter":
			return profile(data.account("twitter", p.get("name")));
		case "checkin/venues":
			return data.venues(p);
		case "checkin/checkin":
			return data.checkin(p);
		case "locations":
			return data.locations(p.get("band"), null);
		case "locations/detail":
			return data.locations(null, p.getOrDefault("id", ""));
		case "videos":
			return data.videos(p.get("band"), null);
		case "videos/detail":
			return data.videos(null, p.getOrDefault("id", ""));
		case "videos/click":
			return data.videoClick(p.get("id"));
		case "brightcove/media":
			String stream = data.brightcoveStream(p.get("video_id"), p.get("token"));
			if (stream == null) {
				status = 404;
				return new JSONObject().put("error", "Unknown video or token").toString();
			}
			return new JSONObject().put("url", stream).toString();
		}
		// friends/<deviceId>/followings, followers, blocked or delete
		String[] parts = path.split("/");
		if (parts.length == 3 && parts[0].equals("friends")) {
			return parts[2].equals("delete") ? data.deleteFriends(parts[1], p.get("delete_ids")) : data.friends(parts[1], parts[2]);
		}
		return null;
	}

	/**
	 * The login form; its answer, for a Facebook account of the data, sends the browser to the
	 * session page with the session key and uid in its URL.
	 */
	private String facebookLogin(String uid, String password) throws Exception {
		JSONObject account = data.account("facebook", uid, "password", password);
		if (account != null) {
			String session = new JSONObject().put("session_key", account.getString("session")).put("uid", uid).toString();
			status = 302;
			location = baseUrl() + "fbandroid/facebookSession?session=" + URLEncoder.encode(session, StandardCharsets.UTF_8);
			return "";
		}
		return page("Facebook", (uid == null ? "" : "<p>Wrong user id or password.</p>")
				+ "<form action=\"login\" method=\"get\"><input name=\"uid\" placeholder=\"User id\">"
				+ "<input name=\"password\" type=\"password\" placeholder=\"Password\"><input type=\"submit\" value=\"Log in\"></form>");
	}

	private String profile(JSONObject account) {
		if (account == null) {
			status = 404;
			return page("Not found", "<p>No such profile.</p>");
		}
		return page(account.optString("name"), "<img src=\"" + account.optString("pic") + "\" width=\"64\" height=\"64\">"
				+ "<h1>" + account.optString("name") + "</h1><p>" + account.optString("nickname") + "</p>");
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** A served file: a posted picture under uploads/, else one of stubs/server/files. */
	private File file(String path) {
		File file = path.startsWith("uploads/") ? new File(data.uploads, path.substring(8)) : new File(HOME, "files/" + path);
		return file.isFile() ? file : null;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
