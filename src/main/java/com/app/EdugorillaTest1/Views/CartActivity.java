/*
 * Runs the checkout screen for one exam package. It reads the package id from the launching
 * intent, fetches the cart item from the server and shows the list price, offer discount and
 * payable amount, and lets the user apply or remove a coupon before choosing a gateway. A payment
 * starts with a server call that returns gateway-specific order data, which goes to the Razorpay,
 * Paytm or Google Play Billing SDK; the SDK callback posts the result back to the server for
 * verification, and the outcome appears in a success, pending or failure dialog. A coupon that
 * brings the price to zero skips the gateways and unlocks the package through a two-step server
 * call. The persist* fields are filled when the cart item loads and change with coupons, and every
 * analytics block reads them, so they are meaningful only after populateView has run.
 */
package com.app.EdugorillaTest1.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.EdugorillaTest1.Adapter.OfferViewAdapter;
import com.app.EdugorillaTest1.Application.AppController;
import com.app.EdugorillaTest1.CustomDialogs.Dialogs;
import com.app.EdugorillaTest1.Helpers.Utils;
import com.app.EdugorillaTest1.Modals.PaymentRequestModal;
import com.app.EdugorillaTest1.Modals.TestModals.CartItemModal;
import com.app.EdugorillaTest1.PurchaseData;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Retrofit.ApiClient;
import com.app.EdugorillaTest1.Retrofit.ApiInterface;
import com.app.EdugorillaTest1.SharedPreferences;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.tuyenmonkey.mkloader.MKLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements PaymentResultWithDataListener so Razorpay Checkout reports back through
 * onPaymentSuccess and onPaymentError, and PurchasesUpdatedListener so the billing client built in
 * setupBillingClient delivers Google Play results to onPurchasesUpdated.
 */
public class CartActivity extends EduGorillaBaseAppCompatActivity implements PaymentResultWithDataListener, PurchasesUpdatedListener {
    private static final String TAG = "CartActivity";
    /**
     * Gateway codes are sent to the server as gateway_type, and initiatePayment compares them with
     * equals to pick the SDK. GATEWAY_COD is only assigned before the COD screen opens and is not
     * sent from this class.
     */
    public static String GATEWAY_PAYU = "payu";
    public static String GATEWAY_COD = "cod";
    public static String GATEWAY_PAYTM = "paytm";
    public static String GATEWAY_GOOGLE_IN_APP = "googl";
    public static String GATEWAY_RAZORPAY = "razor";
    /**
     * Phone number dialog built in OpenPhoneUpdateDialog; sendPhone dismisses it once the server
     * accepts the number.
     */
    AlertDialog dialog;
    /**
     * Save button of the phone dialog, kept as a field so sendPhone can anchor its error snackbar
     * on it.
     */
    Button save_mobile;
    String mobile_no;
    /**
     * Google Play product id of the in-app order being launched. When the user cancels or no
     * purchase comes back, onPurchasesUpdated uses it to find and drop the stored order.
     */
    private String productIdForCancel;
    /**
     * Created and connected in onCreate. startPaymentByGoogleInApp checks isReady before querying,
     * and handleInAppBillingPurchase ends the connection once no stored in-app orders remain.
     */
    BillingClient billingClient;
    /**
     * Shown on its own, with the other gateways and the promo section hidden, when the server
     * reports that in-app billing is enabled.
     */
    @BindView(R.id.ll_google_in_app)
    LinearLayout ll_google_in_app;
    /**
     * Container for the gateways other than Google Play; hidden when in-app billing is on or when
     * a coupon makes the price zero.
     */
    @BindView(R.id.ll_other_payment_visibility)
    LinearLayout ll_other_payment_visibility;
    @BindView(R.id.ll_paytm)
    LinearLayout ll_paytm;
    @BindView(R.id.ll_payU)
    LinearLayout ll_payU;
    @BindView(R.id.ll_cod)
    LinearLayout ll_cod;
    @BindView(R.id.ll_razor_pay)
    LinearLayout ll_razor_pay;
    @BindView(R.id.iv_close)
    ImageView close;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_validity_day)
    TextView tv_validity_day;
    @BindView(R.id.price_strike)
    TextView price_strike;
    @BindView(R.id.price_final)
    TextView price_final;
    @BindView(R.id.main_container)
    LinearLayout main_container;
    @BindView(R.id.tv_actual_price)
    TextView tv_actual_price;
    @BindView(R.id.tv_offer_discount)
    TextView tv_offer_discount;
    @BindView(R.id.tv_total_amount_payable)
    TextView tv_total_amount_payable;
    @BindView(R.id.tv_saving_msg)
    TextView tv_saving_msg;
    @BindView(R.id.tv_description)
    TextView tv_description;
    @BindView(R.id.btn_razorPay)
    Button btn_razorPay;
    @BindView(R.id.btn_payU)
    Button btn_payU;
    @BindView(R.id.btn_payTm)
    Button btn_payTm;
    @BindView(R.id.tv_have_coupon_code)
    TextView tv_have_coupon_code;
    @BindView(R.id.ll_for_promo_visibility)
    LinearLayout ll_for_promo_visibility;
    @BindView(R.id.ll_promo_code)
    LinearLayout ll_promo_code;
    @BindView(R.id.et_promocode)
    EditText et_promocode;
    @BindView(R.id.btn_apply)
    Button btn_apply;
    @BindView(R.id.coupon_status)
    TextView coupon_status;
    @BindView(R.id.tv_coupon_discount)
    TextView tv_coupon_discount;
    @BindView(R.id.ll_coupon_discount)
    LinearLayout ll_coupon_discount;
    @BindView(R.id.ll_offer_discount)
    LinearLayout ll_offer_discount;
    /**
     * Free-unlock button, shown in place of the gateways only when an applied coupon brings the
     * payable amount to 0.
     */
    @BindView(R.id.ll_unlock_package)
    LinearLayout ll_unlock_package;
    /**
     * Full-screen loading layout shown while the cart item request or a coupon request is in
     * flight.
     */
    @BindView(R.id.ll_progress_layout)
    LinearLayout progressBar;
    @BindView(R.id.btn_cod)
    Button btn_cod;
    @BindView(R.id.title_page)
    TextView page_title;
    /**
     * Small spinner that takes the Apply button's place while a coupon request runs.
     */
    @BindView(R.id.MKLoader_apply)
    MKLoader mkLoader_apply;
    /**
     * Launch URL from the intent. Its fourth '/'-separated segment gives pack_id, and it is passed
     * on to the phone dialog.
     */
    String url = "";
    /**
     * Coupon handed in by the launching intent; when it is non-empty, populateView applies it
     * automatically after the cart item loads.
     */
    String coupon = "";
    /**
     * original_price holds the package's final (offer) price, not the strike price, and a coupon
     * discount is subtracted from it. offer_price is strike minus final, the saving before any
     * coupon.
     */
    int original_price = 0, offer_price = 0;
    /**
     * Coupon currently applied. It is set only after the server accepts a code, reset to empty by
     * Remove, and passed along with each payment started from this screen.
     */
    private String coupon_code;
    /**
     * Project wrapper, not android.content.SharedPreferences, that stores the list of pending
     * Google in-app orders as PurchaseData.
     */
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Gateway used only by the two-argument initiatePayment; it defaults to PayU.
     */
    private String payment_gateway = GATEWAY_PAYU;
    /**
     * Package id from the url or pack_id intent extra; it stays 0 if neither is present.
     */
    private int pack_id;
    /**
     * Last gateway the user tapped; each click handler sets it before starting its flow.
     */
    private String gateway_type;
    /**
     * Application-wide Analytics tracker. Its screen name is set in onCreate and onResume and
     * cleared in onPause and onDestroy.
     */
    private Tracker mTracker = null;
    /**
     * Order id taken from the last Razorpay order data; verification sends the order id returned
     * by the checkout callback instead.
     */
    private String razorpay_order_id;
    // this is our supporting product view... which is used to fill the data from package object.
    Product persistentProductView = null;
    /**
     * Screen name "Package <id>", reused by the ecommerce hits so they attach to this screen, and
     * restored in onResume.
     */
    private String persistScreenName = "";
    /**
     * Server order id of the payment being finalized. The finalize methods set it, and it is sent
     * as the transaction id in purchase hits.
     */
    private String persistOrderId = "";
    /**
     * Product id, price and validity are copied from the cart item in populateView. The price
     * follows coupon changes, so purchase events report the amount actually payable.
     */
    private String persistProductId = "";
    private int persistProductValidity = 0;
    private float persistProductPrice = 0;
    /**
     * Package title from the cart item response, reported to MoEngage.
     */
    String persistentProductName = "";
    /**
     * Gateway of the current attempt, set once initiatePayment has handed off to an SDK and
     * reported in payment events; the free unlock path leaves it unchanged.
     */
    String persistentPaymentGateway = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // Binds the @BindView fields. It must run after setContentView and before any bound field
        // is used below.
        ButterKnife.bind(this);

        context = this;

        sharedPreferences = SharedPreferences.getsharedPrefInstance(CartActivity.this);
        // Asynchronous. Its callback later decides whether Google in-app or the other gateways are
        // shown, independently of the cart item request.
        hitApiToCheckInAppVisibility();

        // Connection starts here because startPaymentByGoogleInApp only logs, and does nothing
        // else, if the client is not ready when the user taps the Google option.
        setupBillingClient();

        // Takes the id from the fourth '/'-separated segment, so that segment must be numeric. For
        // example, "/pack/view/42" splits into "", "pack", "view", "42", giving 42.
        if (getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
            pack_id = Integer.valueOf(url.split("/")[3]);
        }

        // An explicit pack_id extra overrides the id taken from url. A non-numeric value only
        // shows a toast and leaves the earlier id in place.
        if (getIntent().getStringExtra("pack_id") != null && !getIntent().getStringExtra("pack_id").equalsIgnoreCase("")) {
            try {
                pack_id = Integer.parseInt(getIntent().getStringExtra("pack_id"));
            } catch (Exception e) {
                Toast.makeText(context, "please enter a valid value ", Toast.LENGTH_SHORT).show();
            }
        }

        // Prefills and reveals the promo field. The coupon itself is applied later in
        // populateView, once the loaded item's id is known.
        if (getIntent().getStringExtra("coupon") != null && !getIntent().getStringExtra("coupon").equalsIgnoreCase("")) {
            coupon = getIntent().getStringExtra("coupon");
            et_promocode.setText(coupon);

            ll_promo_code.setVisibility(View.VISIBLE);
        }

        // The screen name is set before send so that the screen view is recorded as "Package
        // <id>".
        mTracker = ((AppController) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Package " + pack_id);
        persistScreenName = "Package " + pack_id;
        // Send initial screen view hit.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // pack_id must be final by this point; the response drives populateView and all later
        // analytics values.
        getCartItem(pack_id);
        page_title.setText(getString(R.string.confirm_purchase));
        btn_razorPay.setTypeface(btn_razorPay.getTypeface(), Typeface.BOLD);
        btn_payTm.setTypeface(btn_payTm.getTypeface(), Typeface.BOLD);
        btn_payU.setTypeface(btn_payU.getTypeface(), Typeface.BOLD);
        btn_cod.setTypeface(btn_cod.getTypeface(), Typeface.BOLD);
        close.setOnClickListener(view -> finish());

        tv_title.setText(getString(R.string.cart_itema));

        // If no mobile number is stored under "mobile", the blocking phone dialog opens over the
        // cart.
        mobile_no = Prefs.getString("mobile", "");
        if (mobile_no.equalsIgnoreCase(""))
            OpenPhoneUpdateDialog(url);

        // Shown only for a zero-price coupon; it bypasses the gateways and unlocks the package on
        // the server through unlockPackage.
        ll_unlock_package.setOnClickListener(view -> {
            gateway_type = GATEWAY_RAZORPAY;
            unlockPackage(pack_id, coupon_code, gateway_type);
        });

        // Each gateway handler records its code in gateway_type and calls the three-argument
        // initiatePayment, which fetches order data for that gateway before any SDK opens.
        btn_payU.setOnClickListener(view -> {
            gateway_type = GATEWAY_PAYU;
            initiatePayment(pack_id, coupon_code, gateway_type);
        });

        ll_google_in_app.setOnClickListener(view -> {
            gateway_type = GATEWAY_GOOGLE_IN_APP;
            initiatePayment(pack_id, coupon_code, gateway_type);
        });

        btn_razorPay.setOnClickListener(view -> {
            gateway_type = GATEWAY_RAZORPAY;
            initiatePayment(pack_id, coupon_code, gateway_type);
        });

        btn_payTm.setOnClickListener(view -> {
            gateway_type = GATEWAY_PAYTM;
            initiatePayment(pack_id, coupon_code, gateway_type);
        });

        // Cash on delivery is handled by a separate screen, which receives the coupon and package
        // id; no payment call is made here.
        btn_cod.setOnClickListener(view -> {
            gateway_type = GATEWAY_COD;
            startActivity(new Intent(context, COD.class)
                    .putExtra("coupon_code", coupon_code)
                    .putExtra("pack_id", pack_id));
        });

        // Toggles the promo entry row between visible and gone on each tap.
        tv_have_coupon_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_promo_code.getVisibility() == View.GONE) {
                    ll_promo_code.setVisibility(View.VISIBLE);
                } else {
                    ll_promo_code.setVisibility(View.GONE);
                }
            }
        });

        // The COD row starts hidden, and populateView hides it again after the item loads.
        ll_cod.setVisibility(View.GONE);

        // Gateway rows depend on the app's package name: builds whose name contains "shortnotes"
        // show PayU, and all others show Razorpay.
        if (getPackageName().contains("shortnotes")) {
            ll_payU.setVisibility(View.VISIBLE);
        } else {
            ll_payU.setVisibility(View.GONE);
            ll_razor_pay.setVisibility(View.VISIBLE);
        }

        close.setOnClickListener(view -> finish());

        // Records that the payment screen was opened, labelled with the app package name.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PaymentStartActivity").setLabel(getPackageName()).build());
    }

    /**
     * Free-unlock path for a zero-price coupon. It posts pack_id, coupon and the Razorpay gateway
     * code to /payment, then passes the returned data to callApiForConfirmation. A false status
     * only toasts the server message, and a network failure just closes the spinner and logs.
     */
    private void unlockPackage(int pack_id, String coupon_code, String gateway_type) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        // Not cancelable, so the user cannot act on the cart while the request runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pack_id", pack_id);
            jsonObject.put("coupon_code", coupon_code);
            jsonObject.put("gateway_type", GATEWAY_RAZORPAY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JSON body for the generic makePostRequest, which takes a path and a raw body.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());
        call = apiInterface.makePostRequest("/payment", body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response  : %s", response.body());

                try {
                    // Errors while dismissing are caught and logged, so the response is still
                    // handled afterwards.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());
                Timber.d("Response  : %s", response_from_api.getResult());
                if (response_from_api.getStatus()) {
                    // The data string from this response must be JSON containing txnid for the
                    // confirmation step.
                    callApiForConfirmation(response_from_api.getResult().getData());
                } else {
                    Toast.makeText(CartActivity.this, "Response : " + response_from_api.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.e("  Error %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Second step of the free unlock. It extracts txnid from the /payment data and calls the API's
     * unlockPackage with txnid, amount "0" and status "success". Success hides the cart and shows
     * the success dialog; a false status shows the failure dialog that finishes the activity.
     */
    private void callApiForConfirmation(String data) {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // If data is not JSON or lacks txnid, the exception is logged and txnid stays empty, so
        // the request still goes out with an empty id.
        String txnid = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            txnid = jsonObject.get("txnid").toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Three multipart text parts, in the order the API method declares them: transaction id,
        // amount and status.
        call = apiInterface.unlockPackage(
                RequestBody.create(MediaType.parse("multipart/form-data"), txnid),
                RequestBody.create(MediaType.parse("multipart/form-data"), "0"),
                RequestBody.create(MediaType.parse("multipart/form-data"), "success")
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response  : %s", response.body());
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());
                if (response_from_api.getStatus()) {
                    // Hides the cart so that only the modal result dialog remains.
                    main_container.setVisibility(View.GONE);
                    paymentSuccessDialog();
                } else {
                    paymentFailedDialog(response_from_api.getMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.e("  Error %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Asks the server whether Google Play in-app billing should be used and switches the visible
     * gateway sections. The coupon discount row is hidden in both cases; only getCouponCode shows
     * it.
     */
    private void hitApiToCheckInAppVisibility() {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        // The response data is a string that is only checked for containing "true".
        call = apiInterface.makeGetRequest("/api/v1/android/in_app_billing_status");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response  : %s", response.body());
                try {
                    com.app.EdugorillaTest1.Modals.Response responseModal = ApiClient.getResponseModal(response.body());
                    if (responseModal.getStatus()) {

                        // in-app billing enabled: show only the Google Play option
                        if (responseModal.getResult().getData().contains("true")) {
                            ll_google_in_app.setVisibility(View.VISIBLE);
                            ll_other_payment_visibility.setVisibility(View.GONE);
                            ll_for_promo_visibility.setVisibility(View.GONE);
                            ll_coupon_discount.setVisibility(View.GONE);
                        } else {
                            // Any other data, such as "false", shows the regular gateways and the
                            // promo section.
                            ll_google_in_app.setVisibility(View.GONE);
                            ll_other_payment_visibility.setVisibility(View.VISIBLE);
                            ll_for_promo_visibility.setVisibility(View.VISIBLE);
                            ll_coupon_discount.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(CartActivity.this, "Response : " + responseModal.getMsg(), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // Any exception while reading the response lands here, and the user is asked
                    // to reload.
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.something_wrong_reload), Toast.LENGTH_SHORT).show();
                } finally {
                    // The spinner is dismissed in finally, so it closes after success, a server
                    // error and a parse failure alike.
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.e("  Error %s", t.getLocalizedMessage());
            }
        });

    }

    /**
     * Builds the Play Billing client with this activity as the purchase listener and starts
     * connecting. Setup and disconnect results are only logged.
     */
    private void setupBillingClient() {
        // enablePendingPurchases lets the billing flow return PENDING purchases, which
        // handleInAppBillingPurchase answers with the pending dialog.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished:  connected with in_app billing");
                } else {
                    Log.d(TAG, "onBillingSetupFinished:  something wrong");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: billing disconnected");
            }
        });
    }

    /**
     * Loads the package shown in the cart and hands it to populateView. The data field is a JSON
     * array read by position; a missing or mistyped element throws inside the try, so populateView
     * is not reached and only a stack trace is logged.
     */
    private void getCartItem(int pack_id) {
        progressBar.setVisibility(View.VISIBLE);

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        call = apiInterface.getCartItem(pack_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response: %s", response.body());
                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());
                // The loader is hidden before the status check, so it clears on both outcomes.
                progressBar.setVisibility(View.GONE);
                if (!response_from_api.getStatus()) {
                    Utils.showSnackBarLong(progressBar, response_from_api.getMsg());
                } else {
                    try {
                        // Expected layout: 0 title, 1 value later passed to showDescription, 2
                        // final price, 3 strike price, 4 validity days, 5 id as a string, 6 object
                        // with razorpay and paytm flags, and 7 warning flag.
                        JSONArray js = new JSONArray(response_from_api.getResult().getData());

                        // Name and validity are kept for analytics before the model is built.
                        persistentProductName = js.getString(0);
                        persistProductValidity = js.getInt(4);

                        CartItemModal modal = new CartItemModal();
                        modal.setTitle(js.getString(0));
                        modal.setUrl(js.getString(1));
                        modal.setPrice_final(js.getInt(2));
                        modal.setPrice_strike(js.getInt(3));
                        modal.setDays(js.getInt(4));
                        modal.setId(Integer.valueOf(js.getString(5)));

                        modal.setRazorpay(js.getJSONObject(6).getBoolean("razorpay"));
                        modal.setPaytm(js.getJSONObject(6).getBoolean("paytm"));

                        populateView(modal);
                        // When element 7 equals "true" in any case, the warning alert is raised
                        // after the view is filled.
                        if (js.getString(7).equalsIgnoreCase("true"))
                            showAlertMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Timber.e("Error profile card: %s", t.getLocalizedMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Warning alert shown when the cart item flags it; its OK button only dismisses it.
     */
    private void showAlertMessage() {
        new AlertDialog.Builder(CartActivity.this)
                .setIcon(R.drawable.ic_warning)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.warning_message))
                .setNegativeButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Fills the cart from the loaded item, stores the prices used by the coupon logic and
     * analytics, sends the detail and add-to-cart events, and wires the Apply/Remove and
     * description handlers. Those handlers capture cartItemModal, so each call replaces them with
     * handlers bound to the new item. It also auto-applies a coupon that came in with the intent.
     */
    private void populateView(CartItemModal cartItemModal) {
        //disable paytm if product does not support paytm
        if (!cartItemModal.isPaytm())
            ll_paytm.setVisibility(View.GONE);

        //disable razorpay if product does not support razorpay
        if (!cartItemModal.isRazorpay())
            ll_razor_pay.setVisibility(View.GONE);

        tv_title.setText(cartItemModal.getTitle());
        tv_validity_day.setText(String.valueOf(cartItemModal.getDays()) + " " + getString(R.string.days));
        // Draws the list price with strike-through.
        price_strike.setPaintFlags(tv_total_amount_payable.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The float cast avoids integer division. Final 300 and strike 500 give 0.6, then (1 -
        // 0.6) * 100 = 40; ceil rounds up to whole percents, so 39.2 becomes 40.
        double percentage = (float) cartItemModal.getPrice_final() / cartItemModal.getPrice_strike();
        percentage = (1 - percentage) * 100;

        percentage = Math.ceil(percentage);

        price_final.setTypeface(price_final.getTypeface(), Typeface.BOLD);
        price_final.setText(getString(R.string.rupee_symbol) + cartItemModal.getPrice_final());
        price_strike.setText(getString(R.string.rupee_symbol) + String.valueOf(cartItemModal.getPrice_strike()));

        tv_actual_price.setText(getString(R.string.rupee_symbol) + String.valueOf(cartItemModal.getPrice_strike()));

        // The offer discount is strike minus final, so 500 and 300 show a discount of 200.
        tv_offer_discount.setText("- " + getString(R.string.rupee_symbol) + String.valueOf(cartItemModal.getPrice_strike() - cartItemModal.getPrice_final()));

        tv_total_amount_payable.setTypeface(tv_total_amount_payable.getTypeface(), Typeface.BOLD);
        tv_total_amount_payable.setText(getResources().getString(R.string.rupee_symbol) + cartItemModal.getPrice_final());
        // These two values are the base for coupons. With strike 500 and final 300, original_price
        // is 300 and offer_price is 200, and getCouponCode subtracts its discount from 300.
        original_price = cartItemModal.getPrice_final();
        offer_price = cartItemModal.getPrice_strike() - cartItemModal.getPrice_final();
        tv_saving_msg.setText(getString(R.string.you_are_saving) + " " + getString(R.string.rupee_symbol) + String.valueOf(cartItemModal.getPrice_strike() - cartItemModal.getPrice_final()) + " " + getString(R.string.with_this_purchase));

        // Analytics copies of the price and id; getCouponCode and Remove update the price later.
        persistProductPrice = cartItemModal.getPrice_final();
        persistProductId = Integer.toString(cartItemModal.getId());

        // Shared Analytics product for the ecommerce hits from this screen. Coupon changes update
        // its price and coupon code in place, so later hits report them.
        persistentProductView =
                new Product()
                        .setId(Integer.toString(cartItemModal.getId()))
                        .setName(cartItemModal.getTitle())
                        .setCategory(getString(R.string.exam_name))
                        .setBrand("EG_Test series")
                        .setPrice(cartItemModal.getPrice_final())
                        .setVariant(Integer.toString(cartItemModal.getDays()))
                        .setQuantity(1);

        // Two screen views are sent, a product detail action followed by an add-to-cart action,
        // both in INR.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
        ProductAction productAdd = new ProductAction(ProductAction.ACTION_ADD);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(persistentProductView)
                .setProductAction(productAction);
        HitBuilders.ScreenViewBuilder builderadd = new HitBuilders.ScreenViewBuilder()
                .addProduct(persistentProductView)
                .setProductAction(productAdd);
        Tracker defaultTracker = ((AppController) getApplication()).getDefaultTracker();
        defaultTracker.setScreenName(persistScreenName);
        // &cu is the Analytics currency parameter; it is set on the tracker before each ecommerce
        // hit in this class.
        defaultTracker.set("&cu", "INR");
        defaultTracker.send(builder.build());

        defaultTracker = ((AppController) getApplication()).getDefaultTracker();
        defaultTracker.setScreenName(persistScreenName);
        defaultTracker.set("&cu", "INR");
        defaultTracker.send(builderadd.build());

        // FACEBOOK ANALYTICS
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("AnalyticsEssentials", Context.MODE_PRIVATE);
        // Facebook events are sent only when an app id is stored under fb_app_id in the
        // AnalyticsEssentials preferences. Errors are logged and do not stop the code that
        // follows.
        String FB_APP_ID = pref.getString("fb_app_id", null);

        if (FB_APP_ID != null) {
            try {
                FacebookSdk.setApplicationId(FB_APP_ID);
                FacebookSdk.setAdvertiserIDCollectionEnabled(true);

                Bundle bundle = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                // Content is a one-item JSON array built by concatenation, for example [{"id":
                // "42", "quantity": 1}].
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "[{\"id\": \"" + persistProductId + "\", \"quantity\": 1}]");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, persistProductId);

                logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, persistProductPrice, bundle);
            } catch (Exception e) {
                Timber.e("Error in facebook analytics : %s", e.toString());
            }
        }
        // FACEBOOK ANALYTICS END

        // MOE mobile ANALYTICS
        Context applicationContext = getApplicationContext();
        // The MoEngage add_to_cart event and the last-viewed user attributes use the values stored
        // above, so this block must stay after persistProductId and persistProductPrice are set.
        Properties properties = new Properties();
        properties.addAttribute("package_id", persistProductId);
        properties.addAttribute("package_name", persistentProductName);
        properties.addAttribute("amount", persistProductPrice);
        properties.addAttribute("validity_in_days", persistProductValidity);
        properties.addAttribute("app_name", getString(R.string.app_name));
        properties.addAttribute("app_package", getPackageName());
        MoEHelper.getInstance(applicationContext).trackEvent("add_to_cart", properties);

        // for user attributes
        MoEHelper.getInstance(applicationContext).setUserAttribute("last_exam_package_viewed_id", persistProductId);
        MoEHelper.getInstance(applicationContext).setUserAttribute("last_exam_package_viewed_name", persistentProductName);
        MoEHelper.getInstance(applicationContext).setUserAttribute("last_exam_package_viewed_validity", persistProductValidity);

        //MOE mobile END


        // applies the entered coupon, or removes the applied one
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works as both Apply and Remove, chosen by comparing its current text
                // with the remove string. getCouponCode switches the text to Remove after a coupon
                // is accepted.
                if (btn_apply.getText().toString().equalsIgnoreCase(getResources().getString(R.string.remove))) {
                    coupon_status.setVisibility(View.GONE);
                    // Remove restores the state before the coupon: coupon_code is cleared, the
                    // Analytics product and payable amount return to original_price, and the
                    // saving message goes back to strike minus final.
                    coupon_code = "";
                    persistentProductView.setCouponCode("");
                    persistentProductView.setPrice(original_price);
                    persistProductPrice = original_price;
                    ll_coupon_discount.setVisibility(View.GONE);
                    tv_coupon_discount.setText("");
                    tv_total_amount_payable.setTypeface(tv_total_amount_payable.getTypeface(), Typeface.BOLD);
                    tv_total_amount_payable.setText(getResources().getString(R.string.rupee_symbol) + String.valueOf(original_price));
                    tv_saving_msg.setText(getString(R.string.you_are_saving) + " " + getString(R.string.rupee_symbol) + String.valueOf(cartItemModal.getPrice_strike() - cartItemModal.getPrice_final()) + " " + getString(R.string.with_this_purchase));
                    btn_apply.setText(R.string.apply);
                    et_promocode.setEnabled(true);
                    et_promocode.setText("");
                    // The gateways reappear and the free-unlock button hides, undoing the
                    // zero-price case.
                    ll_other_payment_visibility.setVisibility(View.VISIBLE);
                    ll_unlock_package.setVisibility(View.GONE);

                } else {
                    // An empty field shows a toast; any other text is trimmed and sent for this
                    // item's id.
                    if (!et_promocode.getText().toString().isEmpty())
                        getCouponCode(et_promocode.getText().toString().trim(), cartItemModal.getId());
                    else
                        Toast.makeText(context, getString(R.string.enter_coupon_code), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The cart becomes visible only after an item has been filled in.
        main_container.setVisibility(View.VISIBLE);
        ll_cod.setVisibility(View.GONE);

        // Auto-applies the intent coupon from the prefilled field. It runs after the prices and
        // the Analytics product are set, because getCouponCode reads original_price and
        // persistentProductView.
        if (!coupon.equalsIgnoreCase(""))
            getCouponCode(et_promocode.getText().toString().trim(), cartItemModal.getId());

        // Opens the package contents dialog when the item has a description value; otherwise the
        // network failure message is shown.
        tv_description.setOnClickListener(v -> {
            if (cartItemModal.getUrl() != null && !cartItemModal.getUrl().equalsIgnoreCase("")) {
                try {
                    showDescription(cartItemModal.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks a coupon for the package on the server. When accepted, it recomputes the payable
     * amount from original_price, locks the field, turns Apply into Remove and updates the
     * Analytics product. The discount is read again from the raw body at result.data.discount, not
     * from the parsed model.
     */
    private void getCouponCode(String code, int pack_id) {
        progressBar.setVisibility(View.VISIBLE);
        // The spinner replaces the Apply button until the response arrives, so the button cannot
        // be tapped again in the meantime.
        mkLoader_apply.setVisibility(View.VISIBLE);
        btn_apply.setVisibility(View.GONE);
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coupon", code);
            // pack_id is sent as a string in this request.
            jsonObject.put("pack_id", String.valueOf(pack_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        call = apiInterface.ApplyCouponCode(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response: %s", response.body());
                progressBar.setVisibility(View.GONE);

                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());


                // Button and spinner are restored before the status check, so both outcomes leave
                // Apply usable.
                mkLoader_apply.setVisibility(View.GONE);
                btn_apply.setVisibility(View.VISIBLE);

                if (!response_from_api.getStatus()) {
                    Utils.showSnackBarLong(progressBar, response_from_api.getMsg());
                    coupon_status.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject jsonResponse = new JSONObject(String.valueOf(response.body()));
                        int coupon_discount = jsonResponse.getJSONObject("result").getJSONObject("data").getInt("discount");
                        // The coupon is taken off the already discounted price: strike 500, final
                        // 300 and a discount of 50 give 250 payable.
                        int final_price = original_price - coupon_discount;
                        ll_coupon_discount.setVisibility(View.VISIBLE);
                        tv_coupon_discount.setText("- " + getString(R.string.rupee_symbol) + coupon_discount);

                        tv_total_amount_payable.setTypeface(tv_total_amount_payable.getTypeface(), Typeface.BOLD);
                        tv_total_amount_payable.setText(getResources().getString(R.string.rupee_symbol) + String.valueOf(final_price));

                        // The saving shown is the offer saving plus the coupon, so the example
                        // above shows 200 + 50 = 250.
                        tv_saving_msg.setText(getString(R.string.you_are_saving) + " " + getString(R.string.rupee_symbol) + String.valueOf(offer_price + coupon_discount) + " " + getString(R.string.with_this_purchase));
                        coupon_status.setVisibility(View.VISIBLE);
                        coupon_status.setText(code + getString(R.string.coupon_code_applied));
                        et_promocode.setEnabled(false);

                        coupon_code = code;
                        btn_apply.setText(R.string.remove);
                        btn_apply.setAllCaps(false);

                        ll_promo_code.setVisibility(View.VISIBLE);
                        persistentProductView.setPrice(final_price);
                        persistProductPrice = final_price;
                        // A discount equal to the price, such as 300 off 300, leaves 0 and swaps
                        // the gateways for the free-unlock button, which goes through
                        // unlockPackage instead of a gateway.
                        if (final_price == 0) {
                            ll_other_payment_visibility.setVisibility(View.GONE);
                            ll_unlock_package.setVisibility(View.VISIBLE);
                        } else {
                            ll_other_payment_visibility.setVisibility(View.VISIBLE);
                            ll_unlock_package.setVisibility(View.GONE);

                        }
                        persistentProductView.setCouponCode(coupon_code);
                    } catch (Exception e) {
                        // A body without result.data.discount ends here, after the button and
                        // spinner state has already been restored.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure the loaders clear and Apply returns, with no coupon state
                // changed.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Timber.e("Error profile card: %s", t.getLocalizedMessage());
                mkLoader_apply.setVisibility(View.GONE);
                btn_apply.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Two-argument variant that opens MultiplePaymentActivity with the package id as a string and
     * the coupon, or an empty string when there is none.
     */
    private void initiatePayment(int pack_id, String v_coupon) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.starting_payment));

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pack_id", String.valueOf(pack_id));
            jsonObject.put("gateway_type", payment_gateway);
            if (v_coupon != null)
                jsonObject.put("coupon_code", v_coupon);
            else {
                jsonObject.put("coupon_code", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(context, MultiplePaymentActivity.class);
        intent.putExtra("pack_id", String.valueOf(pack_id));
        if (v_coupon != null) {
            intent.putExtra("coupon_code", v_coupon);
        } else {
            intent.putExtra("coupon_code", "");
        }
        startActivity(intent);
    }

    /**
     * Only forwards to the superclass; gateway results on this screen arrive through listeners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the non-cancelable success dialog used by Razorpay, Paytm and the free unlock, and
     * sends the purchase events. Its button clears the task and opens the dashboard on the
     * bought-packages view.
     */
    private void paymentSuccessDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_success);
        // Transparent background and full-width window, so the layout draws its own background
        // across the screen width.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        Button btn_action = dialog.findViewById(R.id.btn_action);

        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MainDashboard.class);
                intent.putExtra("show_bought_packages", true);
                // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so Back
                // from the dashboard does not return to the cart.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                dialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

        try {
            // The dialog is shown first inside the try; an exception from any later analytics call
            // is only logged.
            Dialogs.showDialogWithExceptionHandling(dialog);
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PaymentSuccess").setLabel(context.getPackageName()).build());

            // The purchase action uses persistOrderId as set by the finalize methods, and the
            // shared product, whose price includes any coupon.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(persistOrderId)
                    .setTransactionAffiliation("Android App");

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(persistentProductView)
                    .setProductAction(productAction);
            Tracker defaultTracker = ((AppController) getApplication()).getDefaultTracker();
            defaultTracker.setScreenName(persistScreenName);
            defaultTracker.set("&cu", "INR");
            defaultTracker.send(builder.build());


            // FACEBOOK ANALYTICS
            android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("AnalyticsEssentials", Context.MODE_PRIVATE);
            String FB_APP_ID = pref.getString("fb_app_id", null);

            if (FB_APP_ID != null) {
                try {
                    FacebookSdk.setApplicationId(FB_APP_ID);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);

                    Bundle fb_bundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, persistProductId);

                    // The Facebook purchase amount is the current persistProductPrice in INR.
                    logger.logPurchase(BigDecimal.valueOf(persistProductPrice), Currency.getInstance("INR"), fb_bundle);
                } catch (Exception e) {
                    Timber.e("Error in facebook analytics : %s", e.toString());
                }
            }
            // FACEBOOK ANALYTICS END

            // MOE mobile ANALYTICS
            Properties properties = new Properties();
            properties.addAttribute("package_id", persistProductId);
            properties.addAttribute("package_name", persistentProductName);
            properties.addAttribute("amount", persistProductPrice);
            properties.addAttribute("payment_gateway", persistentPaymentGateway);
            properties.addAttribute("validity_in_days", persistProductValidity);
            properties.addAttribute("app_name", getString(R.string.app_name));
            properties.addAttribute("app_package", getPackageName());

            Context context = getApplicationContext();
            // MoEngage payment_complete event plus the last-purchased user attributes.
            MoEHelper.getInstance(context).trackEvent("payment_complete", properties);

            // for user attributes
            MoEHelper.getInstance(context).setUserAttribute("last_exam_package_purchased_id", persistProductId);
            MoEHelper.getInstance(context).setUserAttribute("last_exam_package_purchased_name", persistentProductName);
            MoEHelper.getInstance(context).setUserAttribute("last_exam_package_purchased_validity", persistProductValidity);
            //MOE mobile END


        } catch (Exception e) {
            Timber.e("err_analytics : %s", e.toString());
        }
    }

    /**
     * In-app variant of the success dialog. It reuses the pending layout with the success icon and
     * title, and its button only finishes the activity instead of opening the dashboard.
     */
    private void paymentSuccessDialogForInApp() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_pending);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        Button btn_action = dialog.findViewById(R.id.btn_action);

        ImageView iv_success = dialog.findViewById(R.id.iv_success);
        ImageView iv_pending = dialog.findViewById(R.id.iv_pending);

        TextView title = dialog.findViewById(R.id.tv_payment_title);
        title.setText(R.string.payment_success);

        iv_success.setVisibility(View.VISIBLE);
        iv_pending.setVisibility(View.GONE);

        TextView message = dialog.findViewById(R.id.message);
        message.setText(context.getString(R.string.congratulations_you_payment_was_successfull_you_now_continue_your_preparation));
        btn_action.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        // Unlike paymentSuccessDialog, the dialog is shown outside the analytics try.
        Dialogs.showDialogWithExceptionHandling(dialog);


        try {

            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PaymentSuccess").setLabel(context.getPackageName()).build());

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(persistOrderId)
                    .setTransactionAffiliation("Android App");

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(persistentProductView)
                    .setProductAction(productAction);
            Tracker defaultTracker = ((AppController) getApplication()).getDefaultTracker();
            defaultTracker.setScreenName(persistScreenName);
            defaultTracker.set("&cu", "INR");
            defaultTracker.send(builder.build());


            // FACEBOOK ANALYTICS
            android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("AnalyticsEssentials", Context.MODE_PRIVATE);
            String FB_APP_ID = pref.getString("fb_app_id", null);

            if (FB_APP_ID != null) {
                try {
                    FacebookSdk.setApplicationId(FB_APP_ID);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);

                    Bundle fb_bundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, persistProductId);

                    logger.logPurchase(BigDecimal.valueOf(persistProductPrice), Currency.getInstance("INR"), fb_bundle);
                } catch (Exception e) {
                    Timber.e("Error in facebook analytics : %s", e.toString());
                }
            }
            // FACEBOOK ANALYTICS END

            // MOE mobile ANALYTICS
            Properties properties = new Properties();
            properties.addAttribute("package_id", persistProductId);
            properties.addAttribute("package_name", persistentProductName);
            properties.addAttribute("amount", persistProductPrice);
            properties.addAttribute("payment_gateway", persistentPaymentGateway);
            properties.addAttribute("app_name", getString(R.string.app_name));
            properties.addAttribute("app_package", getPackageName());

            Context context = getApplicationContext();
            MoEHelper.getInstance(context).trackEvent("payment_complete", properties);

            // for user attributes
            MoEHelper.getInstance(context).setUserAttribute("last_exam_package_purchased_id", persistProductId);
            MoEHelper.getInstance(context).setUserAttribute("last_exam_package_purchased_name", persistentProductName);
            MoEHelper.getInstance(context).setUserAttribute("last_exam_package_purchased_validity", persistProductValidity);
            //MOE mobile END

        } catch (Exception e) {
            Timber.e("err_analytics : %s", e.toString());
        }
    }

    /**
     * Shows the failure dialog with the server or SDK message above a fixed support line, and
     * reports a PaymentFailed event. isType decides whether dismissing also finishes the activity,
     * so recoverable errors keep the user on the cart.
     */
    private void paymentFailedDialog(String msg, boolean isType) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_failed);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        Button btn_action = dialog.findViewById(R.id.btn_action);
        TextView title = dialog.findViewById(R.id.title);

        TextView message = dialog.findViewById(R.id.message);
        // An empty msg, as onPaymentError sends, leaves just a blank line before the fixed text.
        message.setText(msg + "\n" + context.getString(R.string.sorry_your_payment_was_failed_please_contact_support));

        btn_action.setOnClickListener(v -> {
            dialog.dismiss();
            if (isType)
                finish();
        });

        Dialogs.showDialogWithExceptionHandling(dialog);

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PaymentFailed").setLabel(context.getPackageName()).build());
        Properties properties = new Properties();
        properties.addAttribute("package_id", persistProductId);
        properties.addAttribute("package_name", persistentProductName);
        properties.addAttribute("amount", persistProductPrice);
        properties.addAttribute("payment_gateway", persistentPaymentGateway);
        properties.addAttribute("app_name", getString(R.string.app_name));
        properties.addAttribute("app_package", getPackageName());

        MoEHelper.getInstance(getApplicationContext()).trackEvent("payment_failure", properties);
    }

    /**
     * Shows the pending layout with its pending icon; dismissing it finishes the activity. It is
     * used when a Play purchase is PENDING or when a stored order for the same product already
     * exists.
     */
    private void paymentPendingDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_payment_pending);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        Button btn_action = dialog.findViewById(R.id.btn_action);
        ImageView iv_success = dialog.findViewById(R.id.iv_success);
        ImageView iv_pending = dialog.findViewById(R.id.iv_pending);

        TextView title = dialog.findViewById(R.id.tv_payment_title);
        title.setText(R.string.payment_pending);

        iv_success.setVisibility(View.GONE);
        iv_pending.setVisibility(View.VISIBLE);

        TextView message = dialog.findViewById(R.id.message);
        message.setText(context.getString(R.string.sorry_your_payment_pending));

        btn_action.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        Dialogs.showDialogWithExceptionHandling(dialog);
    }

    /**
     * Asks StartPayment for order data for the chosen gateway and routes that data to the matching
     * SDK starter. For Google in-app it first checks the stored pending orders: an entry with the
     * same product id shows the pending dialog, and otherwise the order is stored before the
     * billing flow starts. A false status shows nothing, and a JSON error also skips the MoEngage
     * event.
     */
    private void initiatePayment(int pack_id, String v_coupon, String gatewayType) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.starting_payment));
        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;

        // A null coupon is sent as "", so the coupon_code key is always present.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pack_id", String.valueOf(pack_id));
            jsonObject.put("gateway_type", gatewayType);
            if (v_coupon != null)
                jsonObject.put("coupon_code", v_coupon);
            else {
                jsonObject.put("coupon_code", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());
        Timber.d("Request params:   %s", jsonObject.toString());
        call = apiInterface.StartPayment(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());
                Timber.d("Response success:   %s", response.body());
                if (response_from_api.getStatus()) {
                    try {

                        JSONObject js = new JSONObject(response_from_api.getResult().getData());
                        // PurchaseData is parsed from the same JSON only to compare product ids
                        // with the stored orders.
                        PurchaseData purchaseData = new Gson().fromJson(js.toString(), PurchaseData.class);

                        boolean isNotAlreadyExist = true;
                        if (gatewayType.equals(GATEWAY_RAZORPAY)) {
                            eCommerceMarketingAnalyticsPaymentInitiation();
                            startPaymentByRazorPay(js);
                        } else if (gatewayType.equals(GATEWAY_GOOGLE_IN_APP)) {
                            // a purchase for the same product is still pending
                            if (sharedPreferences.getPurchaseData() != null && sharedPreferences.getPurchaseData().size() > 0)
                                for (PurchaseData purchaseData1 : sharedPreferences.getPurchaseData()) {
                                    // Product ids are compared ignoring case.
                                    if (purchaseData.getProduct_id().equalsIgnoreCase(purchaseData1.getProduct_id())) {
                                        isNotAlreadyExist = false;
                                        break;
                                    }
                                }

                            if (isNotAlreadyExist) {
                                // Stored before launching the flow so that onPurchasesUpdated can
                                // map the Play result back to the server order id.
                                sharedPreferences.addPurchaseData(js.toString());
                                eCommerceMarketingAnalyticsPaymentInitiation();
                                startPaymentByGoogleInApp(js);
                            } else {
                                paymentPendingDialog();
                            }
                        } else if (gatewayType.equals(GATEWAY_PAYU)) {
                            eCommerceMarketingAnalyticsPaymentInitiation();
                            startPaymentByPayu(js);
                        } else if (gatewayType.equals(GATEWAY_PAYTM)) {
                            eCommerceMarketingAnalyticsPaymentInitiation();
                            startPaymentByPaytm(js);
                        }

                        // Set after the SDK starter returns, so the initiation event carries the
                        // gateway; a Google order blocked as pending still records it.
                        persistentPaymentGateway = gatewayType;

                        Properties properties = new Properties();
                        properties.addAttribute("package_id", persistProductId);
                        properties.addAttribute("package_name", persistentProductName);
                        properties.addAttribute("amount", persistProductPrice);
                        properties.addAttribute("payment_gateway", persistentPaymentGateway);
                        properties.addAttribute("app_name", getString(R.string.app_name));
                        properties.addAttribute("app_package", getPackageName());

                        // MoEngage payment_initiation event with the current price, which includes
                        // any coupon.
                        MoEHelper.getInstance(getApplicationContext()).trackEvent("payment_initiation", properties);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Timber.d("response error: %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the checkout-stage analytics: a PaymentInitiation event, an Analytics checkout product
     * action and a Facebook initiated-checkout event. All errors are only logged, so the payment
     * that follows still starts.
     */
    private void eCommerceMarketingAnalyticsPaymentInitiation() {
        try {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("PaymentInitiation").setLabel(context.getPackageName()).build());

            ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                    .addProduct(persistentProductView)
                    .setProductAction(productAction);
            Tracker defaultTracker = ((AppController) getApplication()).getDefaultTracker();
            defaultTracker.setScreenName(persistScreenName);
            defaultTracker.set("&cu", "INR");
            defaultTracker.send(builder.build());


            // FACEBOOK ANALYTICS
            android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("AnalyticsEssentials", Context.MODE_PRIVATE);
            String FB_APP_ID = pref.getString("fb_app_id", null);

            if (FB_APP_ID != null) {
                try {
                    FacebookSdk.setApplicationId(FB_APP_ID);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);

                    Bundle fb_bundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(getApplication().getApplicationContext());
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "INR");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "[{\"id\": \"" + persistProductId + "\", \"quantity\": 1}]");
                    fb_bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, persistProductId);

                    logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, persistProductPrice, fb_bundle);
                } catch (Exception e) {
                    Timber.e("Error in facebook analytics : %s", e.toString());
                }
            } // FACEBOOK ANALYTICS END

        } catch (Exception e) {
            Timber.e("err_analytics : %s", e.toString());
        }
    }

    /**
     * Queries Play for the server's product id as an in-app SKU and launches the billing flow with
     * the result. When the client is not ready it only logs, and the order stays stored in
     * preferences.
     */
    private void startPaymentByGoogleInApp(JSONObject paymentData) {
        if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            try {
                skuList.add(paymentData.getString("product_id"));
                // Remembered so that a cancel can be matched to the stored order.
                productIdForCancel = paymentData.getString("product_id");

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A null list or a non-OK result toasts that the product could not be
                        // queried.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            startPaymentByGoogleInAppSecondCall(skuDetailsList);
                        } else {
                            Log.d(TAG, "onSkuDetailsResponse: can't query product");
                            Toast.makeText(CartActivity.this, "Can not query product ", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "startPaymentByGoogleInApp: billing client not ready");
        }
    }

    private void startPaymentByGoogleInAppSecondCall(List<SkuDetails> skuDetailsList) {
        if (!skuDetailsList.isEmpty()) {
            // Only the first SKU details entry is used, matching the single id requested.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();

            billingClient.launchBillingFlow(CartActivity.this, billingFlowParams);
        }

    }

    /**
     * Play Billing result callback. USER_CANCELED removes the stored order for productIdForCancel.
     * A non-null purchase list matches the first purchase's SKU against the stored orders and
     * verifies any match with that order's server id, and a null list also removes the stored
     * order. Only the first purchase in the list is handled.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Read once; when an entry is removed, this same list is edited and written back, and
        // break follows so the loop does not continue over the modified list.
        List<PurchaseData> purchaseData = sharedPreferences.getPurchaseData();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(CartActivity.this, "Payment declined", Toast.LENGTH_SHORT).show();
            for (PurchaseData purchaseData1 : purchaseData) {
                if (productIdForCancel.equalsIgnoreCase(purchaseData1.getProduct_id())) {
                    purchaseData.remove(purchaseData1);
                    sharedPreferences.setPurchaseData(purchaseData);
                    break;
                }
            }
        } else {
            if (purchases != null) {
                Log.d(TAG, "onPurchasesUpdated: Purchase item: " + purchases.size());
                for (PurchaseData purchaseData1 : purchaseData) {
                    // A SKU with no stored order is ignored.
                    if (purchases.get(0).getSku().equalsIgnoreCase(purchaseData1.getProduct_id())) {
                        handleInAppBillingPurchase(purchases.get(0), purchaseData1.getOrder_id());
                        break;
                    }
                }
            } else {
                Log.d(TAG, "onPurchasesUpdated: Not available for purchase");
                for (PurchaseData purchaseData1 : purchaseData) {
                    if (productIdForCancel.equalsIgnoreCase(purchaseData1.getProduct_id())) {
                        purchaseData.remove(purchaseData1);
                        sharedPreferences.setPurchaseData(purchaseData);
                        break;
                    }
                }
            }
        }
    }

    /**
     * PURCHASED sends the purchase to the server and consumes it, so the same product can be
     * bought again. PENDING shows the pending dialog and keeps the stored order. Other states do
     * nothing.
     */
    private void handleInAppBillingPurchase(Purchase purchase, String myServerOrderID) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Server verification and consumption both run asynchronously, and their responses can
            // arrive in either order.
            finalizePaymentGoogleInApp(purchase.getOrderId(), myServerOrderID, purchase.getPurchaseToken(), purchase.getSku());
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // On both consume outcomes, the connection ends only when no stored orders
                        // remain; while an order is still stored, the client stays connected.
                        if (sharedPreferences.getPurchaseData() == null || sharedPreferences.getPurchaseData().size() == 0) {
                            billingClient.endConnection();
                        }
                        Log.d(TAG, "onConsumeResponse: Successful Consume");
                    } else {
                        Log.d(TAG, "onConsumeResponse: Something wrong with Consume");
                        if (sharedPreferences.getPurchaseData() == null || sharedPreferences.getPurchaseData().size() == 0) {
                            billingClient.endConnection();
                        }
                    }
                }
            });

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // tell the user the purchase is pending
            paymentPendingDialog();
            Log.d(TAG, "handleInAppBillingPurchase: Purchase Pending");
        }
    }


    /**
     * Copies the PayU fields from the server data into a PaymentRequestModal. Each listed key must
     * exist, or a JSONException reaches initiatePayment's catch.
     */
    private void startPaymentByPayu(JSONObject paymentData) throws JSONException {
        PaymentRequestModal paymentRequestModal = new PaymentRequestModal();
        paymentRequestModal.setPhone(paymentData.getString("phone"));
        paymentRequestModal.setService_provider(paymentData.getString("service_provider"));
        paymentRequestModal.setPayu_gateway_url(paymentData.getString("PAYU_GATEWAY_URL"));
        paymentRequestModal.setAmount(paymentData.getDouble("amount"));
        paymentRequestModal.setEmail(paymentData.getString("email"));
        paymentRequestModal.setProduct_info(paymentData.getString("productinfo"));
        paymentRequestModal.setSurl(paymentData.getString("surl"));
        paymentRequestModal.setFirstname(paymentData.getString("firstname"));
        paymentRequestModal.setHash(paymentData.getString("hash"));
        paymentRequestModal.setKey(paymentData.getString("key"));
        paymentRequestModal.setFurl(paymentData.getString("furl"));
        paymentRequestModal.setTxnid(paymentData.getString("txnid"));
    }


    /**
     * Starts a Paytm transaction with the production service, passing the server's order fields
     * and checksum unchanged. A TXN_SUCCESS status is verified on the server through
     * finalizePaymentPaytm. Other statuses and errors show the failure dialog, which finishes the
     * activity for a failed transaction or an authentication failure and keeps the cart for
     * network, UI, page-load and cancel errors.
     */
    private void startPaymentByPaytm(JSONObject paymentData) throws JSONException {
        PaytmPGService service;
        //Prod
        service = PaytmPGService.getProductionService();

        //Paytm server
        HashMap<String, String> params = new HashMap<>();
        // Keys are copied unchanged from the server data, so each of them must be present or a
        // JSONException ends the attempt.
        params.put("MID", paymentData.getString("MID"));
        params.put("ORDER_ID", paymentData.getString("ORDER_ID"));
        params.put("CUST_ID", paymentData.getString("CUST_ID"));
        params.put("MOBILE_NO", paymentData.getString("MOBILE_NO"));
        params.put("EMAIL", paymentData.getString("EMAIL"));
        params.put("MERC_UNQ_REF", paymentData.getString("MERC_UNQ_REF"));
        params.put("CHANNEL_ID", paymentData.getString("CHANNEL_ID"));
        params.put("TXN_AMOUNT", paymentData.getString("TXN_AMOUNT"));
        params.put("WEBSITE", paymentData.getString("WEBSITE"));
        params.put("INDUSTRY_TYPE_ID", paymentData.getString("INDUSTRY_TYPE_ID"));
        params.put("CALLBACK_URL", paymentData.getString("CALLBACK_URL"));
        params.put("CHECKSUMHASH", paymentData.getString("CHECKSUMHASH"));

        PaytmOrder paytmOrder = new PaytmOrder(params);

        service.initialize(paytmOrder, null);

        service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionResponse(Bundle bundle) {
                Timber.d("onTransactionResponse: %s", bundle.toString());
                // A missing STATUS defaults to an empty string, which counts as failure.
                if (bundle.getString("STATUS", "").equals("TXN_SUCCESS")) {
                    String MID = bundle.getString("MID", "");
                    String ORDER_ID = bundle.getString("ORDERID", "");
                    // MID, ORDERID and CHECKSUMHASH from the SDK bundle are posted back for
                    // verification; the bundle key read here is ORDERID, not ORDER_ID.
                    String CHECKSUMHASH = bundle.getString("CHECKSUMHASH", "");

                    finalizePaymentPaytm(MID, ORDER_ID, CHECKSUMHASH);

                } else {
                    paymentFailedDialog(bundle.getString("RESPMSG", ""), true);
                }
            }

            @Override
            public void networkNotAvailable() {
                paymentFailedDialog(getString(R.string.msg1), false);
                Timber.e("Error: %s", "network");
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                Timber.e("Error auth: %s", s);
                paymentFailedDialog(getString(R.string.msg2), true);
                main_container.setVisibility(View.GONE);
            }

            @Override
            public void someUIErrorOccurred(String s) {
                paymentFailedDialog(getString(R.string.msg3), false);
                Timber.e("Error ui: %s", s);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                paymentFailedDialog(getString(R.string.msg3), false);
                Timber.e("Error web: %s", s);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Timber.e("Error cancel: %s", "cancel");
                paymentFailedDialog(getString(R.string.msg4), false);
            }

            @Override
            public void onTransactionCancel(String s, Bundle bundle) {
                Timber.e("Error: %s", s);
                paymentFailedDialog(getString(R.string.msg4), false);
            }
        });

    }


    /**
     * Opens Razorpay Checkout with the order created by the server, its notes and the prefill
     * details. The result comes back through onPaymentSuccess or onPaymentError.
     */
    private void startPaymentByRazorPay(JSONObject paymentData) throws JSONException {
        /**
         * Instantiate Checkout
         */
        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.square_logo);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        JSONObject options = new JSONObject();

        options.put("name", paymentData.getString("name"));
        // The amount is passed as the integer the server sent, without conversion.
        options.put("amount", paymentData.getInt("amount"));
        options.put("description", paymentData.getString("description"));
        options.put("order_id", paymentData.getString("order_id"));
        // Kept in razorpay_order_id; onPaymentSuccess verifies the order id returned by the
        // checkout instead.
        razorpay_order_id = paymentData.getString("order_id");

        options.put("notes", paymentData.getJSONObject("notes"));
        JSONObject prefill = new JSONObject();
        // Prefill is read from the server key prefil, and its phone value goes into Razorpay's
        // contact field.
        prefill.put("contact", paymentData.getJSONObject("prefil").getString("phone"));
        prefill.put("name", paymentData.getJSONObject("prefil").getString("name"));
        prefill.put("email", paymentData.getJSONObject("prefil").getString("email"));

        options.put("prefill", prefill);
        // The currency is fixed to INR, whatever the server data contains.
        options.put("currency", "INR");

        Timber.d("DATA: %s", options.toString());
        /**
         * Open Razorpay Checkout activity
         */
        checkout.open(CartActivity.this, options);
    }

    /**
     * Posts the Play order id, the server's own order id, the purchase token and the SKU to the
     * Google in-app endpoint. The stored order with that server id is removed on both success and
     * a false status, so it no longer blocks a new purchase; a network failure only logs and keeps
     * it.
     */
    private void finalizePaymentGoogleInApp(String orderId, String order_id, String purchaseToken, String productId) {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        JSONObject jsonObjectMain = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            // orderId is Play's id and becomes gateway_order_id. order_id is the server id from
            // the stored order and is reused as the Analytics transaction id.
            this.persistOrderId = order_id;
            jsonObject.put("order_id", order_id);
            jsonObject.put("product_id", productId);
            jsonObject.put("token", purchaseToken);
            jsonObject.put("gateway_order_id", orderId);
            jsonObjectMain.put("gateway_type", GATEWAY_GOOGLE_IN_APP);
            jsonObjectMain.put("data", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        call = apiInterface.makePostRequest("/payment/gateways/googleInApp", RequestBody.create(MediaType.parse("application/json"), jsonObjectMain.toString()));
        Timber.d("PARAMS %s", jsonObjectMain.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response  : %s", response.body());

                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());
                List<PurchaseData> purchaseData = sharedPreferences.getPurchaseData();
                if (response_from_api.getStatus()) {
                    main_container.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.payment_success, Toast.LENGTH_SHORT).show();
                    // On success a toast and the in-app success dialog are shown before the stored
                    // order is removed.
                    paymentSuccessDialogForInApp();
                    if (sharedPreferences.getPurchaseData() != null && sharedPreferences.getPurchaseData().size() > 0)
                        for (PurchaseData purchaseData1 : purchaseData) {
                            if (order_id.equalsIgnoreCase(purchaseData1.getOrder_id())) {
                                purchaseData.remove(purchaseData1);
                                sharedPreferences.setPurchaseData(purchaseData);
                                break;
                            }
                        }
                } else {
                    if (sharedPreferences.getPurchaseData() != null && sharedPreferences.getPurchaseData().size() > 0)
                        for (PurchaseData purchaseData1 : purchaseData) {
                            if (order_id.equalsIgnoreCase(purchaseData1.getOrder_id())) {
                                purchaseData.remove(purchaseData1);
                                sharedPreferences.setPurchaseData(purchaseData);
                                break;
                            }
                        }

                    paymentFailedDialog(response_from_api.getMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.e("  Error %s", t.getLocalizedMessage());
            }
        });
    }


    /**
     * Sends Razorpay's order id, payment id and signature to the server. Success hides the cart
     * and opens the success dialog, a false status opens the failure dialog that finishes the
     * activity, and a network failure only closes the spinner.
     */
    private void finalizePaymentRazorPay(String order_id, String payment_id, String signature) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loggin_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        JSONObject jsonObjectMain = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payment_id", payment_id);
            jsonObject.put("order_id", order_id);
            this.persistOrderId = order_id;
            jsonObject.put("signature", signature);
            jsonObjectMain.put("gateway_type", GATEWAY_RAZORPAY);
            jsonObjectMain.put("data", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wrapped as gateway_type plus a nested data object, the same shape
        // finalizePaymentGoogleInApp sends.
        call = apiInterface.makePostRequest("/payment/gateways/razor", RequestBody.create(MediaType.parse("application/json"), jsonObjectMain.toString()));
        Timber.d("PARAMS %s", jsonObjectMain.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response  : %s", response.body());

                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());

                if (response_from_api.getStatus()) {
                    main_container.setVisibility(View.GONE);
                    paymentSuccessDialog();
                } else {
                    paymentFailedDialog(response_from_api.getMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.e("  Error %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts Paytm's MID, ORDERID and CHECKSUMHASH as form fields and shows the same success or
     * failure dialogs as the Razorpay path.
     */
    private void finalizePaymentPaytm(String MID, String ORDER_ID, String CHECKSUMHASH) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loggin_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);

        // TreeMap keeps the keys sorted, so they iterate as CHECKSUMHASH, MID, ORDERID.
        Map<String, String> map = new TreeMap<>();
        map.put("MID", MID);
        map.put("ORDERID", ORDER_ID);
        this.persistOrderId = ORDER_ID;
        map.put("CHECKSUMHASH", CHECKSUMHASH);
        Call<String> call = apiInterface.makePostRequestForm("/payment/gateways/paytm", map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Timber.d("Response login social: %s", response.body());
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.app.EdugorillaTest1.Modals.Response response_paytm = ApiClient.getResponseModal(response.body());
                if (response_paytm.getStatus()) {
                    main_container.setVisibility(View.GONE);
                    paymentSuccessDialog();
                } else {
                    paymentFailedDialog(response_paytm.getMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.e("Social Login Error %s", t.getLocalizedMessage());
            }
        });
    }


    /**
     * Razorpay success only reports what the checkout returned; the success dialog appears only
     * after finalizePaymentRazorPay's server check passes.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        Timber.d("PAYMENT DATA : %s %s %s", paymentData.getOrderId(), paymentData.getSignature(), paymentData.getData().toString());
        finalizePaymentRazorPay(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
    }

    /**
     * Any Razorpay error, including a user cancel, shows a failure dialog with no server message
     * that keeps the cart open; the error code is not inspected.
     */
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        paymentFailedDialog("", false);
        Timber.e("PAYMENT ERROR: %s", response);
    }

    /**
     * Blocking bottom dialog that asks for a mobile number when none is stored. Save stays
     * disabled until at least 4 characters are entered, and Back closes both the dialog and the
     * activity, so the cart cannot be used without a number.
     */
    public void OpenPhoneUpdateDialog(String url) {
        View dialogView = getLayoutInflater().inflate(R.layout.phone_no_verification_layout_dialog, null);
        EditText etMobile = dialogView.findViewById(R.id.et_mobile);
        save_mobile = dialogView.findViewById(R.id.save_mobile);
        save_mobile.setEnabled(false);

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length decides, so "12 " (2 characters after trimming) keeps Save
                // disabled while "1234" enables it.
                if (etMobile.getText().toString().trim().length() >= 4)
                    save_mobile.setEnabled(true);
                else
                    save_mobile.setEnabled(false);
            }
        });
        save_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile_no = etMobile.getText().toString().trim();
                // Repeats the length rule when Save is clicked.
                if (mobile_no.trim().length() < 4) {
                    Utils.showSnackBarLong(save_mobile, "Invalid Mobile No");
                    return;
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(getString(R.string.verifying));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    sendPhone(mobile_no, url, progressDialog);
                }

            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CartActivity.this)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Only the key-up of an uncanceled Back press is handled, so one press
                        // finishes once; other keys pass through.
                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                && (event.getAction() == KeyEvent.ACTION_UP)
                                && !event.isCanceled()) {
                            dialog.cancel();
                            finish();
                            return true;
                        }
                        return false; // pass on to be processed as normal
                    }
                });
        alertDialogBuilder.setView(dialogView);
        // Not cancelable, so touching outside does not dismiss it; apart from a successful save,
        // the key listener above is the only way out.
        alertDialogBuilder.setCancelable(false);
        dialog = alertDialogBuilder.create();
        dialog.show();
        // Anchors the dialog to the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Posts phone_no for verification. On success the number is saved under the Prefs key mobile,
     * which onCreate reads to decide whether to ask again, and the phone dialog closes. A false
     * status leaves the dialog open with the server message.
     */
    private void sendPhone(String mobile_no, String url, ProgressDialog progressDialog) {
        ApiInterface apiInterface = ApiClient.getInstance().getClient(false).create(ApiInterface.class);
        Call<String> call;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone_no", mobile_no);
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());
        call = apiInterface.sendPhoneToVerify(body);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.d("Response success:   " + response.body());
                com.app.EdugorillaTest1.Modals.Response response_from_api = ApiClient.getResponseModal(response.body());

                if (response_from_api.getStatus()) {
                    // Stored before the dialog closes, so later visits skip the dialog.
                    Prefs.putString("mobile", mobile_no);
                    String token = response.headers().get("X-Device-Signup-Auth");
                    Toast.makeText(CartActivity.this, getString(R.string.text_success), Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                } else {
                    Utils.showSnackBarLong(save_mobile, response_from_api.getMsg());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Timber.d("response error: " + t.getLocalizedMessage());
                Toast.makeText(CartActivity.this, getString(R.string.network_fail_message_one), Toast.LENGTH_SHORT).show();
                Toast.makeText(context, "Fail", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Full-screen dialog listing the package contents. The item's description value is parsed as
     * JSON, and its descendents object supplies both the key list and the values to
     * OfferViewAdapter. A parse error leaves the list empty but still shows the dialog.
     */
    private void showDescription(String json) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(R.layout.dialog_pack_detail);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        RecyclerView rv_exams = dialog.findViewById(R.id.rv_exams);

        ImageView iv_close = dialog.findViewById(R.id.iv_cancel);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        try {
            JSONObject jsonObject = new JSONObject(json);
            // descendents is re-parsed from its string form into its own JSONObject.
            JSONObject data_offer = new JSONObject(jsonObject.get("descendents").toString());

            Timber.d("**dataChanged %s", data_offer.names());
            // names() returns the object's keys, or null when the object has no entries.
            JSONArray data = data_offer.names();
            OfferViewAdapter offerViewAdapter = new OfferViewAdapter(context, data, data_offer);
            rv_exams.setLayoutManager(new LinearLayoutManager(context));
            rv_exams.setAdapter(offerViewAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog.show();
    }


    /**
     * Clears the screen name on pause and on destroy; onResume restores persistScreenName, so hits
     * sent while this screen is visible carry it.
     */
    @Override
    protected void onPause() {
        mTracker.setScreenName(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTracker.setScreenName(null);
    }

    /**
     * Restores the package screen name that onPause cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(persistScreenName);
    }
}
