/*
 * Shows the user's bought packages in a tabbed pager, and fetches them only once the fragment
 * becomes visible. Visibility calls reload, which starts getData unless flagLoaded is already set.
 * getData enqueues the attempted-tests request, parses the bought and offline purchase arrays from
 * the response data, and passes them as JSON text to child page fragments through the inner
 * ViewPagerAdapter. flagLoaded is shared between the network callbacks and reload: it turns true
 * only after a full parse and false on a network failure, so a later visibility change fetches
 * again.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.BoughtAdapter;
import com.app.EdugorillaTest1.Modals.TestModals.BoughtModal;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MyPackages extends Fragment {
    private Context context;
    private ArrayList<BoughtModal> list;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.pager)
    ViewPager pager;
    private ViewPagerAdapter adapter;
    private Boolean flagLoaded = false;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.tv_empty)
    TextView empty;
    @BindView(R.id.lable1)
    TextView lable1;
    @BindView(R.id.ll_progress_layout)
    LinearLayout progressBar;
    private PackageBoughtFrag packageBoughtFrag;
    private Offline_Purchases offline_purchases;
    public static MyPackages newInstance() {
        MyPackages fragment = new MyPackages();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The network callbacks build their Toasts from this cached context, not from getContext
        // at response time.
        context = getContext();
        list = new ArrayList<>();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_offers, container, false);
        // Binding has to happen before getData runs, because both callbacks touch progressBar,
        // tabs and pager directly.
        ButterKnife.bind(this, rootview);
        return rootview;
    }
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(true).create(ApiInterface.class);
        Call<String> call = apiInterface.getAttempted();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                com.app.EdugorillaTest1.Modals.Response mresponse = ApiClient.getResponseModal(response.body());
                try {
                    progressBar.setVisibility(View.GONE);
                    tabs.setVisibility(View.VISIBLE);
                    Timber.d("Response :  %s", response.body());
                    // The result's data field is itself JSON text, so it is parsed a second time
                    // here to reach the two arrays.
                    JSONObject jsonObject = new JSONObject(mresponse.getResult().getData());

                    // Both keys hold arrays whose element at index 1 is the item list, and
                    // "bought" must also have an element at index 0. A missing key or index throws
                    // JSONException, which the catch prints and tells, leaving flagLoaded false.
                    JSONArray jsonArray=jsonObject.getJSONArray("bought").getString(0)!=null?jsonObject.getJSONArray("bought").getJSONArray(1):null;
                    JSONArray jsonArray2=jsonObject.getJSONArray("offline_purchases").getJSONArray(1);

                    adapter = new ViewPagerAdapter(getChildFragmentManager());
                    packageBoughtFrag=new PackageBoughtFrag();
                    offline_purchases=new Offline_Purchases();
                    Bundle arguments2 = new Bundle();
                    // The offline list goes to its page as JSON text under "data2"; a String is
                    // Serializable, so putSerializable accepts it.
                    arguments2.putSerializable("data2", jsonArray2.toString());
                    offline_purchases.setArguments(arguments2);
                    Bundle arguments = new Bundle();
                    // An empty bought array is sent as the string "0", so the page gets that
                    // marker instead of the text of an empty JSON array.
                    if(jsonArray.length()>0)
                        arguments.putSerializable("data", jsonArray.toString());
                    else
                        arguments.putSerializable("data", "0");
                    packageBoughtFrag.setArguments(arguments);
                    // The tab title carries the item count; three bought items give the
                    // pack_bought string followed by "(3)".
                    adapter.addFragment(packageBoughtFrag, getResources().getString(R.string.pack_bought)+"("+jsonArray.length()+")");
                    // Only the bought page is placed in the adapter, so the pager holds exactly
                    // one page.
                    pager.setAdapter(adapter);
                    tabs.setupWithViewPager(pager);
                    tabs.setVisibility(View.GONE);

                    flagLoaded = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Clearing the flag lets the next visibility change call getData again.
                flagLoaded = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void populateData(ArrayList<BoughtModal> list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        BoughtAdapter adapter = new BoughtAdapter(list, context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        lable1.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Stops a refetch on every tab switch. Any exception thrown while getData starts is printed
     * and swallowed, including one from views that are not yet bound.
     */
    public void reload(){
        try{
            if(!flagLoaded) getData();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            if(getActivity()!=null)
                ((MainDashboard)getActivity()).callBackFromFragmentOnAttach();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // Loads the data when the fragment becomes visible, unless it is already loaded
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            reload();

        }

    }



    /**
     * Keeps pages and titles in two parallel lists. addFragment appends to both, so position i
     * points to the same page in each list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position) + "";
        }
    }
}
