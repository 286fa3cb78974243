package online.ixdenex.Services;

import android.app.IntentService;
import android.app.Notification;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.MainActivity;
import online.ixdenex.Model.ImageModel;
import online.ixdenex.Utils.CountingRequestBody;

/**
 * Custom Intent service to handle server image and data uploading
 */
public class AddPostServiceNew extends IntentService {
    /**
     * Broadcast action that progress receivers must filter on.
     */
    public static final String PROGRESS_EVENT = "PROGRESS";

    /**
     * Receivers read the progress percentage under this same literal key.
     */
    private static final String PROGRESS_KEY = "PROGRESS_KEY";

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    Intent intent;
    Notification n;
    PendingIntent pIntent;

    private String featuredimg;

    // image media types
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private ArrayList<Uri> selectedimages;

    private double pLat = 0.0d;
    private double pLong = 0.0d;

    private LatLng latLng;

    /**
     * Default constructor to handle service level operations
     */
    public AddPostServiceNew() {
        // IntentService handles queued intents one at a time on a worker thread named by this
        // string.
        super("FileUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If geocoding fails, pLat and pLong are 0.0, not the previous intent's coordinates.
        try {
            // The query is "address,location,United Kingdom". For example, "10 High St" and
            // "Leeds" give "10 High St,Leeds,United Kingdom". A missing extra appears as the text
            // "null".
            latLng = AppController.getInstance().getLocationFromString(intent.getStringExtra("address")+","+intent.getStringExtra("location")+",United Kingdom");
            pLat = latLng.latitude;
            pLong = latLng.longitude;
        } catch (Exception e) {
            e.printStackTrace();
            pLat = 0.0d;
            pLong = 0.0d;
        }

        try {
            String url = intent.getStringExtra("URL");
            Log.e("URL", url);
            // build an okhttp client
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Long timeouts give large multipart image uploads time to complete.
            httpClient.connectTimeout(120, TimeUnit.SECONDS);
            httpClient.readTimeout(120, TimeUnit.SECONDS);
            httpClient.writeTimeout(120, TimeUnit.SECONDS);

            // implement okhttp using MultipartBody builder to handle multi media uploading
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // A missing extra makes files null. size() then throws, and the catch below reports
            // failure.
            ArrayList<ImageModel> files = (ArrayList<ImageModel>) intent.getSerializableExtra("selectedfiles");
            // Each intent picks its own featured image, not the one of an earlier queued intent.
            featuredimg = null;
            for (int i = 0; i < files.size(); i++) {
                // iterate through the image list and append local files to gallery[] in multipart
                if (files.get(i).isFile()) {
                    File theFile = files.get(i).getFile();
                    if (theFile.exists()) {

                        // Every local file is sent as image/jpeg, whatever its extension.
                        builder.addFormDataPart("gallery[]", theFile.getName(),
                                RequestBody.create(MediaType.parse("image/jpeg"), theFile));
                        // The first entry sent or kept becomes the featured image: an existing
                        // local file here, a remote one (host prefix stripped) below.
                        if (featuredimg == null) {
                            featuredimg = theFile.getName();
                        }
                    } else {
                        Log.d("SERVICE", "file not exist ");
                    }
                } else {
                    if (featuredimg == null)
                        featuredimg = files.get(i).getUrl().replace(AppURL.IMAGE_GALLERY, "");
                }

            }

            // post_id is sent only when the target is the update endpoint, matched by exact string
            // equality.
            if (url.equals(AppURL.URL_UPDATE_AD))
                builder.addFormDataPart("post_id", intent.getStringExtra("post_id"));

            builder.addFormDataPart("title_en", intent.getStringExtra("title"));
            builder.addFormDataPart("descriptions_en", intent.getStringExtra("description"));
            builder.addFormDataPart("tags", intent.getStringExtra("tags"));
            builder.addFormDataPart("price", intent.getStringExtra("price"));
            builder.addFormDataPart("contact_for_price", intent.getStringExtra("contact_for_price"));
            builder.addFormDataPart("item_condition", intent.getStringExtra("condition"));
            builder.addFormDataPart("phone_no", intent.getStringExtra("phone"));
            builder.addFormDataPart("hide_phone_number", intent.getStringExtra("hidephone"));
            builder.addFormDataPart("hide_email", intent.getStringExtra("hidemeail"));
            builder.addFormDataPart("hide_physical_address", intent.getStringExtra("hideaddress"));
            builder.addFormDataPart("zip_code", intent.getStringExtra("postcode"));
            builder.addFormDataPart("ward", intent.getStringExtra("ward"));
            builder.addFormDataPart("area", intent.getStringExtra("area"));
            builder.addFormDataPart("city", intent.getStringExtra("city"));
            builder.addFormDataPart("state", intent.getStringExtra("state"));
            builder.addFormDataPart("country", intent.getStringExtra("country"));
            builder.addFormDataPart("address", intent.getStringExtra("address"));
            builder.addFormDataPart("latitude", pLat+"");
            builder.addFormDataPart("longitude", pLong+"");
            builder.addFormDataPart("parent_category", intent.getStringExtra("pcat"));
            builder.addFormDataPart("sub_category", intent.getStringExtra("ccat"));
            builder.addFormDataPart("featured_img", featuredimg);
            builder.addFormDataPart("created_by", AppController.getInstance().getId()+"");
            builder.addFormDataPart("meta_search_text", intent.getStringExtra("meta"));
            builder.addFormDataPart("post_usage_status", intent.getStringExtra("usage"));
            // Every submission is sent with status "1".
            builder.addFormDataPart("status", "1");
            builder.addFormDataPart("token", AppController.getInstance().getPrefManager().getToken());

            Request.Builder requestBuilder = new Request.Builder().url(url);

            // send a blocking request to the server
            post(httpClient, requestBuilder, builder);

        } catch (Exception e) {
            // Any exception lands here, including the IOException that post throws for a non-2xx
            // reply. That case therefore broadcasts FAILED twice.
            sendMessage(0, false, "0");
            e.printStackTrace();
        }
    }

    /**
     * @param client           OkHttpClient
     * @param requestBuilder,  Request builder with the upload url added
     * @param requestbody      request body
     * @return Response type
     * @throws IOException Network exception
     */
    public Response post(OkHttpClient.Builder client, Request.Builder requestBuilder, MultipartBody.Builder requestbody) throws IOException {
        // send a multipart request to the server and perform the uploading task

        // the listener reports file uploading progress
        CountingRequestBody.Listener progressListener = new CountingRequestBody.Listener() {
            // Float arithmetic keeps small ratios from truncating to 0. For example, 512 of 2048
            // bytes gives 25. 100 is kept for the server's answer, so the last bytes report 99.
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // broadcast the progress to the receiver
                sendMessage(Math.min(99, (int) (100F * bytesWritten / contentLength)), true, "0");
            }
        };

        // execute() blocks, which is acceptable because onHandleIntent already runs off the main
        // thread.
        Response response = client.build().newCall(requestBuilder
                .post(new CountingRequestBody(requestbody.build(), progressListener))
                .build()).execute();

        // if response from server failed, send a failure message to receiver
        if (!response.isSuccessful()) {
            sendMessage(0, false, "0");
            response.close();

            throw new IOException("Unexpected code " + response);
        }

        // The app status inside the answer decides too: anything but 200 is a failure.
        JSONObject json;
        try {
            json = new JSONObject(response.body().string());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Log.e("TAg", json.toString());
        if (JSONObjectHandler.getInt(json, "status") != 200)
            throw new IOException("Unexpected status " + json);

        //send a success message to receiver
        try {
            // A success reports progress 100 and the new ad's post_id.
            sendMessage(100, true, JSONObjectHandler.getString(json, "post_id"));

            // After a successful upload this opens MainActivity with NOTIFICATION set to false.
            // A service has no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("NOTIFICATION", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Broadcasting upload status to receiver
     *
     * @param progress, current progress passed to receiver
     * @param result,   result status (succeed or fail)
     * @param postId,   post id passed to receiver
     */
    private void sendMessage(int progress, boolean result, String postId) {
        // Receivers get PROGRESS_KEY (0-100), RESULT ("SUCCESS" or "FAILED") and post_id.
        Intent intent = new Intent(PROGRESS_EVENT);
        intent.putExtra(PROGRESS_KEY, progress);
        if (result) {
            intent.putExtra("RESULT", "SUCCESS");
        } else {
            intent.putExtra("RESULT", "FAILED");
        }
        intent.putExtra("post_id", postId);
        sendBroadcast(intent);
    }
}
