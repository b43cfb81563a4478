/*
 * Handles each request on IntentService's worker thread. It reads a flag array and two optional
 * progress models from the intent, posts a notification for each type whose flag is false and
 * whose model is present, then writes the flags back as comma-joined text. The notification id
 * equals the type, so a later post of the same type replaces the earlier one. On API 26 and up the
 * channel is created on every run, and creating it again only refreshes its name.
 */
package com.app.EdugorillaTest1.Helpers;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;

/**
 * Posts the progress notifications MainDashboard asks for: type 0 from the test-progress model,
 * type 1 from the quiz model, each only while still false in "types"; a posted type is stored as
 * true in the "notification" preferences' "notification_types".
 */
public class NotificationService extends IntentService {
    private static final String CHANNEL = "progress";

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        boolean[] types = intent.getBooleanArrayExtra("types");
        // A missing array counts as two false flags, so both notifications may be posted.
        if (types == null) types = new boolean[2];
        TestPercentageModel testModel = (TestPercentageModel) intent.getSerializableExtra("test_model");
        TestPercentageModel quizModel = (TestPercentageModel) intent.getSerializableExtra("quiz_model");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and below that the compat builder ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.test_progress), NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (!types[0] && testModel != null) {
            post(manager, 0, getString(R.string.progress_notification, testModel.getDone(), testModel.getTotal()));
            // A flag is set only for a type actually posted, so a missing model leaves its flag
            // false for a later run.
            types[0] = true;
        }
        if (!types[1] && quizModel != null) {
            post(manager, 1, getString(R.string.quiz_notification, quizModel.getDone(), quizModel.getTotal()));
            types[1] = true;
        }
        StringBuilder stored = new StringBuilder();
        // For [true, false] this builds "true,false,", with a trailing comma.
        for (int i = 0; i < types.length; i++) {
            stored.append(types[i]).append(",");
        }
        // apply writes in the background, so the stored text may reach disk a moment after this
        // method returns.
        getSharedPreferences("notification", Context.MODE_PRIVATE).edit().putString("notification_types", stored.toString()).apply();
    }

    private void post(NotificationManager manager, int type, String text) {
        // Each notification has the app name as its title and the given text as its body, and no
        // tap action is set on it.
        manager.notify(type, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.square_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .build());
    }
}
