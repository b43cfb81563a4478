package com.app.EdugorillaTest1.Views;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.EdugorillaTest1.Fragments.HomeFragment;
import com.app.EdugorillaTest1.Fragments.MyPackages;
import com.app.EdugorillaTest1.Fragments.MyTestFragment;
import com.app.EdugorillaTest1.Fragments.QuizListFragment;
import com.app.EdugorillaTest1.Helpers.NotificationService;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: bottom tabs over the home screen, My Tests, every quiz and the bought packages.
 * Started with extra "show_bought_packages" it opens on the bought packages.
 */
public class MainDashboard extends EduGorillaBaseAppCompatActivity {
    private ViewPager viewPager;
    private Fragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);
        pages = new Fragment[]{new HomeFragment(), MyTestFragment.newInstance(), new QuizListFragment(), MyPackages.newInstance()};
        int[] titles = {R.string.home, R.string.my_tests, R.string.quizzes, R.string.my_packages};
        viewPager = findViewById(R.id.vp_dashboard);
        // Every page stays alive, so a page keeps what it loaded while another tab is shown.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        TabLayout tl_bottom_nav = findViewById(R.id.tl_bottom_nav);
        tl_bottom_nav.setupWithViewPager(viewPager);
        if (getIntent().getBooleanExtra("show_bought_packages", false)) viewPager.setCurrentItem(3);
    }

    /**
     * The pager tells a page that it is on screen before the page has its view; once the page has
     * attached and the pager has settled, the page on screen is told again, so that it can load.
     */
    public void callBackFromFragmentOnAttach() {
        viewPager.post(() -> {
            Fragment page = pages[viewPager.getCurrentItem()];
            if (page.getView() != null) page.setUserVisibleHint(true);
        });
    }

    public void startNotificationService(TestPercentageModel testModel, TestPercentageModel quizModel) {
        startNotificationService(testModel, quizModel, new boolean[2]);
    }

    /** Asks NotificationService to post a notification for each type still false in types. */
    public void startNotificationService(TestPercentageModel testModel, TestPercentageModel quizModel, boolean[] types) {
        startService(new Intent(this, NotificationService.class)
                .putExtra("test_model", testModel)
                .putExtra("quiz_model", quizModel)
                .putExtra("types", types));
    }
}
