/*
 * Keeps app-wide settings in the SharedPreferences file named C.APP_NAME, reached through a lazily
 * created shared instance from I() and the context that VKApplication.getContext() supplies. Most
 * accessors are get/set pairs over one string key: setters write with apply(), which updates the
 * in-memory map at once so an immediate get sees the value, while the disk write happens later.
 * Whole objects (app config, user data) are stored as Gson JSON and read back as null when absent
 * or unreadable. Phone, SIM and account values come from the device, gathered by initLocalSet
 * under the static _init flag that clear() resets, or by initLocalPhone when get_phone finds no
 * number.
 */
package com.zallera.android.global;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.zallera.android.data.AppConfigData;
import com.zallera.android.data.UserData;
import com.zallera.android.log.L;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.util.StringUtil;
import com.zallera.android.util.TelephonyInfo;

public class Singleton {

    /**
     * Created on first use by initInstance; every caller of I() shares it.
     */
    private static Singleton mInstance = null;

    /* Shared Preference Keys */

    private final String X_APP_CONFIG_DATA = "X_VPK_DATA";
    /**
     * Key holding UserData as Gson JSON; X_APP_CONFIG_DATA above does the same for AppConfigData.
     */
    private final String X_USER_D = "X_USER_D";

    /* Shared Preference Keys */

    public static void initInstance() {
        if (mInstance == null) {
            mInstance = new Singleton();
        }
    }

    /**
     * Entry point used instead of the constructor; it never returns null, because it creates the
     * instance when it is missing.
     */
    public static Singleton I() {
        if (mInstance == null) {
            initInstance();
        }
        return mInstance;
    }

    /**
     * Holds no per-instance data besides constant key strings; all state lives in
     * SharedPreferences and the static fields, so extra instances see the same values.
     */
    public Singleton() {

    }

    /**
     * Reads versionName from this package's PackageInfo; returns an empty string if the package
     * lookup throws NameNotFoundException.
     */
    public String get_appVersion() {
        String ver = "";
        try {
            Context context = getAppContext();
            ver = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Returns the integer versionCode as decimal text, e.g. 42 becomes "42", or an empty string
     * when the lookup fails.
     */
    public String get_appVersionCode() {
        String versionCode = "";
        try {
            Context context = getAppContext();
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Every preference read and write below goes through this application context.
     */
    public Context getAppContext() {
        return VKApplication.getContext();
    }

    /**
     * Erases every key in the C.APP_NAME file and in the separate CREDENTIALS file, then resets
     * _init. Any exception is swallowed, so a failure partway silently leaves some data in place.
     */
    public void clear() {
        try {
            Context context = getAppContext();

            SharedPreferences prefs = context.getSharedPreferences(
                    C.APP_NAME, Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                // apply() writes to disk asynchronously, while the CREDENTIALS clear below uses
                // commit(), which blocks until the data is written.
                editor.apply();
            }
            context.getSharedPreferences("CREDENTIALS", 0).edit().clear().commit();
            // Forces the next get_simDeviceId or get_gid to rerun initLocalSet and gather device
            // values again.
            _init = false;
        } catch (Exception e) {
        }
    }

    /**
     * Serializes the whole object to JSON; Gson turns null into the text "null", which
     * getAppConfigData reads back as null.
     */
    public void setAppConfig(AppConfigData data) {
        String jsonData = new Gson().toJson(data);

        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(X_APP_CONFIG_DATA, jsonData);
            editor.apply();
        }
    }

    /**
     * Returns null when nothing is stored, because Gson yields null for the empty default. It also
     * returns null when the stored JSON fails to parse, since the exception is swallowed.
     */
    public AppConfigData getAppConfigData() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        String jsonData = prefs.getString(X_APP_CONFIG_DATA, "");

        AppConfigData data = null;
        try {
            data = new Gson().fromJson(jsonData, AppConfigData.class);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Queried from the system settings on each call; nothing is cached or stored.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Stored under X_USER_D the same way setAppConfig stores config; a later call overwrites the
     * earlier object entirely.
     */
    public void setUserData(UserData data) {
        String jsonData = new Gson().toJson(data);

        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(X_USER_D, jsonData);
            editor.apply();
        }
    }

    /**
     * Null when no user was saved or when the stored JSON can't be parsed, so callers must check
     * before use.
     */
    public UserData getUserData() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        String jsonData = prefs.getString(X_USER_D, "");

        UserData data = null;
        try {
            data = new Gson().fromJson(jsonData, UserData.class);
        } catch (Exception e) {
        }
        return data;
    }

    private final String _token_ = "_yt_token_";

    /**
     * Defaults to an empty string when no token was stored.
     */
    public String get_token() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_token_, "");
    }

    public void set_token(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_token_, val);
            editor.apply();
        }
    }

    private final String _bill_key_ = "_bill_key";

    public String get_billkey() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_bill_key_, "");
    }

    public void set_billkey(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_bill_key_, val);
            editor.apply();
        }
    }

    /**
     * True only when StringUtil.isNull rejects neither the stored bill key nor the token; both
     * getters default to an empty string when nothing is stored.
     */
    public boolean isTicketing() {
        String billKey = get_billkey();
        String token = get_token();
        return (StringUtil.isNull(billKey) || StringUtil.isNull(token)) ? false : true;
    }

    private final String _vp_rd_id_ = "_vp_rd_id_";

    public String get_rdid() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        // Unlike the token, this and get_uid default to "0" rather than an empty string, so an
        // unset value reads as "0".
        return prefs.getString(_vp_rd_id_, "0");
    }

    public void set_rdid(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_vp_rd_id_, val);
            editor.apply();
        }
    }

    private final String _yt_uid_ = "_yt_uid_";

    public String get_uid() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_yt_uid_, "0");
    }

    public void set_uid(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_yt_uid_, val);
            editor.apply();
        }
    }

    private final String _nw_phone_ = "_nw_phone_";

    /**
     * If StringUtil.isNull flags the stored value, falls back to initLocalPhone, which may also
     * store the phone and the SIM device id as side effects.
     */
    public String get_phone() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        String phone = prefs.getString(_nw_phone_, "");
        if (StringUtil.isNull(phone)) {
            phone = initLocalPhone();
        }
        return phone;
    }

    public void set_phone(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_nw_phone_, val);
            editor.apply();
        }
    }

    /**
     * Reads the line number from TelephonyManager and, when it has at least 10 characters, keeps
     * the last 10 prefixed with "0". For example, a 13-character value drops its first three
     * characters and becomes 11 characters long. A shorter or null number leaves phone empty and
     * stores nothing, so get_phone tries again on its next call.
     */
    private String initLocalPhone() {
        String phone = "";
        Context context = getAppContext();
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            String tmpStr = telephonyManager.getLine1Number();
            if (tmpStr != null && tmpStr.length() >= 10) {
                phone = "0" + tmpStr.substring(tmpStr.length() - 10, tmpStr.length());
                set_phone(phone);
            }

            //Dual Sim IMSI
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
            String imsiSIM1 = telephonyInfo.getImsiSIM1();
            String imsiSIM2 = telephonyInfo.getImsiSIM2();
            // String concatenation turns a null IMSI into the text "null", so a null second IMSI
            // yields the first IMSI followed by ":null".
            String simDeviceId = imsiSIM1 + ":" + imsiSIM2;
            set_simDeviceId(simDeviceId);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            L.getInstance().e("TAG", e.getMessage());
        }
        return phone;
    }

    /**
     * Static, so it holds for the whole process across instances; it is set only at the end of
     * initLocalSet and cleared only by clear().
     */
    private static boolean _init = false;

    /**
     * Gathers device values in one pass: it runs the same phone and SIM id steps as initLocalPhone
     * but ignores security errors silently, then stores an account name via set_gid.
     */
    public void initLocalSet() {
        Context context = getAppContext();
        String phone = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            String tmpStr = telephonyManager.getLine1Number();
            if (tmpStr != null && tmpStr.length() >= 10) {
                phone = "0" + tmpStr.substring(tmpStr.length() - 10, tmpStr.length());
                set_phone(phone);
            }

            //Dual Sim IMSI
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
            String imsiSIM1 = telephonyInfo.getImsiSIM1();
            String imsiSIM2 = telephonyInfo.getImsiSIM2();
            String simDeviceId = imsiSIM1 + ":" + imsiSIM2;
            set_simDeviceId(simDeviceId);
        } catch (SecurityException e) {
        } catch (Exception e) {
            L.getInstance().e("TAG", e.getMessage());
        }

        // Unlike the telephony steps, this part has no try block, so an exception from the account
        // lookup reaches the caller and leaves _init false.
        AccountManager accManager = AccountManager.get(context);
        Account[] arr = accManager.getAccounts();
        boolean isSet = false;
        // Prefers the first account of type com.google and stops there.
        for (Account acc : arr) {
            if (acc.type.equals("com.google")) {
                set_gid(acc.name);
                isSet = true;
                break;
            }
        }
        // 구글 계정이 없으면 다른 계정으로 대체
        if (!isSet) {
            // Fallback to the first account whose type contains "com." or "co.": a type starting
            // "co." matches, but "org.example" does not. With no match, the previously stored gid
            // is kept.
            for (Account acc : arr) {
                if (acc.type.contains("com.") || acc.type.contains("co.")) {
                    set_gid(acc.name);
                    break;
                }
            }
        }

        // Set even if the telephony steps failed or no account matched, so later reads use
        // whatever is stored without retrying until clear() or a process restart.
        _init = true;
    }

    private final String _nw_sim_ = "_nw_sim_";

    /**
     * The first call in a process triggers initLocalSet before reading; defaults to "0" if no id
     * was ever stored.
     */
    public String get_simDeviceId() {
        if (!_init)
            initLocalSet();
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_nw_sim_, "0");
    }

    public void set_simDeviceId(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_nw_sim_, val);
            editor.apply();
        }
    }

    private final String _nw_gid_ = "_nw_gid_";

    /**
     * Uses the same lazy initLocalSet trigger as get_simDeviceId; returns an empty string if no
     * account name was ever stored.
     */
    public String get_gid() {
        if (!_init)
            initLocalSet();
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_nw_gid_, "");
    }

    public void set_gid(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_nw_gid_, val);
            editor.apply();
        }
    }

    private final String _fcm_token_ = "_fcm_token_";

    public String get_fcmtoken() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_fcm_token_, "");
    }

    public void set_fcmtoken(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_fcm_token_, val);
            editor.apply();
        }
    }

    private final String _nw_csmail_ = "_nw_csmail_";

    /**
     * Defaults to "0" when unset, like get_qna_url, unlike most other string getters here, which
     * default to an empty string.
     */
    public String get_csmail() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_nw_csmail_, "0");
    }

    public void set_csmail(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_nw_csmail_, val);
            editor.apply();
        }
    }

    private final String _invite_context_ = "_xx_invite_context";

    public String get_inviteContext() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_invite_context_, "");
    }

    public void set_inviteContext(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_invite_context_, val);
            editor.apply();
        }
    }

    private final String _prom_banner_ = "__xx_prom_banner";

    public String get_prom_banner() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_prom_banner_, "");
    }

    public void set_prom_banner(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_prom_banner_, val);
            editor.apply();
        }
    }

    private final String _prom_banner_link_ = "__xx_prom_banner_l";

    public String get_prom_banner_link() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_prom_banner_link_, "");
    }

    public void set_prom_banner_link(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_prom_banner_link_, val);
            editor.apply();
        }
    }

    private final String _exit_invite_image_ = "_xx_exinvite_img";

    public String get_exitInviteImage() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_exit_invite_image_, "");
    }

    public void set_exitInviteImage(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_exit_invite_image_, val);
            editor.apply();
        }
    }

    private final String _nw_qnaurl_ = "_nw_qnaurl_";

    public String get_qna_url() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_nw_qnaurl_, "0");
    }

    public void set_qna_url(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_nw_qnaurl_, val);
            editor.apply();
        }
    }

    private final String _l_up_url_ = "_l_up_url";

    public void set_update_url(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_l_up_url_, val);
            editor.apply();
        }
    }

    /**
     * Empty string until set_update_url has stored a value.
     */
    public String get_update_url() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_l_up_url_, "");
    }

    private final String _l_last_app_ = "_l_last_app";

    public void set_last_app_version(String val) {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(_l_last_app_, val);
            editor.apply();
        }
    }

    /**
     * Empty string until set_last_app_version has stored a value.
     */
    public String get_last_app_version() {
        SharedPreferences prefs = getAppContext().getSharedPreferences(C.APP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(_l_last_app_, "");
    }
}
