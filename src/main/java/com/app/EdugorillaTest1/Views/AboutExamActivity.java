/*
 * Shows one exam's header. onCreate sets the exam_header layout and requests the exam's L3
 * catalogue entry. When the answer arrives it fills in the name and counts, then starts a Picasso
 * load whose bitmap the image Target puts behind test_details_container. A parse error is only
 * printed, so the layout keeps its own texts.
 */
package com.app.EdugorillaTest1.Views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/** The exam updates screen: the exam's header as My Tests shows it, from the same answer. */
public class AboutExamActivity extends EduGorillaBaseAppCompatActivity {
    // Picasso keeps only a weak reference to its target. Until the image loads, black_bg stays.
    Target image = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            findViewById(R.id.test_details_container).setBackground(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_header);
        ApiInterface api = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // The leading slash makes this path replace BASE_URL's path; the exam comes from the
        // Exam_id string resource.
        api.makeGetRequest("/api/v1/ecatalog/L3/" + getString(R.string.Exam_id)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A broken or missing body gives null data, so this constructor throws into
                    // the catch below; status is not checked. getString coerces numbers, so
                    // students 1200 shows as "1200+".
                    JSONObject data = new JSONObject(ApiClient.getResponseModal(response.body()).getResult().getData());
                    ((TextView) findViewById(R.id.l2_exam_name)).setText(data.getString("name"));
                    ((TextView) findViewById(R.id.tv_test_available)).setText(data.getString("tests_available"));
                    ((TextView) findViewById(R.id.tv_test_taken)).setText(data.getString("tests_taken"));
                    ((TextView) findViewById(R.id.tv_students)).setText(data.getString("students") + "+");
                    // The image path is joined to BASE_URL as plain text, so l0_image must be
                    // relative to it.
                    Picasso.with(AboutExamActivity.this).load(getString(R.string.BASE_URL) + data.getString("l0_image")).into(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.e("Error exam header: %s", t.getLocalizedMessage());
            }
        });
    }
}
