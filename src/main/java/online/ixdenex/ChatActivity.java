/*
 * Shows a two-person chat about either a post or a quote, chosen by the boolean post_quote extra,
 * with a header showing the item's name, price and thumbnail. onCreate copies the intent extras
 * into the conversation fields, builds a bottom-up message list and a horizontal row of fixed
 * reply suggestions, and wires the send button and suggestion taps to the send requests. While the
 * screen is resumed, a Handler runnable reloads page 0 every 30 seconds and a local broadcast
 * receiver inserts pushed messages for this conversation. Scrolling to the end of the list asks
 * for older pages. The reload, load-more, send and push paths all share chats, total_records and
 * currentpage_number, and they run on the main thread because Volley delivers responses there.
 */
package online.ixdenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.ChatAdapter;
import online.ixdenex.Adapter.ChatSuggestionsAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.FCM.NotificationUtils;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.ChatModel;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Utils.CustomRequest;
import online.ixdenex.Utils.Utils;
import online.ixdenex.Views.AdsItemDecoration;
import online.ixdenex.Views.LmkEditText;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's load-more listener, so that scrolling to the end of the message list
 * calls onLoadMoreRequested.
 */
public class ChatActivity extends AppCompatActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The message list. Its layout is reversed, so adapter position 0 is the bottom row on screen.
     */
    private RecyclerView lv;
    private ChatAdapter mAdapter;
    /**
     * toid and toName come from the uid and uname extras. pid, pname, pPic and pPrice start as
     * empty strings and keep that value when the matching extra is absent.
     */
    private String toName, toid, pid = "", pname = "", pPic = "", pPrice = "";
    private ImageButton sendbtn;
    private LmkEditText NewMsgEdt;
    private Toolbar mToolbar;
    private List<String> suggestions;
    /**
     * The list shared with mAdapter. Index 0 is the newest row, drawn at the bottom. Sends and
     * pushes insert there, and load-more appends older rows at the end.
     */
    private List<ChatModel> chats;
    private ProgressBar mProgressBar;
    /**
     * total_records holds total_count from the last successful page response. onLoadMoreRequested
     * compares it with chats.size() to decide whether more pages exist.
     */
    private int total_records, itemCount;
    private RecyclerView suggestionslv;
    private ChatSuggestionsAdapter cAdapter;
    /**
     * True selects post mode: LoadChat, sendMessage, the post_id and ad_id parameters, the visible
     * details button and a price. False selects quote mode and the quote endpoints.
     */
    private boolean isPostClicked;
    private LmkTextView adAction_btn;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private LmkTextView prodname, pricetv;
    private SimpleDraweeView prodpic;
    private Parcelable recyclerViewState;
    private PrefManager prefManager;
    private GoogleLocationService locationHelper;
    private double latitude;
    private double longitude;
    /**
     * The last page asked for by load-more. Page 0 is always fetched by the poll, so load-more
     * starts at 1.
     */
    private int currentpage_number = 0;
    /**
     * The wait in milliseconds before onLoadMoreRequested checks whether to fetch another page.
     */
    private int delayMillis = 1000;
    private ChatModel chatsModel;
    private int positionStart;
    /**
     * Created with the activity on the main thread, so poll and every repost of it run on that
     * thread.
     */
    final Handler handler = new Handler();
    private Runnable poll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        prefManager = new PrefManager(this);
        locationHelper = new GoogleLocationService(this);
        // The position is read once here. Every later request sends these same latitude and
        // longitude values for the life of the activity.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        //Intializing Array List
        chats = new ArrayList<>();
        suggestions = new ArrayList<>();

        //Setting Static Suggestions Messages
        suggestions.add("Is it available?");
        suggestions.add("How old is it?");
        suggestions.add("I'm interested?");
        suggestions.add("Price negotiable?");
        suggestions.add("Contact number please?");

        Intent i = getIntent();
        // Defaults to false, so an intent without post_quote opens the chat in quote mode.
        this.isPostClicked = i.getBooleanExtra("post_quote", false);

        //Receiving data from Parent Activity
        if (isPostClicked) {
            toid = i.getStringExtra("uid");
            toName = i.getStringExtra("uname");
            // Each optional extra is read only when present. An absent extra leaves the field's
            // initial empty string in place, which later string calls depend on.
            if (i.hasExtra("pid"))
                pid = i.getStringExtra("pid");
            if (i.hasExtra("pname"))
                pname = i.getStringExtra("pname");
            if (i.hasExtra("ppic"))
                pPic = i.getStringExtra("ppic");
            if (i.hasExtra("pprice")) {
                // The match is on text. For example "0.00" becomes "Contact for price", while "0",
                // "0.0" and "12.50" are shown unchanged.
                if (i.getStringExtra("pprice").equalsIgnoreCase("0.00")) {
                    pPrice = "Contact for price";
                } else {
                    pPrice = i.getStringExtra("pprice");
                }
            }
        } else {
            // Quote mode reads neither ppic nor pprice. The price text therefore stays empty and
            // the thumbnail URL ends at the thumbs folder.
            toid = i.getStringExtra("uid");
            toName = i.getStringExtra("uname");
            if (i.hasExtra("pid"))
                pid = i.getStringExtra("pid");
            if (i.hasExtra("pname"))
                pname = i.getStringExtra("pname");

        }


        //Setting Action Bar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed mToolbar, so getSupportActionBar returns it here.
        getSupportActionBar().setTitle(toName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Initializing UI For Chat Views
        NewMsgEdt = findViewById(R.id.editTextChatMessage);
        sendbtn = findViewById(R.id.buttonSendMessage);
        lv = findViewById(R.id.listViewChatMessages);
        mProgressBar = findViewById(R.id.progressBar);
        suggestionslv = findViewById(R.id.suggestion_lv);
        prodname = findViewById(R.id.prod_name);
        pricetv = findViewById(R.id.price_tv);
        prodpic = findViewById(R.id.prod_pic);
        adAction_btn = findViewById(R.id.ad_action_tv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With a reversed layout, inserting at index 0 and scrolling to 0 keeps the newest message
        // at the bottom, next to the input box.
        layoutManager.setReverseLayout(true);
        lv.setLayoutManager(layoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());
        lv.addItemDecoration(new AdsItemDecoration(1));
        suggestionslv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cAdapter = new ChatSuggestionsAdapter(this, suggestions);
        cAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_RIGHT);
        suggestionslv.setAdapter(cAdapter);


        //Fetching Chats, refreshed every 30 seconds while the screen is in front (onResume/onPause)

        poll = new Runnable() {
            @Override
            public void run() {
                // Post mode reloads through LoadChat and quote mode through LoadQuoteChat. Both
                // always ask for page 0.
                if (isPostClicked)
                    LoadChat(toid);
                else
                    LoadQuoteChat(toid);

                // The runnable reposts itself after each run. The chain stops only when onPause or
                // onBackPressed removes it from the handler.
                handler.postDelayed(this, 30000);
            }
        };

        cAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Shows the suggestion at once as an own bubble (type 2), the same way the send
                // button does. Its time is whole seconds, for example 5,400,123 ms becomes 5400,
                // and its id is the current milliseconds as text. The next reload replaces the
                // bubble with the server's rows.
                chats.add(0, new ChatModel(2, suggestions.get(position), Utils.parseDate("" + System.currentTimeMillis() / 1000), System.currentTimeMillis() + ""));
                lv.smoothScrollToPosition(0);
                mAdapter.notifyDataSetChanged();
                // Clears any half-typed text, even though the suggestion is sent instead of it.
                NewMsgEdt.setText("");
                if (isPostClicked)
                    sendMessage(suggestions.get(position));
                else
                    sendQuoteMessage(suggestions.get(position));
            }
        });

        // The details button only makes sense in post mode, since it opens the post by pid.
        if (isPostClicked)
            adAction_btn.setVisibility(View.VISIBLE);
        else
            adAction_btn.setVisibility(View.GONE);


        // The adapter is built over the same chats list, so changes made to chats appear after a
        // notify call.
        mAdapter = new ChatAdapter(this, chats);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setOnLoadMoreListener(this, lv);
        lv.setAdapter(mAdapter);
        // pname can hold the literal text "null", which is shown as blank.
        if (pname.equalsIgnoreCase("null"))
            prodname.setText("");
        else
            prodname.setText(pname);
        pricetv.setText(pPrice);
        // The thumbnail URL is the thumbs folder plus pPic. When no ppic extra was passed, pPic is
        // "" and the URL ends at the folder.
        Uri imageUri = Uri.parse(AppURL.IMAGE_THUMBS + pPic);
        prodpic.setImageURI(imageUri);
        // Taps on message rows are accepted and ignored.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newMsg = NewMsgEdt.getText().toString().trim();
                // A message that is empty after trimming is never sent and only shows a toast.
                if (newMsg.trim().length() > 0) {
                    // The bubble is added before the request leaves. A failed send still leaves it
                    // on screen until the next reload clears chats.
                    chats.add(0, new ChatModel(2, newMsg, Utils.parseDate("" + System.currentTimeMillis() / 1000), System.currentTimeMillis() + ""));
                    lv.smoothScrollToPosition(0);
                    mAdapter.notifyDataSetChanged();
                    NewMsgEdt.setText("");
                    if (isPostClicked)
                        sendMessage(newMsg);
                    else
                        sendQuoteMessage(newMsg);
                } else
                    Toast.makeText(ChatActivity.this, "Message can not be blank", Toast.LENGTH_SHORT).show();

            }
        });

        // Receives local broadcasts with the pushNotification action. It is only registered
        // between onResume and onPause, so pushes that arrive while paused are picked up by the
        // reload on resume instead.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("STEP : ", "On Recieve");
                // Assumes every delivered intent has an action. The filter used in onResume only
                // passes this action.
                if (intent.getAction().equals("pushNotification")) {
                    // handle push notification message
                    handlePushNotification(intent);
                }

            }
        };

        adAction_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChatActivity.this, PostDetailsActivity.class);
                i.putExtra("postid", pid);
                startActivity(i);
            }
        });
    }

    /**
     * Adds a pushed message as an incoming bubble (type 1), but only when it belongs to this
     * conversation. Anything else is dropped silently.
     */
    private void handlePushNotification(Intent intent) {
        String text = intent.getStringExtra("message");
        String uid = intent.getStringExtra("uid");
        // This local pid shadows the field, so the check below compares the pushed postid with
        // this.pid.
        String pid = intent.getStringExtra("postid");

        // The sender must match toid ignoring case, so "U7" matches "u7", and the post id must
        // match exactly. A push without a postid has a null pid, which never equals this.pid, so
        // it is ignored.
        if (text != null && uid != null && uid.equalsIgnoreCase(toid) && this.pid.equals(pid)) {
            chatsModel = new ChatModel(1, text, Utils.parseDate("" + System.currentTimeMillis() / 1000), System.currentTimeMillis() + "");
            chatsModel.setmText(text);
            chats.add(0, chatsModel);
            mAdapter.notifyDataSetChanged();
            // Scrolls only when more than the new bubble is in the adapter.
            if (mAdapter.getItemCount() > 1) {
                lv.smoothScrollToPosition(0);
            }

        }
    }

    /**
     * Sends one message in post mode. The caller has already shown the bubble, so a 200 response
     * needs no change on screen. 209 sends the user to login, and any other status shows a generic
     * toast.
     */
    public void sendMessage(final String message) {

        CustomRequest req = new CustomRequest(Request.Method.POST,
                AppURL.URL_SEND_MESSAGE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws when status is missing or not a number. The catch below only
                    // prints the exception.
                    int status = response.getInt("status");

                    if (status == 200) {

                    } else if (status == 209) {
                        //Session Expired
                        Toast.makeText(ChatActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else
                        Toast.makeText(ChatActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network error shows nothing, and the optimistic bubble stays in place.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("from_id", "" + AppController.getInstance().getId());
                params.put("to_id", toid);
                params.put("message", message);
                params.put("ad_id", pid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        // The initial timeout is 0, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * The quote-mode twin of sendMessage. It posts to the quote chat endpoint and sends pid as
     * quote_id, with the same status handling.
     */
    public void sendQuoteMessage(final String message) {

        CustomRequest req = new CustomRequest(Request.Method.POST,
                AppURL.URL_SEND_QUOATE_CHAT_MESSAGE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");

                    if (status == 200) {

                    } else if (status == 209) {
                        //Session Expired
                        Toast.makeText(ChatActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else
                        Toast.makeText(ChatActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("from_id", "" + AppController.getInstance().getId());
                params.put("to_id", toid);
                params.put("message", message);
                // The quote id is the same pid field that post mode sends as ad_id.
                params.put("quote_id", pid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        req.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Replaces the whole list with page 0 of the post conversation. The toid parameter shadows the
     * field, but the poll passes the field's own value.
     */
    public void LoadChat(final String toid) {
        // The spinner is hidden again by both the response and the error listener.
        mProgressBar.setVisibility(View.VISIBLE);

        Log.e("TAg", AppURL.URL_CHAT_DETAILS);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_CHAT_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                Log.e("TAg", response);
                mProgressBar.setVisibility(View.GONE);
                try {
                    // The response is parsed from a raw string, so text that is not JSON throws
                    // and is only printed by the catch.
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    if (status == 200) {
                        //No Error In Communication between SERVER AND CLIENT
                        JSONArray arr = obj.getJSONArray("data");
                        // total_count becomes the limit that onLoadMoreRequested checks against.
                        total_records = obj.getInt("total_count");
                        // Each poll clears the whole list and refills it from page 0. Bubbles
                        // added locally, and pages added by load-more, are replaced by whatever
                        // page 0 of the server holds, so load-more starts again after page 0.
                        chats.clear();
                        currentpage_number = 0;
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject user = arr.getJSONObject(i);
                            // Rows whose from_id equals the logged-in user's id become own bubbles
                            // (type 2). All others become incoming bubbles (type 1). The server's
                            // array order becomes list order, so data[0] is drawn at the bottom.
                            if (user.getInt("from_id") == AppController.getInstance().getId()) {
                                // Page 0 rows show Utils.getTimeAgo(m_time) text, whereas
                                // load-more rows use Utils.parseDate.
                                chats.add(new ChatModel(2, user.getString("message"), Utils.getTimeAgo(user.getLong("m_time")), user.getString("id")));
                            } else {
                                chats.add(new ChatModel(1, user.getString("message"), Utils.getTimeAgo(user.getLong("m_time")), user.getString("id")));

                            }

                        }

                    } else if (status == 209) {
                        //Session Expired
                        Toast.makeText(ChatActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else if (status == 206) {
                        Toast.makeText(ChatActivity.this, "No previous messages found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // This runs for every status and after an exception, so the view always matches
                // chats.
                mAdapter.notifyDataSetChanged();
                lv.smoothScrollToPosition(0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, chats and currentpage_number are left unchanged. The poll
                // tries again after 30 seconds.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ChatActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Always page 0. Older pages come only from LoadMoreChat.
                params.put("page", "" + 0);
                params.put("from_id", "" + AppController.getInstance().getId());
                params.put("to_id", toid);
                // Post mode identifies the item as post_id, while sendMessage calls it ad_id.
                params.put("post_id", pid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("user_email", AppController.getInstance().getEmail());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        // Queued with the tag "chatlist", which all four page requests share.
        AppController.getInstance().addToRequestQueue(strReq, "chatlist");
    }

    /**
     * The quote-mode twin of LoadChat. It uses the quote chat endpoint and quote_id, and also logs
     * network errors. It has the same clear-and-refill behaviour and the same status handling.
     */
    public void LoadQuoteChat(final String toid) {
        mProgressBar.setVisibility(View.VISIBLE);

        Log.e("TAg", AppURL.URL_QUOTE_CHAT_DETAILS);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_QUOTE_CHAT_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                Log.e("TAg", response);
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    if (status == 200) {
                        //No Error In Communication between SERVER AND CLIENT
                        JSONArray arr = obj.getJSONArray("data");
                        total_records = obj.getInt("total_count");
                        // As in LoadChat, clearing drops local bubbles and loaded older pages, and
                        // resetting the counter makes load-more resume at page 1.
                        chats.clear();
                        currentpage_number = 0;
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject user = arr.getJSONObject(i);
                            if (user.getInt("from_id") == AppController.getInstance().getId()) {
                                chats.add(new ChatModel(2, user.getString("message"), Utils.getTimeAgo(user.getLong("m_time")), user.getString("id")));
                            } else {
                                chats.add(new ChatModel(1, user.getString("message"), Utils.getTimeAgo(user.getLong("m_time")), user.getString("id")));

                            }

                        }

                    } else if (status == 209) {
                        //Session Expired
                        Toast.makeText(ChatActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else if (status == 206) {
                        Toast.makeText(ChatActivity.this, "No previous messages found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                mAdapter.notifyDataSetChanged();
                lv.smoothScrollToPosition(0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ChatActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
                // Logs "null" as text when the error carries no message.
                Log.e("Error", "" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", "" + 0);
                params.put("from_id", "" + AppController.getInstance().getId());
                params.put("to_id", toid);
                // The same pid field is sent, here named quote_id.
                params.put("quote_id", pid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("user_email", AppController.getInstance().getEmail());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "chatlist");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the push receiver only while the screen is in front. onPause unregisters it,
        // so each registration is paired with one removal.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Clears posted notifications, since this screen will reload the conversation anyway.
        NotificationUtils.clearNotifications(getApplicationContext());
        // Runs the poll as soon as the main thread is free, which reloads page 0 and schedules the
        // next reload in 30 seconds. onPause removed the previous chain, so only one chain runs at
        // a time.
        handler.post(poll);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause and stops the poll, so neither pushes nor reloads touch
        // the list while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        handler.removeCallbacks(poll);
        super.onPause();

    }

    /**
     * Called by the adapter when the user scrolls to the last row, which is the top of the screen
     * here.
     */
    @Override
    public void onLoadMoreRequested() {
        // Waits delayMillis, 1 second, before deciding, and runs on the list's UI thread.
        lv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, with total_records 45 and 20 rows loaded, page 1 is requested. With
                // 45 rows or more, the adapter is told there is nothing left.
                if (chats.size() >= total_records) {
                    mAdapter.loadMoreEnd();
                } else {
                    // The 30-second poll reloads page 0 and resets this counter; a failed
                    // request takes it back.
                    currentpage_number = currentpage_number + 1;
                    // Post mode loads older pages from the chat endpoint, and quote mode from the
                    // quote chat endpoint.
                    if (isPostClicked)
                        LoadMoreChat(currentpage_number);
                    else
                        LoadMoreQuoteChat(currentpage_number);
                }
            }
        }, delayMillis);
    }

    /**
     * Appends page pnumber of the post conversation below the rows already loaded. It shows no
     * spinner, because the adapter's load-more row is the progress indicator.
     */
    public void LoadMoreChat(final int pnumber) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_CHAT_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    if (status == 200) {
                        //No Error In Communication between SERVER AND CLIENT
                        JSONArray arr = obj.getJSONArray("data");
                        // Updates the limit so that the next onLoadMoreRequested sees any change
                        // in total_count.
                        total_records = obj.getInt("total_count");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject user = arr.getJSONObject(i);
                            if (user.getInt("from_id") == AppController.getInstance().getId()) {
                                // addData appends at the end of the adapter's list, which is the
                                // top of the screen in this reversed layout. Older messages
                                // therefore appear above the ones already shown.
                                mAdapter.addData(new ChatModel(2, user.getString("message"), Utils.parseDate(user.getLong("m_time") + ""), user.getString("id")));
                            } else {
                                mAdapter.addData(new ChatModel(1, user.getString("message"), Utils.parseDate(user.getLong("m_time") + ""), user.getString("id")));

                            }
                        }

                    } else if (status == 209) {
                        //Session Expired
                        Toast.makeText(ChatActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(ChatActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Called for every status and after an exception, so the adapter leaves its
                // loading state and can ask again.
                mAdapter.loadMoreComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Steps the counter back so the next attempt asks for the same page again. For
                // example, after a failed page 2 the counter is 1, and the retry asks for 2.
                currentpage_number--;
                mAdapter.loadMoreFail();
                Toast.makeText(ChatActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the page passed in, which onLoadMoreRequested read from currentpage_number
                // after incrementing it.
                params.put("page", "" + pnumber);
                params.put("from_id", "" + AppController.getInstance().getId());
                params.put("to_id", toid);
                params.put("post_id", pid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("user_email", AppController.getInstance().getEmail());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "chatlist");
    }

    /**
     * The quote-mode twin of LoadMoreChat. It uses the quote chat endpoint and quote_id, with the
     * same append, complete and fail handling.
     */
    public void LoadMoreQuoteChat(final int pnumber) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_QUOTE_CHAT_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    if (status == 200) {
                        //No Error In Communication between SERVER AND CLIENT
                        JSONArray arr = obj.getJSONArray("data");
                        // Replaces the limit with this response's total_count before the rows are
                        // appended.
                        total_records = obj.getInt("total_count");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject user = arr.getJSONObject(i);
                            if (user.getInt("from_id") == AppController.getInstance().getId()) {
                                // Appended rows use Utils.parseDate for their time, as in
                                // LoadMoreChat.
                                mAdapter.addData(new ChatModel(2, user.getString("message"), Utils.parseDate(user.getLong("m_time") + ""), user.getString("id")));
                            } else {
                                mAdapter.addData(new ChatModel(1, user.getString("message"), Utils.parseDate(user.getLong("m_time") + ""), user.getString("id")));

                            }
                        }

                    } else if (status == 209) {
                        //Session Expired
                        Toast.makeText(ChatActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent ii = new Intent(ChatActivity.this, LoginActivity.class);
                        startActivity(ii);
                        overridePendingTransition(0, 0);
                    } else {
                        Toast.makeText(ChatActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                mAdapter.loadMoreComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Moves the counter back after a failed page so the retry repeats that page.
                currentpage_number--;
                mAdapter.loadMoreFail();
                Toast.makeText(ChatActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", "" + pnumber);
                params.put("from_id", "" + AppController.getInstance().getId());
                params.put("to_id", toid);
                // Quote-mode pages identify the conversation by quote_id rather than post_id.
                params.put("quote_id", pid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("user_email", AppController.getInstance().getEmail());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "chatlist");
    }


    @Override
    public void onBackPressed() {
        // This removes every pending callback on the handler, including the 30-second poll that
        // onPause also stops.
        handler.removeCallbacksAndMessages(null);
        // super.onBackPressed finishes the screen, which then passes through onPause and
        // unregisters the receiver.
        super.onBackPressed();
    }
}
