/*
 * Returns an empty vertical RecyclerView at once and fills it when the exam's data request
 * answers. The response body is unwrapped through ApiClient's response model, its data string is
 * parsed as JSON, and the "quizes" array is turned into QuizList objects by Gson, then reversed
 * and handed to QuizListAdapter. The exam id comes from a string resource and must parse as an
 * integer. A failed request is only logged, and an error while parsing leaves the list blank.
 */
package com.app.EdugorillaTest1.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.QuizListAdapter;
import com.app.EdugorillaTest1.Modals.QuizList;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/** The dashboard's quiz tab: every quiz of the exam, newest first. */
public class QuizListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // Integer.parseInt throws NumberFormatException here, before any request is made, if the
        // Exam_id resource is not a whole number.
        apiInterface.getL3(Integer.parseInt(getString(R.string.Exam_id))).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Any exception from here to the adapter line, such as a missing "quizes" key,
                    // is caught below, so the list just stays empty.
                    com.app.EdugorillaTest1.Modals.Response mresponse = ApiClient.getResponseModal(response.body());
                    JSONObject data = new JSONObject(mresponse.getResult().getData());
                    JSONArray quizzes = data.getJSONArray("quizes");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<QuizList> type at
                    // runtime, so Gson builds QuizList elements instead of maps.
                    List<QuizList> list = gson.fromJson(quizzes.toString(), new TypeToken<List<QuizList>>() {}.getType());
                    // Newest first.
                    Collections.reverse(list);
                    // The answer can arrive after the fragment has left its activity, in which
                    // case getContext is null and no adapter is set. The captured recyclerView is
                    // the same one returned below.
                    if (getContext() != null) {
                        recyclerView.setAdapter(new QuizListAdapter(getContext(), list));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only logged, so the user sees an empty list.
                Timber.e("Error quiz list: %s", t.getLocalizedMessage());
            }
        });
        return recyclerView;
    }
}
