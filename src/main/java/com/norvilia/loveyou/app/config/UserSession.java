/*
 * Stores the session in the "user_session" preferences file through AppConfig.appContext, so
 * AppConfig.init must run before any call. Each getter reads the file afresh with "" or 0 as its
 * default. Each setter writes with apply(), so a read made right after a write already sees the
 * new value. saveUserInfo writes a whole login at once and also hands the user to UserCache, while
 * logout and resetLock each remove their own set of keys. Two values live only in the process: the
 * lock-passed flag and the font cached on first read.
 */
package com.norvilia.loveyou.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps2d.model.LatLng;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in user's session and per-user settings, kept in preferences.
 * <ul>
 * <li>lock passed: the lock screen was passed in this run of the app, held by the process only, so that
 * a new start asks for the lock again;</li>
 * <li>lock bypass screen: the code of the screen that keeps the lock screen away (0 for none);</li>
 * <li>country: the nation code picked on the current screen, read back by getCountryCodeRaw;
 * getCountryCode is the user's saved one;</li>
 * <li>open id: the third-party account's open id.</li>
 * </ul>
 */
public class UserSession {

    /**
     * Returned by getCountryCode while no nation code has been stored, for example before the
     * first login.
     */
    private static final String DEFAULT_NATION_CODE = "86";

    /**
     * Static and never written to preferences, so it starts false in every new process, and logout
     * sets it back to false.
     */
    private static boolean lockPassed;

    /**
     * Package-visible so that AppConfig.setUniqueCode writes into this same file.
     */
    static SharedPreferences prefs() {
        return AppConfig.appContext.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static boolean getBool(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBool(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void saveUserInfo(UserInfo info) {
        // One editor holds every field, so the whole profile is committed together by the single
        // apply() below.
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("user_id", info.getUid());
        // A reply without a token keeps the token already stored, so saving a profile again does
        // not drop the session.
        if (info.userToken != null) editor.putString("user_token", info.userToken);
        // Null text fields are stored as "", so the getters return the same value they give for a
        // key that was never set.
        editor.putString("mobile", info.mobile == null ? "" : info.mobile);
        editor.putString("nick_name", info.nickName == null ? "" : info.nickName);
        editor.putString("real_name", info.realName == null ? "" : info.realName);
        editor.putString("avatar", info.photo == null ? "" : info.photo);
        editor.putString("birthday", info.birthday == null ? "" : info.birthday);
        editor.putString("id_code", info.idCode == null ? "" : info.idCode);
        editor.putInt("sex", info.sex);
        editor.putInt("login_type", info.loginType);
        editor.putInt("user_type", info.userType);
        // Only a non-empty nation code replaces both the saved and the picked code; otherwise the
        // earlier values stay, for example "852" stays when the reply carries none.
        if (info.nationCode != null && info.nationCode.length() > 0) {
            editor.putString("country_code", info.nationCode);
            editor.putString("country_raw", info.nationCode);
        }
        editor.apply();
        // The same user also goes into UserCache, converted by toUser().
        UserCache.getInstance(AppConfig.appContext).saveUser(info.toUser());
    }

    /**
     * Forgets who is logged in. The mobile number and nation code stay for the next login, and so
     * do the lock settings, which only resetLock clears.
     */
    public static void logout() {
        SharedPreferences.Editor editor = prefs().edit();
        // The font, the location and the tip flags are also missing from this list, so they too
        // outlive the logout.
        for (String key : new String[]{"user_id", "user_token", "login_type", "user_type", "nick_name", "real_name",
                "avatar", "birthday", "id_code", "sex", "email", "open_id", "union_id", "current_group_id"}) {
            editor.remove(key);
        }
        editor.apply();
        lockPassed = false;
    }

    public static String getUserId() {
        return get("user_id");
    }

    public static String getUserToken() {
        return get("user_token");
    }

    public static int getLoginType() {
        return getInt("login_type");
    }

    public static int getUserType() {
        return getInt("user_type");
    }

    public static String getIdCode() {
        return get("id_code");
    }

    public static String getMobile() {
        return get("mobile");
    }

    public static void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public static String getAvatar() {
        return get("avatar");
    }

    public static void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    public static String getNickName() {
        return get("nick_name");
    }

    public static void setNickName(String nickName) {
        put("nick_name", nickName);
    }

    public static String getRealName() {
        return get("real_name");
    }

    public static String getBirthday() {
        return get("birthday");
    }

    public static void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    public static int getSex() {
        return getInt("sex");
    }

    public static void setSex(int sex) {
        putInt("sex", sex);
    }

    public static void setEmail(String email) {
        put("email", email);
    }

    /**
     * An empty value means nothing was saved, and "86" is returned.
     */
    public static String getCountryCode() {
        String code = get("country_code");
        return code.length() == 0 ? DEFAULT_NATION_CODE : code;
    }

    /**
     * Falls back to the saved code, so when nothing was picked this returns the same as
     * getCountryCode, down to "86".
     */
    public static String getCountryCodeRaw() {
        String code = get("country_raw");
        return code.length() == 0 ? getCountryCode() : code;
    }

    /**
     * Only the picked code changes; getCountryCode keeps the saved one until saveUserInfo stores a
     * new one.
     */
    public static void setCountry(String countryCode) {
        put("country_raw", countryCode);
    }

    public static String getOpenId() {
        return get("open_id");
    }

    public static void setOpenId(String openId) {
        put("open_id", openId);
    }

    public static void setUnionId(String unionId) {
        put("union_id", unionId);
    }

    public static String getCurrentGroupId() {
        return get("current_group_id");
    }

    public static void setCurrentGroupId(String groupId) {
        put("current_group_id", groupId);
    }

    public static int getLockType() {
        return getInt("lock_type");
    }

    public static void setLockType(int lockType) {
        putInt("lock_type", lockType);
    }

    public static String getLockPassword() {
        return get("lock_password");
    }

    public static void setLockPassword(String password) {
        put("lock_password", password);
    }

    /**
     * Clears lock_safebox together with the type and password, so the safebox lock does not
     * outlive the lock itself.
     */
    public static void resetLock() {
        prefs().edit().remove("lock_type").remove("lock_password").remove("lock_safebox").apply();
    }

    public static boolean isLockPassed() {
        return lockPassed;
    }

    public static void setLockPassed(boolean lockPassed) {
        UserSession.lockPassed = lockPassed;
    }

    public static int getLockBypassScreen() {
        // Kept under the key "font_size"; returns 0 when nothing was stored.
        return getInt("font_size");
    }

    public static void setLockBypassScreen(int screen) {
        putInt("font_size", screen);
    }

    public static boolean isLockSafebox() {
        return getBool("lock_safebox", false);
    }

    public static void setLockSafebox(boolean lock) {
        putBool("lock_safebox", lock);
    }

    public static boolean isImReadBack() {
        return getBool("im_read_back", true);
    }

    public static void setImReadBack(boolean readBack) {
        putBool("im_read_back", readBack);
    }

    public static boolean isSkipImportTip() {
        return getBool("skip_import_tip", false);
    }

    public static void setSkipImportTip(boolean skip) {
        putBool("skip_import_tip", skip);
    }

    public static void setInitUpdateFinish(boolean finish) {
        putBool("init_update_finish", finish);
    }

    /**
     * Null until getSystemFont first runs, then fixed for the life of the process even if
     * setSystemFont stores another font.
     */
    private static String fontInEffect;

    /**
     * The font in effect: the one chosen when this process started. A new choice takes effect after
     * a restart.
     */
    public static String getSystemFont() {
        // An empty stored font is cached as well, because only null triggers the read.
        if (fontInEffect == null) {
            fontInEffect = get("system_font");
        }
        return fontInEffect;
    }

    /**
     * The font chosen last.
     */
    public static String getSystemFontName() {
        return get("system_font");
    }

    public static void setSystemFont(String font) {
        put("system_font", font);
    }

    public static void setLat(String lat) {
        put("lat", lat);
    }

    public static void setLon(String lon) {
        put("lon", lon);
    }

    /**
     * The last place the location service gave, or (0, 0) before the first fix.
     */
    public static LatLng getLatLng() {
        String lat = get("lat");
        String lon = get("lon");
        // If either part is missing the result is (0, 0), rather than a point built from only one
        // part.
        if (lat.length() == 0 || lon.length() == 0) {
            return new LatLng(0, 0);
        }
        // Both strings must be numbers; anything else stored through setLat or setLon makes
        // parseDouble throw NumberFormatException.
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    public static String getTodayDate() {
        // Builds a new formatter on each call and formats the current time in yyyy-MM-dd form,
        // using the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
