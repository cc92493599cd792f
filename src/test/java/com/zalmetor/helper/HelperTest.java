/*
 * Tests Helper's null-tolerant JSON reads, its coin-amount formatting and its logout under
 * Robolectric. The logout test goes through ZalmeTorApplication's static appEditor and mPrefs, so
 * it sees the same preferences the app uses.
 */
package com.zalmetor.helper;

import com.zalmetor.ZalmeTorApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account screens rest on: null-safe JSON reads, coin formatting, logout. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Test
	public void safeReadsGiveEmptyValuesForAbsentKeysAndNullObjects() throws Exception {
		// The fixture mixes an explicit JSON null, strings holding a number and a boolean, and a
		// string that is no number.
		JSONObject user = new JSONObject("{\"id\":7,\"photo\":null,\"won\":\"true\",\"coins\":\"250\",\"bad\":\"x\"}");
		assertEquals("7", Helper.getSafeStringObjectFromJson(user, "id"));
		assertEquals("", Helper.getSafeStringObjectFromJson(user, "rank"));
		assertEquals("", Helper.getSafeStringObjectFromJson(null, "rank"));
		// A key present with JSON null reads as the text "null", while an absent key or null
		// object reads as "".
		assertEquals("null", Helper.getSafeStringObjectFromJson(user, "photo"));
		assertNull(Helper.getSafeObjectFromJson(user, "user"));
		assertEquals(0, Helper.getSafeArrayFromJson(user, "users").length());
		assertEquals(0, Helper.getSafeArrayFromJson(null, "users").length());
		// The string "250" is parsed to 250; an explicit null or an absent key both give 0.
		assertEquals(250, Helper.getSafeIntObjectFromJson(user, "coins"));
		assertEquals(0, Helper.getSafeIntObjectFromJson(user, "photo"));
		assertEquals(0, Helper.getSafeIntObjectFromJson(user, "total"));
		assertTrue(Helper.getSafeBooleanObjectFromJson(user, "won"));
		assertFalse(Helper.getSafeBooleanObjectFromJson(user, "subscribed"));
	}

	/**
	 * A present value that cannot be parsed throws instead of falling back to 0.
	 */
	@Test(expected = JSONException.class)
	public void safeIntRefusesAPresentValueThatIsNoNumber() throws Exception {
		Helper.getSafeIntObjectFromJson(new JSONObject().put("coins", "many"), "coins");
	}

	@Test
	public void coinAmountsGetThousandsSeparatorsAndEmptyStaysEmpty() {
		assertEquals("10,000", Helper.coinAmountFormator("10000"));
		// Trailing zeros of the fraction are dropped: "1234567.50" gives "1,234,567.5".
		assertEquals("1,234,567.5", Helper.coinAmountFormator("1234567.50"));
		assertEquals("-250", Helper.coinAmountFormator("-250"));
		assertEquals("", Helper.coinAmountFormator(""));
		assertEquals("", Helper.coinAmountFormator(null));
		// Text that is no number comes back unchanged.
		assertEquals("n/a", Helper.coinAmountFormator("n/a"));
	}

	@Test
	public void logoutForgetsTheUserButKeepsOtherSettings() {
		// commit() writes synchronously, so the values are stored before logout runs.
		ZalmeTorApplication.appEditor.putString("auth_token", "t").putString("coins", "10").putString("lk_money", "5")
				.putString("locale", "hindi").commit();
		Helper.OnLogout();
		assertFalse(ZalmeTorApplication.mPrefs.contains("auth_token"));
		assertFalse(ZalmeTorApplication.mPrefs.contains("coins"));
		assertFalse(ZalmeTorApplication.mPrefs.contains("lk_money"));
		// Logout removes only the user's keys, so the locale stays.
		assertEquals("hindi", ZalmeTorApplication.mPrefs.getString("locale", ""));
	}
}
