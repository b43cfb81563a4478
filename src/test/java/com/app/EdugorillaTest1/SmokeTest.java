package com.app.EdugorillaTest1;

import static org.junit.Assert.assertTrue;

import com.app.EdugorillaTest1.Views.MainDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest extends AppTestSupport {
    @Test
    public void starts() {
        MainDashboard activity = Robolectric.buildActivity(MainDashboard.class).setup().get();
        try { waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("Economy Quiz")); } catch (Throwable t) { System.out.println("TEXTS " + texts(activity.getWindow().getDecorView())); throw t; }
        settle();
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
