/*
 * Central holder for the string keys used in request parameters, shared preferences and intent
 * extras, plus a few shared static values and small UI helpers. Activities call statusbarColor to
 * tint the status bar, and setSpeed to turn the saved playback speed label into the number kept in
 * speedCar. list_temp, speedCar and dbAdapter are mutable statics, so any class that reads them
 * sees whatever was last written.
 */
package com.zenberel.manager.tracker.Data;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.R;
import com.zenberel.manager.tracker.database.GPS_DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConstantData {
    public static final String PARAM_DEVICE_ID = "device_id";

    public static final String PARAM_EMAIL = "uname";
    public static final String PARAM_PASSWORD = "upass";
    public static final String PARAM_OLD_PASSWORD = "old_password";
    public static final String PARAM_NEW_PASSWORD = "new_password";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_PLAYBACK_BEGIN_DATE = "beginDate";
    public static final String PARAM_PLAYBACK_END_DATE = "endDate";
    public static final String PARAM_PLAYBACK_TYPE = "type";


    /**
     * A fixed dp value of 38, kept as a plain int with no conversion applied.
     */
    public static final int dp_38 = 38;

    public static final String PREF_ALREADY_LOGIN = "login";
    public static final String PREF_ALL_LIST = "alllist";
    public static final String PREF_ONLINE_LIST = "onlinelist";
    public static final String PREF_OFFLINE_LIST = "offlinelist";
    public static final String PREF_KEY_USER_ID = "pref_key_user_id";

    public static final String PREF_PLAYBACK_ID_TIME = "timeid";
    public static final String PREF_PLAYBACK_ID_SPEED = "speedid";
    public static final String PREF_PLAYBACK_STRING_TIME = "timestring";
    public static final String PREF_PLAYBACK_STRING_TIME_BEGIN = "time_string_begin";
    public static final String PREF_PLAYBACK_STRING_TIME_END = "time_string_end";
    public static final String PREF_PLAYBACK_ID = "speed_r_id";

    /**
     * Package-private, so only classes in this package, such as the preference wrapper, can read
     * the preference file name.
     */
    static final String PREFERENCE_NAME = "ZENBEREL_Manager_app_SharedPreference";
    /**
     * One shared marker list for the whole process. Any writer replaces or changes what every
     * reader sees.
     */
    public static List<MarkerData> list_temp = new ArrayList<MarkerData>();

    public static final String EXTRAS_LAT = "latitude";
    public static final String EXTRAS_LONG = "longitude";
    public static final String EXTRAS_ICON = "icon";
    public static final String EXTRAS_NAME = "name";
    public static final String EXTRAS_SNIPPET = "snippett";
    public static final String EXTRAS_ID = "id";

    public static final String LOCATION_PERMISSION_FINE = "android.permission.ACCESS_FINE_LOCATION";
    public static final int REQUEST_CODE_ASK_FINE_CORSE_PERMISSIONS = 2222;
    private static String str_setSpeed;


    /**
     * Playback speed value read by other classes. It starts at the same value setSpeed assigns for
     * the Normal label, and larger values go with the slower labels.
     */
    public static int speedCar = 5000;
    public static GPS_DBAdapter dbAdapter;

    public static void statusbarColor(int color, Activity mActivity)
    {
        // setStatusBarColor exists only from API 21 on, one level above KITKAT_WATCH. On older
        // devices the call does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = mActivity.getWindow();
            // The translucent-status flag must be cleared, and the system-bar-background flag set,
            // before the window honours a status bar colour.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, color));
        }
    }

    /**
     * Scales by the screen's horizontal dpi against the 160 dpi baseline and rounds the result.
     * For example, px 10 on a 320 xdpi screen gives 10 × 2 = 20.
     */
    public static int pxToDp(Context mContext, int px)
    {
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        return Math.round(px * (display.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Re-creates the static preference instance from the given activity, then compares the stored
     * speed label against the localized dialog labels, ignoring case.
     */
    public static void setSpeed(Activity mActivity)
    {
        ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference = new ZENBEREL_Manager_SharedPreference(mActivity);
        str_setSpeed = ZENBEREL_Manager_SharedPreference.zenberel_Manager_sharedPreference.getString(PREF_PLAYBACK_ID_SPEED);

        if (str_setSpeed.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_playback_dailog_veryslow))) {
            speedCar = 15000;
        } else if (str_setSpeed.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_playback_dailog_slow))) {
            speedCar = 10000;
        } else if (str_setSpeed.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_playback_dailog_Normal))) {
            speedCar = 5000;
        } else if (str_setSpeed.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_playback_dailog_Fast))) {
            speedCar = 2000;
        } else if (str_setSpeed.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_playback_dailog_Very_Fast))) {
            // A label matching none of the five leaves speedCar at whatever it held before, which
            // starts as 5000.
            speedCar = 1000;
        }
    }
}
