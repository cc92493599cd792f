/*
 * Stand-in server (see StandInServer): tip rooms - matches that have them (with the user's subscribed count), the
 * tip rooms of a match (subscribed only where a stored subscription says so; the check itself is CoreApi's), and a
 * room's messages (paged back by top_id; a posted one, here or through the wall's POST, is stored and published).
 */
package com.zalmetor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TipRoomApi {
	private TipRoomApi() {
	}

	public static void register(StandInServer server) {
		// matches with tip rooms, not over: each with tip_rooms_available_count / tip_rooms_subscribed_count
		server.route("GET", "/api/v2/tip_room_matches\\.json", req -> {
			JSONObject user = req.user();
			JSONObject counts = new JSONObject().put("cricket", 0).put("football", 0);
			JSONArray rows = new JSONArray();
			JSONArray all = State.arr("matches");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				String ps = m.optString("play_status");
				if (ps.equals("in_play")) counts.put(m.optString("event_type"), counts.optInt(m.optString("event_type")) + 1);
				JSONArray rooms = Sport.list(m, "tip_rooms");
				if (rooms.length() == 0 || ps.equals("concluded") || ps.equals("abandoned")) continue;
				int subscribed = 0;
				for (int j = 0; j < rooms.length(); j++)
					if (State.subscribed(user, "tip_room", m.optInt("id"), rooms.getJSONObject(j).optInt("id"))) subscribed++;
				rows.put(StandInServer.wrap("match", Sport.matchRow(m).put("tip_rooms_available_count", rooms.length())
						.put("tip_rooms_subscribed_count", subscribed)));
			}
			return new JSONObject().put("in_play_match_count", counts).put("matches", rows);
		});

		// the tip rooms of a match (tip_room_subscribed for the auth_token's user)
		server.route("GET", "/api/v2/tip_rooms\\.json", req -> {
			JSONObject user = req.user();
			JSONObject m = Sport.match(req.param("match_id"));
			JSONArray rooms = Sport.list(m, "tip_rooms");
			JSONArray out = new JSONArray();
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject r = rooms.getJSONObject(i);
				JSONObject v = new JSONObject();
				for (String f : new String[] {"id", "title", "price_per_match", "description", "preview", "photo"}) v.put(f, r.has(f) ? r.get(f) : "");
				v.put("tip_room_subscribed", State.subscribed(user, "tip_room", m.optInt("id"), r.optInt("id")));
				out.put(StandInServer.wrap("tip_room", v));
			}
			return new JSONObject().put("tip_rooms", out);
		});

		// a room's messages, oldest first: the newest 20 (or the 20 before top_id)
		server.route("GET", "/api/v2/tip_room_messages\\.json", req -> {
			JSONObject m = Sport.match(req.param("match_id"));
			JSONObject room = room(m, req.param("tip_room_id"));
			JSONArray page = Sport.olderPage(ofRoom(m, room), req.query("top_id"), 20);
			return new JSONObject().put("tip_room_messages", Sport.wrapAll("tip_room_message", page));
		});

		// posting in a room: body {match_id, tip_room_id, message, muid, created_at, user:{id,...}} (+ auth_token)
		server.route("POST", "/api/v2/tip_room_messages\\.json", TipRoomApi::post);
	}

	// also reached from the wall's POST when its body carries tip_room_id (the chat posts there)
	static Object post(StandInServer.Request req) throws JSONException {
		JSONObject body = req.body();
		JSONObject in = body.optJSONObject("tip_room_message") != null ? body.optJSONObject("tip_room_message") : body;
		JSONObject m = Sport.match(in.has("match_id") ? in.optString("match_id") : req.param("match_id"));
		JSONObject room = room(m, in.has("tip_room_id") ? in.optString("tip_room_id") : req.param("tip_room_id"));
		JSONObject user = MarketApi.poster(req, in);
		if (user == null) return StandInServer.fail("Please login to post in the tip room");
		String text = in.optString("message").trim();
		if (text.isEmpty()) return StandInServer.fail("Please write a message");
		JSONObject msg = new JSONObject().put("id", State.nextId("tip_room_messages")).put("match_id", m.optInt("id"))
				.put("tip_room_id", room.optInt("id")).put("created_at", in.optString("created_at", State.now()))
				.put("muid", MarketApi.muid(in)).put("message", text).put("user", MarketApi.author(user));
		State.arr("tip_room_messages").put(msg);
		State.publish("zalmetor/match_" + m.optInt("id") + "_tip_room_" + room.optInt("id"),
				new JSONObject().put("type", "tip_room_message").put("tip_room_message", msg));
		return new JSONObject().put("success", "true").put("tip_room_message", msg);
	}

	private static JSONObject room(JSONObject m, String id) {
		JSONArray rooms = Sport.list(m, "tip_rooms");
		for (int i = 0; i < rooms.length(); i++) if (String.valueOf(rooms.optJSONObject(i).opt("id")).equals(id)) return rooms.optJSONObject(i);
		throw new StandInServer.HttpError(404, "No tip room " + id + " in this match");
	}

	private static JSONArray ofRoom(JSONObject m, JSONObject room) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray all = State.arr("tip_room_messages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (t.optInt("match_id") == m.optInt("id") && t.optInt("tip_room_id") == room.optInt("id")) out.put(t);
		}
		return out;
	}
}
