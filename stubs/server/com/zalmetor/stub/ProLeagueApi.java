/*
 * Stand-in server (see StandInServer): the pro league - pro-event matches by play status with the user's pro coins,
 * a pro match's markets and sessions with the user's own bets and positions, and the user's pro-event ledger of a
 * match (the pro-coin leaderboard is CoreApi's). Pro bets (MatchApi's v2 bet routes) take pro coins, which a user holds per match once
 * subscribed to its pro event (only a /__test/ call makes that subscription).
 */
package com.zalmetor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProLeagueApi {
	private ProLeagueApi() {
	}

	public static void register(StandInServer server) {
		// pro-event matches; play_status "pro_event" = all of them still to be played or in play
		server.route("GET", "/api/v2/pro_event_subscription_matches\\.json", req -> {
			JSONObject user = req.user();
			String status = req.query("play_status");
			JSONArray rows = new JSONArray();
			JSONArray all = State.arr("matches");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				String ps = m.optString("play_status");
				if (!m.optBoolean("pro_event")) continue;
				boolean ok = status == null || status.isEmpty() ? true : status.equals("pro_event")
						? !ps.equals("concluded") && !ps.equals("abandoned") : ps.equals(status);
				if (!ok) continue;
				JSONObject row = Sport.matchRow(m).put("pro_event_subscription_coins", Sport.proCoins(user, m))
						.put("pro_event_subscribed", State.subscribed(user, "pro_event", m.optInt("id"), 0))
						.put("is_pro_event_gift_available", hasGifts(m));
				rows.put(StandInServer.wrap("match", row));
			}
			return new JSONObject().put("matches", rows);
		});

		// a pro match: markets with runners (user's position) and own bets, sessions with own bets, pro coins
		server.route("GET", "/api/v2/pro_event_subscription_matches/(\\d+)\\.json", req -> {
			JSONObject user = Sport.userOr401(req);
			JSONObject m = Sport.match(req.group(1));
			JSONObject account = Sport.proAccount(user, m);
			JSONObject match = new JSONObject().put("id", m.optInt("id"))
					.put("pro_event_subscription_coins", String.valueOf(account == null ? 0 : account.optLong("coins")))
					.put("score", Sport.matchView(m).getJSONObject("score"));
			JSONArray markets = new JSONArray();
			JSONArray all = Sport.list(m, "markets");
			for (int i = 0; i < all.length(); i++) {
				JSONObject mk = all.getJSONObject(i);
				JSONObject view = Sport.marketView(mk, true);
				JSONArray mine = Sport.bets("bet_slips", user, true, "market_id", mk.opt("id"));
				JSONArray runners = view.getJSONArray("runners");
				for (int j = 0; j < runners.length(); j++) {
					JSONObject r = runners.getJSONObject(j).getJSONObject("runner");
					r.put("user_runner_position", position(mine, r.optInt("id")));
				}
				view.put("user_market_bet_slips", slips(mine, "runner_id", "stake", "odds", "actions"));
				markets.put(StandInServer.wrap("market", view));
			}
			JSONArray sessions = new JSONArray();
			all = Sport.list(m, "sessions");
			for (int i = 0; i < all.length(); i++) {
				JSONObject s = all.getJSONObject(i);
				JSONObject view = Sport.sessionView(s, m);
				view.put("user_session_bet_slips", slips(Sport.bets("session_bet_slips", user, true, "session_id", s.opt("id")),
						"id", "session_id", "runs", "coins_debited", "coins_credited", "action"));
				sessions.put(StandInServer.wrap("session", view));
			}
			return new JSONObject().put("match", match).put("markets", markets).put("sessions", sessions);
		});

		// the user's pro-event ledger of a match: markets and sessions with their bets and status
		server.route("GET", "/api/v2/match_pro_event_bet_summary\\.json", req -> {
			JSONObject user = Sport.userOr401(req);
			JSONObject m = Sport.match(req.param("match_id"));
			JSONArray markets = new JSONArray();
			JSONArray all = Sport.list(m, "markets");
			for (int i = 0; i < all.length(); i++) {
				JSONObject mk = all.getJSONObject(i);
				JSONObject view = new JSONObject().put("id", mk.opt("id")).put("betfair_market_type", mk.optString("betfair_market_type"));
				JSONArray runners = new JSONArray();
				JSONArray rs = Sport.list(mk, "runners");
				for (int j = 0; j < rs.length(); j++)
					runners.put(StandInServer.wrap("runner", new JSONObject().put("id", rs.getJSONObject(j).opt("id"))
							.put("betfair_runner_name", rs.getJSONObject(j).optString("betfair_runner_name"))));
				view.put("runners", runners);
				JSONArray mine = Sport.bets("bet_slips", user, true, "market_id", mk.opt("id"));
				if (mine.length() > 0) {
					view.put("user_pro_event_market_bet_slips", slips(mine, "runner_id", "stake", "odds", "actions"));
					view.put("matket_bet_status", status(mine)).put("user_market_win_or_loss_coins", String.valueOf(won(mine)));
				}
				markets.put(StandInServer.wrap("market", view));
			}
			JSONArray sessions = new JSONArray();
			all = Sport.list(m, "sessions");
			for (int i = 0; i < all.length(); i++) {
				JSONObject s = all.getJSONObject(i);
				JSONArray mine = Sport.bets("session_bet_slips", user, true, "session_id", s.opt("id"));
				if (mine.length() == 0) continue;
				JSONObject view = new JSONObject().put("id", s.opt("id")).put("innings", s.opt("innings")).put("title", s.optString("title"))
						.put("user_pro_event_session_bet_slips", slips(mine, "id", "runs", "coins_debited", "coins_credited", "action"))
						.put("session_bet_status", status(mine)).put("user_win_or_loss_coins", String.valueOf(won(mine)));
				sessions.put(StandInServer.wrap("session", view));
			}
			return new JSONObject().put("match", Sport.matchView(m)).put("markets", markets).put("sessions", sessions);
		});
	}

	private static boolean hasGifts(JSONObject m) {
		JSONArray gifts = State.arr("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.optJSONObject(i);
			if (g.optInt("event_id") == m.optInt("id") && "Match".equalsIgnoreCase(g.optString("event_type"))) return true;
		}
		return false;
	}

	/** Net coins for the user if this runner wins: back +stake*(odds-1) on it, -stake on others; lay the reverse. */
	private static long position(JSONArray bets, int runnerId) {
		long net = 0;
		for (int i = 0; i < bets.length(); i++) {
			JSONObject b = bets.optJSONObject(i);
			boolean on = b.optInt("runner_id") == runnerId, back = b.optString("actions").equals("back");
			long win = b.optLong("potential_profit"), risk = b.optLong("liability");
			net += back ? (on ? win : -risk) : (on ? -risk : win);
		}
		return net;
	}

	private static JSONArray slips(JSONArray bets, String... fields) throws org.json.JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < bets.length(); i++) {
			JSONObject o = new JSONObject();
			for (String f : fields) o.put(f, bets.getJSONObject(i).opt(f));
			out.put(o);
		}
		return out;
	}

	/** "settled" once every bet is settled, else "open". */
	private static String status(JSONArray bets) {
		for (int i = 0; i < bets.length(); i++) if (!"settled".equals(bets.optJSONObject(i).optString("status"))) return "open";
		return "settled";
	}

	/** Coins won (+) or lost (-) over settled bets: credited minus risked. */
	private static long won(JSONArray bets) {
		long net = 0;
		for (int i = 0; i < bets.length(); i++) {
			JSONObject b = bets.optJSONObject(i);
			if (!"settled".equals(b.optString("status"))) continue;
			net += b.optLong("coins_credited") - (b.has("coins_debited") ? b.optLong("coins_debited") : b.optLong("liability"));
		}
		return net;
	}
}
