package com.garbevan.scanword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class Constant {

	/**
	 * The order is the column order rus, en, fr, de, es, it that DbAdapter.GetString reads by
	 * ordinal.
	 */
	public enum Languages { Russian, English, French, Deutch, Spain, Italian }

	/**
	 * One value for each scheme kind of DbAdapter: main, video, daily and money tables.
	 */
	public enum scanwordType { main, video, daily, money }

	public static boolean densityTaked = false;
	public static float startDensity = 1;
	public static int dialogPadding = 0;
	public static int dialogBtnTextSize = 18;

	/**
	 * The game server's address: a setting that points at this machine.
	 */
	public static String ServerLink = "http://127.0.0.1:8080";
	public static String VKApiVersion = "5.131";

	private static final String PREFERENCES = "scanword";
	private static final HashMap<Activity, Dialog> progressDialogs = new HashMap<Activity, Dialog>();

	/**
	 * Once per process, as the splash and the rating screen do: the scale against a 580 px
	 * reference height, and the dialog padding from it.
	 */
	public static void TakeDensity(Activity activity) {
		if (!densityTaked) {
			densityTaked = true;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			startDensity = metrics.heightPixels / 580f;
			dialogPadding = (int) startDensity * 15;
		}
	}

	/**
	 * The device's language. Any language other than the six known ones is English.
	 */
	public static Languages GetLanguage(Context context) {
		switch (context.getResources().getConfiguration().locale.getLanguage()) {
		case "ru":
			return Languages.Russian;
		case "fr":
			return Languages.French;
		case "de":
			return Languages.Deutch;
		case "es":
			return Languages.Spain;
		case "it":
			return Languages.Italian;
		default:
			return Languages.English;
		}
	}

	/**
	 * The suffix of DbAdapter's table names, also the key suffix of the per-language stats.
	 */
	public static String GetLangPostfix(Languages language) {
		switch (language) {
		case Russian:
			return "";
		case French:
			return "_fr";
		case Deutch:
			return "_de";
		case Spain:
			return "_es";
		case Italian:
			return "_it";
		default:
			return "_en";
		}
	}

	public static boolean IsDarkMode(Context context) {
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	public static String GetLocalization(Context context, String key, Languages language) {
		return DbAdapter.getInstance(context.getApplicationContext()).GetString(language, key);
	}

	//---------------- STORED VALUES ----------------

	private static SharedPreferences GetPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The player's id on the game server, made on the first call.
	 */
	public static int GetUserId(Context context) {
		int userId = GetPreferences(context).getInt("userId", 0);
		if (userId == 0) {
			userId = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
			GetPreferences(context).edit().putInt("userId", userId).apply();
		}
		return userId;
	}

	/**
	 * The player's password on the game server, made on the first call.
	 */
	public static String GetPassword(Context context) {
		String password = GetPreferences(context).getString("password", "");
		if (password.isEmpty()) {
			password = UUID.randomUUID().toString();
			GetPreferences(context).edit().putString("password", password).apply();
		}
		return password;
	}

	/**
	 * The saved name, else the localized "player" text followed by the user id.
	 */
	public static String GetUserName(Context context, Languages language) {
		String name = GetPreferences(context).getString("userName", "");
		if (name.isEmpty()) {
			return GetLocalization(context, "player", language) + GetUserId(context);
		}
		return name;
	}

	public static void SaveUserName(Context context, String name) {
		GetPreferences(context).edit().putString("userName", name).apply();
	}

	public static String GetAvatar(Context context) {
		return GetPreferences(context).getString("avatar", "");
	}

	public static void SaveAvatar(Context context, String avatar) {
		GetPreferences(context).edit().putString("avatar", avatar).apply();
	}

	public static int GetVkId(Context context) {
		return GetPreferences(context).getInt("vkId", 0);
	}

	public static void SaveVkId(Context context, int vkId) {
		GetPreferences(context).edit().putInt("vkId", vkId).apply();
	}

	public static void SetGiftSize(Context context, int giftSize) {
		GetPreferences(context).edit().putInt("giftSize", giftSize).apply();
	}

	public static long GetPushTime(Context context) {
		return GetPreferences(context).getLong("pushTime", 0);
	}

	public static void SetPushTime(Context context, long time) {
		GetPreferences(context).edit().putLong("pushTime", time).apply();
	}

	/**
	 * True on the first call only.
	 */
	public static boolean IsFirstStartRatingActivity(Context context) {
		boolean first = GetPreferences(context).getBoolean("firstStartRating", true);
		if (first) {
			GetPreferences(context).edit().putBoolean("firstStartRating", false).apply();
		}
		return first;
	}

	// The per-language stats are read with the language's postfix; each is 0 until stored.

	public static int GetLastDailyIdIndex(Context context, String postfix) {
		return GetPreferences(context).getInt("lastDailyIdIndex" + postfix, 0);
	}

	/**
	 * The average solving time in milliseconds.
	 */
	public static long GetAverageTime(Context context, String postfix) {
		return GetPreferences(context).getLong("averageTime" + postfix, 0);
	}

	public static int GetStatRatingAnswered(Context context, String postfix) {
		return GetPreferences(context).getInt("statRatingAnswered" + postfix, 0);
	}

	public static int GetStatScanwordTotal(Context context, String postfix) {
		return GetPreferences(context).getInt("statScanwordTotal" + postfix, 0);
	}

	public static int GetDiamondsCount(Context context, String postfix) {
		return GetPreferences(context).getInt("diamondsCount" + postfix, 0);
	}

	public static int GetTotalOpenedPictureLayersCount(Context context, String postfix) {
		return GetPreferences(context).getInt("openedPictureLayers" + postfix, 0);
	}

	public static int GetCollectionOpenedCount(Context context, String postfix) {
		return GetPreferences(context).getInt("collectionOpened" + postfix, 0);
	}

	public static int GetTotalStarsCount(Context context, String postfix) {
		return GetPreferences(context).getInt("totalStars" + postfix, 0);
	}

	//---------------- DIALOGS ----------------

	public static void ShowInfoMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(GetLocalization(activity, "ok", GetLanguage(activity)), null)
				.show();
	}

	public static void createAndShowProgress(Activity activity) {
		closeProgress(activity);
		Dialog dialog = new Dialog(activity, R.style.cust_dialog_promo);
		dialog.setContentView(new ProgressBar(activity));
		dialog.setCancelable(false);
		dialog.show();
		progressDialogs.put(activity, dialog);
	}

	public static void closeProgress(Activity activity) {
		Dialog dialog = progressDialogs.remove(activity);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Lets go of what is held for the activity: its progress dialog.
	 */
	public static void onDestroy(Activity activity) {
		closeProgress(activity);
	}

	/**
	 * True when a network is connected. Otherwise false, and with showMessage the user is told.
	 */
	public static boolean CheckOnInet(Context context, Activity activity, boolean showMessage) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			return true;
		}
		if (showMessage) {
			ShowInfoMessage(activity, GetLocalization(context, "no_internet", GetLanguage(context)));
		}
		return false;
	}

	/**
	 * Plays a sound that CustomSoundPool loaded: "dialog" or "button_click".
	 */
	public static void playSound(Context context, String name) {
		Integer soundId = CustomSoundPool.sounds.get(name);
		if (soundId != null) {
			CustomSoundPool.soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	//---------------- SHAPES AND COLORS ----------------

	private static GradientDrawable GetShape(Context context, int colorRes, float[] radii) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(ContextCompat.getColor(context, colorRes));
		shape.setCornerRadii(radii);
		return shape;
	}

	private static float[] GetRadii(boolean left, boolean right) {
		float radius = 10 * startDensity;
		float l = left ? radius : 0, r = right ? radius : 0;
		return new float[] {l, l, r, r, r, r, l, l};
	}

	public static GradientDrawable GetShapeForDialog(Context context) {
		return GetShape(context, IsDarkMode(context) ? R.color.head_color_dark : R.color.white, GetRadii(true, true));
	}

	public static GradientDrawable GetShapeForDialogBtn(Context context) {
		return GetShape(context, IsDarkMode(context) ? R.color.page_selected_color_dark : R.color.start_page_selected, GetRadii(true, true));
	}

	public static int GetDialogTextColor(Context context) {
		return ContextCompat.getColor(context, IsDarkMode(context) ? R.color.game_center_headers_dark : R.color.dialog_result_text);
	}

	public static GradientDrawable GetPageShapeLeft(Context context, int colorRes) {
		return GetShape(context, colorRes, GetRadii(true, false));
	}

	public static GradientDrawable GetPageShapeRight(Context context, int colorRes) {
		return GetShape(context, colorRes, GetRadii(false, true));
	}

	public static void setBack(Context context, View view, int drawableRes) {
		view.setBackground(ContextCompat.getDrawable(context, drawableRes));
	}
}
