/*
 * Robolectric tests that drive the app's customer messaging screens: enquiries, complaints, store
 * reviews, the store chat, product questions and incoming pushes. Each test usually saves a User
 * row to sign a customer in, then opens activities with hand-built intents, types into fields and
 * clicks. It then polls with Launcher.idleUntil until the expected text appears in the laid-out
 * view tree or in the latest dialog. When a screen starts another, the test takes the started
 * Intent from the application's shadow and opens it itself, because Robolectric records started
 * activities without launching them. Incoming pushes are handed straight to
 * ShopViewMessageListener and checked in the shadow NotificationManager, while pushes the app
 * sends are read back from the fcmMessages list held by stubserver.Backend.
 */
package in.shopview.rpsarcade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import in.shopview.rpsarcade.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enquiries, complaints, reviews, store chat, product questions and push notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TalkJobsTest {

    /**
     * Set fresh for each test; the intents and the NotificationManager lookups are built from it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts from whatever state Launcher.startDevice
        // sets up for this application.
        Launcher.startDevice(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, including failed ones; the reuse test also calls it inside its
        // loop.
        Launcher.finishRequests();
    }

    /** The User row that LoginActivity saves on CUSTOMER_LOGIN. */
    static void signIn() {
        User user = new User();
        // Customer id 501 recurs in the other tests: chat collections are named "501_" plus the
        // store id, the sent chat message is expected to hold "cus_501", and the placed order
        // carries customer_id 501.
        user.setCustomer_id("501");
        user.setName("Asha Verma");
        user.setMobile("9999900001");
        user.setEmail("asha@mail.example");
        user.setProfile_image("");
        user.save();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views exist and its first loads have begun when this returns.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lays the screen out and tells whether a view shows the text. */
    static boolean shows(Activity activity, String text) {
        // The decor view is measured and laid out before searching, so a RecyclerView binds and
        // attaches rows that data loaded since the last pass has added; without layout, its new
        // rows would not be there for find to reach.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text) != null;
    }

    /** Whether the newest dialog shows the text. */
    static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only while it is still showing, so a
        // dismissed earlier dialog with the same text does not count.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first search that returns the first TextView whose text contains the given text as a
     * substring, or null. EditText is a TextView, so text typed into an input also matches, and a
     * short text can match a longer label such as "posted." inside a full success message.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row that holds the view. */
    static void clickRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The loop above climbs from the view to the child attached directly to a RecyclerView and
        // clicks that row, since the row's own click listener starts the next screen. The view
        // must lie inside a RecyclerView, because the loop has no other stopping point.
        view.performClick();
    }

    /**
     * The id must name an EditText on this activity, or the cast fails.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void enquiryIsPostedListedAndAnsweredInItsThread() throws Exception {
        signIn();
        // nanoTime makes the title unique, so the listing match cannot hit an enquiry left by an
        // earlier test or run.
        String title = "Milk " + System.nanoTime();
        Intent store = new Intent(app, NewQueryActivity.class).putExtra("store_id", "101").putExtra("store_name", "Green Basket");
        NewQueryActivity post = open(NewQueryActivity.class, store);
        type(post, R.id.title, title);
        type(post, R.id.description, "When does the fresh milk arrive?");
        post.findViewById(R.id.post).performClick();
        assertTrue(Launcher.idleUntil(() -> dialogShows("posted."), 5000));

        // putExtras copies store_id 101 and store_name from the posting intent, so the list is
        // loaded for the same store.
        QueryListingActivity list = open(QueryListingActivity.class, new Intent(app, QueryListingActivity.class).putExtras(store));
        assertTrue(Launcher.idleUntil(() -> shows(list, title), 5000));
        // The title's TextView is looked up again from the decor view, because shows only reports
        // whether it exists.
        clickRow(find(list.getWindow().getDecorView(), title));
        Intent thread = shadowOf(app).getNextStartedActivity();
        // The row click must start the enquiry thread; the test then builds that activity from the
        // recorded intent so the thread gets the same extras the list put in.
        assertEquals(EnquiryDetailsActivity.class.getName(), thread.getComponent().getClassName());

        EnquiryDetailsActivity details = open(EnquiryDetailsActivity.class, thread);
        assertTrue(Launcher.idleUntil(() -> shows(details, "fresh milk arrive"), 5000));
        type(details, R.id.new_message, "Also curd, please");
        details.findViewById(R.id.send).performClick();
        // The reply counts as sent once the thread screen shows its text after the send click.
        assertTrue(Launcher.idleUntil(() -> shows(details, "Also curd, please"), 5000));
    }

    /** An image file on the device, as a picker hands it back. */
    static String photo() throws Exception {
        // Each call writes a new 40×30 PNG into the cache directory, named with nanoTime so files
        // never collide, and returns its absolute path.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void enquiryPostedAfterSigningInFromTheScreenCarriesTheCustomerAndNoCancelledPhoto() throws Exception {
        Intent store = new Intent(app, NewQueryActivity.class).putExtra("store_id", "102").putExtra("store_name", "Daily Bread");
        NewQueryActivity post = open(NewQueryActivity.class, store);
        // With no User saved, opening the posting screen starts LoginActivity first; the assertion
        // pins that redirect.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        // Signing in and then delivering RESULT_OK for the login intent mimics a customer
        // returning from the login screen to the posting screen.
        shadowOf(post).receiveResult(login, Activity.RESULT_OK, null);
        // a photo picked earlier stays in the picker's storage; this pick is cancelled
        siclo.com.ezphotopicker.api.EZPhotoPick.imagePath = photo();
        // The picker activity started here is taken off the started-activity queue on the next
        // line, so the later gallery pick reads its own intent rather than this one.
        siclo.com.ezphotopicker.api.EZPhotoPick.startPhotoPickActivity(post, new siclo.com.ezphotopicker.api.models.EZPhotoPickConfig());
        shadowOf(app).getNextStartedActivity();
        siclo.com.ezphotopicker.api.EZPhotoPick.imagePath = null;
        // Opening the attach dialog and choosing the gallery starts a pick whose result is
        // delivered as RESULT_CANCELED; the ImageView must then have no drawable, so the path
        // stored earlier must not be shown.
        post.onAttachClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.view_upload_option_gallery).performClick();
        shadowOf(post).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(null, ((android.widget.ImageView) post.findViewById(R.id.query_image)).getDrawable());
        type(post, R.id.title, "Bread " + System.nanoTime());
        type(post, R.id.description, "Is brown bread baked daily?");
        post.findViewById(R.id.post).performClick();
        // the server refuses an enquiry without a known customer
        assertTrue(Launcher.idleUntil(() -> dialogShows("posted."), 5000));
    }

    @Test
    public void complaintIsPostedListedForItsStoreOnlyAndAnswered() throws Exception {
        signIn();
        // The complaint is filed against store 103 through this saved value, not through an extra,
        // which is why the 103 listing later shows it and the 104 listing must not.
        in.shopview.rpsarcade.utilities.GlobalMethods.saveResponse("selected_store_id", "103");
        AddComplaintActivity add = open(AddComplaintActivity.class, new Intent(app, AddComplaintActivity.class).putExtra("order_id", ""));
        // Typing and posting wait until the subject field becomes enabled.
        assertTrue(Launcher.idleUntil(() -> add.findViewById(R.id.subject).isEnabled(), 5000));
        type(add, R.id.description, "The eggs were broken " + System.nanoTime());
        add.findViewById(R.id.post).performClick();
        assertTrue(Launcher.idleUntil(() -> dialogShows("Complaint posted #"), 5000));
        // The dialog's text is cut from its '#' onward, e.g. a message ending in "#12" gives
        // "#12", and that number is what the listings are searched for.
        String number = ((TextView) find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "#")).getText().toString();
        number = number.substring(number.indexOf('#'));

        Intent listIntent = new Intent(app, ComplaintListingActivity.class).putExtra("store_id", "104").putExtra("order_id", "");
        ComplaintListingActivity other = open(ComplaintListingActivity.class, listIntent);
        // The check waits for the progress bar to leave the VISIBLE state first; checking earlier
        // would pass simply because nothing had loaded yet.
        assertTrue(Launcher.idleUntil(() -> other.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 5000));
        assertTrue(!shows(other, number));
        // putExtra replaces store_id on the same intent, so the second listing differs from the
        // first only in the store.
        ComplaintListingActivity list = open(ComplaintListingActivity.class, listIntent.putExtra("store_id", "103"));
        // A final copy is needed because number was reassigned, and a lambda can only capture
        // effectively final locals.
        final String shown = number;
        assertTrue(Launcher.idleUntil(() -> shows(list, shown), 5000));
        clickRow(find(list.getWindow().getDecorView(), shown));
        ComplaintDetailsActivity details = open(ComplaintDetailsActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(Launcher.idleUntil(() -> shows(details, "The eggs were broken"), 5000));
        type(details, R.id.new_message, "Please replace them");
        details.findViewById(R.id.send).performClick();
        assertTrue(Launcher.idleUntil(() -> shows(details, "Please replace them"), 5000));
    }

    @Test
    public void enquiryAndComplaintListsAndThreadsLoadAgainWithoutNewRequestThreads() throws Exception {
        signIn();
        QueryListingActivity enquiries = open(QueryListingActivity.class, new Intent(app, QueryListingActivity.class).putExtra("store_id", "101").putExtra("store_name", "Green Basket"));
        org.robolectric.android.controller.ActivityController<ComplaintListingActivity> complaints = Robolectric.buildActivity(ComplaintListingActivity.class,
                new Intent(app, ComplaintListingActivity.class).putExtra("store_id", "103").putExtra("order_id", "")).setup();
        EnquiryDetailsActivity enquiry = open(EnquiryDetailsActivity.class, new Intent(app, EnquiryDetailsActivity.class)
                .putExtra("enquiry_id", "1").putExtra("enquiry_title", "Milk").putExtra("store_name", "Green Basket").putExtra("store_id", "101"));
        ComplaintDetailsActivity complaint = open(ComplaintDetailsActivity.class, new Intent(app, ComplaintDetailsActivity.class)
                .putExtra("complaint_id", "1").putExtra("complaint_subject", "Late delivery"));
        // dispatchOnScrolled is not public, so it is reached by reflection; invoking it with a dy
        // of 10 runs the list's scroll listeners as a real scroll would.
        java.lang.reflect.Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        // Both thread screens keep their repeating poll in a field named doAsynchronousTask;
        // reading it lets the test run one tick directly instead of waiting for a timer.
        java.lang.reflect.Field enquiryPoll = EnquiryDetailsActivity.class.getDeclaredField("doAsynchronousTask");
        java.lang.reflect.Field complaintPoll = ComplaintDetailsActivity.class.getDeclaredField("doAsynchronousTask");
        enquiryPoll.setAccessible(true);
        complaintPoll.setAccessible(true);
        // Requests from the first loads of all four screens are finished before the baseline is
        // taken, so only the loop's reloads are measured.
        Launcher.finishRequests();
        int before = StoreJobsTest.dispatchers();
        for (int i = 0; i < 3; i++) {
            // a scroll of the enquiries, a return to the complaints and a tick of each thread's poll
            scrolled.invoke(enquiries.findViewById(R.id.recyclerView), 0, 10);
            // Pausing and resuming the complaints screen repeats the reload that a return to it
            // triggers.
            complaints.pause().resume();
            ((java.util.TimerTask) enquiryPoll.get(enquiry)).run();
            ((java.util.TimerTask) complaintPoll.get(complaint)).run();
            Launcher.finishRequests();
        }
        // After three rounds of scrolls, resumes and poll ticks, StoreJobsTest.dispatchers must
        // report the same number as before the rounds.
        assertEquals(before, StoreJobsTest.dispatchers());
    }

    @Test
    public void reviewIsWrittenAndListedForTheStore() throws Exception {
        signIn();
        Intent store = new Intent(app, FeedbackActivity.class).putExtra("store_id", "102");
        FeedbackActivity feedback = open(FeedbackActivity.class, store);
        // The handler methods are called directly with a null view, so they must not use the view
        // argument.
        feedback.onWriteFeedbackClick(null);
        WriteFeedbackActivity write = open(WriteFeedbackActivity.class, shadowOf(app).getNextStartedActivity());
        ((android.widget.RatingBar) write.findViewById(R.id.rating_feedback)).setRating(4f);
        String text = "Fresh loaves " + System.nanoTime();
        type(write, R.id.edt_feedback_comment, text);
        write.onSubmitFeedbackClick(null);
        assertTrue(Launcher.idleUntil(() -> dialogShows(""), 5000));
        // A second FeedbackActivity is opened for the same store, so the review must come from a
        // new load of the store's list.
        FeedbackActivity again = open(FeedbackActivity.class, store);
        assertTrue(Launcher.idleUntil(() -> shows(again, text), 5000));
    }

    /** Whether FCM's send stand-in got a push to the target whose data holds the text (the server runs with the classes of the test that started it). */
    static boolean pushed(String to, String text) {
        try {
            // The field is first read from this test's own class. Then, for any thread named
            // "stub-server", Backend is loaded through that thread's context class loader without
            // initialising it, and its fcmMessages is read there, because that copy is the one the
            // server writes to.
            Object sent = stubserver.Backend.fcmMessages;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("stub-server")) {
                    sent = Class.forName("stubserver.Backend", false, thread.getContextClassLoader()).getField("fcmMessages").get(null);
                }
            }
            // The messages' toString must parse as a JSON array of push objects; a push matches
            // when its "to" equals the target exactly and its data object's JSON contains the
            // text.
            org.json.JSONArray pushes = new org.json.JSONArray(sent.toString());
            for (int i = 0; i < pushes.length(); i++) {
                org.json.JSONObject push = pushes.getJSONObject(i);
                if (to.equals(push.optString("to")) && push.optJSONObject("data").toString().contains(text)) return true;
            }
            return false;
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can be called inside the idleUntil
            // lambdas.
            throw new RuntimeException(e);
        }
    }

    private static java.util.Map<String, Object> chatDocs(String chat) throws Exception {
        java.util.Map<String, Object> out = new java.util.TreeMap<>();
        // Documents are read from Chats/LIVE/<chat> and gathered into a TreeMap keyed by document
        // id, so the map's toString lists them in id order.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("Chats").document("LIVE").collection(chat).get()
                .addOnSuccessListener(snapshot -> {
                    for (com.google.firebase.firestore.QueryDocumentSnapshot doc : snapshot) out.put(doc.getId(), doc.getData());
                });
        // The condition never holds, so this call serves only as a pause of up to 200 ms for the
        // query's success listener to fill the map before it is returned.
        Launcher.idleUntil(() -> false, 200);
        return out;
    }

    /** A new store whose device token the chat looks up for its pushes ("store-device-" and the store id). */
    private static String storeWithDevice(String prefix) {
        // The prefix plus nanoTime makes a store id no earlier test has used, so its chat
        // collection starts empty.
        String store = prefix + System.nanoTime();
        java.util.Map<String, Object> token = new java.util.HashMap<>();
        token.put("deviceToken", "store-device-" + store);
        // The token is stored under deviceTokensStoresLIVE/<store> as deviceToken "store-device-"
        // plus the store id, which is the "to" value that pushed later looks for.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("deviceTokensStoresLIVE").document(store).set(token);
        return store;
    }

    @Test
    public void storeChatWelcomesAnEmptyChatOnceAndSendsTextWithAPushToTheStore() throws Exception {
        signIn();
        String store = storeWithDevice("20");
        Intent intent = new Intent(app, in.shopview.rpsarcade.activities.StoreChatActivity.class)
                .putExtra("store_id", store).putExtra("fromList", "Yes").putExtra("store_name", "Green Basket");
        open(in.shopview.rpsarcade.activities.StoreChatActivity.class, intent);
        Launcher.idleUntil(() -> false, 500);
        // Opening the chat a second time with the same intent is what the single-document
        // assertion checks: the welcome must be written only once.
        in.shopview.rpsarcade.activities.StoreChatActivity chat = open(in.shopview.rpsarcade.activities.StoreChatActivity.class, intent);
        Launcher.idleUntil(() -> false, 500);
        // "501_" plus the store id names this customer's chat with the store.
        assertEquals(1, chatDocs("501_" + store).size());
        assertTrue(chatDocs("501_" + store).toString().contains("Welcome to Green Basket"));

        ((EditText) chat.findViewById(android.R.id.input)).setText("Do you deliver on Sunday?");
        // android.R.id.input and android.R.id.button1 are the chat screen's message field and send
        // button.
        chat.findViewById(android.R.id.button1).performClick();
        assertTrue(Launcher.idleUntil(() -> pushed("store-device-" + store, "Do you deliver on Sunday?"), 5000));
        assertTrue(chatDocs("501_" + store).toString().contains("cus_501"));
    }

    @Test
    public void replyTypedIntoAChatNotificationIsSentFromTheChat() throws Exception {
        signIn();
        String store = storeWithDevice("21");
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("notification_id", "43");
        push.put("notification_title", "Green Basket");
        push.put("notification_text", "Your order is packed");
        push.put("from_chat", "yes");
        push.put("store_id", store);
        Robolectric.setupService(in.shopview.rpsarcade.fcm.ShopViewMessageListener.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("store", push));

        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The chat push shown as notification 43 must carry a reply action as its first action.
        android.app.Notification.Action reply = shadowOf(manager).getNotification(43).actions[0];
        Intent fillIn = new Intent();
        android.os.Bundle typed = new android.os.Bundle();
        typed.putCharSequence("key_text_reply", "Please send it now");
        // The typed text is stored under the remote input key "key_text_reply" in the fill-in
        // intent, which is then merged into the action's PendingIntent when it is sent.
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.actionIntent.send(app, 0, fillIn);
        // Sending the reply action starts the chat screen; the test opens it from the recorded
        // intent and expects it to send the typed text as a push to the store's device.
        open(in.shopview.rpsarcade.activities.StoreChatActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(Launcher.idleUntil(() -> pushed("store-device-" + store, "Please send it now"), 5000));
    }

    @Test
    public void ordersInTheChatOfAStoreWithoutOrdersSaysSo() throws Exception {
        signIn();
        Intent intent = new Intent(app, in.shopview.rpsarcade.activities.StoreChatActivity.class).putExtra("store_id", "104").putExtra("store_name", "Green Basket");
        in.shopview.rpsarcade.activities.StoreChatActivity chat = open(in.shopview.rpsarcade.activities.StoreChatActivity.class, intent);
        ((EditText) chat.findViewById(android.R.id.input)).setText("/Orders");
        chat.findViewById(android.R.id.button1).performClick();
        assertTrue(Launcher.idleUntil(() -> shows(chat, "No Orders yet!"), 5000));
    }

    @Test
    public void chatSignedInFromItselfBindsToTheCustomerAndDetailsOpenTheOrderOnceLoaded() throws Exception {
        String store = "101";
        Intent intent = new Intent(app, in.shopview.rpsarcade.activities.StoreChatActivity.class).putExtra("store_id", store).putExtra("store_name", "Green Basket");
        in.shopview.rpsarcade.activities.StoreChatActivity chat = open(in.shopview.rpsarcade.activities.StoreChatActivity.class, intent);
        // As with enquiries, opening the chat before any User is saved starts LoginActivity, and
        // RESULT_OK is delivered after signIn.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        shadowOf(chat).receiveResult(login, Activity.RESULT_OK, null);
        // an order of this customer at this store, placed earlier
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("https://console.example/sapi/v3/order-place").openConnection();
        http.setDoOutput(true);
        // The order is posted as JSON with mod ITEM_LIST_ORDER for store 101 and customer 501, and
        // the order_id is read from data.success of the reply.
        http.getOutputStream().write(("{\"mod\":\"ITEM_LIST_ORDER\",\"data_arr\":{\"store_id\":\"101\",\"customer_id\":\"501\",\"itemListArr\":[{\"item_name\":\"Rice\",\"qty\":\"1\"}]}}").getBytes("UTF-8"));
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        String placed = new java.util.Scanner(http.getInputStream()).useDelimiter("\\A").next();
        String orderId = new org.json.JSONObject(placed).getJSONObject("data").getJSONObject("success").getString("order_id");

        ((EditText) chat.findViewById(android.R.id.input)).setText("/Details#1");
        chat.findViewById(android.R.id.button1).performClick();
        assertTrue(Launcher.idleUntil(() -> {
            // peekNextStartedActivity leaves the intent queued, so once OrderDetails appears the
            // following getNextStartedActivity returns that same intent for the order_id check.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(OrderDetails.class.getName());
        }, 5000));
        assertEquals(orderId, shadowOf(app).getNextStartedActivity().getStringExtra("order_id"));
        // the list listens to this customer's chat now
        assertTrue(Launcher.idleUntil(() -> shows(chat, "/Details#1"), 5000));
    }

    @Test
    public void questionIsAskedListedAndSharedToTheQuestionsTopic() throws Exception {
        signIn();
        String context = "P" + System.nanoTime();
        Intent intent = new Intent(app, in.shopview.rpsarcade.questions.QuestionsActivity.class).putExtra("context", context);
        in.shopview.rpsarcade.questions.QuestionsActivity questions = open(in.shopview.rpsarcade.questions.QuestionsActivity.class, intent);
        questions.onAskQuestion(null);
        Intent askIntent = shadowOf(app).getNextStartedActivity();
        in.shopview.rpsarcade.questions.AskQuestionActivity ask = open(in.shopview.rpsarcade.questions.AskQuestionActivity.class, askIntent);
        type(ask, R.id.questionTitle, "Is this milk organic?");
        // The send handler gets the title field as its view argument; the ask screen finishing is
        // taken as the question having been sent.
        ask.onSendClick(ask.findViewById(R.id.questionTitle));
        assertTrue(Launcher.idleUntil(ask::isFinishing, 5000));
        // The ask screen's RESULT_OK is delivered by hand to the questions list, which then shows
        // the new question.
        shadowOf(questions).receiveResult(askIntent, Activity.RESULT_OK, null);
        assertTrue(Launcher.idleUntil(() -> shows(questions, "Is this milk organic?"), 5000));

        View row = find(questions.getWindow().getDecorView(), "Is this milk organic?");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The row's adapter position indexes the screen's private questions list, read by
        // reflection, so onOptionsClick receives the Question model behind the tapped row.
        int position = ((RecyclerView) row.getParent()).getChildAdapterPosition(row);
        java.lang.reflect.Field field = questions.getClass().getDeclaredField("questions");
        field.setAccessible(true);
        questions.onOptionsClick(row, ((java.util.List<in.shopview.rpsarcade.questions.models.Question>) field.get(questions)).get(position));
        // Share is picked from the options popup; the push to /topics/Questions must hold both the
        // share phrase and this test's unique context.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share).performClick();
        assertTrue(Launcher.idleUntil(() -> pushed("/topics/Questions", "has shared a question:") && pushed("/topics/Questions", context), 5000));
        assertTrue(Launcher.idleUntil(() -> shows(questions, "Can you help?"), 5000));
    }

    @Test
    public void questionsScreenRebuiltWhileAskingShowsTheNewQuestionOnce() throws Exception {
        signIn();
        Intent intent = new Intent(app, in.shopview.rpsarcade.questions.QuestionsActivity.class).putExtra("context", "P" + System.nanoTime());
        in.shopview.rpsarcade.questions.QuestionsActivity questions = open(in.shopview.rpsarcade.questions.QuestionsActivity.class, intent);
        questions.onAskQuestion(null);
        // getNextStartedActivityForResult also yields the request code, which the rebuilt screen
        // needs in order to receive the ask's result as its own.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(questions).getNextStartedActivityForResult();
        in.shopview.rpsarcade.questions.AskQuestionActivity ask = open(in.shopview.rpsarcade.questions.AskQuestionActivity.class, asked.intent);
        type(ask, R.id.questionTitle, "Is this rice aged?");
        ask.onSendClick(ask.findViewById(R.id.questionTitle));
        assertTrue(Launcher.idleUntil(ask::isFinishing, 5000));
        // the system rebuilt the list screen meanwhile: its first page holds the question before the ask's result arrives
        in.shopview.rpsarcade.questions.QuestionsActivity rebuilt = open(in.shopview.rpsarcade.questions.QuestionsActivity.class, intent);
        shadowOf(rebuilt).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        assertTrue(Launcher.idleUntil(() -> shows(rebuilt, "Is this rice aged?"), 5000));
        // The rebuilt list must hold exactly two laid-out rows; a copy of the question added again
        // by the late result would raise this count.
        assertEquals(2, ((RecyclerView) rebuilt.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void messagesQuestionsAnswersAndRepliesAreKeyedByTheirIdInAnyCase() {
        // Each pair differs only in the case of its id, e.g. "r17" and "R17".
        in.shopview.rpsarcade.models.Message message = new in.shopview.rpsarcade.models.Message(), sameMessage = new in.shopview.rpsarcade.models.Message();
        message.setMessage_id("r17");
        sameMessage.setMessage_id("R17");
        in.shopview.rpsarcade.questions.models.Question question = new in.shopview.rpsarcade.questions.models.Question(), sameQuestion = new in.shopview.rpsarcade.questions.models.Question();
        question.setQuestionId("3f9ac0de");
        sameQuestion.setQuestionId("3F9AC0DE");
        in.shopview.rpsarcade.questions.models.Answer answer = new in.shopview.rpsarcade.questions.models.Answer(), sameAnswer = new in.shopview.rpsarcade.questions.models.Answer();
        answer.setAnswerId("7be21f");
        sameAnswer.setAnswerId("7BE21F");
        in.shopview.rpsarcade.questions.models.Reply reply = new in.shopview.rpsarcade.questions.models.Reply(), sameReply = new in.shopview.rpsarcade.questions.models.Reply();
        reply.setReplyId("c04d5e");
        sameReply.setReplyId("C04D5E");
        // Four kinds with two objects each give eight entries; the size must be four, so each pair
        // must agree in both equals and hashCode regardless of case, while no two kinds may
        // collapse together.
        java.util.Set<Object> keys = new java.util.HashSet<>(java.util.Arrays.asList(message, sameMessage, question, sameQuestion, answer, sameAnswer, reply, sameReply));
        assertEquals(4, keys.size());
        // compared with nothing, with another kind or with an answer that has no id yet
        assertTrue(!message.equals(null) && !question.equals(answer) && !reply.equals(null) && !answer.equals(new in.shopview.rpsarcade.questions.models.Answer()));
    }

    /** A store's push of offer 1, as FCM hands it to the app's listener. */
    static void offerPush(String notificationId) {
        // Each call builds a push for offer_id 1 with notification_image set to "no_image", so no
        // picture is involved, and hands it to a fresh listener service.
        java.util.Map<String, String> offer = new java.util.HashMap<>();
        offer.put("notification_id", notificationId);
        offer.put("notification_title", "Weekend offer");
        offer.put("notification_text", "10% off on staples");
        offer.put("notification_time", "10:00");
        offer.put("notification_image", "no_image");
        offer.put("offer_id", "1");
        Robolectric.setupService(in.shopview.rpsarcade.fcm.ShopViewMessageListener.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("store", offer));
    }

    @Test
    public void pushesShowOnTheirChannelsAndOffersAreSavedAndListed() throws Exception {
        offerPush("41");
        in.shopview.rpsarcade.fcm.ShopViewMessageListener service = Robolectric.setupService(in.shopview.rpsarcade.fcm.ShopViewMessageListener.class);
        java.util.Map<String, String> chat = new java.util.HashMap<>();
        chat.put("notification_id", "42");
        chat.put("notification_title", "Green Basket");
        chat.put("notification_text", "Yes, we deliver on Sunday");
        chat.put("from_chat", "yes");
        chat.put("store_id", "101");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage("store", chat));

        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Both channels must exist after the two pushes: offer pushes go on com.sidereal.ShopView
        // and chat pushes (from_chat "yes") on com.sidereal.ShopView.Chat.
        assertNotNull(manager.getNotificationChannel("com.sidereal.ShopView"));
        assertNotNull(manager.getNotificationChannel("com.sidereal.ShopView.Chat"));
        assertEquals("com.sidereal.ShopView", shadowOf(manager).getNotification(41).getChannelId());
        assertEquals("com.sidereal.ShopView.Chat", shadowOf(manager).getNotification(42).getChannelId());
        NotificationActivity list = open(NotificationActivity.class, new Intent(app, NotificationActivity.class));
        // The offer list is checked right after opening, without waiting, so the offer from push
        // 41 must be listed as soon as the screen is set up.
        assertTrue(shows(list, "Weekend offer"));
    }

    /** Pushes that all arrive before any is tapped: each notification opens its own offer, store chat or question. */
    @Test
    public void eachPushOpensItsOwnOfferChatOrQuestion() throws Exception {
        // A 40×30 PNG from photo() is uploaded as Base64 through CheckoutJobsTest.call, and the
        // returned full_path is used as the image of pushes 73 and 74.
        String image = CheckoutJobsTest.call("master-image-upload", new org.json.JSONObject().put("mod", "TEMP_IMAGE_UPLOAD").put("file_name", "offer.png")
                .put("file_data", java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(new java.io.File(photo()).toPath()))).toString())
                .getJSONObject("data").getJSONObject("success").getString("full_path");
        String[][] pushes = {
                {"notification_id", "71", "notification_title", "Weekend offer", "notification_image", "no_image", "offer_id", "1"},
                {"notification_id", "72", "notification_title", "Bread offer", "notification_image", "no_image", "offer_id", "2"},
                {"notification_id", "73", "notification_title", "Weekend offer", "notification_image", image, "offer_id", "1"},
                {"notification_id", "74", "notification_title", "Bread offer", "notification_image", image, "offer_id", "2"},
                {"notification_id", "75", "notification_title", "Green Basket", "from_chat", "yes", "store_id", "101"},
                {"notification_id", "76", "notification_title", "Daily Bread", "from_chat", "yes", "store_id", "102"},
                {"title", "Question 1", "from_chat", "questionsNotification", "store_id", "{\"question_id\":\"1\"}", "notification_time", SplashScreenActivity.class.getName()},
                {"title", "Question 2", "from_chat", "questionsNotification", "store_id", "{\"question_id\":\"2\"}", "notification_time", SplashScreenActivity.class.getName()}};
        for (String[] push : pushes) {
            java.util.Map<String, String> data = new java.util.HashMap<>();
            data.put("notification_text", "Tap to see it");
            data.put("notification_time", "10:00");
            // The array is read in key/value pairs (i, i + 1) after the shared defaults are put,
            // so a pair overrides a default; the question pushes replace notification_time with
            // the splash screen's class name and carry their question id as JSON in store_id.
            for (int i = 0; i < push.length; i += 2) data.put(push[i], push[i + 1]);
            Robolectric.setupService(in.shopview.rpsarcade.fcm.ShopViewMessageListener.class)
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("store", data));
        }
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Each notification's content PendingIntent is resolved through its shadow to the intent
        // it would start when tapped.
        java.util.function.IntFunction<Intent> tapped = id -> shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
        assertEquals("1", tapped.apply(71).getStringExtra("offer_id"));
        assertEquals("2", tapped.apply(72).getStringExtra("offer_id"));
        // Notification 73 is the offer push with an uploaded image, and it must carry a big
        // picture in its extras.
        assertTrue(shadowOf(manager).getNotification(73).extras.containsKey(androidx.core.app.NotificationCompat.EXTRA_PICTURE));
        assertEquals("1", tapped.apply(73).getStringExtra("offer_id"));
        assertEquals("2", tapped.apply(74).getStringExtra("offer_id"));
        assertEquals("101", tapped.apply(75).getStringExtra("store_id"));
        assertEquals("102", tapped.apply(76).getStringExtra("store_id"));
        int questions = 0;
        // The question pushes carry no notification_id, so they are found by title among all
        // notifications; exactly two must exist, so neither replaced the other.
        for (android.app.Notification question : shadowOf(manager).getAllNotifications()) {
            String title = question.extras.getString(android.app.Notification.EXTRA_TITLE);
            if (title != null && title.startsWith("Question ")) {
                // "Question " is nine characters long, so substring(9) turns "Question 2" into
                // "2", which must equal the question_id extra of that notification's tap intent.
                assertEquals(title.substring(9), shadowOf(question.contentIntent).getSavedIntent().getStringExtra("question_id"));
                questions++;
            }
        }
        assertEquals(2, questions);
    }
}
