/*
 * Robolectric tests that drive the community screens through their views: feed posts, likes and
 * comments, events, offers, the loyalty card and leads. Before each test the device is started and
 * a user is signed in, and after it pending requests are finished, so no test's network work
 * spills into the next one. Tests build the activities, click and type into them, then poll with
 * Launcher.idleUntil until the expected text shows. A few tests call private response handlers by
 * reflection to feed hand-written JSON straight into a view model or fragment. The row, tapInPopup
 * and clickFirstItem helpers find the views to act on.
 */
package in.shopview.rpsarcade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;

import in.shopview.rpsarcade.events.viewmodels.EventsViewModel;
import in.shopview.rpsarcade.offers.viewmodels.OffersViewModel;

import static in.shopview.rpsarcade.TalkJobsTest.dialogShows;
import static in.shopview.rpsarcade.TalkJobsTest.find;
import static in.shopview.rpsarcade.TalkJobsTest.open;
import static in.shopview.rpsarcade.TalkJobsTest.shows;
import static in.shopview.rpsarcade.TalkJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News feed, events, offers, loyalty and leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityJobsTest {

    /**
     * Set fresh in setUp for each test and used to build the intents that open activities and to
     * read started activities from its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device is started before signIn, and signIn comes last so each test begins logged
        // in.
        Launcher.startDevice(app);
        TalkJobsTest.signIn();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Waits for requests still in flight, so a late response cannot land in the next test's
        // state.
        Launcher.finishRequests();
    }

    /**
     * Builds the main screen through its full lifecycle and then waits up to three seconds for a
     * stored location response; the wait's result is ignored, so the screen is returned even if
     * that value never arrives.
     */
    private ActivityController<MultiViewMainScreen> main() throws Exception {
        ActivityController<MultiViewMainScreen> main = Robolectric.buildActivity(MultiViewMainScreen.class, new Intent(app, MultiViewMainScreen.class)).setup();
        Launcher.idleUntil(() -> in.shopview.rpsarcade.utilities.GlobalMethods.getResponse("shopping_latitude") != null, 3000);
        return main;
    }

    /** Taps the view that shows the text in the newest popup. */
    private static void tapInPopup(String text) {
        // Uses the most recently shown popup, so it must be called right after the click that
        // opens it; the view whose text matches is clicked.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
    }

    @Test
    public void postWithAPhotoIsSharedShownFirstInTheFeedAndLiked() throws Exception {
        ActivityController<MultiViewMainScreen> main = main();
        main.get().onFeedClick(null);
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "Fresh strawberries"), 10000));
        main.get().findViewById(R.id.addStatusEditText).performClick();
        // The started intent is taken from the application's shadow and opened as a real activity
        // so its buttons can be driven.
        CreatePostActivity post = open(CreatePostActivity.class, shadowOf(app).getNextStartedActivity());
        // Set before onAttachClick so the attach has a photo to use; the test then waits until the
        // frame view shows.
        gun0912.tedimagepicker.builder.TedImagePicker.imagePath = TalkJobsTest.photo();
        post.onAttachClick(null);
        assertTrue(Launcher.idleUntil(() -> post.findViewById(R.id.frameView).getVisibility() == View.VISIBLE, 10000));
        // The nanoTime suffix makes the text unique per run, so a post left on the server by an
        // earlier run cannot satisfy the checks.
        String text = "Sunset at the park " + System.nanoTime();
        type(post, R.id.editStatusView, text);
        post.onShareClick(null);
        // Sharing ends with the post screen finishing, so waiting for isFinishing is the sign that
        // the share completed.
        assertTrue(Launcher.idleUntil(post::isFinishing, 5000));

        // Pausing and resuming the screen makes it load the feed again; advancing the looper by
        // 1.1 seconds lets delayed work run.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), text), 5000));
        RecyclerView feed = main.get().findViewById(R.id.recyclerView);
        // The new post must sit in the second attached child, so it lands first among the posts
        // while child 0 holds another row.
        assertTrue(find(feed.getChildAt(1), text) != null);
        feed.getChildAt(1).findViewById(R.id.likeView).performClick();
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), text) && find(row(main.get(), text), "Like (1)") != null, 5000));
        // the like is the server's too: a new feed shows it (the screen counts the like at once and posts it
        // in the background, so the reload waits for the post to go out)
        Launcher.idleUntil(() -> false, 2000);
        main.get().onFeedClick(null);
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), text) && find(row(main.get(), text), "Like (1)") != null, 10000));
    }

    /** Loading the feed, a post's comments, the offers and the events again, and tapping like and interested, start no more request threads. */
    @Test
    public void repeatedCommunityLoadsAndTapsStartNoNewRequestThreads() throws Exception {
        ActivityController<MultiViewMainScreen> main = main();
        main.get().onFeedClick(null);
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "Fresh strawberries"), 10000));
        // Taken after the first feed load, so threads started by that load form the baseline and
        // only later growth fails the test.
        int before = StoreJobsTest.dispatchers();
        for (int i = 0; i < 2; i++) {
            main.get().onFeedClick(null);
            assertTrue(Launcher.idleUntil(() -> shows(main.get(), "Fresh strawberries"), 10000));
            row(main.get(), "Fresh strawberries").findViewById(R.id.likeView).performClick();
            // Finishing requests inside the loop lets each like complete before the next screen
            // loads, so its threads are counted in the same round.
            Launcher.finishRequests();
            // Feed id 2 is the post whose comments include the awaited text.
            FeedCommentsActivity comments = open(FeedCommentsActivity.class, new Intent(app, FeedCommentsActivity.class).putExtra("feed_id", "2"));
            assertTrue(Launcher.idleUntil(() -> shows(comments, "Janpath"), 5000));
            main.get().onEngagementsClick(null);
            assertTrue(Launcher.idleUntil(() -> shows(main.get(), "From Fresh Mart Grocery"), 10000));
            ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
            assertTrue(Launcher.idleUntil(() -> shows(main.get(), "Community Yoga Morning"), 5000));
            row(main.get(), "Community Yoga Morning").findViewById(R.id.interested).performClick();
            Launcher.finishRequests();
        }
        // An equal count after two full rounds means the repeated loads and taps reused existing
        // request threads.
        assertEquals(before, StoreJobsTest.dispatchers());
    }

    /** The list row that shows the text. */
    static View row(Activity activity, String text) {
        // Climbs from the view with the text until its parent is a RecyclerView, giving the whole
        // list row; the text must be inside a list, or the climb runs past the root.
        View row = find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void newCommentShowsAboveTheOlderOnes() throws Exception {
        // Opens the comments of feed 2 directly, without the main screen.
        FeedCommentsActivity comments = open(FeedCommentsActivity.class, new Intent(app, FeedCommentsActivity.class).putExtra("feed_id", "2"));
        assertTrue(Launcher.idleUntil(() -> shows(comments, "Janpath"), 5000));
        String text = "The one near Regal " + System.nanoTime();
        type(comments, R.id.comment, text);
        comments.findViewById(R.id.send).performClick();
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        assertTrue(Launcher.idleUntil(() -> shows(comments, text) && find(list, text) != null, 5000));
        // Position 0 is the top of the list, so the newest comment must come before all older
        // ones.
        assertEquals(0, list.getChildAdapterPosition(row(comments, text)));
    }

    @Test
    public void eventCreatedWithTheWheelsIsListedAndInterestAndAttendanceAreSaved() throws Exception {
        ActivityController<MultiViewMainScreen> main = main();
        CreateEventActivity create = open(CreateEventActivity.class, new Intent(app, CreateEventActivity.class));
        String title = "Street food walk " + System.nanoTime();
        type(create, R.id.eventName, title);
        type(create, R.id.details, "Taste the best chaat in town");
        // Each of the four fields opens a wheel popup, and confirming it keeps the wheel's current
        // value, so every date and time is filled without typing.
        for (int field : new int[]{R.id.startDate, R.id.startTime, R.id.endDate, R.id.endTime}) {
            create.findViewById(field).performClick();
            tapInPopup("CONFIRM");
        }
        // The end date must read as two digits, a word and a four-digit year, the format the wheel
        // confirmation writes.
        assertTrue(((TextView) create.findViewById(R.id.endDate)).getText().toString().matches("\\d\\d \\w+ \\d{4}"));
        create.findViewById(R.id.create).performClick();
        assertTrue(Launcher.idleUntil(() -> dialogShows("Event has been created"), 10000));

        main.get().onEngagementsClick(null);
        // Waits for the tabs to exist before selecting one; the result is ignored and a missing
        // tab fails on the next line.
        Launcher.idleUntil(() -> main.get().findViewById(R.id.tabs) != null, 3000);
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), title), 5000));
        View row = find(main.get().getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.interested).performClick();
        // A final copy of row, since the lambdas below cannot capture the reassigned variable.
        final View card = row;
        assertTrue(Launcher.idleUntil(() -> find(card, "Interested (1)") != null, 5000));
        row.findViewById(R.id.attend).performClick();
        assertTrue(Launcher.idleUntil(() -> find(card, "Attending (1)") != null, 5000));
        // both are the server's too: the list loads them again
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(0).select();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), title) && shows(main.get(), "Attending (1)") && shows(main.get(), "Interested (1)"), 5000));
    }

    /**
     * The events list: a failed load ends with an empty list, an event without dates leaves out only itself, and the
     * list that the tab closed observes no more.
     */
    @Test
    public void eventsLoadEndsOnAFailureSkipsAnEventWithoutDatesAndAClosedListObservesNoMore() throws Exception {
        ActivityController<MultiViewMainScreen> main = main();
        main.get().onEngagementsClick(null);
        Launcher.idleUntil(() -> main.get().findViewById(R.id.tabs) != null, 3000);
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "Community Yoga Morning"), 5000));
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(0).select();
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "From Fresh Mart Grocery"), 5000));
        // Gets the same view model instance the screen uses, scoped to the main activity.
        EventsViewModel model = new ViewModelProvider(main.get()).get(EventsViewModel.class);
        // The URL's host cannot be reached, so the load must fail; nothing observes the returned
        // LiveData because the events tab was left for tab 0.
        MutableLiveData<ArrayList<in.shopview.rpsarcade.events.models.Event>> events = model.getEventsLiveData("https://solr.unreachable.example/solr/sv-events-console/select?q=event_id:*");
        assertFalse(events.hasObservers());
        // After the failure the value is an empty list rather than staying unset.
        assertTrue(Launcher.idleUntil(() -> events.getValue().isEmpty(), 5000));

        // Today in yyyy-MM-dd format gives the second event a start and end date that fall today,
        // while event 90 carries no dates at all.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String docs = "{\"response\":{\"docs\":[{\"event_id\":\"90\",\"event_title\":\"No dates\"},"
                + "{\"event_id\":\"91\",\"event_title\":\"Flea market\",\"start_date\":\"" + today + "\",\"end_date\":\"" + today + "\"}]}}";
        // handleData is private, so reflection opens it to parse the JSON directly without a
        // network call.
        java.lang.reflect.Method handleData = EventsViewModel.class.getDeclaredMethod("handleData", String.class);
        handleData.setAccessible(true);
        handleData.invoke(model, docs);
        // One entry is left: event 90 without dates is skipped and event 91 is kept.
        assertEquals(1, events.getValue().size());
        assertEquals("91", events.getValue().get(0).getEventId());
    }

    @Test
    public void nearbyOffersAreListedAndAnOfferOpensFromItsNotification() throws Exception {
        ActivityController<MultiViewMainScreen> main = main();
        main.get().onEngagementsClick(null);
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "From Fresh Mart Grocery"), 10000));

        // Posts an offer notification for offer 43, which is then read back by the same id.
        TalkJobsTest.offerPush("43");
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification's content intent is unwrapped from its PendingIntent, giving the intent
        // a tap would fire.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(43).contentIntent).getSavedIntent();
        StoreOfferActivity offer = open(StoreOfferActivity.class, tapped);
        assertTrue(Launcher.idleUntil(() -> shows(offer, "Fresh Mart Grocery"), 5000));
    }

    /**
     * The offers lists: a failed load ends with an empty list, an offer without dates leaves out only itself, and the
     * list that the tab closed observes no more.
     */
    @Test
    public void offersLoadEndsOnAFailureSkipsAnOfferWithoutDatesAndAClosedListObservesNoMore() throws Exception {
        ActivityController<MultiViewMainScreen> main = main();
        main.get().onEngagementsClick(null);
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "From Fresh Mart Grocery"), 10000));
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(Launcher.idleUntil(() -> shows(main.get(), "Community Yoga Morning"), 5000));
        OffersViewModel model = new ViewModelProvider(main.get()).get(OffersViewModel.class);
        MutableLiveData<ArrayList<in.shopview.rpsarcade.offers.models.Offer>> offers = model.getOffersLiveData("https://solr.unreachable.example/solr/sv-offers-console/select?q=offer_id:*");
        // Tab 1 is selected, so the offers list is closed and the returned LiveData has no
        // observers.
        assertFalse(offers.hasObservers());
        assertTrue(Launcher.idleUntil(() -> offers.getValue().isEmpty(), 5000));

        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String docs = "{\"response\":{\"docs\":[{\"offer_id\":\"90\",\"store_name\":\"No Dates Store\",\"store_id\":\"101\"},"
                + "{\"offer_id\":\"91\",\"store_name\":\"Corner Dairy\",\"store_id\":\"101\",\"start_date\":\"" + today + "\",\"end_date\":\"" + today + "\"}]}}";
        java.lang.reflect.Method handleData = OffersViewModel.class.getDeclaredMethod("handleData", String.class);
        handleData.setAccessible(true);
        handleData.invoke(model, docs);
        // The dateless offer 90 is dropped and offer 91 remains.
        assertEquals(1, offers.getValue().size());
        assertEquals("91", offers.getValue().get(0).getOffer_id());
        // the first offers pager
        in.shopview.rpsarcade.fragments.OffersFragment pager = new in.shopview.rpsarcade.fragments.OffersFragment();
        // Runs pending transactions so the feed fragment is in place before it is replaced by the
        // pager.
        main.get().onFeedClick(null);
        main.get().getSupportFragmentManager().executePendingTransactions();
        // commitNow attaches the pager at once, so its handleResponse has views to fill.
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, pager).commitNow();
        java.lang.reflect.Method handleResponse = pager.getClass().getDeclaredMethod("handleResponse", String.class);
        handleResponse.setAccessible(true);
        handleResponse.invoke(pager, docs);
        // The pager renders the store name of the offer with dates from the same JSON.
        assertTrue(shows(main.get(), "Corner Dairy"));
    }

    /** "Register your business" in the home screen's filter opens the seller app's store page when it is not installed. */
    @Test
    public void registerABusinessOpensTheSellerAppsStorePage() throws Exception {
        MultiViewHomeScreen home = open(MultiViewHomeScreen.class, new Intent(app, MultiViewHomeScreen.class));
        home.findViewById(R.id.filter4).performClick();
        home.findViewById(R.id.register_business_button).performClick();
        // The click must start an activity at once, because the intent is read straight from the
        // application's shadow.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=in.shopview.shopviewseller", store.getDataString());
    }

    @Test
    public void loyaltyCardOpensTheLoyaltyScreenAndALeadIsSent() throws Exception {
        OrderJobsTest.placedOrder(); // Rs. 168 at store 102: one point
        Activity store = open(in.shopview.rpsarcade.activities.StoreHomeScreen.class,
                new Intent(app, in.shopview.rpsarcade.activities.StoreHomeScreen.class).putExtra("store_id", "102").putExtra("showAboutUs", "yes"));
        // The card is clicked only after it exists and is visible on the store page with the about
        // section opened.
        assertTrue(Launcher.idleUntil(() -> store.findViewById(R.id.loyaltyCard) != null && store.findViewById(R.id.loyaltyCard).isShown(), 5000));
        assertTrue(shows(store, "loyalty points available worth ₹ 0.25"));
        store.findViewById(R.id.loyaltyCard).performClick();
        Intent loyalty = shadowOf(app).getNextStartedActivity();
        // The tap must start the loyalty screen for the same store id the page was opened with.
        assertEquals(in.shopview.rpsarcade.loyalty.LoyaltyScreen.class.getName(), loyalty.getComponent().getClassName());
        assertEquals("102", loyalty.getStringExtra("store_id"));
        open(in.shopview.rpsarcade.loyalty.LoyaltyScreen.class, loyalty);

        in.shopview.rpsarcade.activities.LeadInsertScreen lead = open(in.shopview.rpsarcade.activities.LeadInsertScreen.class, new Intent(app, in.shopview.rpsarcade.activities.LeadInsertScreen.class));
        // Runs the loopers for 1.5 seconds so the lead screen can load its business types before
        // the picker opens.
        Launcher.idleUntil(() -> false, 1500);
        lead.findViewById(R.id.selectBusinessType).performClick();
        // Picks the first business type from the popup that the click opened.
        clickFirstItem(shadowOf(app).getLatestPopupWindow().getContentView());
        type(lead, R.id.name, "Corner Chemist");
        type(lead, R.id.mobile, "9812345678");
        // The name field is passed as the clicked view.
        lead.onSavedClick(lead.findViewById(R.id.name));
        assertTrue(Launcher.idleUntil(() -> shows(lead, "Thanks for contributing"), 5000));
    }

    private static void clickFirstItem(View root) {
        // The popup content has not been laid out, and a RecyclerView creates its rows only during
        // layout, so measuring within 1080 by 1920 and laying out gives it a child 0 to click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        RecyclerView list = findList(root);
        if (list != null) {
            list.getChildAt(0).performClick();
        } else {
            ((android.widget.ListView) findListView(root)).performItemClick(null, 0, 0);
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView in pre-order, or null when the tree
     * has none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first search for a ListView; clickFirstItem only calls it when no
     * RecyclerView was found.
     */
    private static View findListView(View view) {
        if (view instanceof android.widget.ListView) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findListView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
