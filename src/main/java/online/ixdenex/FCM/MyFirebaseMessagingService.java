package online.ixdenex.FCM;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import online.ixdenex.Helper.SessionManager;
import online.ixdenex.MainActivity;

/**
 * Receives the FCM token and chat pushes. The token goes to prefs "lmk_firebase"/"regId" and is
 * announced with the "registrationComplete" broadcast. A chat push (data keys message, uid =
 * sender id, postid = ad or quote id) is re-broadcast as "pushNotification" with the same String
 * extras, and shown as a notification opening MainActivity (NOTIFICATION=true) when the user has
 * switched notifications on.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("lmk_firebase", MODE_PRIVATE);
        pref.edit().putString("regId", token).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        if (message == null) {
            Log.e(TAG, "Push without message: " + data);
            return;
        }
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        pushNotification.putExtra("uid", data.get("uid"));
        pushNotification.putExtra("postid", data.get("postid"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        if (new SessionManager(getApplicationContext()).isNotificationSet()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("NOTIFICATION", true);
            NotificationUtils.showNotificationMessage(getApplicationContext(),
                    getApplicationInfo().loadLabel(getPackageManager()).toString(), message, intent);
        }
    }
}
