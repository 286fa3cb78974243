/*
 * Keeps a login flag, a notification flag, an access token and a pipe-joined notification history
 * in one private preferences file. Reads go through pref and writes through the editor made once
 * in the constructor, so each method's put and commit run together and a read just after a write
 * sees the new value. clear() wipes all of it at once.
 */
package online.ixdenex.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Wraps the "IxdeNexLogin" preferences file. Every setter commits synchronously through the
 * single editor made in the constructor.
 */
public class SessionManager {

    /**
     * Created once and reused by every write method, so a put made here is only saved by the
     * commit in the same method.
     */
    @SuppressLint("CommitPrefEdits")
    SharedPreferences.Editor editor;
    Context _context;
    SharedPreferences pref;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared preferences file name
    private static final String PREF_NAME = "IxdeNexLogin";
    private static final String KEY_IS_SET_NOTIFICATION ="isNotificationSet";
    private static final String KEY_TOKEN ="AccessToken";
    private static final String KEY_NOTIFICATIONS = "notifications";

    private static final String KEY_CATEGORIES_LIST ="CategoriesList";


    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // PRIVATE_MODE: only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setNotification(boolean setNotification)
    {
            editor.putBoolean(KEY_IS_SET_NOTIFICATION,setNotification);
            editor.commit();
            Log.e(TAG, "Notification Setting modified! ");
    }

    public boolean isNotificationSet(){
        return pref.getBoolean(KEY_IS_SET_NOTIFICATION, false);
    }

    /**
     * Appends with "|" as separator: with "a" stored, adding "b" saves "a|b"; with nothing stored
     * the text is saved alone.
     */
    public  void addNotification(String notification){

        // get old notifications
        String oldNotifications = getNotifications();

        if(oldNotifications != null){
            oldNotifications +="|" +notification;

        }else{
            oldNotifications = notification;
        }
        editor.putString(KEY_NOTIFICATIONS,oldNotifications);
        editor.commit();
    }
    /**
     * Returns null when no notification was ever added, which is how addNotification tells the
     * first entry from later ones.
     */
    public String getNotifications(){
        return pref.getString(KEY_NOTIFICATIONS, null);
    }

    /**
     * Removes every key in the file, not only the session ones: afterwards isLoggedIn and
     * isNotificationSet read false, getNotifications reads null and getToken reads "notoken".
     */
    public void clear(){
        editor.clear();
        editor.commit();
    }




    public void setToken(String token)
    {
        editor.putString(KEY_TOKEN,token);
        editor.commit();
        Log.d(TAG,"Token Added!");
    }

    /**
     * Falls back to "notoken" rather than null when no token is stored or after clear(), so
     * callers get a non-null string.
     */
    public String getToken()
    {
        return  pref.getString(KEY_TOKEN,"notoken");
    }

}
