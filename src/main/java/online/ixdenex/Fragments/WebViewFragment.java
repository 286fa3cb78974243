/*
 * Loads one content page and shows it as styled text. The page id is chosen from the "from"
 * integer in MoreActivity's bundle and posted to the page-content endpoint. On status 200, the
 * HTML in data.content is rendered into webtext. The progress bar is hidden on both success and
 * error.
 */
package online.ixdenex.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.MoreActivity;
import online.ixdenex.R;
import online.ixdenex.Utils.CustomRequest;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends Fragment {
    private ProgressBar pb;
    private LmkTextView webtxt;
    /**
     * The server page id, mapped from "from" in onCreateView.
     */
    String pageid;
    private WebView webview;
    public WebViewFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        pb=(ProgressBar)view.findViewById(R.id.pbar);
        webtxt=(LmkTextView)view.findViewById(R.id.webtext);
        // The cast requires the host to be MoreActivity. The mapping is 1→"3", 2→"15", 3→"12",
        // 4→"13" and 5→"4"; any other value leaves pageid null.
        int from=((MoreActivity) getActivity()).getB().getInt("from");
        switch (from){
            case 1: pageid="3"; break;

            case 2: pageid="15"; break;

            case 3: pageid="12"; break;
            case 4: pageid="13"; break;
            case 5: pageid="4"; break;

        }
        LoadPageContent(pageid);
        return view;
    }
    public void LoadPageContent(final String pid){
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                AppURL.URL_GET_PAGE_CONTENT, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                       pb.setVisibility(View.GONE);
                        Log.e("TAG",response.toString());
                        try {
                            int status=response.getInt("status");
                            // Only status 200 changes the text; any other status leaves the view
                            // as inflated, with the spinner hidden.
                            if(status==200){
                                JSONObject data=response.getJSONObject("data");
                                // On API 24 and above, fromHtml takes a mode flag, and LEGACY
                                // keeps the older block spacing; lower versions use the
                                // one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    webtxt.setText(Html.fromHtml(JSONObjectHandler.getString(data, "content"),Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    webtxt.setText(Html.fromHtml(JSONObjectHandler.getString(data, "content")));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The page id is sent as a POST form field.
                params.put("page_id",pid);
                return params;
            }
        };
        // Volley's default timeout; a zero retry count means a failed request is not sent again.
        // Failure just hides the spinner.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
