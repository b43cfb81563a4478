/*
 * Offers two counts as LiveData, each backed by a fresh MutableLiveData that stays empty until the
 * network answers. getQuizCount makes a single request and counts the quizzes whose "report_id" is
 * not JSON null. getTestProgressCount sends one request per group url and sums "tests_available"
 * and "tests_taken" in a single shared callback. The singleton keeps no state between calls.
 */
package com.app.EdugorillaTest1.Helpers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Counts how far the user has got: tests taken of those available over the given L3 groups (each
 * group's url is its catalog entry), and quizzes given (those with a report id) of an exam's quizzes.
 * Each count is delivered once all its requests have answered; a failed request delivers nothing.
 */
public class TestPercentageCalculator {
    private static TestPercentageCalculator instance;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TestPercentageCalculator getInstance() {
        if (instance == null) instance = new TestPercentageCalculator();
        return instance;
    }

    /**
     * Each call asks ApiClient for the client again rather than keeping a service field.
     */
    private ApiInterface api() {
        return ApiClient.getInstance().getClient(false).create(ApiInterface.class);
    }

    public LiveData<TestPercentageModel> getQuizCount(int examId) {
        MutableLiveData<TestPercentageModel> model = new MutableLiveData<>();
        api().getL3(examId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONArray quizzes = new JSONObject(ApiClient.getResponseModal(response.body()).getResult().getData()).getJSONArray("quizes");
                    int given = 0;
                    for (int i = 0; i < quizzes.length(); i++) {
                        // isNull is true for a missing key as well as for an explicit null, so a
                        // quiz without report_id counts as not given; 5 quizzes with 2 report ids
                        // give the model (5, 2).
                        if (!quizzes.getJSONObject(i).isNull("report_id")) given++;
                    }
                    // setValue needs the main thread, and Retrofit on Android delivers enqueue
                    // callbacks there by default.
                    model.setValue(new TestPercentageModel(quizzes.length(), given));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.e("Error quiz count: %s", t.getLocalizedMessage());
            }
        });
        return model;
    }

    public LiveData<TestPercentageModel> getTestProgressCount(ArrayList<L3Obj> groups) {
        MutableLiveData<TestPercentageModel> model = new MutableLiveData<>();
        // One callback for all the groups' answers, so that it sums them.
        Callback<String> callback = new Callback<String>() {
            // These counters belong to the one callback object, so every group's answer adds to
            // the same totals, and Retrofit runs the callbacks one at a time on the main thread.
            int answers = 0;
            int testsAvailable = 0;
            int testsTaken = 0;

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject data = new JSONObject(ApiClient.getResponseModal(response.body()).getResult().getData());
                    testsAvailable = testsAvailable + data.getInt("tests_available");
                    testsTaken = testsTaken + data.getInt("tests_taken");
                    answers = answers + 1;
                    // With three groups answering (available 10, taken 4), (5, 2) and (3, 0), only
                    // the third answer sets a value, (18, 6). An answer that fails to parse never
                    // increments answers, so the model is then never set, and an empty group list
                    // sends no request and never sets it either.
                    if (answers == groups.size()) {
                        model.setValue(new TestPercentageModel(testsAvailable, testsTaken));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.e("Error test progress: %s", t.getLocalizedMessage());
            }
        };
        for (L3Obj group : groups) {
            // The requests run concurrently and may answer in any order, which the summing does
            // not mind.
            api().makeGetRequest(group.getUrl()).enqueue(callback);
        }
        // Returned before any answer, so observers see nothing until the last group has answered.
        return model;
    }
}
