package com.app.EdugorillaTest1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.EdugorillaTest1.Adapter.OfferView;
import com.app.EdugorillaTest1.AppTestSupport;
import com.app.EdugorillaTest1.Helpers.NotificationService;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.AboutExamActivity;
import com.app.EdugorillaTest1.Views.AppWebView;
import com.app.EdugorillaTest1.Views.CartActivity;
import com.app.EdugorillaTest1.Views.CurrentaffairActivity;
import com.app.EdugorillaTest1.Views.DailyNewsActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.moe.pushlibrary.MoEHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestSupport {

    private static View view(HomeFragment home, int id) {
        return home.getView().findViewById(id);
    }

    private static List<String> homeTexts(HomeFragment home) {
        return texts(home.getView());
    }

    private JsonArray offers() {
        return backend.data.getAsJsonArray("offers");
    }

    /**
     * Both stock offers make a carousel, and the single card stays gone. The first offer's tap
     * starts CartActivity with coupon SAVE100 and package 1 and logs banner_click last. The second
     * offer is a link, so its tap starts AppWebView with its target_url and the title Welcome.
     */
    @Test
    public void twoOffersRunAsCarouselWhoseItemsOpenTheCartOrTheWebView() {
        MainDashboard dashboard = launch();
        HomeFragment home = page(dashboard, HomeFragment.class);
        RecyclerView slider = (RecyclerView) view(home, R.id.recycler);
        // The adapter can be set before any item is bound, so the wait also needs a laid-out
        // child.
        waitUntil(() -> slider.getAdapter() instanceof OfferView && slider.getChildCount() > 0);
        assertEquals(2, slider.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.GONE, view(home, R.id.custome_card).getVisibility());
        ImageView image = slider.getChildAt(0).findViewById(R.id.image);
        // The image library delivers the bitmap after a delay, so the clock must move; a
        // BitmapDrawable shows the image really loaded.
        waitWithTime(() -> image.getDrawable() instanceof BitmapDrawable);

        slider.getChildAt(0).performClick();
        // getNextStartedActivity takes the intent off the queue, so the later check sees only the
        // second tap's intent.
        Intent cart = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("SAVE100", cart.getStringExtra("coupon"));
        assertEquals("1", cart.getStringExtra("pack_id"));
        List<String> events = MoEHelper.getInstance(dashboard).events;
        assertEquals("banner_click", events.get(events.size() - 1));

        slider.scrollToPosition(1);
        waitUntil(() -> slider.getLayoutManager().findViewByPosition(1) != null);
        slider.getLayoutManager().findViewByPosition(1).performClick();
        Intent web = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(offers().get(1).getAsJsonObject().get("target_url").getAsString(), web.getStringExtra("url"));
        assertEquals("Welcome", web.getStringExtra("title"));
    }

    /**
     * With the link removed, the one offer left is drawn as a static card, the carousel is hidden,
     * and a tap opens the cart. The link alone, with target_url set to the text "null", is then
     * launched on a new dashboard, where its tap must start nothing.
     */
    @Test
    public void oneOfferIsAStaticCardThatOpensTheCartAndALinkWithNullUrlDoesNothing() {
        JsonObject link = offers().remove(1).getAsJsonObject();
        MainDashboard dashboard = launch();
        HomeFragment home = page(dashboard, HomeFragment.class);
        waitUntil(() -> view(home, R.id.custome_card).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(home, R.id.recycler).getVisibility());
        ImageView image = (ImageView) view(home, R.id.custome_image);
        waitWithTime(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        Intent cart = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("SAVE100", cart.getStringExtra("coupon"));
        assertEquals("1", cart.getStringExtra("pack_id"));

        // The string "null", not a JSON null, is what the page must treat as having no link.
        link.addProperty("target_url", "null");
        offers().set(0, link);
        HomeFragment linked = page(launch(), HomeFragment.class);
        waitUntil(() -> view(linked, R.id.custome_card).getVisibility() == View.VISIBLE);
        view(linked, R.id.custome_image).performClick();
        assertNull(shadowOf(linked.getActivity()).getNextStartedActivity());
    }

    /**
     * Level 3 on the only offer left means no offer sits at the exam's level two, so both offer
     * views stay gone. A quiz title proves the answers arrived, and settle lets a late offer
     * answer land first.
     */
    @Test
    public void onlyTheExamsOffersAtLevelTwoAreShownAndNoneLeaveTheSliderHidden() {
        offers().get(0).getAsJsonObject().addProperty("level", 3);
        offers().remove(1);
        HomeFragment home = page(launch(), HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        settle();
        assertEquals(View.GONE, view(home, R.id.recycler).getVisibility());
        assertEquals(View.GONE, view(home, R.id.custome_card).getVisibility());
    }

    /**
     * Two progress cards appear, one per group, with the placeholder hidden, refresh idle and
     * Prelims and Mains shown. Tapping the second card must move the bottom tabs to index 1 and My
     * Tests' group tabs to index 1, and leave no position key in progress_postion.
     */
    @Test
    public void progressCardsOnePerGroupAndATapShowsThatGroupInMyTests() {
        MainDashboard dashboard = launch();
        HomeFragment home = page(dashboard, HomeFragment.class);
        RecyclerView cards = (RecyclerView) view(home, R.id.test_progress_list);
        waitUntil(() -> cards.getChildCount() == 2);
        assertEquals(View.GONE, view(home, R.id.placeholder_progress_test_layout).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.test_progress_layout).getVisibility());
        assertFalse(((SwipeRefreshLayout) view(home, R.id.home_swipe_refresh)).isRefreshing());
        assertTrue(homeTexts(home).containsAll(List.of("Prelims", "Mains")));

        MyTestFragment myTests = page(dashboard, MyTestFragment.class);
        TabLayout groups = myTests.getView().findViewById(R.id.tabs);
        // The group tabs must be in place before the tap, or there would be no second group to
        // select.
        waitUntil(() -> groups.getTabCount() == 2);
        cards.getChildAt(1).performClick();
        settle();
        assertEquals(1, bottomTabs(dashboard).getSelectedTabPosition());
        assertEquals(1, groups.getSelectedTabPosition());
        assertFalse(dashboard.getSharedPreferences("progress_postion", Context.MODE_PRIVATE).contains("position"));
    }

    /**
     * The home page lists 3 of the 4 quizzes, leaving out Polity Quiz, yet counts all 4 with 2
     * given. View all then switches to the quizzes tab at index 2, where all 4 are listed.
     */
    @Test
    public void latestThreeQuizzesListedAllCountedAndViewAllShowsEveryQuiz() {
        MainDashboard dashboard = launch();
        HomeFragment home = page(dashboard, HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        assertEquals(View.GONE, view(home, R.id.placeholder_quiz_layout).getVisibility());
        assertEquals(3, ((RecyclerView) view(home, R.id.quiz_list)).getAdapter().getItemCount());
        assertFalse(homeTexts(home).contains("Polity Quiz"));
        assertEquals(4f, home.totalQuizTest, 0);
        assertEquals(2f, home.givenQuizTest, 0);

        view(home, R.id.viewall_quiz).performClick();
        settle();
        assertEquals(2, bottomTabs(dashboard).getSelectedTabPosition());
        QuizListFragment quizzes = page(dashboard, QuizListFragment.class);
        waitUntil(() -> texts(quizzes.getView()).contains("Polity Quiz"));
        assertEquals(4, ((RecyclerView) quizzes.getView()).getAdapter().getItemCount());
    }

    /**
     * With the feature on, the section and its quick action show 3 items. Each of the four taps
     * must start its screen. That screen is then built from the very same intent, so its title can
     * be checked and its own answer awaited: a news title, or the exam name on exam updates.
     */
    @Test
    public void currentAffairsShowTheFirstThreeWhenActiveAndOpenTheirScreens() {
        MainDashboard dashboard = launch();
        HomeFragment home = page(dashboard, HomeFragment.class);
        waitUntil(() -> view(home, R.id.current_affair_layout).getVisibility() == View.VISIBLE && homeTexts(home).contains("RBI keeps repo rate unchanged"));
        assertEquals(View.VISIBLE, view(home, R.id.current_affairs_quick_action).getVisibility());
        assertEquals(3, ((RecyclerView) view(home, R.id.current_affairlist)).getAdapter().getItemCount());

        int[] clicks = {R.id.click_current_affair, R.id.viewall_current_affair, R.id.daily_news_click, R.id.exam_updates_click};
        Class<?>[] screens = {CurrentaffairActivity.class, CurrentaffairActivity.class, DailyNewsActivity.class, AboutExamActivity.class};
        String[] titles = {"Current affairs", "Current affairs", "Daily news", "Exam updates"};
        for (int i = 0; i < clicks.length; i++) {
            view(home, clicks[i]).performClick();
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            android.app.Activity screen = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intent).setup().get();
            assertEquals(titles[i], screen.getTitle().toString());
            String shown = screen instanceof AboutExamActivity ? "State Civil Services" : "RBI keeps repo rate unchanged";
            waitUntil(() -> texts(screen.getWindow().getDecorView()).contains(shown));
        }
    }

    /**
     * With current_affairs_active off, the section and the quick action must stay gone even after
     * the other answers land and settle has run.
     */
    @Test
    public void currentAffairsStayHiddenWhenTheFeatureIsOff() {
        backend.data.addProperty("current_affairs_active", false);
        HomeFragment home = page(launch(), HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        settle();
        assertEquals(View.GONE, view(home, R.id.current_affair_layout).getVisibility());
        assertEquals(View.GONE, view(home, R.id.current_affairs_quick_action).getVisibility());
    }

    /**
     * After the first load, a fifth quiz is added and the first news title is changed. One pull
     * must bring both into view and end with the spinner stopped.
     */
    @Test
    public void pullToRefreshRefetchesQuizzesAndCurrentAffairs() throws Exception {
        HomeFragment home = page(launch(), HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        addQuiz("Ethics Quiz");
        // Index 1 of a news row is its title, as the list screen reads it.
        backend.data.getAsJsonArray("current_affairs").get(0).getAsJsonArray().set(1, new com.google.gson.JsonPrimitive("Cabinet reshuffle"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(home, R.id.home_swipe_refresh);
        pullToRefresh(refresh);
        waitUntil(() -> homeTexts(home).contains("Ethics Quiz") && homeTexts(home).contains("Cabinet reshuffle") && !refresh.isRefreshing());
    }

    @Test
    public void pullToRefreshStopsWhenTheProgressAnswerIsRefusedOrFails() throws Exception {
        HomeFragment home = page(launch(), HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(home, R.id.home_swipe_refresh);
        backend.data.getAsJsonObject("exam").addProperty("id", 999);
        pullToRefresh(refresh);
        waitUntil(() -> !refresh.isRefreshing());

        backend.stop();
        pullToRefresh(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        // The progress counter reads 2, the same value it settles on when every launch request
        // fails.
        assertEquals(2, home.test_progress_hit_no);
    }

    /**
     * Detaching and then attaching the page rebuilds its view. A listener added afterwards counts
     * selections and reselections alike, so a card tap that reached the tabs twice would count 2,
     * not 1.
     */
    @Test
    public void aHomeViewMadeAgainHandlesACardTapOnce() {
        MainDashboard dashboard = launch();
        HomeFragment home = page(dashboard, HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        dashboard.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        dashboard.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        RecyclerView cards = (RecyclerView) view(home, R.id.test_progress_list);
        waitUntil(() -> cards.getChildCount() == 2);
        int[] selections = new int[1];
        bottomTabs(dashboard).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selections[0]++;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selections[0]++;
            }
        });
        cards.getChildAt(1).performClick();
        settle();
        assertEquals(1, selections[0]);
    }

    /**
     * deepCopy keeps the rename off the quiz at index 1; adding the same object instead would
     * rename both entries.
     */
    private void addQuiz(String name) {
        JsonObject quiz = backend.data.getAsJsonArray("quizzes").get(1).getAsJsonObject().deepCopy();
        quiz.addProperty("name", name);
        backend.data.getAsJsonArray("quizzes").add(quiz);
    }

    /**
     * A plain pause and resume must not refetch, so the added Ethics Quiz stays hidden. Once the
     * checkteststatus flag is set, one resume must reload the page and write the flag back as
     * false.
     */
    @Test
    public void comingBackAfterATestChangedReloadsOnceAndClearsTheFlag() {
        ActivityController<MainDashboard> controller = Robolectric.buildActivity(MainDashboard.class).setup();
        HomeFragment home = page(controller.get(), HomeFragment.class);
        waitUntil(() -> homeTexts(home).contains("Economy Quiz"));
        addQuiz("Ethics Quiz");
        controller.pause().resume();
        settle();
        assertFalse(homeTexts(home).contains("Ethics Quiz"));

        controller.get().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).edit().putBoolean("status", true).commit();
        controller.pause().resume();
        waitUntil(() -> homeTexts(home).contains("Ethics Quiz"));
        // The default here is true, so reading false proves the key was written as false rather
        // than removed.
        assertFalse(controller.get().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).getBoolean("status", true));
    }

    /**
     * The first launch starts NotificationService with a test model printing done/total as "1/6".
     * The service posts one notification, or two when a quiz model was sent, and stores the posted
     * types. A second launch must start no service.
     */
    @Test
    public void notificationServiceStartsOnceAndPostsEachTypeStillFalse() {
        MainDashboard dashboard = launch();
        waitUntil(() -> shadowOf(dashboard.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(dashboard.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals("1/6", String.valueOf(intent.getSerializableExtra("test_model")));
        Robolectric.buildIntentService(NotificationService.class, intent).handleIntent();
        NotificationManager manager = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        int posted = shadowOf(manager).getAllNotifications().size();
        assertEquals(intent.getSerializableExtra("quiz_model") == null ? 1 : 2, posted);
        String types = dashboard.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("notification_types", "");
        assertEquals(posted == 2 ? "true,true," : "true,false,", types);

        MainDashboard again = launch();
        waitUntil(() -> texts(page(again, HomeFragment.class).getView()).contains("Economy Quiz"));
        settle();
        assertNull(shadowOf(dashboard.getApplication()).peekNextStartedService());
    }

    /**
     * With types stored as "true,false,", the service must get a types extra whose first entry is
     * true, and running it must post no notification with id 0.
     */
    @Test
    public void storedTypesLetOnlyTheFalseOnesPost() {
        android.content.SharedPreferences preferences = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("notification", Context.MODE_PRIVATE);
        preferences.edit().putString("notification_types", "true,false,").commit();
        MainDashboard dashboard = launch();
        waitUntil(() -> shadowOf(dashboard.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(dashboard.getApplication()).getNextStartedService();
        assertTrue(intent.getBooleanArrayExtra("types")[0]);
        Robolectric.buildIntentService(NotificationService.class, intent).handleIntent();
        NotificationManager manager = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(0));
    }

    @Test
    public void failedRequestsRetryTwiceThenLeaveThePlaceholders() {
        backend.stop();
        HomeFragment home = page(launch(), HomeFragment.class);
        waitUntil(() -> home.test_progress_hit_no == 2 && home.quiz_hit_no == 2);
        settle();
        assertEquals(2, home.test_progress_hit_no);
        assertEquals(View.VISIBLE, view(home, R.id.placeholder_progress_test_layout).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.placeholder_quiz_layout).getVisibility());
    }
}
