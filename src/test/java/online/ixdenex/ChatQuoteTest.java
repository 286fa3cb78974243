/*
 * Robolectric tests of chats and quotes against TestApp's server: users messaging about an ad, the
 * chat list's two tabs and search, asking for, receiving and answering quotes, sharing a quote
 * link, pushes through the messaging service, and the paging, polling and error branches. Data is
 * seeded straight through the API with adOf, say and quote, and users are switched with signIn,
 * which drives LoginActivity's forms, and signOut, which clears the session and the local
 * database. Because screens load through asynchronous requests, helpers such as next, row and list
 * wait until the started intent, the bound row or the fragment's list exists. serverLock lets a
 * test hold the server's lock so requests stall and reach their timeout paths.
 */
package online.ixdenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.FCM.MyFirebaseMessagingService;
import online.ixdenex.Fragments.LoginFragment;
import online.ixdenex.Fragments.QuoteReceivedFragment;
import online.ixdenex.Fragments.QuoteRequestedFragment;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Model.ChatModel;
import online.ixdenex.stubserver.ApiServer;

/** The chat list, chats about an ad or a quote, asking for and answering quotes, push. */
@RunWith(RobolectricTestRunner.class)
public class ChatQuoteTest {

    /**
     * The application context used to start activities, read preferences and open the local
     * database.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test runs with TestApp's server behind the app.
        TestApp.server();
    }

    // ---- jobs ----

    @Test
    public void twoUsersRegisteredInTheAppChatAboutAnAd() throws Exception {
        String samMail = mail("sam");
        // The token is read right after signIn because signOut and the next signIn replace the
        // stored session.
        int sam = signIn("Sam", samMail);
        int ad = adOf(sam, AppController.getInstance().getPrefManager().getToken(), "Blue bike", 2, 22);
        signOut();
        int bea = signIn("Bea", mail("bea"));
        String beaToken = AppController.getInstance().getPrefManager().getToken();

        // Bea opens the ad and messages the seller: typed text, then a suggestion chip
        PostDetailsActivity details = start(PostDetailsActivity.class, new Intent().putExtra("postid", "" + ad));
        TestApp.waitFor(() -> text(details, R.id.postname_tv).equals("Blue bike"));
        details.findViewById(R.id.message_tv).performClick();
        // next builds the ChatActivity that the message button started, from the intent it sent.
        ChatActivity chat = (ChatActivity) next(details, ChatActivity.class);
        assertEquals("Sam", chat.getSupportActionBar().getTitle());
        assertEquals("Blue bike", text(chat, R.id.prod_name));
        // adOf posts every ad at price 120, shown here as 120.00.
        assertEquals("120.00", text(chat, R.id.price_tv));
        ((EditText) chat.findViewById(R.id.editTextChatMessage)).setText("Still for sale?");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        RecyclerView chips = chat.findViewById(R.id.suggestion_lv);
        row(chips, 0).performClick();
        // Index 0 holds the newest message, so the suggestion chip's text is there after the typed
        // one.
        assertEquals("Is it available?", message(chat, 0).getmText());
        // Type 2 marks a message the signed-in user sent; the receiving side sees type 1, as
        // checked later.
        assertEquals(2, message(chat, 0).getItemType());
        // total_count 2 shows that both the typed message and the chip reached the server.
        TestApp.waitFor(() -> TestApp.post(AppURL.URL_CHAT_DETAILS, "from_id", "" + bea, "token", beaToken, "to_id", "" + sam,
                "post_id", "" + ad).optInt("total_count") == 2);
        chat.findViewById(R.id.ad_action_tv).performClick();
        assertEquals("" + ad, next(chat, PostDetailsActivity.class).getIntent().getStringExtra("postid"));

        RecyclerView beaList = chatList().findViewById(R.id.post_list);
        assertEquals("Sam", text(row(beaList, 0), R.id.user_name));
        assertEquals("Blue bike", text(row(beaList, 0), R.id.prod_name));
        assertEquals("Is it available?", text(row(beaList, 0), R.id.last_msg));

        // Sam sees Bea's messages in his list and chat, and answers
        signOut();
        // A null name skips registration and only logs in.
        signIn(null, samMail);
        ChatListActivity samList = chatList();
        RecyclerView posts = samList.findViewById(R.id.post_list);
        assertEquals("Bea", text(row(posts, 0), R.id.user_name));
        row(posts, 0).performClick();
        ChatActivity samChat = (ChatActivity) next(samList, ChatActivity.class);
        TestApp.waitFor(() -> count(samChat) == 2);
        // With two messages, index 1 is the older one, the typed text.
        assertEquals("Still for sale?", message(samChat, 1).getmText());
        assertEquals(1, message(samChat, 1).getItemType());
        ((EditText) samChat.findViewById(R.id.editTextChatMessage)).setText("Yes, come today");
        samChat.findViewById(R.id.buttonSendMessage).performClick();
        // The reply is checked from the other side, as the last message of its chat list.
        TestApp.waitFor(() -> "Yes, come today".equals(TestApp.post(AppURL.URL_CHAT_LIST, "user_id", "" + bea, "token", beaToken)
                .getJSONArray("data").getJSONObject(0).getString("last_msg")));
    }

    @Test
    public void chatListShowsBothTabsAndSearchOpensTheMatchingChat() throws Exception {
        JSONObject me = TestApp.loginAs("Wes");
        JSONObject ann = TestApp.newUser("Annika"), ben = TestApp.newUser("Bertil");
        int lamp = adOf(ann.getInt("id"), ann.getString("token"), "Lamp", 1, 13);
        int desk = adOf(ben.getInt("id"), ben.getString("token"), "Desk", 1, 12);
        say(ann, me, lamp, "Lamp is yours");
        say(ben, me, desk, "Desk is sold");
        // Two quote replies come from the two ad owners, giving the quote tab two rows as well.
        int quote = quote(me, "Fix my tap", "0");
        TestApp.post(AppURL.URL_SEND_QUOATE_CHAT_MESSAGE, "from_id", ann.getString("id"), "token", ann.getString("token"),
                "to_id", me.getString("id"), "quote_id", "" + quote, "message", "I can help");
        TestApp.post(AppURL.URL_SEND_QUOATE_CHAT_MESSAGE, "from_id", ben.getString("id"), "token", ben.getString("token"),
                "to_id", me.getString("id"), "quote_id", "" + quote, "message", "I can too");

        ChatListActivity list = chatList();
        RecyclerView posts = list.findViewById(R.id.post_list);
        TestApp.waitFor(() -> posts.getAdapter().getItemCount() == 2);
        // search for the second row's user: the only match must open that user's chat
        String second = text(row(posts, 1), R.id.user_name);
        JSONObject other = second.equals("Annika") ? ann : ben;
        assertEquals(second.equals("Annika") ? "Lamp is yours" : "Desk is sold", text(row(posts, 1), R.id.last_msg));
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Three lowercase letters of the name test a case-insensitive partial match.
        search.setQuery(second.substring(0, 3).toLowerCase(), false);
        TestApp.waitFor(() -> posts.getAdapter().getItemCount() == 1);
        row(posts, 0).performClick();
        Intent open = next(list, ChatActivity.class).getIntent();
        assertEquals(other.getString("id"), open.getStringExtra("uid"));
        assertEquals(second, open.getStringExtra("uname"));
        // The price extra is 120.00 preceded by the currency symbol.
        assertEquals("\u00a3120.00", open.getStringExtra("pprice"));
        // post_quote is true for a chat about an ad and false for a quote chat, as checked for the
        // quote row below.
        assertTrue(open.getBooleanExtra("post_quote", false));

        list.findViewById(R.id.linear_quote).performClick();
        RecyclerView quotes = list.findViewById(R.id.quote_list);
        // Opening the quote tab hides the ad chat list.
        assertEquals(View.GONE, posts.getVisibility());
        TestApp.waitFor(() -> quotes.getAdapter().getItemCount() == 2);
        // the query now filters the quote tab: the only match opens that user's quote chat
        String quoter = text(row(quotes, 1), R.id.user_name);
        // Clearing the query first makes the next setQuery a change even when the quote row's user
        // is the one searched for before.
        search.setQuery("", false);
        search.setQuery(quoter.substring(0, 3).toLowerCase(), false);
        TestApp.waitFor(() -> quotes.getAdapter().getItemCount() == 1);
        assertEquals(quoter, text(row(quotes, 0), R.id.user_name));
        assertEquals("Fix my tap", text(row(quotes, 0), R.id.prod_name));
        assertEquals(quoter.equals("Annika") ? "I can help" : "I can too", text(row(quotes, 0), R.id.last_msg));
        row(quotes, 0).performClick();
        open = next(list, ChatActivity.class).getIntent();
        // For a quote chat the pid extra carries the quote id.
        assertEquals("" + quote, open.getStringExtra("pid"));
        assertEquals((quoter.equals("Annika") ? ann : ben).getString("id"), open.getStringExtra("uid"));
        assertTrue(!open.getBooleanExtra("post_quote", true));
    }

    @Test
    public void askedQuoteIsReceivedAndAnsweredInAQuoteChat() throws Exception {
        JSONObject pat = TestApp.newUser("Pat");
        // The ad in category 3 / 31 is the one the later part relies on when its owner receives
        // the quote.
        adOf(pat.getInt("id"), pat.getString("token"), "Plumber for hire", 3, 31);
        JSONObject quinn = TestApp.loginAs("Quinn");
        MainActivity main = start(MainActivity.class, null);
        // MainActivity fills the local database with categories and locations, which the quote
        // form reads its names from.
        TestApp.waitFor(() -> new SQLiteHandler(ctx).getCategoryName("31").equals("Plumbing")
                && !new SQLiteHandler(ctx).GetLocationParentName(1000).isEmpty());

        // Quinn asks for a quote with a video from home's quote button
        main.findViewById(R.id.fab_home).performClick();
        QuoteActivity ask = (QuoteActivity) next(main, QuoteActivity.class);
        ((EditText) ask.findViewById(R.id.quote_title)).setText("Leaking sink");
        ((EditText) ask.findViewById(R.id.quote_message)).setText("Kitchen sink drips");
        ask.findViewById(R.id.quote_categories).performClick();
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = pick.getListView();
        // The category dialog is searched by label, and the Plumbing row is clicked with no view.
        for (int i = 0; i < items.getCount(); i++) if (items.getItemAtPosition(i).toString().equals("Plumbing")) items.performItemClick(null, i, i);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Plumbing", text(ask, R.id.quote_categories));
        ask.findViewById(R.id.quote_location).performClick();
        // The location result uses state 10, city 100 and area 1000, the same ids adOf posts.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("state", 10).putExtra("city", 100).putExtra("area", 1000).putExtra("locationname", "Camden"));
        ((android.widget.CheckBox) ask.findViewById(R.id.allow_call)).setChecked(true);
        ((EditText) ask.findViewById(R.id.quote_phone)).setText("0700111222");
        File video = File.createTempFile("quote", ".mp4");
        // A small temporary file stands for the picked video, and its URI is returned as the
        // picker's result.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ask.findViewById(R.id.quote_video).performClick();
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Holding the lock keeps the upload pending, so the screen can be seen finishing while
        // MainActivity shows the upload status.
        synchronized (serverLock()) {
            ask.findViewById(R.id.quote_submit).performClick();
            assertTrue(ask.isFinishing());
            TestApp.idle(200);
            assertEquals("Quote video uploading...", text(main, R.id.txt_compressingVideo));
        }
        // Once the lock is released the upload completes and the status becomes "Quote Submitted".
        TestApp.waitFor(() -> text(main, R.id.txt_compressingVideo).equals("Quote Submitted"));

        // Pat, who sells plumbing, receives it and answers in a quote chat
        signOut();
        signIn(null, pat.getString("user_email"));
        QuoteActivity mine = start(QuoteActivity.class, null);
        mine.findViewById(R.id.switch_btn).performClick();
        ((TabLayout) mine.findViewById(R.id.quote_tabs)).getTabAt(1).select();
        RecyclerView received = list(mine, QuoteReceivedFragment.class);
        View quote = row(received, 0);
        assertEquals("Leaking sink", text(quote, R.id.qtitle));
        assertEquals("Plumbing", text(quote, R.id.qcategories));
        assertEquals("0700111222", text(quote, R.id.qmobile));
        quote.findViewById(R.id.contactbtn).performClick();
        // The contact button dials the number given with the quote.
        assertEquals("tel:0700111222", shadowOf(mine).getNextStartedActivity().getDataString());
        quote.findViewById(R.id.view_videoImg).performClick();
        Activity player = next(mine, PlayQuoteVideoActivity.class);
        // The player receives the stored upload's URL, whose path ends in quote_video.mp4.
        assertTrue(player.getIntent().getStringExtra("QUOTEVIDEO").matches(".*/uploads/videos/.*quote_video\\.mp4"));
        quote.findViewById(R.id.mesaagebtn).performClick();
        ChatActivity answer = (ChatActivity) next(mine, ChatActivity.class);
        assertEquals("Quinn", answer.getSupportActionBar().getTitle());
        // A quote chat hides the link back to an ad.
        assertEquals(View.GONE, answer.findViewById(R.id.ad_action_tv).getVisibility());
        ((EditText) answer.findViewById(R.id.editTextChatMessage)).setText("I can come on Monday");
        answer.findViewById(R.id.buttonSendMessage).performClick();

        // Quinn finds the answer under the quote tab of the chat list
        TestApp.waitFor(() -> TestApp.post(AppURL.URL_CHAT_QUOTE_LIST, "user_id", quinn.getString("id"), "token",
                quinn.getString("token")).optInt("status") == 200);
        signOut();
        signIn(null, quinn.getString("user_email"));
        ChatListActivity list = chatList();
        list.findViewById(R.id.linear_quote).performClick();
        View chatRow = row(list.findViewById(R.id.quote_list), 0);
        assertEquals("Leaking sink", text(chatRow, R.id.prod_name));
        chatRow.performClick();
        ChatActivity chat = (ChatActivity) next(list, ChatActivity.class);
        // The answer arrives as the only message, of type 1, since it was received.
        TestApp.waitFor(() -> count(chat) == 1);
        assertEquals("I can come on Monday", message(chat, 0).getmText());
        assertEquals(1, message(chat, 0).getItemType());
    }

    @Test
    public void requestedQuoteIsSharedAndItsLinkOpensThatQuote() throws Exception {
        JSONObject rae = TestApp.loginAs("Rae");
        int id = quote(rae, "Paint my fence", "0");
        start(MainActivity.class, null);
        TestApp.waitFor(() -> !new SQLiteHandler(ctx).GetLocationParentName(1000).isEmpty());
        QuoteActivity mine = start(QuoteActivity.class, null);
        mine.findViewById(R.id.switch_btn).performClick();
        View own = row(list(mine, QuoteRequestedFragment.class), 0);
        assertEquals("Paint my fence", text(own, R.id.qtitle));
        // The owner's own quote shows no message button.
        assertEquals(View.GONE, own.findViewById(R.id.mesaagebtn).getVisibility());
        own.findViewById(R.id.sharelyt).performClick();
        Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared link is DOMAIN_NAME, then "index.php/en/quote/", then the quote id.
        assertEquals(AppURL.DOMAIN_NAME + "index.php/en/quote/" + id, link);

        // another user opens the link: QuoteActivity shows that one quote, whose chat is with Rae
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link resolves to QuoteActivity, so tapping it opens the app on that quote.
        assertEquals(QuoteActivity.class.getName(), ctx.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        signOut();
        TestApp.loginAs("Sid");
        // start keeps the VIEW action and data and only sets the class, so QuoteActivity sees the
        // link.
        QuoteActivity shared = start(QuoteActivity.class, view);
        View quote = row(list(shared, QuoteRequestedFragment.class), 0);
        assertEquals("Paint my fence", text(quote, R.id.qtitle));
        // Opened from a link, QuoteActivity hides its form and lists just that quote.
        assertEquals(View.GONE, shared.findViewById(R.id.form_lyt).getVisibility());
        quote.findViewById(R.id.mesaagebtn).performClick();
        Intent chat = next(shared, ChatActivity.class).getIntent();
        assertEquals("Rae", chat.getStringExtra("uname"));
        assertEquals(rae.getString("id"), chat.getStringExtra("uid"));
        assertEquals("" + id, chat.getStringExtra("pid"));
    }

    @Test
    public void pushShowsInTheOpenChatAndListAndAsANotification() throws Exception {
        JSONObject me = TestApp.loginAs("Una"), vic = TestApp.newUser("Vic");
        int ad = adOf(vic.getInt("id"), vic.getString("token"), "Red sofa", 1, 13);
        say(me, vic, ad, "Hi");
        // The service is created through Robolectric and its callbacks are called directly as
        // pushes.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        final boolean[] registered = {false};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registered[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        // A new token is stored under regId in the lmk_firebase preferences and announced with a
        // local registrationComplete broadcast, delivered once the main looper idles.
        fcm.onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", ctx.getSharedPreferences("lmk_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertTrue(registered[0]);

        ChatListActivity list = chatList();
        RecyclerView posts = list.findViewById(R.id.post_list);
        row(posts, 0).performClick();
        ChatActivity chat = (ChatActivity) next(list, ChatActivity.class);
        TestApp.waitFor(() -> count(chat) == 1);
        // A push whose postid matches the open chat is added to it; the one with postid 0 is not,
        // so the count goes from 1 to 2.
        fcm.onMessageReceived(push("Still there?", vic.getString("id"), "" + ad));
        fcm.onMessageReceived(push("Other chat", vic.getString("id"), "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(chat));
        assertEquals("Still there?", message(chat, 0).getmText());
        assertEquals(1, message(chat, 0).getItemType());
        // The chat list row also takes the pushed text as its last message.
        assertEquals("Still there?", text(row(posts, 0), R.id.last_msg));

        // the notification shows only with the setting on, and opens the chat list through MainActivity
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the notification setting off, none of the pushes made a notification.
        assertEquals(0, shadowOf(nm).size());
        new SessionManager(ctx).setNotification(true);
        fcm.onMessageReceived(push("Are you there?", vic.getString("id"), "" + ad));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's tap intent opens MainActivity with the NOTIFICATION flag.
        assertTrue(tap.getBooleanExtra("NOTIFICATION", false));
        // MainActivity forwards that intent to ChatListActivity and clears the shown notification.
        next(start(MainActivity.class, tap), ChatListActivity.class);
        assertEquals(0, shadowOf(nm).size());
    }

    // ---- rules and error paths ----

    @Test
    public void loadMoreKeepsPagesInOrderAfterAPollAndAfterAnError() throws Exception {
        JSONObject me = TestApp.loginAs("Yul"), zed = TestApp.newUser("Zed");
        int ad = adOf(zed.getInt("id"), zed.getString("token"), "Old radio", 1, 13);
        // Forty-five messages make three pages of 20, 20 and 5.
        for (int i = 1; i <= 45; i++) say(zed, me, ad, "m" + i);
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("post_quote", true).putExtra("uid", zed.getString("id"))
                .putExtra("uname", "Zed").putExtra("pid", "" + ad));
        // The first page holds 20 messages.
        TestApp.waitFor(() -> count(chat) == 20);
        // Each load-more adds the next 20, and each poll 30 s later reloads page 0 and brings the
        // list back to 20, so paging must restart cleanly after it.
        loadMore(chat, 40);
        poll(chat);
        loadMore(chat, 40);
        poll(chat);
        // a failed page (the stand-in held busy past Volley's timeouts) may be asked again
        int toasts = ShadowToast.shownToastCount();
        // While the lock is held, the load-more request stalls until it times out, and the wait
        // lasts until an error toast appears.
        synchronized (serverLock()) {
            loadMore(chat, 0);
            try {
                TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            } catch (NullPointerException timeoutToast) {
                // Robolectric's Toast rejects the timeout's null message (a device shows an empty toast)
            }
        }
        // After the failure a poll and a new load-more still reach 40 messages in order.
        poll(chat);
        loadMore(chat, 40);
    }

    @Test
    public void chatPollStopsWhileTheScreenIsLeft() throws Exception {
        TestApp.loginAs("Xan");
        JSONObject zoe = TestApp.newUser("Zoe");
        // With a refused token, the chat's first load sends the user to LoginActivity.
        AppController.getInstance().getPrefManager().setToken("expired");
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, new Intent(ctx, ChatActivity.class)
                .putExtra("post_quote", true).putExtra("uid", zoe.getString("id")).putExtra("uname", "Zoe").putExtra("pid", "100")).setup();
        next(c.get(), LoginActivity.class);
        assertEquals("Session Expired. Please Login Again.", ShadowToast.getTextOfLatestToast());
        c.pause().stop();
        // After pause and stop, 61 s of idling would run any poll still scheduled; no started
        // activity afterwards means polling stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestApp.idle(1500);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // Returning to the screen restarts loading, which meets the refused token again.
        c.start().resume();
        next(c.get(), LoginActivity.class);
    }

    @Test
    public void blankMessageEmptyListsAndExpiredSessionFollowTheirBranches() throws Exception {
        TestApp.loginAs("Ida");
        JSONObject joe = TestApp.newUser("Joe");
        ChatListActivity list = chatList();
        RecyclerView posts = list.findViewById(R.id.post_list), quotes = list.findViewById(R.id.quote_list);
        // A new user has no chats, so both lists show their empty views.
        TestApp.waitFor(() -> posts.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW
                && quotes.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);

        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("post_quote", true).putExtra("uid", joe.getString("id"))
                .putExtra("uname", "Joe").putExtra("pid", "100"));
        // A chat with no history shows "No previous messages found".
        TestApp.waitFor(() -> "No previous messages found".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) chat.findViewById(R.id.editTextChatMessage)).setText("   ");
        // A message of spaces only is refused with a toast and adds nothing to the list.
        chat.findViewById(R.id.buttonSendMessage).performClick();
        assertEquals("Message can not be blank", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(chat));

        // With the token refused, even the chat list sends the user to log in.
        AppController.getInstance().getPrefManager().setToken("expired");
        ChatListActivity expired = chatList();
        TestApp.waitFor(() -> "Session Expired. Please Login Again.".equals(ShadowToast.getTextOfLatestToast()));
        next(expired, LoginActivity.class);
    }

    /** A quote video that fails before it is prepared (unreachable link) closes its player and loading dialog. */
    @Test
    public void unplayableQuoteVideoClosesThePlayerAndItsDialog() throws Exception {
        // The URL points at a closed local port, so playback fails.
        PlayQuoteVideoActivity player = start(PlayQuoteVideoActivity.class, new Intent().putExtra("QUOTEVIDEO", "http://127.0.0.1:1/none.mp4"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        VideoView video = player.findViewById(R.id.playQuoteVideo);
        // The VideoView's error listener is called directly, as a failed prepare would call it.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(player.isFinishing());
        assertFalse(loading.isShowing());
    }

    // ---- helpers ----

    private static String mail(String name) {
        // nanoTime makes each address unique, so repeated registrations do not collide.
        return name + System.nanoTime() + "@example.com";
    }

    /** Registers (when name is given) and signs in through LoginActivity's forms; returns the signed-in id. */
    private int signIn(String name, String email) throws Exception {
        // A chosen country is needed before LoginActivity is opened.
        TestApp.chooseCountry("1", "United Kingdom");
        AppCompatActivity a = start(LoginActivity.class, null);
        if (name != null) {
            a.findViewById(R.id.register_lyt).performClick();
            // The registration form replaces the login form asynchronously, so its fields are
            // waited for.
            TestApp.waitFor(() -> a.findViewById(R.id.fullname_edt) != null);
            ((EditText) a.findViewById(R.id.fullname_edt)).setText(name);
            ((EditText) a.findViewById(R.id.username_edt)).setText(email);
            ((EditText) a.findViewById(R.id.password_edt)).setText("secret");
            a.findViewById(R.id.login_btn).performClick();
            // After registering, the container shows LoginFragment again, and its fields are
            // filled next.
            TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        }
        View form = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.username_edt)).setText(email);
        ((EditText) form.findViewById(R.id.password_edt)).setText("secret");
        form.findViewById(R.id.login_btn).performClick();
        // A successful login finishes LoginActivity; the id is then read from AppController's
        // session.
        TestApp.waitFor(a::isFinishing);
        return AppController.getInstance().getId();
    }

    /** As the account tab's logout does. */
    private void signOut() {
        // Clearing the login flag and the local database leaves no session for the next signIn.
        new SessionManager(ctx).setLogin(false);
        new SQLiteHandler(ctx).DeleteAllData();
    }

    /** The stand-in's lock: while the test holds it, requests wait as on a stalled network. */
    private static Object serverLock() throws Exception {
        // The server's private api field is read by reflection; it is the object the server locks,
        // so a test that holds it stalls every request.
        java.lang.reflect.Field f = ApiServer.class.getDeclaredField("api");
        f.setAccessible(true);
        return f.get(TestApp.server());
    }

    /**
     * Every ad is posted in country 1 at state 10, city 100, area 1000, price 120.
     */
    private static int adOf(int user, String token, String title, int parent, int sub) throws Exception {
        return TestApp.post(AppURL.URL_ADD_POST, "created_by", "" + user, "token", token, "title_en", title, "price", "120",
                "country", "1", "state", "10", "city", "100", "area", "1000", "parent_category", "" + parent,
                "sub_category", "" + sub).getInt("post_id");
    }

    private static void say(JSONObject from, JSONObject to, int ad, String text) throws Exception {
        TestApp.post(AppURL.URL_SEND_MESSAGE, "from_id", from.getString("id"), "token", from.getString("token"),
                "to_id", to.getString("id"), "ad_id", "" + ad, "message", text);
    }

    /**
     * Every quote is in category 31 and the same location as the ads, with an empty phone.
     */
    private static int quote(JSONObject by, String title, String allowCall) throws Exception {
        return TestApp.post(AppURL.URL_ADD_QUOTE, "user_id", by.getString("id"), "token", by.getString("token"), "country_id", "1",
                "title", title, "message", "Soon please", "category_id", "31", "state", "10", "city", "100", "area", "1000",
                "allow_call", allowCall, "phone", "").getInt("quote_id");
    }

    /**
     * The data keys message, uid and postid are what the messaging service reads from a push.
     */
    private static RemoteMessage push(String message, String uid, String postid) {
        return new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .addData("message", message).addData("uid", uid).addData("postid", postid).build();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass makes the intent explicit and keeps any action, data and extras already on it.
        Intent i = intent == null ? new Intent() : intent;
        return Robolectric.buildActivity(cls, i.setClass(ctx, cls)).setup().get();
    }

    /** The main screen's chat menu, as a signed-in user opens it. */
    private ChatListActivity chatList() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The chat menu item opens ChatListActivity from MainActivity.
        shadowOf(main).clickMenuItem(R.id.action_chat);
        return (ChatListActivity) next(main, ChatListActivity.class);
    }

    /** Builds the next activity of class cls that from started (waiting for it), skipping others. */
    private Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
        final Intent[] found = {null};
        TestApp.waitFor(() -> {
            Intent i;
            // Started intents are drained in order and others are skipped; found keeps a match
            // across polls so it is never drained twice.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** The row at pos, laid out (waiting for the list to hold it). */
    private static View row(RecyclerView list, int pos) throws Exception {
        TestApp.waitFor(() -> {
            // A list that shows only its empty view, or holds no item at pos, is not ready yet.
            if (list.getAdapter().getItemCount() <= pos || list.getAdapter().getItemViewType(pos) == BaseQuickAdapter.EMPTY_VIEW) return false;
            list.scrollToPosition(pos);
            // An explicit measure and layout at a fixed size makes the list bind the row scrolled
            // to.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1600);
            return list.findViewHolderForAdapterPosition(pos) != null;
        });
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static RecyclerView list(AppCompatActivity host, Class<? extends Fragment> cls) throws Exception {
        final RecyclerView[] lv = {null};
        TestApp.waitFor(() -> {
            // If several fragments match, the last one with a view gives the list.
            for (Fragment f : host.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.getView() != null) lv[0] = f.getView().findViewById(R.id.post_lv);
            return lv[0] != null;
        });
        return lv[0];
    }

    /** Scrolls to the oldest message, which asks for the next page, and waits for size messages (0: no wait). */
    private static void loadMore(ChatActivity chat, int size) throws Exception {
        RecyclerView lv = chat.findViewById(R.id.listViewChatMessages);
        // Laying out the oldest message, the last index, is what asks for the next page.
        row(lv, count(chat) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The extra second lets a delayed load-more run before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (size == 0) return;
        TestApp.waitFor(() -> count(chat) == size);
        // Messages run newest first: with 40 loaded, index 0 is m45 and index 39 is m6.
        for (int i = 0; i < size; i++) assertEquals("m" + (45 - i), message(chat, i).getmText());
    }

    /** 30 s on: the poll reloads page 0. */
    private static void poll(ChatActivity chat) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The wait ends when loading has finished and the reload has left exactly the first 20.
        TestApp.waitFor(() -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE && count(chat) == 20);
    }

    /**
     * The count is the adapter's full item count, with no header or empty view taken out.
     */
    private static int count(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.listViewChatMessages)).getAdapter().getItemCount();
    }

    private static ChatModel message(ChatActivity chat, int i) {
        return (ChatModel) ((BaseQuickAdapter) ((RecyclerView) chat.findViewById(R.id.listViewChatMessages)).getAdapter()).getItem(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
