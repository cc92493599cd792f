/*
 * Stand-in server (see StandInServer): the core endpoints - dashboard counts, users (register, login, profile, photo,
 * passwords), leaderboards, gifts, articles, devices, subscriptions, LK money, and the test-only /__test/ calls.
 */
package com.zalmetor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreApi {
	private CoreApi() {
	}

	public static void register(StandInServer server) {
		server.route("GET", "/api/v2/dashboard\\.json", req -> {
			int inPlay = 0, pro = 0, advance = 0, tipRooms = 0;
			JSONArray matches = State.arr("matches");
			for (int i = 0; i < matches.length(); i++) {
				JSONObject m = matches.getJSONObject(i);
				boolean open = !"concluded".equals(m.optString("play_status")) && !"abandoned".equals(m.optString("play_status"));
				if ("in_play".equals(m.optString("play_status"))) inPlay++;
				if (open && m.optBoolean("pro_event")) pro++;
				if (open && m.optBoolean("advance_commentary")) advance++;
				if (open && m.optJSONArray("tip_rooms") != null && m.optJSONArray("tip_rooms").length() > 0) tipRooms++;
			}
			return new JSONObject().put("inplay_match_count", inPlay).put("pro_league_match_count", pro)
					.put("advance_commentary_match_count", advance).put("available_tip_room_match_count", tipRooms);
		});
	}
}
