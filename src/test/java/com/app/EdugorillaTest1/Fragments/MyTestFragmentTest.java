/*
 * Robolectric tests for the My Tests page: its exam header and image, one tab per group of paid
 * tests, the free-test list and the two placeholders, and how it reloads on refresh, on resume and
 * after failures. Before launch, tests edit backend.data (the "exam" object, the "l3" group array)
 * and backend.bought. They then wait on visible text or tab counts, because every section fills
 * asynchronously. Group tabs are child fragments that carry the group's "id" argument, which is
 * how paidTests finds them. State shared with the app includes the static MyTestFragment.l3Obj and
 * the "progress_postion" and "checkteststatus" preference files.
 */
package com.app.EdugorillaTest1.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.EdugorillaTest1.AppTestSupport;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h900dp") // wide enough to lay out every test card
public class MyTestFragmentTest extends AppTestSupport {

    private static View view(MyTestFragment myTests, int id) {
        return myTests.getView().findViewById(id);
    }

    private static TabLayout groups(MyTestFragment myTests) {
        return (TabLayout) view(myTests, R.id.tabs);
    }

    /** The paid tests that the shown tab of the group with that id lists. */
    private static List<String> paidTests(MyTestFragment myTests, int groupId) {
        // Only tabs that already have a view are read. If none matches, the result is an empty
        // list, so a missing tab and an empty one look the same here.
        for (Fragment tab : myTests.getChildFragmentManager().getFragments()) {
            if (tab.getView() != null && tab.getArguments().getInt("id") == groupId) return texts(tab.getView());
        }
        return List.of();
    }

    private static int freeTests(MyTestFragment myTests) {
        // Counting adapter items rather than laid-out children also counts cards that are off
        // screen.
        return ((RecyclerView) view(myTests, R.id.free_test_list)).getAdapter().getItemCount();
    }

    @Test
    public void headerShowsTheExamCountsAndImage() {
        MyTestFragment myTests = page(launch(), MyTestFragment.class);
        // The header is filled by a request, so its texts are read only once the total has
        // appeared.
        waitUntil(() -> texts(myTests.getView()).contains("12500+"));
        List<String> header = texts(view(myTests, R.id.test_details_container));
        assertEquals(List.of("State Civil Services", "6", "1", "12500+"), header);
        // The image arrives after the text, and a 64-pixel-wide bitmap background shows that the
        // downloaded image replaced the default.
        waitUntil(() -> view(myTests, R.id.test_details_container).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) view(myTests, R.id.test_details_container).getBackground()).getBitmap().getWidth() == 64);
    }

    @Test
    public void headerKeepsTheBlackBackgroundWhenTheImageIsMissing() {
        // Pointing the exam image at a file the backend does not have makes the image load fail.
        backend.data.getAsJsonObject("exam").addProperty("image", "missing.png");
        MyTestFragment myTests = page(launch(), MyTestFragment.class);
        waitUntil(() -> texts(myTests.getView()).contains("12500+"));
        // The extra 200 ms gives a failing load time to finish, so a wrong background would
        // already be set when checked.
        settle(Duration.ofMillis(200));
        // getCreatedFromResId proves the background is still the black_bg drawable and was not
        // replaced.
        assertEquals(R.drawable.black_bg, shadowOf(view(myTests, R.id.test_details_container).getBackground()).getCreatedFromResId());
    }

    @Test
    public void oneTabPerGroupWithPaidTestsAndFreeTestsBesideThem() {
        backend.bought.add(new int[]{2, 299}); // unlocks Mains only
        JsonArray groups = backend.data.getAsJsonArray("l3");
        // Adds group 13, whose only subgroup has an empty l5. The tab count still has to be 2, so
        // a group without paid tests gets no tab.
        groups.add(JsonParser.parseString("{\"id\":13,\"name\":\"Interview\",\"l4\":[{\"id\":131,\"name\":\"Mock interview\",\"l5\":[]}]}"));
        MyTestFragment myTests = page(launch(), MyTestFragment.class);
        waitUntil(() -> groups(myTests).getTabCount() == 2);
        // Settling after the count first reaches 2 lets a late third tab appear before the count
        // is asserted.
        settle();
        assertEquals(2, groups(myTests).getTabCount());
        assertEquals("Prelims", groups(myTests).getTabAt(0).getText().toString());
        assertEquals("Mains", groups(myTests).getTabAt(1).getText().toString());
        // With only package 2 bought, Prelims lists Mock 2 and Mock 3. Buying package 1 in the
        // next test adds Mock 1.
        assertEquals(List.of("Prelims Mock 2", "Prelims Mock 3"), paidTests(myTests, 11));
        assertEquals(List.of("Mains Essay Test", "Mains GS Test"), paidTests(myTests, 12));
        assertEquals(2, freeTests(myTests));
        assertEquals(View.VISIBLE, view(myTests, R.id.free_test_layout).getVisibility());
        assertEquals(View.GONE, view(myTests, R.id.free_Test_placeholder).getVisibility());
        assertEquals(View.GONE, view(myTests, R.id.paid_test_placeholder).getVisibility());
    }

    @Test
    public void boughtFirstGroupHidesThePlaceholderAndRefreshReloads() throws Exception {
        MyTestFragment myTests = page(launch(), MyTestFragment.class);
        waitUntil(() -> groups(myTests).getTabCount() == 2);
        assertEquals(List.of("Prelims Mock 2", "Prelims Mock 3"), paidTests(myTests, 11));

        backend.bought.add(new int[]{1, 499}); // unlocks both groups
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(myTests, R.id.swipe_test_refresh_layout);
        // After the pull, the wait needs three Prelims tests, which only a fresh fetch can deliver
        // now that package 1 is bought.
        pullToRefresh(refresh);
        waitUntil(() -> groups(myTests).getTabCount() == 2 && paidTests(myTests, 11).size() == 3);
        assertEquals(List.of("Prelims Mock 1", "Prelims Mock 2", "Prelims Mock 3"), paidTests(myTests, 11));
        assertEquals(View.GONE, view(myTests, R.id.free_Test_placeholder).getVisibility());
        // The refresh spinner has to be turned off once the reload finishes.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void becomingVisibleSelectsTheStoredGroupOnce() {
        MainDashboard dashboard = launch();
        MyTestFragment myTests = page(dashboard, MyTestFragment.class);
        waitUntil(() -> groups(myTests).getTabCount() == 2);
        // commit() writes synchronously, so the value is in place before the tab switch below
        // makes the fragment read it.
        dashboard.getSharedPreferences("progress_postion", Context.MODE_PRIVATE).edit().putInt("position", 1).commit();
        // Bottom tab 1 shows My Tests, and becoming visible selects the stored group, here tab 1.
        bottomTabs(dashboard).getTabAt(1).select();
        settle();
        assertEquals(1, groups(myTests).getSelectedTabPosition());
        // The key is removed after use, which keeps a later showing from selecting the group
        // again.
        assertFalse(dashboard.getSharedPreferences("progress_postion", Context.MODE_PRIVATE).contains("position"));
    }

    @Test
    public void comingBackAfterATestChangedReloadsOnceAndClearsTheFlag() {
        // The home page reads the same flag; opened on the bought packages, My Tests resumes before it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainDashboard.class).putExtra("show_bought_packages", true);
        ActivityController<MainDashboard> controller = Robolectric.buildActivity(MainDashboard.class, intent).setup();
        MyTestFragment myTests = page(controller.get(), MyTestFragment.class);
        waitUntil(() -> groups(myTests).getTabCount() == 2);
        // Buying package 1 after the first load means only a reload can show the third Prelims
        // test.
        backend.bought.add(new int[]{1, 499});
        controller.get().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).edit().putBoolean("status", true).commit();
        // Pausing and resuming runs the fragment's resume path, which reads the flag.
        controller.pause().resume();
        waitUntil(() -> paidTests(myTests, 11).size() == 3);
        // The default of true makes this pass only when the key is stored as false, not when it is
        // merely absent.
        assertFalse(controller.get().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE).getBoolean("status", true));
    }

    @Test
    public void failedRequestsRetryTwiceAndLeaveThePaidPlaceholder() {
        // With the server stopped, every request of the page fails.
        backend.stop();
        MyTestFragment failing = page(launch(), MyTestFragment.class);
        // app_name_hit_no and free_test_hit_no count the attempts for the two requests, and the
        // wait needs both to reach 2.
        waitUntil(() -> failing.app_name_hit_no == 2 && failing.free_test_hit_no == 2);
        settle();
        // Checking again after settling shows the count stops at 2 and no third attempt follows.
        assertEquals(2, failing.free_test_hit_no);
        assertEquals(View.VISIBLE, view(failing, R.id.paid_test_placeholder).getVisibility());
    }

    @Test
    public void anAnswerWithoutGroupsKeepsThePlaceholdersAndShowsNoTabs() {
        backend.data.add("l3", new JsonArray());
        // l3Obj is static and may still hold an earlier load's value. Clearing it lets the wait
        // below detect this launch's answer.
        MyTestFragment.l3Obj = null;
        MyTestFragment myTests = page(launch(), MyTestFragment.class);
        waitUntil(() -> MyTestFragment.l3Obj != null);
        settle();
        assertEquals(0, groups(myTests).getTabCount());
        assertEquals(View.VISIBLE, view(myTests, R.id.paid_test_placeholder).getVisibility());
        assertEquals(View.VISIBLE, view(myTests, R.id.free_Test_placeholder).getVisibility());
        // With no groups, the free-test list stays hidden and both placeholders stay visible.
        assertEquals(View.GONE, view(myTests, R.id.free_test_layout).getVisibility());
    }
}
