/*
 * Shows one exam: a header with its name, counts and image, a horizontal list of free tests, and
 * one tab per L3 group that has paid tests. onAttach starts getDataExam through a Needle
 * background task, and onCreateView starts getappnamelogo. A pull-to-refresh, or a status flag
 * found in the checkteststatus preferences on resume, runs getDataExam again. Each successful
 * response replaces the static l3Obj and the free_test list, then calls loadView once per L3
 * group. loadView sorts that group's L4 items into free and paid lists and adds a paid page to the
 * fresh ViewPagerAdapter. Failed requests are retried up to twice, counted in per-instance fields.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Adapter.L4Adapterforfree;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import needle.Needle;
import needle.UiRelatedTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTestFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Holds the page built by the latest loadView call; each group overwrites it.
     */
    private Fragment fragment;
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private int exam_id;
    /**
     * Static, so the last parsed exam data is shared by every instance and outlives this fragment;
     * each successful getDataExam response replaces it.
     */
    public static L3Obj l3Obj;
    @BindView(R.id.tv_test_taken)
    TextView tv_test_taken;
    @BindView(R.id.tv_test_available)
    TextView tv_test_available;
    @BindView(R.id.tv_students)
    TextView tv_students;
    @BindView(R.id.paid_test_placeholder)
    ShimmerFrameLayout paid_test_placeholder;
    @BindView(R.id.free_Test_placeholder)
    ShimmerFrameLayout free_Test_placeholder;
    @BindView(R.id.swipe_test_refresh_layout)
    SwipeRefreshLayout swipe_test_refresh_layout;
    @BindView(R.id.test_details_container)
    LinearLayout test_details_container;
    @BindView(R.id.free_test_layout)
    LinearLayout free_test_layout;
    TextView l2_exam_name;
    RecyclerView free_test_list;
    L4Adapterforfree l4Adapterforfree;
    public MyTestFragment() {
        // Required empty public constructor
    }
    Boolean activity_start_status = false;
    private Boolean flagLoaded = false;
    @Override
    public void onStart() {
        LocaleHelper.onAttach(context);
        super.onStart();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null before onCreateView, and tabLayout is only assigned there, so this check
        // keeps the tab lookup from running too early.
        if(isVisibleToUser && getView() != null) {
            // Restore the saved tab position once, then forget it

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("progress_postion", Context.MODE_PRIVATE);
            // Defaults to the first tab when nothing was saved. A position past the last tab gives
            // a null tab, and then nothing is selected.
            int position = sharedPreferences.getInt("position",0);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if(tab!= null) {
                tab.select();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("position");
            editor.apply();
        }
    }
    @Override
    public void onResume() {
        try {
            // Reload the tests if a test status change was flagged

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE);
            boolean status = sharedPreferences.getBoolean("status",false);
            if(status)
            {
                // getDataExam only enqueues the request, so the flag is cleared right away, before
                // the new data arrives. A failed reload is left to that request's own retry
                // counter.
                getDataExam();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("status",false);
                editor.apply();

            }

        }
        catch (Exception e)
        {
            // A null activity throws here and is caught, so the locale call and super.onResume
            // still run.
            e.printStackTrace();
        }
        LocaleHelper.onAttach(context);
        super.onResume();
    }
    public static MyTestFragment newInstance() {
        MyTestFragment fragment = new MyTestFragment();
        // The Bundle stays empty, so onCreate finds neither param1 nor param2, and both fields
        // stay null.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_my_test, container, false);

        ButterKnife.bind(this,rootview);
        tabLayout = rootview.findViewById(R.id.tabs);
        viewPager = rootview.findViewById(R.id.pager);
        // fullData is first assigned here in onCreateView, which runs after onAttach has already
        // started the background task that returns it.
        fullData = new ArrayList<>();
        l2_exam_name=rootview.findViewById(R.id.l2_exam_name);
        free_test_list=rootview.findViewById(R.id.free_test_list);
        // The header request runs on every view creation, so coming back to this fragment fetches
        // the name, counts and image again.
        getappnamelogo();
        swipe_test_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull builds a new adapter and refetches. The spinner stops in loadView, on a
                // null body, on a parse error, or after the last failed retry.
                getDataExam();
            }
        });
        return rootview;
    }
    public GivenTestFragment getFragmentGiven(){
        return givenTestFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Exam_id string must be a decimal integer, or parseInt throws NumberFormatException
        // out of onAttach.
        exam_id = Integer.parseInt(getResources().getString(R.string.Exam_id));

        // doWork calls getDataExam off the main thread, but that call only enqueues the request,
        // so the response is handled later in the Retrofit callback and doWork returns fullData as
        // it stands.
        Needle.onBackgroundThread().execute( new UiRelatedTask<ArrayList<ArrayList<L4>>>() {

            @Override
            protected ArrayList<ArrayList<L4>> doWork() {
                getDataExam();
                return fullData;
            }

            @Override
            protected void thenDoUiRelatedWork(ArrayList<ArrayList<L4>> result) {
            }
        });
        try{
            // If the host is not a MainDashboard, the ClassCastException is printed and attaching
            // goes on.
            if(getActivity()!=null)
                ((MainDashboard)getActivity()).callBackFromFragmentOnAttach();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches the L3 catalog entry for the Exam_id string and fills the header. The students count
     * gets a "+" suffix, so "1200" shows as "1200+".
     */
    public void getappnamelogo() {
        ApiInterface api = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        String l2Id = getResources().getString(R.string.Exam_id);
        Call<String> call = api.makeGetRequest("/api/v1/ecatalog/L3/" + l2Id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit gives a null body for a non-success status, and then the header is left
                // as it was.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // A missing key throws JSONException, and any texts already set before
                        // that key stay on screen.
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONObject data = result.getJSONObject("data");
                        l2_exam_name.setText(data.getString("name"));
                        tv_test_available.setText(data.getString("tests_available"));
                        tv_test_taken.setText(data.getString("tests_taken"));
                        tv_students.setText(data.getString("students")+"+");
                        try {
                            // The image path from l0_image is appended to BASE_URL. Until it
                            // loads, or if it fails, black_bg is the background. Picasso holds
                            // the target only weakly, so a field keeps it.
                            Picasso.with(getActivity()).load(getResources().getString(R.string.BASE_URL) + data.getString("l0_image")).into(headerTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    try {

                                        // Uses the context cached in onCreate, because
                                        // Fragment.getResources throws IllegalStateException once
                                        // the fragment is detached.
                                        Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                                        test_details_container.setBackground(d);
                                    }
                                    catch (IllegalStateException exception) {
                                        exception.printStackTrace();
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    try {
                                        // getResources throws IllegalStateException if the
                                        // fragment was detached before the load failed, and the
                                        // catch absorbs it.
                                        test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                                    }
                                    catch (IllegalStateException exception) {
                                        exception.printStackTrace();
                                    }

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    try {
                                        test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                                    }
                                    catch (IllegalStateException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            // Reached when building the image request throws, for example when
                            // data has no l0_image.
                            try {
                                test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                            }
                            catch (IllegalStateException exception) {
                                exception.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    test_details_container.setBackground(getResources().getDrawable(R.drawable.black_bg));
                    // The counter rises after the new call is enqueued. The values 0 and 1 each
                    // allow a retry, so at most two retries follow the first failure over the
                    // fragment's whole life.
                    if (app_name_hit_no<2)
                    {
                        getappnamelogo();
                        app_name_hit_no=app_name_hit_no+1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Target headerTarget;
    /**
     * Number of L3 groups in the last parsed response.
     */
    int response_status=0;
    /**
     * Retry counters for the header and exam requests; both start at 0 and nothing here lowers
     * them.
     */
    int app_name_hit_no=0;
    int free_test_hit_no=0;
    /**
     * Each call starts from a new, empty adapter that loadView fills, so a refresh replaces every
     * paid page instead of adding to the old set.
     */
    public void getDataExam() {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        ApiInterface api = ApiClient.getInstance().getClient(true).create(ApiInterface.class);
        Call<String> call = api.makeGetRequest(
                "/api/v1/android/my_tests?action=get_l2_data&l2_id="+getResources().getString(R.string.Exam_id));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    swipe_test_refresh_layout.setRefreshing(false);
                } else {
                    try {
                        com.app.EdugorillaTest1.Modals.Response mresponse = ApiClient.getResponseModal(response.body());
                        Gson gson = new Gson();
                        // The Response model's data field is JSON text, decoded here with Gson
                        // into the exam's group tree.
                        l3Obj = gson.fromJson(mresponse.getResult().getData(), L3Obj.class);
                        // free_test is reset once per response and then filled by every group in
                        // loadView, so the free tests of all groups end up in one list.
                        free_test=new ArrayList<>();
                        response_status=l3Obj.getL3().size();
                        // Groups are handled in response order, which also sets the tab order.
                        for (int i=0;i<l3Obj.getL3().size();i++)
                        {
                            loadView(l3Obj.getL3().get(i).getL4(),l3Obj.getL3().get(i).getId(),l3Obj.getL3().get(i).getBought_status(),l3Obj.getL3().get(i).getName());
                            index=i;
                            if (index==0)
                            {
                                if(getActivity()!=null)
                                {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (l3Obj.getL3().get(index).getBought_status().equals("true"))
                                                free_Test_placeholder.setVisibility(View.GONE);
                                        }
                                    });
                                }

                            }
                        }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        swipe_test_refresh_layout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same limit as the header retry: two retries, with a counter shared with
                // refreshes and never reset. A failure past them stops the refresh spinner.
                if (free_test_hit_no<2)
                {
                    getDataExam();
                    free_test_hit_no=free_test_hit_no+1;
                }
                else
                {
                    swipe_test_refresh_layout.setRefreshing(false);
                }
            }
        });
    }
    int index=0;

    GivenTestFragment givenTestFragment;
    public void loadView(ArrayList<L4> l4, int l3_id, String bought_status, String name) {
        try {
            // paid_test is rebuilt for each group, while free_test keeps growing across all groups
            // of one response.
            paid_test = new ArrayList<>();
            // An item is sorted only if its L5 list is not empty, and the fifth entry of its first
            // L5 row decides where it goes. In a group with bought_status "false", an item with
            // "1" goes only to free_test and an item with "0" only to paid_test. In a bought
            // group, both go to paid_test, and the "1" item also goes to free_test.
            for (int i = 0; i < l4.size(); i++) {
                if(!l4.get(i).getL5().isEmpty())
                {
                    ArrayList<ArrayList<Object>> l5 = l4.get(i).getL5();
                    if (l5.get(0).get(4).equals("1"))
                    {
                        free_test.add(l4.get(i));
                    }
                }
                if (!l4.get(i).getL5().isEmpty())
                {
                    // Only the exact string "false" counts as not bought; "true" or any other
                    // value takes the bought path.
                    if(bought_status.equals("false"))
                    {
                        ArrayList<ArrayList<Object>> l5 = l4.get(i).getL5();
                        if(!l5.get(0).get(4).equals("1"))
                        {
                            paid_test.add(l4.get(i));
                        }

                    }
                    else
                    {
                        paid_test.add(l4.get(i));
                    }
                }

            }

            Bundle arguments = new Bundle();
            // The group id reaches the page under "id".
            arguments.putSerializable("id", l3_id);
            fragment = new MyTest_frag1(paid_test);
            fragment.setArguments(arguments);
            // A group with no paid items gets no tab. When the L3_id resource is empty, every
            // other group gets one; otherwise only the group whose id equals that number, so an
            // L3_id of "12" keeps just group 12. A non-numeric L3_id makes valueOf throw, which
            // the outer catch prints.
            if (paid_test.size()>0)
            {
                if(context.getResources().getString(R.string.L3_id).equals(""))
                {
                    adapter.addFragment(fragment,name);
                }

                else
                {
                    if (Integer.valueOf(context.getResources().getString(R.string.L3_id)) == l3_id) {
                        adapter.addFragment(fragment,name);
                    }
                }

            }

            try {
                // Only a group that is not bought reveals the free section.
                if (bought_status.equals("false"))
                {
                    free_Test_placeholder.setVisibility(View.GONE);
                    free_test_layout.setVisibility(View.VISIBLE);
                }

                swipe_test_refresh_layout.setRefreshing(false);
                paid_test_placeholder.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
                mLayoutManager.setOrientation(StaggeredGridLayoutManager.HORIZONTAL);
                free_test_list.setLayoutManager(mLayoutManager);
                // The free list adapter is rebuilt for each group from the shared free_test and
                // given the current group's id, so after the loop it holds every free test under
                // the last group's id.
                l4Adapterforfree = new L4Adapterforfree(free_test,context,l3_id);
                free_test_list.setAdapter(l4Adapterforfree);
                l4Adapterforfree.notifyDataSetChanged();
                // Keeps up to ten pages on each side of the current one alive, so switching tabs
                // does not rebuild them.
                viewPager.setOffscreenPageLimit(10);
                // The same growing adapter is set again after each group, so the pager and tabs
                // show the pages added so far.
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);

                flagLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ArrayList<ArrayList<L4>> fullData;
    ArrayList<L4> paid_test,free_test;
    /**
     * Works like the MyPackages adapter, but identifies pages by object identity and can also
     * remove them.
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
        /**
         * Removes the same index from both lists so pages and titles stay paired.
         */
        public void removeFragment(int index) {
            mFragmentList.remove(index);
            mFragmentTitleList.remove(index);
        }
        @Override
        public long getItemId(int position) {
            // Each rebuilt adapter holds new pages; an id per page keeps the pager from reattaching
            // the page an earlier adapter left at the same position.
            return System.identityHashCode(mFragmentList.get(position));
        }

        /**
         * POSITION_NONE tells the pager that no page kept its place, so on notifyDataSetChanged it
         * discards every page and asks for it again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

}
