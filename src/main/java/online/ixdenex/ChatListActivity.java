/*
 * Shows the signed-in user's chat threads in two tabbed lists, one for post chats and one for
 * quote chats. Each list is filled by its own Volley POST, whose JSON rows are parsed into
 * ChatListModel objects kept in lists that the adapters share. onCreate sends the user to
 * MainActivity when no session exists; otherwise it wires the toolbar, both RecyclerViews and
 * adapters, starts both loads and builds a receiver for local "pushNotification" broadcasts. That
 * receiver is registered only between onResume and onPause and rewrites the last message of a
 * matching post chat row. The isPost flag, set by the tab clicks, picks which adapter the toolbar
 * search filters, and tapping a row opens ChatActivity with that row's ids.
 */
package online.ixdenex;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import online.ixdenex.Adapter.ChatListAdapter;
import online.ixdenex.Adapter.QuoteChatListAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.FCM.NotificationUtils;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Model.ChatListModel;
import online.ixdenex.Model.ChatModel;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Views.DividerItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity extends AppCompatActivity {

    /**
     * The post list and quote list sit in separate RecyclerViews; the tab clicks show one and hide
     * the other rather than swapping adapters.
     */
    private RecyclerView mRecyclerViewPost, mRecyclerViewQuote;
    private LinearLayout mLinearLayoutPost, mLinearLayoutPostQuoteMain,
            mLinearLayoutQuote;
    private TextView mTextViewPost, mTextViewQuote;
    private SessionManager session;
    private ChatListAdapter mAdapter;
    private QuoteChatListAdapter mQuoteAdapter;
    private ProgressBar mProgressBar;
    /**
     * Used as a prefix in the parameter log lines of both requests.
     */
    private String TAG = "Chat Activity";
    private Toolbar mToolbar;
    public static final String CHAT_LIST_OBJECT = "chatListObject";
    private SearchView searchView;
    /**
     * Both response handlers write the server's total_count here, so it holds the value from
     * whichever response was parsed last.
     */
    private int total_records;
    /**
     * Backing list for ChatListAdapter; rows are appended to this same list, so
     * notifyDataSetChanged on the adapter is enough to show them.
     */
    private ArrayList<ChatListModel> chats;
    /**
     * Backing list for QuoteChatListAdapter, filled only by LoadQuoteListChats.
     */
    private ArrayList<ChatListModel> quoteChatsList;
    private int currentpage_number = 0;
    private TextView mTextViewError;
    private int delayMillis=1000;
    /**
     * True while the post tab is selected. The search listener reads it on every query to choose
     * which adapter to filter. It starts as true, so searches go to the post list until the quote
     * tab is tapped.
     */
    private boolean isPost=true;
    // Broadcast receiver
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Runs once per activity instance. The lists, PrefManager and location are set up before the
     * login check, and both list requests later read these fields from getParams.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        chats = new ArrayList<>();
        quoteChatsList=new ArrayList<>();
        prefManager = new PrefManager(this);
        locationHelper = new GoogleLocationService(this);
        // Latitude and longitude are read once here and reused by every request this activity
        // sends, so a later location change is not reflected until the activity is recreated.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Messages");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves like the back button instead of navigating to a parent
        // activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        session = new SessionManager(ChatListActivity.this);
        // Without a session the activity hands off to MainActivity and returns at once, so no
        // views, adapters, requests or receiver are set up. Any later code that touches those
        // fields relies on finish() ending the activity.
        if (!session.isLoggedIn()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("NOTIFICATION", false);
            startActivity(intent);
            finish();
            return;
        }
        mLinearLayoutPostQuoteMain=(LinearLayout)
                findViewById(R.id.linear_post_quote);
        mLinearLayoutPost = (LinearLayout)
                findViewById(R.id.linear_post);
        mLinearLayoutQuote = (LinearLayout)
                findViewById(R.id.linear_quote);
        mTextViewPost = (TextView)
                findViewById(R.id.txt_post);
        mTextViewQuote = (TextView)
                findViewById(R.id.txt_quote);
        mTextViewError = (TextView)
                findViewById(R.id.txt_error);
        mRecyclerViewPost = (RecyclerView)
                findViewById(R.id.post_list);
        mRecyclerViewQuote = (RecyclerView)
                findViewById(R.id.quote_list);
        mProgressBar= (ProgressBar)findViewById(R.id.progressBar4);
        // Both RecyclerViews get the same vertical layout, default animator and divider, so only
        // their adapters and data differ.
        mRecyclerViewPost.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewPost.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewPost.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mRecyclerViewQuote.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewQuote.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewQuote.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The adapter is given the chats list itself, so rows added to chats later appear after a
        // notify call.
        mAdapter = new ChatListAdapter(this,chats);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerViewPost.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's rows, which a search may have filtered.
                ChatListModel chatObject = (ChatListModel) adapter.getItem(position);
                // Post rows pass the post id, title, picture and price-with-currency, and set
                // post_quote to true so ChatActivity can tell which kind of thread it is opening.
                Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                intent.putExtra("uname", chatObject.getUsername());
                intent.putExtra("uid", chatObject.getUid());
                intent.putExtra("pid", chatObject.getPostid());
                intent.putExtra("pname", chatObject.getProdname());
                intent.putExtra("ppic", chatObject.getImageurl());
                intent.putExtra("pprice", chatObject.getPprice());
                intent.putExtra("post_quote",true);
                startActivity(intent);

            }
        });

        mQuoteAdapter = new QuoteChatListAdapter(this,quoteChatsList);
        mQuoteAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerViewQuote.setAdapter(mQuoteAdapter);

        mQuoteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Like the post handler, this reads the row from the adapter, so a filtered
                // position still maps to the tapped row.
                ChatListModel chatObject = (ChatListModel) adapter.getItem(position);
                Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                intent.putExtra("uname", chatObject.getUsername());
                intent.putExtra("uid", chatObject.getUid());
                // The quote id and quote title reuse the same "pid" and "pname" keys as post
                // chats; no picture or price is sent, and post_quote is false.
                intent.putExtra("pid", chatObject.getQuoteid());
                intent.putExtra("pname", chatObject.getQuotetitle());
                intent.putExtra("post_quote",false);
                startActivity(intent);
            }
        });

        // Both loads start together and finish independently; each fills only its own list and
        // adapter.
        LoadPostListChats();
        LoadQuoteListChats();
        // Reacts only to the "pushNotification" action and hands the intent to
        // handlePushNotification, which updates the post list alone.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    handlePushNotification(intent);
                }
            }
        };
        // Tab clicks are wired last, after both adapters and lists exist.
        ClickListenerFunction();

    }

    /**
     * On click listeners Function for Linear Layout change
     */
    public void ClickListenerFunction()
    {
        // Selecting the post tab gives it the filled selector background and white text, returns
        // the quote tab to its outlined look, shows only the post list, hides the error text and
        // points search at the post adapter.
        mLinearLayoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutPost.setBackground(getResources().getDrawable(R.drawable.post_selector));
                mLinearLayoutQuote.setBackground(getResources().getDrawable(R.drawable.post_selector_white));
                mTextViewPost.setTextColor(getResources().getColor(R.color.White));
                mTextViewQuote.setTextColor(getResources().getColor(R.color.colorPrimary));
                mRecyclerViewPost.setVisibility(View.VISIBLE);
                mRecyclerViewQuote.setVisibility(View.GONE);
                mTextViewError.setVisibility(View.GONE);
                isPost=true;
            }
        });
        // Mirror of the post tab: shows the quote list and sets isPost to false, so later search
        // queries filter the quote adapter.
        mLinearLayoutQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutQuote.setBackground(getResources().getDrawable(R.drawable.post_selector));
                mLinearLayoutPost.setBackground(getResources().getDrawable(R.drawable.post_selector_white));
                mTextViewQuote.setTextColor(getResources().getColor(R.color.White));
                mTextViewPost.setTextColor(getResources().getColor(R.color.colorPrimary));
                mRecyclerViewQuote.setVisibility(View.VISIBLE);
                mRecyclerViewPost.setVisibility(View.GONE);
                mTextViewError.setVisibility(View.GONE);
                isPost=false;
            }
        });
    }

    /**
     * Set in onCreate and read inside getParams of both requests, which run after onCreate.
     */
    private PrefManager prefManager;
    private GoogleLocationService locationHelper;
    private double latitude, longitude;

    /**
     * Handling new push message, will update the last message
     * of the matching chat row
     * */
    private void handlePushNotification(Intent intent) {
        // The row key is the pair of sender uid and "postid" extras. A missing message or uid
        // drops the update; a missing postid leaves pid null, which matches no row.
        String message = intent.getStringExtra("message");
        String uid = intent.getStringExtra("uid");
        String pid = intent.getStringExtra("postid");

        if (message != null && uid != null) {
            updateRow1(pid, uid, message);
        }
    }


    /**
     * Finds the first post chat whose uid and post id both equal the given ones and replaces its
     * last message. Only chats is searched, so quote chats never change from a push.
     */
    private void updateRow1(String pid, String uid, String message) {
        for (ChatListModel cn : chats) {
            if (cn.getUid().equals(uid) && cn.getPostid().equals(pid)) {
                int index = chats.indexOf(cn);
                cn.setLastmsg(message);
                // Removing and re-inserting at the same index keeps the row's position. For
                // example, a match at index 2 is removed and put back at index 2.
                chats.remove(index);
                chats.add(index, cn);
                // The break must follow the remove/add: the list was changed during a for-each
                // loop, and another step of the iterator would throw
                // ConcurrentModificationException.
                break;
            }
        }
        // Runs whether or not a row matched, refreshing the whole post list.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same lookup and in-place replacement as updateRow1, but the new last message is taken from a
     * ChatModel's text instead of a plain string.
     */
    private void updateRow(String pid, String uid, ChatModel message) {
        for (ChatListModel cn : chats) {
            if (cn.getUid().equals(uid) && cn.getPostid().equals(pid)) {
                int index = chats.indexOf(cn);
                cn.setLastmsg(message.getmText());
                chats.remove(index);
                chats.add(index, cn);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Post List
     * **/
    public void LoadPostListChats() {
        // The progress bar is shared with the quote load, and each response hides it on its own.
        mProgressBar.setVisibility(View.VISIBLE);
        Log.e("TAg", AppURL.URL_CHAT_LIST);
        // The POST body comes from getParams below, and both callbacks run on the main thread, so
        // they can touch views and the chats list directly.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, AppURL.URL_CHAT_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressBar.setVisibility(View.GONE);
                Log.e("TAg", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Status codes from the server body drive the outcome: 200 carries rows, 206
                    // means no chats, 209 means the session token is no longer accepted, and
                    // anything else shows a generic error.
                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // JSONArray.isNull(0) is also true for an empty array, so an empty "data"
                        // shows the empty-inbox layout and the loop below runs zero times.
                        if(jsonArray.isNull(0)){
                            mAdapter.setEmptyView(R.layout.empty_inbox, (ViewGroup) mRecyclerViewPost.getParent());
                        }
                        total_records = jsonObject.getInt("total_count");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String uid = jobj.getString("id");
                            String uname = "";
                            // The name shown is the other party's. If the current user's id,
                            // turned into a string, equals seller_id (say both are 42), the
                            // buyer's to_name is shown; otherwise the seller_name is shown.
                            if (jobj.getString("seller_id").equalsIgnoreCase("" + AppController.getInstance().getId())) {
                                uname = jobj.getString("to_name");
                            } else {
                                uname = jobj.getString("seller_name");
                            }

                            String lastMsg = jobj.getString("last_msg");
                            String mTime = jobj.getString("m_time");
                            String imagerul = jobj.getString("featured_img");
                            String postId = jobj.getString("post_id");
                            String prodname = jobj.getString("post_title");
                            String currencySymbol = jobj.getString("currency_symbol");
                            String price = jobj.getString("price");

                            ChatListModel c = new ChatListModel();
                            c.setUid(uid);
                            c.setUsername(uname);
                            c.setLastmsg(lastMsg);
                            c.setImageurl(imagerul);
                            c.setmTime(mTime);
                            c.setPostid(postId);
                            c.setProdname(prodname);
                            // The price is stored as symbol plus amount with no separator; for
                            // example, "$" and "15" become "$15".
                            c.setPprice(currencySymbol + price);
                            // Each row gets a random colour from the 400 material palette, picked
                            // again on every load.
                            c.setColor(getRandomMaterialColor("400"));
                            chats.add(c);
                        }
                    } else if (status == 206) {
                        // A 206 shows the same empty-inbox view as an empty 200 array.
                        mAdapter.setEmptyView(R.layout.empty_inbox, (ViewGroup) mRecyclerViewPost.getParent());
                    } else if (status == 209) {
                        Toast.makeText(ChatListActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(ChatListActivity.this, LoginActivity.class);
                        // On 209 the login screen is started with request code 1. This class has
                        // no onActivityResult, so the result is not acted on here.
                        startActivityForResult(i, 1);
                    } else {
                        Toast.makeText(ChatListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChatListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                // Placed after the try/catch, so the adapter refreshes on every parsed outcome,
                // including a JSON failure that leaves some rows already appended.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                // Network or server failures show Volley's message, or the generic text when the
                // error has none.
                Toast.makeText(ChatListActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only page "0" is ever requested. The id is turned into a string by
                // concatenation, and coordinates become decimal strings; for example, 12.5 is sent
                // as "12.5".
                params.put("page", "0");
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("user_email", AppController.getInstance().getEmail());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                Log.e("MESSAGE", TAG + AppController.getInstance().getId() + "--" + AppController.getInstance().getEmail());
                return params;
            }
        };
        // The tag "chatlist" labels this request in the shared queue, separate from the quote
        // request's tag.
        AppController.getInstance().addToRequestQueue(stringRequest,"chatlist");
    }

    /**
     * Quote List
     *
     */
    public void LoadQuoteListChats() {
        // Same flow and status handling as LoadPostListChats, but it calls the quote endpoint and
        // fills quoteChatsList and the quote adapter.
        mProgressBar.setVisibility(View.VISIBLE);
        Log.e("TAg", AppURL.URL_CHAT_QUOTE_LIST);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, AppURL.URL_CHAT_QUOTE_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressBar.setVisibility(View.GONE);
                Log.e("TagQuote", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if(jsonArray.isNull(0)){
                            mQuoteAdapter.setEmptyView(R.layout.empty_inbox, (ViewGroup) mRecyclerViewQuote.getParent());
                        }
                        total_records = jsonObject.getInt("total_count");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String uid = jobj.getString("id");
                            String uname = "";
                            // Unlike post chats, the name is always to_name, with no seller check.
                            uname=jobj.getString("to_name");

                            String lastMsg = jobj.getString("last_msg");
                            String mTime = jobj.getString("m_time");
                            // Quote rows carry a quote id and title in place of post id, image and
                            // price, which is why the quote click handler sends fewer extras.
                            String quoteId = jobj.getString("quote_id");
                            String quoteTitle = jobj.getString("quote_title");
                            ChatListModel c = new ChatListModel();
                            c.setUid(uid);
                            c.setUsername(uname);
                            c.setLastmsg(lastMsg);
                            c.setmTime(mTime);
                            c.setQuoteid(quoteId);
                            c.setQuotetitle(quoteTitle);
                            c.setColor(getRandomMaterialColor("400"));
                            // Rows are appended to the list the quote adapter holds, and the
                            // notify call below makes them visible.
                            quoteChatsList.add(c);
                        }
                    } else if (status == 206) {
                        mQuoteAdapter.setEmptyView(R.layout.empty_inbox, (ViewGroup) mRecyclerViewQuote.getParent());
                    } else if (status == 209) {
                        Toast.makeText(ChatListActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(ChatListActivity.this, LoginActivity.class);
                        startActivityForResult(i, 1);
                    } else {
                        Toast.makeText(ChatListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChatListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                // Runs after every parsed outcome, as in the post loader.
                mQuoteAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ChatListActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The parameters match the post request exactly; only the endpoint tells the
                // server which list to return.
                params.put("page", "0");
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("user_email", AppController.getInstance().getEmail());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                Log.e("MESSAGE", TAG + AppController.getInstance().getId() + "--" + AppController.getInstance().getEmail());
                Log.e("params",""+params.keySet());
                return params;
            }
        };
        // Tagged "quotelist" so it can be told apart from the post request in the queue.
        AppController.getInstance().addToRequestQueue(stringRequest,"quotelist");
    }

    /**
     * Looks up the array resource named "mdcolor_" plus the suffix by name and returns one of its
     * colours, or gray when no such array exists.
     */
    private int getRandomMaterialColor(String typeColor) {
        int returnColor = Color.GRAY;
        int arrayId = getResources().getIdentifier("mdcolor_" + typeColor, "array", getPackageName());

        // getIdentifier returns 0 when the resource is missing, which keeps the gray default.
        if (arrayId != 0) {
            TypedArray colors = getResources().obtainTypedArray(arrayId);
            // Math.random() is below 1, so the index stays below the length; with 10 colours, a
            // random value of 0.37 gives index 3.
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.GRAY);
            // The TypedArray is recycled after use, as the Android API requires for arrays it
            // hands out.
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * The receiver is registered here and removed in onPause, so push updates only change rows
     * while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Pending notifications are cleared each time the chat list comes to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause pairs each registration in onResume with exactly one
        // removal.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        // The SearchView is set up from the activity's searchable configuration, and its listener
        // filters the list in memory.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lifts the width limit so the expanded search field can span the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Search filters the list of the tab shown. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                (isPost ? mAdapter : mQuoteAdapter).getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                (isPost ? mAdapter : mQuoteAdapter).getFilter().filter(newText);
                return false;
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item is consumed here because its action view handles the input; other items,
        // such as home, go to the superclass.
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
