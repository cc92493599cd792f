/*
 * Stand-in server state (part of the stand-in for the app's web servers, see StandInServer): one JSONObject loaded
 * from stubs/data.json plus what requests add in memory (users, bets, devices, subscriptions, LK money ...), the
 * uploaded files, and an MQTT client publishing to the broker. Every handler runs holding LOCK.
 */
package com.zalmetor.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class State {
	public static final Object LOCK = new Object();
	/** The whole state: top-level arrays users, matches, articles, gifts, ... */
	public static JSONObject data = new JSONObject();
	/** Uploaded files served back by path (e.g. "/uploads/photos/3_1.jpg" -> JPEG bytes). */
	public static final Map<String, byte[]> files = new HashMap<>();
	private static String brokerUri;
	private static MqttClient mqtt;

	private State() {
	}

	public static void load(String dataJsonPath, String mqttBrokerUri) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataJsonPath)), StandardCharsets.UTF_8));
		brokerUri = mqttBrokerUri;
	}

	/** The top-level array under key, made empty when absent. */
	public static JSONArray arr(String key) {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			try {
				data.put(key, a);
			} catch (JSONException ignored) {
			}
		}
		return a;
	}

	/** The top-level object under key, made empty when absent. */
	public static JSONObject obj(String key) {
		JSONObject o = data.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			try {
				data.put(key, o);
			} catch (JSONException ignored) {
			}
		}
		return o;
	}

	/** 1 + the highest "id" in the array under key. */
	public static int nextId(String key) {
		JSONArray a = arr(key);
		int max = 0;
		for (int i = 0; i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optInt("id"));
		return max + 1;
	}

	/** The element of the array under key whose field equals value (compared as text), or null. */
	public static JSONObject find(String key, String field, Object value) {
		if (value == null) return null;
		JSONArray a = arr(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.has(field) && String.valueOf(o.opt(field)).equalsIgnoreCase(String.valueOf(value))) return o;
		}
		return null;
	}

	public static JSONObject findById(String key, Object id) {
		return find(key, "id", id);
	}

	// ---- users ----

	public static JSONObject userByToken(String token) {
		return token == null || token.isEmpty() ? null : find("users", "auth_token", token);
	}

	public static JSONObject userByEmail(String email) {
		return email == null ? null : find("users", "email", email.trim());
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String hash(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 1 + number of users with more coins. */
	public static int rank(JSONObject user) {
		JSONArray users = arr("users");
		long coins = user.optLong("coins");
		int rank = 1;
		for (int i = 0; i < users.length(); i++) if (users.optJSONObject(i).optLong("coins") > coins) rank++;
		return rank;
	}

	/** The user object the app stores: auth_token,id,username,email,coins,photo,rank,total_bets_count,won_bets_count,lk_money. */
	public static JSONObject userJson(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("auth_token", u.optString("auth_token"));
		o.put("id", u.optInt("id"));
		o.put("username", u.optString("username"));
		o.put("email", u.optString("email"));
		o.put("coins", u.optLong("coins"));
		o.put("photo", u.optString("photo"));
		o.put("rank", rank(u));
		o.put("total_bets_count", u.optInt("total_bets_count"));
		o.put("won_bets_count", u.optInt("won_bets_count"));
		o.put("lk_money", u.optLong("lk_money"));
		return o;
	}

	/** Another user as others see them (no token, no email). */
	public static JSONObject publicUser(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.optInt("id")).put("username", u.optString("username"))
				.put("coins", u.optLong("coins")).put("photo", u.optString("photo")).put("rank", rank(u));
	}

	// ---- subscriptions and coin histories (shared by the Api classes) ----

	/**
	 * True when user holds a subscription in the array "subscriptions" ({user_id, feature_identifier, match_id,
	 * feature_id?}) for feature on matchId; an entry without feature_id covers every feature_id (e.g. every tip room).
	 */
	public static boolean subscribed(JSONObject user, String feature, int matchId, int featureId) {
		if (user == null) return false;
		JSONArray a = arr("subscriptions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.optJSONObject(i);
			if (s.optInt("user_id") == user.optInt("id") && feature.equals(s.optString("feature_identifier"))
					&& s.optInt("match_id") == matchId && (!s.has("feature_id") || featureId <= 0 || s.optInt("feature_id") == featureId)) return true;
		}
		return false;
	}

	/** Appends {id, user_id, created_at, _type, coins (signed), message} to "user_coins_histories"; returns it to add bet details. */
	public static JSONObject addHistory(JSONObject user, String type, long coins, String message) throws JSONException {
		JSONObject h = new JSONObject().put("id", nextId("user_coins_histories")).put("user_id", user.optInt("id"))
				.put("created_at", now()).put("_type", type).put("coins", coins).put("message", message);
		arr("user_coins_histories").put(h);
		return h;
	}

	// ---- time ----

	/** Now as "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC), the date format the app parses. */
	public static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	// ---- MQTT ----

	/** Publish a JSON payload at QoS 0; connects on first use. Returns false when the broker cannot be reached. */
	public static boolean publish(String topic, JSONObject payload) {
		try {
			if (mqtt == null) mqtt = new MqttClient(brokerUri, "stand-in-server-" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
			if (!mqtt.isConnected()) {
				MqttConnectOptions opt = new MqttConnectOptions();
				opt.setCleanSession(true);
				opt.setConnectionTimeout(3);
				mqtt.connect(opt);
			}
			MqttMessage m = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
			m.setQos(0);
			mqtt.publish(topic, m);
			return true;
		} catch (Exception e) {
			System.out.println("stub mqtt publish to " + topic + " failed: " + e);
			return false;
		}
	}
}
