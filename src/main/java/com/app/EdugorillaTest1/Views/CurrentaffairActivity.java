/*
 * Lists current-affairs titles. onCreate makes a RecyclerView the whole screen and requests page
 * 1. On answer, it turns each row of the nested data array into a CurrentaffairModals with id and
 * title, then hands the list to CurrentaffairAdapter. DailyNewsActivity extends this class, so it
 * shows the same list.
 */
package com.app.EdugorillaTest1.Views;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.CurrentaffairAdapter;
import com.app.EdugorillaTest1.Modals.CurrentaffairModals;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/** The current affairs list: every title of the first page. */
public class CurrentaffairActivity extends EduGorillaBaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        // Without a layout manager, the RecyclerView lays out no items.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.makeGetRequest("/api/v1/currentAffairs?action=get_all_current_affairs&page=1").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The envelope's data is an object whose own "data" key holds rows. Each row
                    // is an array such as [7, "RBI keeps repo rate unchanged"], giving id 7 and
                    // that title.
                    JSONArray rows = new JSONObject(ApiClient.getResponseModal(response.body()).getResult().getData()).getJSONArray("data");
                    ArrayList<CurrentaffairModals> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        CurrentaffairModals item = new CurrentaffairModals();
                        item.setId(rows.getJSONArray(i).getInt(0));
                        item.setTitle(rows.getJSONArray(i).getString(1));
                        list.add(item);
                    }
                    // The adapter is set only after every row parses; one bad row throws, and the
                    // screen stays empty.
                    recyclerView.setAdapter(new CurrentaffairAdapter(list, CurrentaffairActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The failure is only logged, so no adapter is ever set.
                Timber.e("Error current affairs: %s", t.getLocalizedMessage());
            }
        });
    }
}
