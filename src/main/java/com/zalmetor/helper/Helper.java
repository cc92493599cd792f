package com.zalmetor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmetor.ZalmeTorApplication;
import com.zalmetor.singleton.AdvanceCommentaryManager;
import com.zalmetor.widget.CropOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the whole app: null-safe JSON reads, network checks, coin formatting,
 * logout, profile-photo pick and crop, and the list row types.
 */
public class Helper {

	/** Request codes the profile screen handles in onActivityResult. */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_FROM_CAMERA = 3;

	/** The user's details and voice-commentary choice kept while logged in (removed by OnLogout). */
	private static final String[] LOGIN_KEYS = { "auth_token", "id", "username", "email", "coins",
			"photo", "rank", "total_bets_count", "won_bets_count", "lk_money",
			"voice_commentary_subscribes", "voice_commentary_match_id", "voice_commentary" };

	/** Image picked or taken for the profile photo; the crop step reads it. */
	public static Uri mImageCaptureUri;

	/**
	 * List row types; a row's view type is its value's ordinal, so adapters use
	 * RowType.values().length as their view type count.
	 */
	public enum RowType {
		ADVANCE_COMMENTARY_MATCH_DETAILS_LIST,
		LIST_ITEM,
		LIST_ITEM_MATCH_HEADER,
		LIST_ITEM_WITH_BALL,
		MAIN_LIST_ITEM,
		MATCH_BETFAIR_MARKET_TYPE_LIST_ITEM,
		MATCH_BET_OPEN_CLOSE_STATUS_LIST_ITEM,
		MATCH_MARKET_ALL_MARKET_HEADER_LIST_ITEM,
		MATCH_MARKET_LIST_ITEM,
		MATCH_MARKET_MATCH_BETS_HEADER_LIST_ITEM,
		MATCH_MARKET_PRO_BETS_LIST_ITEM,
		MATCH_MARKET_PRO_LIST_ITEM,
		MATCH_MARKET_PRO_MARKET_LIST_ITEM,
		MATCH_MARKET_SESSION_LIST_ITEM,
		MATCH_MARKET_SESSION_PRO_BETS_LIST_ITEM,
		MATCH_MARKET_VIEW_ADVANCE_COMMENTRY_LIST_ITEM,
		MATCH_MARKET_VIEW_LIVE_COMMENTRY_LIST_ITEM,
		MATCH_MARKET_VIEW_Tip_Room_LIST_ITEM,
		MATCH_MARKET_WEATHER_FORECAST_LIST_ITEM,
		MATCH_MARKET_WINNER_HEADER_LIST_ITEM,
		MATCH_MARKET_WINNER_LIST_ITEM,
		MATCH_ODDS,
		MATCH_ODDS_TITLE,
		MATCH_PRO_BET_STATUS_LIST_ITEM,
		MATCH_WALL_CHAT_AD_LIST_ITEM,
		MATCH_WALL_CHAT_MEMBERS_LIST_ITEM,
		MATCH_WALL_CHAT_MEMBER_ERROR_LIST_ITEM,
		MATCH_WALL_CHAT_USER_ERROR_LIST_ITEM,
		MATCH_WALL_CHAT_USER_LIST_ITEM,
		MY_HISTORY_BET_BONUSPOINT_LISTITEM,
		MY_HISTORY_BET_SETTELED_OR_PLACED_LISTITEM,
		NOTEBOOK_ADD_BET_DETAILS_LISTITEM,
		NOTEBOOK_BET_DETAILS_LISTITEM,
		NOTEBOOK_HEADER_LISTITEM,
		RUNNRS_LIST,
		SESSION_HEADER,
		SESSION_RUN_LISTITEM1,
		SESSION_RUN_LISTITEM2,
		SESSION_TITLE,
		TOURNAMENT_BATFAIR_MARKET_TYPE_LIST_ITEM,
		TOURNAMENT_FIXTURES_LISTITEM_HEADER,
		TOURNAMENT_HEADER_LIST_ITEM
	}

	// ------------------------------------------------------------------ JSON

	/**
	 * The value under key as text (numbers and booleans too, JSON null as "null"); "" when the
	 * object is null or has no such key.
	 */
	public static String getSafeStringObjectFromJson(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null || !jsonObject.has(key)) {
			return "";
		}
		Object value = jsonObject.opt(key);
		return value == null ? "" : value.toString();
	}

	/** The object under key; null when absent or not an object. */
	public static JSONObject getSafeObjectFromJson(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return null;
		}
		return jsonObject.optJSONObject(key);
	}

	/** The array under key; an empty array when absent or not an array. */
	public static JSONArray getSafeArrayFromJson(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return new JSONArray();
		}
		JSONArray array = jsonObject.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * The int under key (numeric text accepted); 0 when the object is null or the key is absent
	 * or JSON null.
	 *
	 * @throws JSONException when the value is present but not a number
	 */
	public static int getSafeIntObjectFromJson(JSONObject jsonObject, String key) throws JSONException {
		if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
			return 0;
		}
		return jsonObject.getInt(key);
	}

	/** The number under key (numeric text accepted); 0 when absent, JSON null or not a number. */
	public static double getSafeDoubleObjectFromJson(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return 0;
		}
		double value = jsonObject.optDouble(key, 0);
		return Double.isNaN(value) ? 0 : value;
	}

	/** The boolean under key ("true"/"false" text accepted); false when absent or not boolean. */
	public static boolean getSafeBooleanObjectFromJson(JSONObject jsonObject, String key) {
		if (jsonObject == null || key == null) {
			return false;
		}
		return jsonObject.optBoolean(key, false);
	}

	// ------------------------------------------------------------------ network

	/** True when the device has a connected network. */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Tells the user there is no connection; safe to call from any thread. */
	public static void noConnection(final Context context) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, "No internet connection", Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	// ------------------------------------------------------------------ formatting

	/**
	 * Coin amount with thousands separators and at most two decimals ("1234567.5" ->
	 * "1,234,567.5"); "" stays "", text that is not a number is returned unchanged.
	 */
	public static String coinAmountFormator(String amount) {
		if (amount == null) {
			return "";
		}
		String trimmed = amount.trim();
		if (trimmed.length() == 0) {
			return "";
		}
		BigDecimal value;
		try {
			value = new BigDecimal(trimmed);
		} catch (NumberFormatException e) {
			return amount;
		}
		DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
		return format.format(value);
	}

	/** True when the text is a whole number that fits an int. */
	public static boolean isInteger(String text) {
		if (text == null) {
			return false;
		}
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------ user session

	/** Forgets the logged-in user (token, profile, voice commentary); callers then broadcast Action_Logout. */
	public static void OnLogout() {
		if (ZalmeTorApplication.appEditor == null) {
			return;
		}
		AdvanceCommentaryManager.unSubscribeToChannel(); // reads the stored match id, so before it is removed
		for (String key : LOGIN_KEYS) {
			ZalmeTorApplication.appEditor.remove(key);
		}
		ZalmeTorApplication.appEditor.commit();
	}

	/** The logged-in user as JSON text {id, username, photo}, as chat messages carry it. */
	public static String getUserString() {
		JSONObject user = new JSONObject();
		try {
			if (ZalmeTorApplication.mPrefs != null) {
				user.put("id", ZalmeTorApplication.mPrefs.getString("id", ""));
				user.put("username", ZalmeTorApplication.mPrefs.getString("username", ""));
				user.put("photo", ZalmeTorApplication.mPrefs.getString("photo", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user.toString();
	}

	/** A new unique id (device id + random part), used as a message's muid and as a cache buster. */
	public static String getNewMUID(Context context) {
		String deviceId = null;
		if (context != null) {
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String random = UUID.randomUUID().toString().replace("-", "");
		return (deviceId == null || deviceId.length() == 0) ? random : deviceId + "-" + random;
	}

	// ------------------------------------------------------------------ views

	/** A non-cancelable progress dialog with the message; the caller shows and dismisses it. */
	public static ProgressDialog getProgressDialog(FragmentActivity activity, String message) {
		if (activity == null) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/** Screen width in pixels. */
	public static int getDeviceWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/** Hides the soft keyboard opened for the edit text. */
	public static void hideKeybord(Context context, EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	// ------------------------------------------------------------------ profile photo

	/**
	 * Asks whether to take a photo or pick one from the gallery; the activity gets the result
	 * with request code 1 (camera, image in mImageCaptureUri) or 2 (gallery, image in the data).
	 */
	public static void setUserProfilePhoto(final Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		final String[] items = { "Take from camera", "Select from gallery" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select Image");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(Environment.getExternalStorageDirectory(),
							"tmp_avatar_" + System.currentTimeMillis() + ".jpg");
					mImageCaptureUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("return-data", true);
					try {
						activity.startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(activity, "No camera app found", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(Intent.createChooser(intent, "Complete action using"),
							PICK_FROM_FILE);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Crops mImageCaptureUri to a square with an installed crop app (asking which one when
	 * several); the activity gets the bitmap in extra "data" with request code 3.
	 */
	public static void doCrop(final Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list == null || list.size() == 0) {
			Toast.makeText(activity, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.setData(mImageCaptureUri);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		if (list.size() == 1) {
			ResolveInfo res = list.get(0);
			Intent i = new Intent(intent);
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			activity.startActivityForResult(i, CROP_FROM_CAMERA);
			return;
		}

		final List<CropOption> cropOptions = new ArrayList<CropOption>();
		for (ResolveInfo res : list) {
			CropOption co = new CropOption();
			co.title = pm.getApplicationLabel(res.activityInfo.applicationInfo);
			co.icon = pm.getApplicationIcon(res.activityInfo.applicationInfo);
			co.appIntent = new Intent(intent);
			co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			cropOptions.add(co);
		}
		CharSequence[] titles = new CharSequence[cropOptions.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = cropOptions.get(i).title;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Choose Crop App");
		builder.setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				activity.startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// drop the camera's temporary file when nothing was cropped
				if (mImageCaptureUri != null && "file".equals(mImageCaptureUri.getScheme())
						&& mImageCaptureUri.getPath().contains("tmp_avatar_")) {
					new File(mImageCaptureUri.getPath()).delete();
					mImageCaptureUri = null;
				}
			}
		});
		builder.create().show();
	}
}
