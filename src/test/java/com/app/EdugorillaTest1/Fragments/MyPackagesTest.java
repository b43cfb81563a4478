/*
 * Robolectric tests for the bought-packages page that MainDashboard hosts. Each test either seeds
 * backend.bought with {package id, price} pairs or stops the backend. It then brings the page up,
 * by selecting bottom tab 3 or by starting the dashboard with the show_bought_packages extra, and
 * checks the pager's first page title and the texts it lists. The pager only fills after the page
 * is shown, so every assertion on its contents first waits on loaded().
 */
package com.app.EdugorillaTest1.Fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.EdugorillaTest1.AppTestSupport;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainDashboard;

import backend.BackendServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPackagesTest extends AppTestSupport {

    private static ViewPager pager(MyPackages packages) {
        return packages.getView().findViewById(R.id.pager);
    }

    private static boolean loaded(MyPackages packages) {
        // Both parts are needed: an adapter can be set before any page view is laid out, and
        // texts() would then read an empty pager.
        return pager(packages).getAdapter() != null && pager(packages).getChildCount() > 0;
    }

    @Test
    public void showingTheTabListsTheBoughtPackages() {
        // Two entries here give the count in the "Bought packages(2)" title asserted below.
        backend.bought.add(new int[]{1, 399});
        backend.bought.add(new int[]{2, 299});
        MainDashboard dashboard = launch();
        MyPackages packages = page(dashboard, MyPackages.class);
        settle();
        // No adapter before the tab is selected shows that loading starts when the page is shown,
        // not when the dashboard launches.
        assertEquals(null, pager(packages).getAdapter());
        bottomTabs(dashboard).getTabAt(3).select();
        waitUntil(() -> loaded(packages));
        // Checks that MainDashboard is the activity the app's launch intent resolves to.
        assertEquals(MainDashboard.class.getName(), dashboard.getPackageManager().getLaunchIntentForPackage(dashboard.getPackageName()).getComponent().getClassName());
        assertEquals("Bought packages(2)", pager(packages).getAdapter().getPageTitle(0));
        // Each package gives a title line and a "validity · price" line, and the prices 399 and
        // 299 come straight from the seeded entries.
        assertEquals(List.of("Prelims + Mains Complete Pack", "365 days · ₹399", "Mains Booster", "180 days · ₹299"), texts(pager(packages)));
    }

    @Test
    public void startedToShowBoughtPackagesOpensOnThemAndNoneShowsTheEmptyText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainDashboard.class).putExtra("show_bought_packages", true);
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class, intent).setup().get();
        MyPackages packages = page(dashboard, MyPackages.class);
        waitUntil(() -> loaded(packages));
        // The extra alone moves the bottom tabs to position 3, with no click.
        assertEquals(3, bottomTabs(dashboard).getSelectedTabPosition());
        assertEquals("Bought packages(0)", pager(packages).getAdapter().getPageTitle(0));
        // With backend.bought empty, the count is 0 and the pager holds only the empty-state text.
        assertEquals(List.of("You have not bought any package yet"), texts(pager(packages)));
    }

    @Test
    public void aFailedRequestIsToldAndRetriedAtTheNextShowing() throws Exception {
        backend.stop();
        MainDashboard dashboard = launch();
        MyPackages packages = page(dashboard, MyPackages.class);
        bottomTabs(dashboard).getTabAt(3).select();
        // The progress layout going GONE marks the end of the failed request, so the toast and the
        // missing adapter can be checked right after.
        waitUntil(() -> packages.getView().findViewById(R.id.ll_progress_layout).getVisibility() == View.GONE);
        assertEquals("Network failure, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(null, pager(packages).getAdapter());

        // A fresh server replaces the stopped one, and the shared field is reassigned so later
        // reads see the new instance.
        backend = BackendServer.start(8765);
        // Leaving for tab 0 and coming back shows the page again, and that showing makes the retry
        // that fills the pager.
        bottomTabs(dashboard).getTabAt(0).select();
        bottomTabs(dashboard).getTabAt(3).select();
        waitUntil(() -> loaded(packages));
    }
}
