/*
 * Uploads a new ad from an Intent: it geocodes the address, shows a "being posted" notification,
 * builds a multipart form from the selected files and string extras, and posts it with a blocking
 * OkHttp call. The answer then replaces that notification, always under id 0, with a success or
 * failure one, and sendResult broadcasts ACTION_DOWNLOAD with RESULT set to SUCCESS or FAILED.
 * Fields such as latLng, featuredimg and the notification are reused across intents, and
 * IntentService runs one intent at a time on its worker thread. Callers must put "selectedfiles"
 * as a serializable ArrayList of File plus the string extras read below.
 */
package online.ixdenex.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.MainActivity;
import online.ixdenex.R;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AddPostService extends IntentService {

    /*Upload status*/
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    private static final String TAG = "UploadService";
    /**
     * Action of the result broadcast; a receiver registers for it and reads the "RESULT" extra.
     */
    public static final String ACTION_DOWNLOAD = "online.ixdenex.action.DOWNLOAD";
    Intent intent;
    PendingIntent pIntent;
    private ArrayList<Uri> selectedimages;
    Notification n;
    NotificationManager notificationManager;
    private LatLng latLng;
    /**
     * Default 0.0; onHandleIntent overwrites both on every intent, with 0.0 again when geocoding
     * fails.
     */
    private double pLat =0.0;
    private double pLong = 0.0;
    /**
     * Reset to null at the start of each upload, so one intent's featured image never carries into
     * the next.
     */
    private String featuredimg;


    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public AddPostService() {
        super(AddPostService.class.getName());



    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Builds a geocoding query such as "1 High St,Leeds,United Kingdom". On any failure
        // pLat and pLong are 0.0, not the previous intent's values.
        try{
            latLng = AppController.getInstance().getLocationFromString(intent.getStringExtra("address")+","+intent.getStringExtra("location")+",United Kingdom");
            pLat = latLng.latitude;
            pLong = latLng.longitude;
        }catch (Exception e)
        {
            pLat = 0.0;
            pLong = 0.0;
        }


        // Every notification this service posts opens MainActivity with NOTIFICATION=false when
        // tapped, because all of them share pIntent.
        this.intent = new Intent(this, MainActivity.class);
        this.intent.putExtra("NOTIFICATION",false);

         pIntent = PendingIntent.getActivity(this, 0,
                this.intent, PendingIntent.FLAG_IMMUTABLE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // build notification
        n = new Notification.Builder(this)
                .setContentTitle("Your ad is being posted")
                .setContentText("We will notifiy you once uploaded.")
                .setSmallIcon(R.drawable.lmk_logo)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();


        // Id 0 is reused for the later "Oops!" and "Congratulations" notices, so they replace this
        // one rather than adding more.
        notificationManager.notify(0, n);

        try {

            // Unchecked cast: a missing extra leaves objects null and size() throws, and a
            // non-File element fails the cast; both land in the outer catch.
            ArrayList<Object> objects = (ArrayList<Object>)intent.getSerializableExtra("selectedfiles");
            featuredimg = null;

            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            // Each existing file becomes a "gallery[]" part typed image/jpeg whatever its real
            // format; missing files are only logged. With [a missing, b.png, c.jpg] two parts are
            // sent and featuredimg is "b.png".
            for(int i=0; i<objects.size(); i++)
            {
                File file = (File)objects.get(i);
                if (file.exists()){
                    multipartBuilder.addFormDataPart("gallery[]", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                    // The featured image is the first file that exists, whatever its index.
                    if(featuredimg==null)
                    {
                        featuredimg = file.getName();
                    }
                }else{
                    Log.d("UploadService","file not exist ");
                }
            }

            multipartBuilder.addFormDataPart("title_en", intent.getStringExtra("title"));
            multipartBuilder.addFormDataPart("descriptions_en", intent.getStringExtra("description"));

            multipartBuilder.addFormDataPart("tags", intent.getStringExtra("tags"));
            multipartBuilder.addFormDataPart("price", intent.getStringExtra("price"));
            multipartBuilder.addFormDataPart("contact_for_price", "0");
            multipartBuilder.addFormDataPart("item_condition", intent.getStringExtra("condition"));
            multipartBuilder.addFormDataPart("phone_no", intent.getStringExtra("phone"));
            multipartBuilder.addFormDataPart("hide_phone_number", intent.getStringExtra("hidephone"));
            multipartBuilder.addFormDataPart("hide_email", intent.getStringExtra("hidemeail"));
            multipartBuilder.addFormDataPart("hide_physical_address",intent.getStringExtra("hideaddress"));
            multipartBuilder.addFormDataPart("zip_code", intent.getStringExtra("postcode"));
            multipartBuilder.addFormDataPart("ward", intent.getStringExtra("ward"));
            multipartBuilder.addFormDataPart("area", intent.getStringExtra("area"));
            multipartBuilder.addFormDataPart("city", intent.getStringExtra("city"));
            multipartBuilder.addFormDataPart("state", intent.getStringExtra("state"));
            multipartBuilder.addFormDataPart("country", intent.getStringExtra("country"));
            multipartBuilder.addFormDataPart("address", intent.getStringExtra("address"));
            // Sent as Java double text, so 51.5 becomes "51.5", and the value is "0.0" when
            // geocoding failed.
            multipartBuilder.addFormDataPart("latitude", pLat+"");
            multipartBuilder.addFormDataPart("longitude", pLong+"");
            multipartBuilder.addFormDataPart("parent_category", intent.getStringExtra("pcat"));
            multipartBuilder.addFormDataPart("sub_category", intent.getStringExtra("ccat"));
            // Name of the first existing file, or null if no file in the list exists.
            multipartBuilder.addFormDataPart("featured_img", featuredimg);
            // The creator is AppController's user id, turned to text by string concatenation.
            multipartBuilder.addFormDataPart("created_by", AppController.getInstance().getId()+"");
            multipartBuilder.addFormDataPart("meta_search_text", intent.getStringExtra("meta"));
            multipartBuilder.addFormDataPart("post_usage_status", intent.getStringExtra("usage"));
            // status is always "1" and contact_for_price above is always "0"; neither comes from
            // the Intent.
            multipartBuilder.addFormDataPart("status", "1");
            // Token comes from AppController's preference manager.
            multipartBuilder.addFormDataPart("token", AppController.getInstance().getPrefManager().getToken());
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder()
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Content-Type", "multipart/form-data")
                    .url(AppURL.URL_ADD_POST)
                    .post(requestBody)
                    .build();
            // Connect, write and read may each take up to 120 seconds before an IOException
            // reaches onFailure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // execute() blocks, so the service lives until the answer and handles one intent at a
            // time. The callbacks run on the service's worker thread.
            Call call = client.newCall(request);
            // Used as a plain object: the code below calls it directly instead of enqueuing the
            // call.
            Callback callback = new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    // Handle the error
                    e.printStackTrace();

                    // Replaces notification 0 with the error notice, then broadcasts FAILED.
                    n = new Notification.Builder(AddPostService.this)
                            .setContentTitle("Oops!")
                            .setContentText("Something went wrong.")
                            .setSmallIcon(R.drawable.lmk_logo)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true).build();
                    notificationManager.notify(0, n);

                    sendResult(false);
                }

                // This runs for any status code the server returns. An HTTP error, or an app
                // status other than 200 inside the answer, is a failure.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Handle the success response
                    Log.e("UPLOAD",response.toString());
                    int status;
                    try {
                        // string() reads and closes the body.
                        status = new JSONObject(response.body().string()).getInt("status");
                    } catch (JSONException e) {
                        status = 0;
                    }
                    // Both checks must pass: HTTP 500 carrying {"status":200} fails, and so does
                    // HTTP 200 carrying {"status":400}.
                    if (!response.isSuccessful() || status != 200) {
                        // Routed through onFailure so a rejected answer gives the same "Oops!"
                        // notice and FAILED broadcast as a network error.
                        onFailure(call, new IOException("Unexpected answer " + response));
                        return;
                    }
                    // Success notice replaces notification 0.
                    n = new Notification.Builder(AddPostService.this)
                            .setContentTitle("Congratulations")
                            .setContentText("Your ad is posted sucessfully")
                            .setSmallIcon(R.drawable.lmk_logo)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true).build();
                    notificationManager.notify(0, n);

                    sendResult(true);


                }
            };
            // An IOException thrown by onResponse itself, as from reading the body, is also caught
            // here and goes to onFailure.
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }

        } catch (Exception e) {
            // Reached for errors outside the HTTP call, such as a bad "selectedfiles" extra;
            // FAILED is broadcast but the "being posted" notification is left as it is.
            e.printStackTrace();
            sendResult(false);
        }
    }

    /**
     * Sends an implicit broadcast with ACTION_DOWNLOAD; RESULT is "SUCCESS" for true and "FAILED"
     * for false.
     */
    public void sendResult(boolean status)
    {
        Intent intent = new Intent(ACTION_DOWNLOAD);
        if(status)
            intent.putExtra("RESULT","SUCCESS");
        else
            intent.putExtra("RESULT","FAILED");
        sendBroadcast(intent);
    }
}
