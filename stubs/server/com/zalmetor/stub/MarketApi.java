/*
 * Stand-in server (see StandInServer): the match screen - a match with its markets, a market with runners, session
 * runs, live commentary, match articles, the chat wall (posts published over MQTT), per-device notification settings,
 * weather, and advance commentary.
 */
package com.zalmetor.stub;

import com.zalmetor.stub.StandInServer.Answer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketApi {
	private MarketApi() {
	}

	private static final String[] NOTIFY_FIELDS = {"notifications", "fours", "sixes", "wickets", "ten_overs_score"};

	public static void register(StandInServer server) {
		// a match with its markets
		server.route("GET", "/api/v1/matches/(\\d+)\\.json", req -> {
			JSONObject m = Sport.match(req.group(1));
			JSONArray markets = new JSONArray();
			JSONArray all = Sport.list(m, "markets");
			for (int i = 0; i < all.length(); i++) markets.put(StandInServer.wrap("market", Sport.marketView(all.getJSONObject(i), false)));
			return new JSONObject().put("match", Sport.matchView(m)).put("markets", markets);
		});

		// one market of a match with its runners: {match:{..., market:{..., runners}}}
		server.route("GET", "/api/v1/matches/(\\d+)/markets/(\\d+)\\.json", req -> {
			JSONObject m = Sport.match(req.group(1));
			Sport.Found f = Sport.market(req.group(2));
			if (f == null || f.match != m) throw new StandInServer.HttpError(404, "No market " + req.group(2) + " in this match");
			return new JSONObject().put("match", Sport.matchView(m).put("market", Sport.marketView(f.market, true)));
		});

		// the sessions of a match with their current runs
		server.route("GET", "/api/v1/session_runs\\.json", req -> {
			JSONObject m = Sport.match(req.param("match_id"));
			JSONArray sessions = new JSONArray();
			JSONArray all = Sport.list(m, "sessions");
			for (int i = 0; i < all.length(); i++) sessions.put(StandInServer.wrap("session", Sport.sessionView(all.getJSONObject(i), m)));
			return new JSONObject().put("match", Sport.matchView(m)).put("sessions", sessions);
		});

		// live commentary, newest first, 20 at a time; last_id pages to older ones
		server.route("GET", "/api/v1/matches/(\\d+)/commentary\\.json", req -> {
			JSONObject m = Sport.match(req.group(1));
			JSONArray page = Sport.reversed(Sport.olderPage(ofMatch("commentary", m), req.query("last_id"), 20));
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject c = new JSONObject(page.getJSONObject(i).toString());
				c.remove("match_id");
				out.put(StandInServer.wrap("commentary", c));
			}
			return new JSONObject().put("match", Sport.matchView(m)).put("commentaries", out);
		});

		// articles of a match (paged, 1 a page, so a match's few articles run over pages, with the match); other
		// articles.json queries go on to the next route
		server.route("GET", "/api/v1/articles\\.json", req -> {
			if (req.query("match_id") == null) return null;
			JSONObject m = Sport.match(req.query("match_id"));
			JSONObject o = StandInServer.page(articles("match_id", m.opt("id")), req, 1, "articles");
			return o.put("match", Sport.matchView(m));
		});

		// the chat wall: oldest first, the newest 20 (or the 20 before top_id)
		server.route("GET", "/api/v1/matches/(\\d+)/wall_messages\\.json", req -> {
			JSONObject m = Sport.match(req.group(1));
			JSONArray page = Sport.olderPage(ofMatch("wall_messages", m), req.query("top_id"), 20);
			return new JSONObject().put("wall_messages", Sport.wrapAll("wall_message", page));
		});

		// posting on the wall: body {created_at, message, muid, match_id, user:{id, username, photo}}; stored and published
		server.route("POST", "/api/v1/matches/(\\d+)/wall_messages\\.json", req -> {
			JSONObject m = Sport.match(req.group(1));
			JSONObject body = req.body();
			JSONObject in = body.optJSONObject("wall_message") != null ? body.optJSONObject("wall_message") : body;
			if (in.has("tip_room_id")) return TipRoomApi.post(req); // a tip room's chat posts here with its room
			JSONObject user = poster(req, in);
			if (user == null) return StandInServer.fail("Please login to post on the wall");
			String text = in.optString("message").trim();
			if (text.isEmpty()) return StandInServer.fail("Please write a message");
			JSONObject msg = new JSONObject().put("id", State.nextId("wall_messages")).put("match_id", m.optInt("id"))
					.put("created_at", in.optString("created_at", State.now())).put("muid", muid(in)).put("message", text)
					.put("is_blocked", false).put("is_deleted", false).put("blocking_reason", "").put("user", author(user));
			State.arr("wall_messages").put(msg);
			State.publish("zalmetor/match_wall_" + m.optInt("id"), new JSONObject().put("type", "wall").put("wall_message", msg));
			return new JSONObject().put("success", "true").put("wall_message", msg);
		});

		// notification settings of one device for one match
		server.route("GET", "/api/v1/match_notification_settings\\.json", req -> {
			String token = req.param("device_token");
			if (token == null || token.isEmpty()) return StandInServer.fail("The device is not registered for notifications");
			Sport.match(req.param("match_id"));
			JSONObject s = setting(req.param("match_id"), token);
			JSONObject out = new JSONObject();
			for (String f : NOTIFY_FIELDS) out.put(f, s == null || s.optBoolean(f));
			return new JSONObject().put("success", "true").put("match_notification_setting", out);
		});

		server.route("POST", "/api/v1/match_notification_settings/register\\.json", req -> {
			JSONObject in = req.body().optJSONObject("match_notification_setting");
			if (in == null) return StandInServer.fail("No settings given");
			String token = in.optString("device_token");
			if (token.isEmpty()) return StandInServer.fail("The device is not registered for notifications").put("error_code", "303");
			String matchId = in.optString("match_id");
			Sport.match(matchId);
			JSONObject s = setting(matchId, token);
			if (s == null) {
				s = new JSONObject().put("match_id", matchId).put("device_token", token);
				State.arr("match_notification_settings").put(s);
			}
			s.put("device_type", in.optString("device_type", "Android"));
			JSONObject out = new JSONObject();
			for (String f : NOTIFY_FIELDS) {
				s.put(f, in.optBoolean(f, s.optBoolean(f, true)));
				out.put(f, s.optBoolean(f));
			}
			return new JSONObject().put("success", "true").put("match_notification_setting", out);
		});

		// weather at the venue: an image (one colour per sky) and a page
		server.route("GET", "/api/v1/matches/(\\d+)/weather_image\\.json", req -> {
			JSONObject w = weather(Sport.match(req.group(1)));
			String sky = w.optString("summary").toLowerCase();
			Color c = sky.contains("rain") ? new Color(0x3b6fb6) : sky.contains("cloud") ? new Color(0x9aa4ad) : new Color(0xf2c230);
			BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, 96, 48);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return Answer.bytes(200, "image/png", png.toByteArray());
		});

		server.route("GET", "/mobile_html/matches/(\\d+)/weather", req -> {
			JSONObject m = Sport.match(req.group(1));
			JSONObject w = weather(m);
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"font-family:sans-serif\">"
					+ "<h3>Weather at " + MatchApi.esc(m.optString("venue")) + "</h3><p>" + MatchApi.esc(m.optString("title")) + "</p>"
					+ "<p>" + MatchApi.esc(w.optString("summary")) + ", " + w.optInt("temperature") + " &deg;C</p>"
					+ "<p>Humidity " + w.optInt("humidity") + "%, wind " + w.optInt("wind") + " km/h</p></body></html>";
			return Answer.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		});

		// matches with advance commentary (not over), with the user's subscription to it
		server.route("GET", "/api/v2/advance_commentary_matches\\.json", req -> {
			JSONObject user = req.user();
			JSONArray rows = new JSONArray();
			JSONObject counts = new JSONObject().put("cricket", 0).put("football", 0);
			JSONArray all = State.arr("matches");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				String ps = m.optString("play_status");
				if (ps.equals("in_play")) counts.put(m.optString("event_type"), counts.optInt(m.optString("event_type")) + 1);
				if (!m.optBoolean("advance_commentary") || ps.equals("concluded") || ps.equals("abandoned")) continue;
				JSONObject row = Sport.matchRow(m).put("advance_commentary_subscribed",
						State.subscribed(user, "advance_commentary", m.optInt("id"), 0));
				rows.put(StandInServer.wrap("match", row));
			}
			return new JSONObject().put("matches", rows).put("in_play_match_count", counts);
		});

		// a match's advance commentary (odds at each score), newest first, 20 at a time; last_id pages to older ones
		server.route("GET", "/api/v1/matches/(\\d+)/advance_commentary\\.json", req -> {
			JSONObject m = Sport.match(req.group(1));
			JSONArray page = Sport.reversed(Sport.olderPage(ofMatch("odds_at_scores", m), req.query("last_id"), 20));
			JSONArray out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject a = new JSONObject(page.getJSONObject(i).toString());
				a.remove("match_id");
				out.put(StandInServer.wrap("odds_at_score", a));
			}
			return new JSONObject().put("match", Sport.matchView(m)).put("odds_at_scores", out);
		});
	}

	/** The items of the top-level array key that belong to match m. */
	static JSONArray ofMatch(String key, JSONObject m) {
		JSONArray out = new JSONArray();
		JSONArray all = State.arr(key);
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("match_id") == m.optInt("id")) out.put(all.optJSONObject(i));
		return out;
	}

	/** Articles whose field equals value, newest first, as {article:{id, title, preview, publish_date, thumb, photo}}. */
	static JSONArray articles(String field, Object value) throws JSONException {
		java.util.List<JSONObject> list = new java.util.ArrayList<>();
		JSONArray all = State.arr("articles");
		for (int i = 0; i < all.length(); i++)
			if (String.valueOf(all.getJSONObject(i).opt(field)).equals(String.valueOf(value))) list.add(all.getJSONObject(i));
		list.sort((x, y) -> y.optString("publish_date").compareTo(x.optString("publish_date")));
		JSONArray out = new JSONArray();
		for (JSONObject a : list) {
			JSONObject v = new JSONObject();
			for (String f : new String[] {"id", "title", "preview", "publish_date", "thumb", "photo"}) v.put(f, a.has(f) ? a.get(f) : "");
			out.put(StandInServer.wrap("article", v));
		}
		return out;
	}

	/** Who posts a chat message: the auth_token's user, else the known user named by the message's user.id. */
	static JSONObject poster(StandInServer.Request req, JSONObject in) {
		JSONObject user = req.user();
		if (user == null && in.optJSONObject("user") != null) user = State.findById("users", in.optJSONObject("user").opt("id"));
		return user;
	}

	static JSONObject author(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.optInt("id")).put("username", user.optString("username")).put("photo", user.optString("photo"));
	}

	static String muid(JSONObject in) {
		String muid = in.optString("muid");
		return muid.isEmpty() ? UUID.randomUUID().toString() : muid;
	}

	private static JSONObject setting(String matchId, String token) {
		JSONArray all = State.arr("match_notification_settings");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.optJSONObject(i);
			if (s.optString("match_id").equals(matchId) && s.optString("device_token").equals(token)) return s;
		}
		return null;
	}

	private static JSONObject weather(JSONObject m) {
		JSONObject w = m.optJSONObject("weather");
		return w == null ? new JSONObject() : w;
	}
}
