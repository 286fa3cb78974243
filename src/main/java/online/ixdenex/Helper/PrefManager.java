/*
 * Reads and writes app settings in one private SharedPreferences file. Every write method commits
 * through the shared editor before returning. Getters return fixed defaults for missing keys, so
 * callers never get null from them.
 */
package online.ixdenex.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "IxdeNexPrefs" preferences file: the chosen country, the first-launch flag, the user
 * id and the session token. Every instance reads and writes the same file.
 */
public class PrefManager {

    /**
     * The editor is created once in the constructor and reused by every setter. Each setter
     * commits its own changes.
     */
    SharedPreferences pref;
    @SuppressLint("CommitPrefEdits")
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "IxdeNexPrefs";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String KEY_CONTRY_ID = "contry_id";
    private static final String KEY_CONTRY_NAME = "contry_name";
    private static final String KEY_CONTRY_FLAG = "contry_flag";
    private static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the flag is on disk before this returns.
        editor.commit();
    }

    /**
     * True until a country has been saved on the country screen.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setLocationContry(String id, String name, String flag, String currencySymbol) {
        editor.putString(KEY_CONTRY_ID, id);
        editor.putString(KEY_CONTRY_NAME, name);
        editor.putString(KEY_CONTRY_FLAG, flag);
        editor.putString(KEY_CURRENCY_SYMBOL, currencySymbol);
        editor.commit();
    }

    /**
     * After removal, getContryId falls back to "0" and the name, flag and symbol getters return
     * "".
     */
    public void clearLocationContry() {
        editor.remove(KEY_CONTRY_ID);
        editor.remove(KEY_CONTRY_NAME);
        editor.remove(KEY_CONTRY_FLAG);
        editor.remove(KEY_CURRENCY_SYMBOL);
        editor.commit();
    }

    /**
     * "0" while no country is saved.
     */
    public String getContryId() {
        return pref.getString(KEY_CONTRY_ID, "0");
    }

    public String getLocationContry() {
        return pref.getString(KEY_CONTRY_NAME, "");
    }

    public String getContryFlag() {
        return pref.getString(KEY_CONTRY_FLAG, "");
    }

    public String getCurrencySymbol() {
        return pref.getString(KEY_CURRENCY_SYMBOL, "");
    }

    /**
     * Stored as a string, not a number.
     */
    public void setUserId(String userId) {
        editor.putString(KEY_USER_ID, userId);
        editor.commit();
    }

    /**
     * "0" while nobody has logged in.
     */
    public String getUserId() {
        return pref.getString(KEY_USER_ID, "0");
    }

    public void setToken(String token) {
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public String getToken() {
        // When no token has been saved, requests send "notoken" as the token.
        return pref.getString(KEY_TOKEN, "notoken");
    }
}
