package com.app.EdugorillaTest1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.app.EdugorillaTest1.Views.MainDashboard;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as it runs here (README): the backend stand-in on loopback, MainDashboard launched
 * under Robolectric; prints the texts its screen shows and saves it as target/main-dashboard.png.
 * Not a test: surefire runs it only when asked (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart extends AppTestSupport {
    @Test
    public void start() throws Exception {
        MainDashboard activity = Robolectric.buildActivity(MainDashboard.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains(backend.data.getAsJsonObject("exam").get("name").getAsString()));
        settle(Duration.ofMillis(200));
        System.out.println("MainDashboard shows: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-dashboard.png");
    }
}
