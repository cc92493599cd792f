/*
 * Stand-in server (see StandInServer): match lists, bets on runners and sessions (user coins and pro-event coins),
 * favourite markets, the user's coin history and a runner's graph page.
 */
package com.zalmetor.stub;

import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MatchApi {
	private MatchApi() {
	}

	public static void register(StandInServer server) {
		// matches by play status and event type: {in_play_match_count:{cricket, football, tennis}, matches:[{match}]}
		server.route("GET", "/api/v1/matches\\.json", req -> {
			String status = req.query("play_status"), type = req.query("event_type");
			JSONObject counts = new JSONObject().put("cricket", 0).put("football", 0).put("tennis", 0);
			JSONArray rows = new JSONArray();
			JSONArray all = State.arr("matches");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				String ps = m.optString("play_status"), et = m.optString("event_type");
				if (ps.equals("in_play")) counts.put(et, counts.optInt(et) + 1);
				boolean statusOk = status == null || status.isEmpty() || ps.equals(status)
						|| (status.equals("concluded") && ps.equals("abandoned"));
				if (statusOk && (type == null || type.isEmpty() || et.equals(type))) rows.put(StandInServer.wrap("match", Sport.matchRow(m)));
			}
			return new JSONObject().put("in_play_match_count", counts).put("matches", rows);
		});

		// bets on a runner (back/lay) and on a session (yes/no); v2 ones take the match's pro-event coins
		server.route("POST", "/api/v1/bet_slips(\\.json)?", req -> Sport.placeRunnerBet(req, false));
		server.route("POST", "/api/v2/pro_event_bet_slips(\\.json)?", req -> Sport.placeRunnerBet(req, true));
		server.route("POST", "/api/v1/session_bet_slips(\\.json)?", req -> Sport.placeSessionBet(req, false));
		server.route("POST", "/api/v2/pro_event_session_bet_slips(\\.json)?", req -> Sport.placeSessionBet(req, true));

		// favourite markets: body {market_ids:["id",...]} -> {markets:[{market:{..., runners, match | tournament}}]}
		server.route("POST", "/api/v1/markets/favourite_markets\\.json", req -> {
			JSONArray ids = req.body().optJSONArray("market_ids");
			JSONArray out = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				Sport.Found f = Sport.market(String.valueOf(ids.opt(i)));
				if (f == null) continue;
				JSONObject mk = Sport.marketView(f.market, true);
				if (f.match != null) mk.put("match", Sport.matchView(f.match));
				else mk.put("tournament", Sport.tournamentView(f.tournament));
				out.put(StandInServer.wrap("market", mk));
			}
			JSONObject o = new JSONObject().put("markets", out);
			if (out.length() == 0) o.put("message", "No favourite markets yet");
			return o;
		});

		// the user's coin history, newest first, 20 a page
		server.route("GET", "/api/v1/user_coins_histories\\.json", req -> {
			JSONObject user = req.user();
			if (user == null) return StandInServer.fail("Please login to see your history");
			JSONArray mine = new JSONArray();
			JSONArray all = State.arr("user_coins_histories");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject h = all.getJSONObject(i);
				if (h.optInt("user_id") == user.optInt("id")) mine.put(StandInServer.wrap("user_coins_history", historyView(h)));
			}
			JSONObject o = StandInServer.page(mine, req, 20, "user_coins_histories");
			o.put("user", new JSONObject().put("coins", user.optLong("coins")));
			return o;
		});

		// a runner's graph page (shown in a WebView): its prices now and the bets placed on it
		server.route("GET", "/graphs", req -> {
			Sport.Found f = Sport.runner(req.intParam("runner_id", -1));
			if (f == null) return StandInServer.Answer.bytes(404, "text/html; charset=utf-8",
					"<html><body><p>No such runner.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			JSONArray bets = State.arr("bet_slips");
			int backs = 0, lays = 0;
			for (int i = 0; i < bets.length(); i++) {
				JSONObject b = bets.getJSONObject(i);
				if (b.optInt("runner_id") != f.runner.optInt("id")) continue;
				if (b.optString("actions").equals("back")) backs++;
				else lays++;
			}
			double back = f.runner.optDouble("back", 0), lay = f.runner.optDouble("lay", 0);
			String owner = f.match != null ? f.match.optString("title") : f.tournament.optString("title");
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"font-family:sans-serif\">"
					+ "<h3>" + esc(f.runner.optString("betfair_runner_name")) + "</h3><p>" + esc(owner) + " - "
					+ esc(f.market.optString("betfair_market_type")) + "</p>"
					+ bar("Back", back, "#2b7bd6") + bar("Lay", lay, "#e0609a")
					+ "<p>Bets placed: " + backs + " back, " + lays + " lay</p></body></html>";
			return StandInServer.Answer.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		});
	}

	private static String bar(String label, double odds, String colour) {
		int width = (int) Math.min(300, Math.max(4, odds * 40));
		return "<p>" + label + " " + (odds > 0 ? String.valueOf(odds) : "-") + "</p><div style=\"background:" + colour
				+ ";height:16px;width:" + width + "px\"></div>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A history entry with its bet: bet_slip:{..., runner:{name, market:{type, match|tournament}}} or session_bet_slip. */
	private static JSONObject historyView(JSONObject h) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : new String[] {"id", "created_at", "_type", "coins", "message"}) o.put(f, h.opt(f));
		JSONObject slip = h.has("bet_slip_id") ? State.findById("bet_slips", h.opt("bet_slip_id")) : null;
		if (slip != null) {
			JSONObject bs = new JSONObject();
			for (String f : new String[] {"id", "stake", "liability", "odds", "potential_profit", "actions", "status"}) bs.put(f, slip.opt(f));
			Sport.Found f = Sport.runner(slip.optInt("runner_id"));
			if (f != null) {
				JSONObject market = new JSONObject().put("betfair_market_type", f.market.optString("betfair_market_type"));
				if (f.match != null) market.put("match", matchBrief(f.match));
				else market.put("tournament", Sport.tournamentView(f.tournament));
				bs.put("runner", new JSONObject().put("id", f.runner.opt("id"))
						.put("betfair_runner_name", f.runner.optString("betfair_runner_name")).put("market", market));
			}
			o.put("bet_slip", bs);
		}
		JSONObject ss = h.has("session_bet_slip_id") ? State.findById("session_bet_slips", h.opt("session_bet_slip_id")) : null;
		if (ss != null) {
			JSONObject bs = new JSONObject();
			for (String f : new String[] {"id", "coins_debited", "coins_credited", "runs", "action", "status"}) bs.put(f, ss.opt(f));
			Sport.Found f = Sport.session(ss.optInt("session_id"));
			if (f != null) {
				JSONObject session = new JSONObject().put("id", f.session.opt("id")).put("title", f.session.optString("title"))
						.put("innings", f.session.opt("innings")).put("match", matchBrief(f.match));
				bs.put("session_run", new JSONObject().put("id", ss.opt("session_run_id")).put("session", session));
			}
			o.put("session_bet_slip", bs);
		}
		return o;
	}

	private static JSONObject matchBrief(JSONObject m) throws JSONException {
		return new JSONObject().put("id", m.opt("id")).put("title", m.optString("title")).put("team1", m.optString("team1"))
				.put("team2", m.optString("team2")).put("tournament", Sport.tournamentRef(m));
	}
}
