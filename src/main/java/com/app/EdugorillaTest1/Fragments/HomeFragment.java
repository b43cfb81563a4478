/*
 * Builds the home screen from independent network requests. onCreateView starts requests for an
 * offer banner, test-progress cards, latest quizzes, current-affairs headlines and a feature flag,
 * and each callback fills only its own section, in whatever order the answers arrive.
 * Pull-to-refresh repeats the progress, quiz and headline requests, and onResume repeats progress
 * and quizzes when a preference flag is set. The host must be a MainDashboard: onAttach and
 * onCreate cast to it, and the progress callback asks it to start a notification service with the
 * quiz counts an observer stored in quizModel. Quiz "view all" taps and a local broadcast select
 * tabs on the activity's bottom navigation.
 */
package com.app.EdugorillaTest1.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anonymousx.infiniteautolist.InfiniteAutoList;
import com.app.EdugorillaTest1.Adapter.CurrentaffairAdapter;
import com.app.EdugorillaTest1.Adapter.L3TestProgrssAdapter;
import com.app.EdugorillaTest1.Adapter.OfferView;
import com.app.EdugorillaTest1.Adapter.QuizListAdapter;
import com.app.EdugorillaTest1.CustomViews.CustomRecyclerView;
import com.app.EdugorillaTest1.Helpers.LocaleHelper;
import com.app.EdugorillaTest1.Helpers.TestPercentageCalculator;
import com.app.EdugorillaTest1.Modals.CurrentaffairModals;
import com.app.EdugorillaTest1.Modals.Data;
import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.Modals.Offer_Pack_Details;
import com.app.EdugorillaTest1.Modals.PlanMeta;
import com.app.EdugorillaTest1.Modals.QuizList;
import com.app.EdugorillaTest1.Modals.SliderModal;
import com.app.EdugorillaTest1.Modals.TestModals.PlansModal;
import com.app.EdugorillaTest1.Modals.TestModals.TestPercentageModel;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.Views.AboutExamActivity;
import com.app.EdugorillaTest1.Views.AppWebView;
import com.app.EdugorillaTest1.Views.CartActivity;
import com.app.EdugorillaTest1.Views.CurrentaffairActivity;
import com.app.EdugorillaTest1.Views.DailyNewsActivity;
import com.app.EdugorillaTest1.Views.MainDashboard;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import needle.Needle;
import needle.UiRelatedTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class HomeFragment extends Fragment {

    TabLayout mytab;
    ViewPager viewPager;
    /**
     * Bundle key under which newInstance stores the serialized Data argument.
     */
    private static String KEY_PARAM = "data";

    @BindView(R.id.recycler)
    CustomRecyclerView rv_recycler;

    @BindView(R.id.custome_image)
    ImageView custome_image;

    @BindView(R.id.custome_card)
    CardView custome_card;

    @BindView(R.id.current_affair_layout)
    LinearLayout current_affair_layout;

    @BindView(R.id.about_exam_layout)
    LinearLayout about_exam_layout;

    @BindView(R.id.latest_quiz_layout)
    LinearLayout latest_quiz_layout;

    @BindView(R.id.exam_updates_click)
    ImageView exam_updates_click;

    @BindView(R.id.daily_news_click)
    ImageView daily_new_click;

    @BindView(R.id.test_progress_layout)
    LinearLayout test_progress_layout;

    @BindView(R.id.current_affairs_quick_action)
    LinearLayout current_affairs_quick_action;

    @BindView(R.id.placeholder_quiz_layout)
    ShimmerFrameLayout placeholder_quiz_layout;

    @BindView(R.id.placeholder_progress_test_layout)
    ShimmerFrameLayout placeholder_progress_test_layout;

    @BindView(R.id.nestedscrollview)
    NestedScrollView nestedScrollView;

    private ArrayList<CurrentaffairModals> currentaffairModals;
    @BindView(R.id.current_affairlist)
    RecyclerView recyclerView;

    /**
     * Holds a fresh empty list from each onCreateView; the background task in onAttach returns
     * this field as it stands at that moment.
     */
    private ArrayList<ArrayList<L4>> fullData;
    private ViewGroup viewGroup;
    /**
     * Static, so the last parsed level-3 response is shared by every instance of this fragment and
     * readable from other classes, until the next successful progress response replaces it.
     */
    public static L3Obj l3Obj;
    public L3TestProgrssAdapter l3TestProgrssAdapter;

    private CurrentaffairAdapter currentaffairAdapter;
    /**
     * Rebuilt at the start of each getTestProgress call and filled with one name-and-url entry per
     * level-3 item of the response.
     */
    private ArrayList<L3Obj> l3datamodels;
    @BindView(R.id.test_progress_list)
    RecyclerView test_progress_list;
    @BindView(R.id.quiz_list)
    RecyclerView quiz_list;

    private Context context;


    @BindView(R.id.click_current_affair)
    ImageView click_current_affair;
    private CardView pack;
    private TabLayout tabLayout;
    private MainDashboard dashboard;
    List<QuizList> quizlistmodels;
    /**
     * Retry counters for the progress and quiz requests. They live on the instance, so they are
     * shared across every refresh and resume that calls those methods again.
     */
    int test_progress_hit_no = 0;
    /**
     * Totals written by getQuizlist: every quiz in the response counts toward totalQuizTest, and
     * those carrying a report_id count toward givenQuizTest. Both go back to zero at the start of
     * each answered request.
     */
    float totalQuizTest = 0f;
    float givenQuizTest = 0f;
    public int quiz_hit_no = 0;

    TabLayout tl_bottom_nav;


    @BindView(R.id.viewall_current_affair)
    TextView view_all_current_affair;

    @BindView(R.id.viewall_quiz)
    TextView viewall_quiz;
    @BindView(R.id.home_swipe_refresh)
    SwipeRefreshLayout home_swipe_refresh;
    /**
     * Put back to zero at the start of every progress response.
     */
    int true_status = 0;
    int total_test = 0;
    private TreeMap<String, PlanMeta> meta_data;
    private ArrayList<PlansModal> plansModals;
    private MainDashboard mainDashboard;
    /**
     * Latest quiz counts for this exam, pushed by the TestPercentageCalculator observer. The field
     * is null until that first emission, and the progress callback passes it to the notification
     * service as it stands.
     */
    private TestPercentageModel quizModel;


    public HomeFragment() {
        // Required empty public constructor
    }


    /**
     * The framework rebuilds fragments through the empty constructor and restores their arguments,
     * so the Data travels in the argument bundle rather than through a constructor parameter.
     */
    public static HomeFragment newInstance(Data data) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAM, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        // Runs the locale helper with the context saved in onCreate before the fragment starts.
        // onAttach and onResume make the same call.
        LocaleHelper.onAttach(context);
        super.onStart();
    }


    private int exam_id=0;
    @Override
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException when the host activity is not a MainDashboard, so the fragment
        // can only be attached to that activity.
        mainDashboard = (MainDashboard) context;

        LocaleHelper.onAttach(context);
        super.onAttach(context);
        // The Exam_id string resource must hold an integer; otherwise parseInt throws
        // NumberFormatException and attaching fails. onCreateView parses it again for the quiz
        // requests.
        exam_id = Integer.parseInt(getResources().getString(R.string.Exam_id));

        Needle.onBackgroundThread().execute(new UiRelatedTask<ArrayList<ArrayList<L4>>>() {
            @Override
            protected ArrayList<ArrayList<L4>> doWork() {

                return fullData;
            }

            @Override
            protected void thenDoUiRelatedWork(ArrayList<ArrayList<L4>> result) {

            }
        });

        try {
            // Tells the host that the fragment is attached. A null activity skips the call, and an
            // exception from the callback is printed instead of failing the attach.
            MainDashboard mainDashboard = (MainDashboard) getActivity();
            if (mainDashboard != null) {
                mainDashboard.callBackFromFragmentOnAttach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the context for later callbacks. getContext returns null after detaching, but this
        // field keeps the earlier reference.
        this.context = getContext();
        mainDashboard = (MainDashboard) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // These collections are recreated with each view, so a recreated view starts from empty
        // lists and an empty map.
        plansModals = new ArrayList<>();
        fullData = new ArrayList<>();
        meta_data=new TreeMap<>();
        exam_id = Integer.parseInt(getResources().getString(R.string.Exam_id));
        viewPager = view.findViewById(R.id.pager);
        // Looks up the bottom navigation in the host activity's layout, not in this fragment's
        // view. The quiz "view all" link and the broadcast receiver select tabs on it, so the
        // activity must contain this id.
        tl_bottom_nav = getActivity().findViewById(R.id.tl_bottom_nav);

        // These five requests run without waiting for one another, and each one updates only its
        // own views. The banner and the feature flag are fetched only here, not on refresh.
        getCurrentaffair(1);
        setNewImage();
        getTestProgress();
        getQuizlist(Integer.parseInt(getResources().getString(R.string.Exam_id)));
        /***********  CURRENT AFFAIRS SHOW HIDE  ***********/
        checkCurrentAffair();

        tabLayout = view.findViewById(R.id.tabs);
        viewGroup = pack;
        // The current-affairs icon and its "view all" link both open the same activity.
        click_current_affair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CurrentaffairActivity.class);
                startActivity(intent);

            }
        });


        view_all_current_affair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), CurrentaffairActivity.class);
                startActivity(intent);
            }
        });


        // Observes quiz counts for as long as this view lives. The observer only stores the model;
        // getTestProgress later hands it to the notification service, so it is null there if no
        // emission has come yet.
        TestPercentageCalculator.getInstance().getQuizCount(Integer.parseInt(getResources().getString(R.string.Exam_id))).observe(getViewLifecycleOwner(), new Observer<TestPercentageModel>() {
            @Override
            public void onChanged(TestPercentageModel testPercentageModel) {
                quizModel = testPercentageModel;

            }
        });

        // Switches to the bottom-navigation tab at index 2 instead of starting an activity.
        // getTabAt returns null when the bar has fewer than three tabs, hence the check.
        viewall_quiz.setOnClickListener(v -> {
            TabLayout.Tab tabAt = tl_bottom_nav.getTabAt(2);
            if (tabAt != null) {
                tabAt.select();
            }
        });

        daily_new_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DailyNewsActivity.class);
                startActivity(intent);

            }
        });

        exam_updates_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AboutExamActivity.class);
                startActivity(intent);

            }
        });



        // Refresh repeats three of the startup requests. Only the progress request's callbacks
        // stop the spinner, so the spinner follows that request alone.
        home_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getTestProgress();
                getQuizlist(Integer.parseInt(getResources().getString(R.string.Exam_id)));
                getCurrentaffair(1);

            }
        });


        mytab = view.findViewById(R.id.dot);

        // Listens for "data_for_swipe" broadcasts while this view exists. Unregistering in
        // onDestroyView needs this same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ProgressPositionReciver, new IntentFilter("data_for_swipe"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Each view registers the receiver again, so each lets its registration go.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ProgressPositionReciver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Prepare Slider
     */
    public void prepareSlider(ArrayList<SliderModal> sliderModalArrayList, Integer offerType) {
        // Copies each SliderModal into an Offer_Pack_Details and turns the package id into a
        // string. The number of offers then picks the layout: none hides the carousel, one shows a
        // static clickable card, and more start an auto-scrolling list.
        final ArrayList<Offer_Pack_Details> offerlist = new ArrayList<>();

        for (int i = 0; i < sliderModalArrayList.size(); i++) {
            Offer_Pack_Details offer_pack_details = new Offer_Pack_Details();
            offer_pack_details.setImage_url(sliderModalArrayList.get(i).getImage_url());
            offer_pack_details.setTarget_url(sliderModalArrayList.get(i).getTarget_url());
            offer_pack_details.setCoupan_code(sliderModalArrayList.get(i).getCoupan_code());
            offer_pack_details.setPackage_id(String.valueOf(sliderModalArrayList.get(i).getPackage_id()));
            offer_pack_details.setOffer_type(sliderModalArrayList.get(i).getOffer_type());

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", offer_pack_details);

            PagerOfferAdapter fragment = new PagerOfferAdapter();
            fragment.setArguments(bundle);
            offerlist.add(offer_pack_details);
        }
        if (offerlist.isEmpty()) {
            rv_recycler.setVisibility(View.GONE);
        } else if (sliderModalArrayList.size() == 1) {
            try {
                rv_recycler.setVisibility(View.GONE);
                custome_card.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(context.getResources().getString(R.string.BASE_URL)+offerlist.get(0).getImage_url())
                        .into(custome_image);
                custome_image.setScaleType(ImageView.ScaleType.FIT_XY);
                custome_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Offer type 1 opens the target URL in the in-app web view. Nothing
                        // happens when the URL is empty or the literal text "null". Any other type
                        // opens the cart with the coupon and package id and records a banner_click
                        // event with the offer's details.
                        if (offerlist.get(0).getOffer_type() == 1) {
                            if (!(offerlist.get(0).getTarget_url().equalsIgnoreCase("null")) && !(offerlist.get(0).getTarget_url().equalsIgnoreCase(""))) {

                                Intent intent = new Intent(context, AppWebView.class);
                                intent.putExtra("url", offerlist.get(0).getTarget_url());
                                intent.putExtra("title", "Welcome");
                                context.startActivity(intent);
                            }
                        } else {
                            Properties properties = new Properties();
                            Intent intent = new Intent(context, CartActivity.class);
                            intent.putExtra("coupon", offerlist.get(0).getCoupan_code());
                            intent.putExtra("pack_id", String.valueOf(offerlist.get(0).getPackage_id()));
                            properties.addAttribute("pack_id",offerlist.get(0).getPackage_id());
                            properties.addAttribute("offer_image",offerlist.get(0).getImage_url());
                            properties.addAttribute("coupon",offerlist.get(0).getCoupan_code());
                            properties.addAttribute("app_name", context.getString(R.string.app_name));
                            properties.addAttribute("app_package", context.getPackageName());

                            //To track custom events:
                            MoEHelper.getInstance(context.getApplicationContext()).trackEvent("banner_click", properties);

                            context.startActivity(intent);
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                rv_recycler.setVisibility(View.VISIBLE);
                // Animates the carousel's change of visibility before the list is built.
                TransitionManager.beginDelayedTransition(rv_recycler);

                // Stops when the fragment has detached before the offers arrived, because the
                // adapter and the list need a live context.
                if (null == getContext()) return;

                OfferView offerView = new OfferView(getContext(), offerlist, false);

                InfiniteAutoList infiniteAutoList = new InfiniteAutoList(getContext(), rv_recycler, offerView);
                // A RecyclerView holds one fling listener, and a snap helper refuses to attach
                // while one is set. Clearing it lets the looping list set itself up again on a
                // repeated call.
                rv_recycler.setOnFlingListener(null);
                infiniteAutoList.init();

                infiniteAutoList.setDelayTime(3000);
                // The wait after a touch is set to three times the automatic scroll delay.
                infiniteAutoList.setTouchwait(9000);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Fetches the offers for this app, parses them positionally and passes them to prepareSlider.
     * A false status or a null body hides the carousel.
     */
    public void setNewImage() {
        ArrayList<SliderModal> sliderModalArrayList = new ArrayList<>();

        String level_id="";
        String level="";
        // An empty L3_id resource requests level-2 offers with the exam id. Otherwise level-3
        // offers are requested with the L3 id. Both ids are sent under the key exam_id.
        if(getString(R.string.L3_id).equals("")){
            level="2";
            level_id=getString(R.string.Exam_id);
        }else{
            level="3";
            level_id=getString(R.string.L3_id);

        }

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Map<String, String> request_param = new TreeMap<>();
        request_param.put("level",level);
        request_param.put("exam_id", level_id);
        apiInterface.makePostRequestForm("/api/v1/android/single_app_offers",request_param).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body()!=null   ){
                    try {

                        final JSONObject jsonObject = new JSONObject(response.body());
                        if (jsonObject.getBoolean("status")){
                            JSONArray result_data=jsonObject.getJSONObject("result").getJSONArray("data");
                            for (int i = 0; i< result_data.length();i++){
                                SliderModal   sliderModal = new SliderModal();

                                // Each row is a positional array. Element 0 is a JSON object
                                // encoded as a string, element 1 is the offer type, and element 2
                                // is the package id.
                                JSONArray offerArray=result_data.getJSONArray(i);
                                String data= offerArray.getString(0);
                                JSONObject dataobj=new JSONObject(data);

                                // A JSON null reads back as the text "null" through
                                // String.valueOf, so such a row leaves its package id or offer
                                // type setter uncalled.
                                if(!String.valueOf(offerArray.get(2)).equalsIgnoreCase("null")){
                                    sliderModal.setPackage_id(offerArray.getInt(2));
                                }
                                if(!String.valueOf(offerArray.get(1)).equalsIgnoreCase("null")){
                                    sliderModal.setOffer_type(offerArray.getInt(1));
                                }
                                if(dataobj.has("target_url")){
                                    sliderModal.setTarget_url(dataobj.getString("target_url"));
                                }
                                if(dataobj.has("coupon_code")){
                                    sliderModal.setCoupan_code(dataobj.getString("coupon_code"));
                                }
                                if(dataobj.has("image_urls")) {
                                    // Takes the second entry of image_urls. With fewer than two
                                    // entries getString throws, and the catch below discards every
                                    // offer of this response.
                                    sliderModal.setImage_url(dataobj.getJSONArray("image_urls").getString(1));
                                }
                                sliderModalArrayList.add(sliderModal);
                            }

                            // prepareSlider is called here only with at least one offer. A status
                            // true with an empty data array leaves the carousel as it was.
                            if(sliderModalArrayList.size()>0){
                                prepareSlider(sliderModalArrayList,0);
                            }

                        }else{
                            rv_recycler.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();


                    }
                }else {
                    rv_recycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed request is only logged, and the carousel keeps whatever visibility it
                // had.
                Timber.e("Error : %s", t.getLocalizedMessage());
            }
        });
    }


    //Refresh Test Status
    @Override
    public void onResume() {

        try {

            // A true "status" flag in the "checkteststatus" preferences reloads quizzes and
            // progress, then the flag is cleared with a synchronous commit, so the reload happens
            // once per setting of the flag. A null activity lands in the catch and skips the
            // reload.
            SharedPreferences status = getActivity().getSharedPreferences("checkteststatus", Context.MODE_PRIVATE);
            boolean statusChanged = status.getBoolean("status", false);
            if (statusChanged) {
                getQuizlist(Integer.parseInt(getResources().getString(R.string.Exam_id)));
                getTestProgress();
                SharedPreferences.Editor editor = status.edit();
                editor.putBoolean("status", false);
                editor.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        LocaleHelper.onAttach(context);
        super.onResume();
    }

    public void reload() {

    }




    public void getCurrentaffair(int page) {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // Fetches the first page of current-affairs headlines; the page argument does not enter
        // the request path.
        apiInterface.makeGetRequest("/api/v1/currentAffairs?action=get_all_current_affairs&page=1")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The wrapper's result.data is itself a JSON string, which is decoded
                        // again below. Any parsing failure ends in the catch and leaves the list
                        // as it was.
                        com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                        try {
                            Timber.d("Response Attempted:  %s", response.body());
                            String data = responseModal.getResult().getData();
                            final JSONObject jsonObject = new JSONObject(data);
                            final JSONArray jsonArray = jsonObject.getJSONArray("data");
                            currentaffairModals = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Keeps at most three headlines. Each row is an array holding the
                                // id first and the title second.
                                if (i >= 3) break;
                                CurrentaffairModals cur = new CurrentaffairModals();
                                final JSONArray arr_data = jsonArray.getJSONArray(i);
                                cur.setId(arr_data.getInt(0));
                                cur.setTitle(arr_data.getString(1));
                                currentaffairModals.add(cur);
                            }

                            // With no rows the list keeps its earlier adapter and visibility.
                            if (currentaffairModals.size() > 0) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                currentaffairAdapter = new CurrentaffairAdapter(currentaffairModals, context);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setAdapter(currentaffairAdapter);
                                currentaffairAdapter.list = currentaffairModals;
                                currentaffairAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Timber.e("Error Attempted: %s", t.getLocalizedMessage());

                    }
                });
    }

    /**
     * Handles "data_for_swipe" broadcasts. It stores card_position (0 when the extra is absent)
     * under "position" in the "progress_postion" preferences, then selects bottom-navigation tab
     * 1.
     */
    public BroadcastReceiver ProgressPositionReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after the fragment detached is ignored, because the
            // preferences are reached through the activity.
            if (getActivity() == null) return;

            try {
                int position = intent.getIntExtra("card_position", 0);
                SharedPreferences sp = getActivity().getSharedPreferences("progress_postion", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("position", position);
                editor.commit();
                final TabLayout.Tab tabAt = tl_bottom_nav.getTabAt(1);
                if (tabAt != null) {
                    tabAt.select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void getTestProgress() {

        // The list is replaced before the request, so an adapter built from an earlier response
        // keeps its old list until onResponse sets a new adapter.
        l3datamodels = new ArrayList<>();
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // Uses the exam_id field set in onAttach and onCreateView. getQuizlist calls the same
        // getL3 endpoint with an id passed in and reads a different part of the answer.
        apiInterface.getL3(exam_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                true_status = 0;
                total_test = 0;

                try {
                    if (response.body() != null) {

                        com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());

                        String data = responseModal.getResult().getData();

                        // Gson maps the data string onto L3Obj and stores it in the static field.
                        // Only the name and url of each level-3 entry are copied into new objects
                        // for the adapter, so five entries give five cards.
                        l3Obj = new Gson().fromJson(data, L3Obj.class);
                        for (int i = 0; i < l3Obj.getL3().size(); i++) {

                            L3Obj l3 = new L3Obj();
                            l3.setName(l3Obj.getL3().get(i).getName());
                            l3.setUrl(l3Obj.getL3().get(i).getUrl());

                            l3datamodels.add(l3);

                        }


                        // Each successful response registers an observer tied to the view's
                        // lifecycle. Its callback may start the notification service once, guarded
                        // by the notification_value flag, which is set before the service starts.
                        TestPercentageCalculator.getInstance().getTestProgressCount(l3datamodels).observe(getViewLifecycleOwner(), testPercentageModel -> {
                            Timber.d("HomeFragment test" + testPercentageModel);
                            SharedPreferences notificationPrefs =getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
                            boolean is_progress_noti_trigger=notificationPrefs.getBoolean("notification_value",false);
                            // Notification service is started only once
                            if(!is_progress_noti_trigger){
                                SharedPreferences.Editor editor1 = notificationPrefs.edit();
                                editor1.putBoolean("notification_value",true);
                                editor1.apply();
                                // notification_types stores two booleans as text. When it is
                                // absent, "false,false," is written and the service starts with
                                // its defaults. When it is present, for example "true,false,"
                                // split drops the trailing empty piece, giving {true, false}, and
                                // the service starts with those flags because one of them is
                                // false. With both true the service does not start.
                                boolean[] arr = new boolean[2];
                                String value = notificationPrefs.getString("notification_types", "");
                                SharedPreferences.Editor editor = notificationPrefs.edit();
                                Timber.d("HomeFragment  notificaiton Typpes"+value);
                                if (!value.equals("")) {
                                    String[] list = value.split(",");
                                    for (int i = 0; i < list.length; i++) {
                                        arr[i] = Boolean.parseBoolean(list[i]);
                                    }
                                    if (!arr[0] || !arr[1]) {
                                        mainDashboard.startNotificationService(testPercentageModel, quizModel, arr);
                                    }
                                }
                                else {
                                    StringBuilder strValue = new StringBuilder();
                                    for (int i = 0; i < arr.length; i++) {
                                        strValue.append(arr[i]).append(",");
                                    }
                                    editor.putString("notification_types", strValue.toString());
                                    editor.apply();
                                    mainDashboard.startNotificationService(testPercentageModel, quizModel);

                                }
                            }

                        });


                        // The shimmer placeholder gives way to the real progress section once the
                        // response is parsed.
                        placeholder_progress_test_layout.setVisibility(View.GONE);
                        test_progress_layout.setVisibility(View.VISIBLE);

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        l3TestProgrssAdapter = new L3TestProgrssAdapter(l3datamodels, context);
                        // Progress cards scroll horizontally.
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        test_progress_list.setLayoutManager(linearLayoutManager);
                        test_progress_list.setAdapter(l3TestProgrssAdapter);


                    }
                } catch (Exception e) {
                    e.printStackTrace();


                } finally {
                    // The pull-to-refresh spinner stops once the progress answer is handled, built
                    // into the list or not.
                    home_swipe_refresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The counter is a field, and nothing here resets it. The fragment instance makes
                // at most two repeat requests after failures, no matter how many later calls
                // succeed. A failure past them stops the pull-to-refresh spinner.
                if (test_progress_hit_no < 2) {
                    getTestProgress();
                    test_progress_hit_no += 1;
                } else {
                    home_swipe_refresh.setRefreshing(false);
                }

            }
        });
    }

    private void getQuizlist(int exam_id) {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        apiInterface.getL3(exam_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                totalQuizTest = 0;
                givenQuizTest = 0;
                try {
                    if (response.body() != null) {
                        try {
                            // Parses the raw body directly, unlike getTestProgress, and reads the
                            // quizes array under result.data.
                            JSONObject jsonObj = new JSONObject(response.body());
                            JSONObject data = jsonObj.getJSONObject("result").getJSONObject("data");
                            int i;
                            JSONArray quiz = data.getJSONArray("quizes");
                            quizlistmodels = new ArrayList<>();
                            // Only the latest three quizzes are listed; all are counted
                            boolean show = true;

                            // Walks from the end of the array. With six quizzes, indices 5, 4 and
                            // 3 are listed; at index 2 (6 − 4) show turns false, so indices 2, 1
                            // and 0 only add to the counts. With three or fewer quizzes the target
                            // index is negative and every quiz is listed.
                            for (i = quiz.length() - 1; i >= 0; i--) {
                                totalQuizTest += 1;
                                if (quiz.length() - 4 == i) {
                                    show = false;
                                }
                                if (show) {
                                    QuizList quizList = new QuizList();
                                    JSONObject jsonObject = quiz.getJSONObject(i);

                                    quizList.setName(jsonObject.getString("name"));
                                    quizList.setQ_count(jsonObject.getInt("q_count"));
                                    quizList.setMarks(jsonObject.getInt("marks"));
                                    quizList.setDuration(jsonObject.getInt("duration"));
                                    quizList.setLang(jsonObject.getString("lang"));
                                    quizList.setId(jsonObject.getInt("id"));
                                    // A missing or null report_id makes getInt throw. The catch
                                    // keeps the quiz listed but leaves it out of the given count.
                                    try {
                                        quizList.setReport_id(jsonObject.getInt("report_id"));
                                        givenQuizTest += 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    quizlistmodels.add(quizList);
                                } else if (!quiz.getJSONObject(i).isNull("report_id")) {
                                    givenQuizTest += 1;
                                }
                            }


                            // The section is shown and the placeholder hidden only after the whole
                            // array parsed without error.
                            latest_quiz_layout.setVisibility(View.VISIBLE);
                            placeholder_quiz_layout.setVisibility(View.GONE);

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            quiz_list.setLayoutManager(linearLayoutManager);
                            QuizListAdapter quizListAdapter = new QuizListAdapter(context, quizlistmodels);
                            quiz_list.setAdapter(quizListAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                try {
                    // Retries at most twice per instance, because the counter never resets.
                    // getResources throws once the fragment is detached; the catch then shows a
                    // toast through the saved context.
                    if (quiz_hit_no < 2) {
                        getQuizlist(Integer.parseInt(getResources().getString(R.string.Exam_id)));
                        quiz_hit_no = quiz_hit_no + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void checkCurrentAffair() {


        /***********  CURRENT AFFAIRS SHOW HIDE  ***********/

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        // Only a true active_current_affairs flag changes anything: it shows the current-affairs
        // section and its quick action. A false value, a missing key, a null body or a failed
        // request leaves both as the layout set them.
        apiInterface.makeGetRequest("/api/v1/android/app_feature_status").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONObject result = jsonObject.getJSONObject("result");
                    JSONObject data = result.getJSONObject("data");

                    boolean isAvail = data.getBoolean("active_current_affairs");

                    if (isAvail) {
                        current_affair_layout.setVisibility(View.VISIBLE);
                        current_affairs_quick_action.setVisibility(View.VISIBLE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

    }
}
