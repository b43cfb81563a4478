/*
 * Retrofit call declarations for the backend. Every method returns Call<String>, which the scalars
 * converter fills with the raw body for ApiClient.getResponseModal to read.
 */
package com.app.EdugorillaTest1.Retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/** The backend's calls; each answers the raw JSON text of the envelope. */
public interface ApiInterface {
    @GET
    Call<String> makeGetRequest(@Url String url);

    @POST
    Call<String> makePostRequest(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Call<String> makePostRequestForm(@Url String url, @FieldMap Map<String, String> fields);

    /**
     * Fixed paths have no leading slash, so Retrofit appends them to BASE_URL's path, which must
     * end in a slash.
     */
    @GET("api/v1/android/l3/{exam_id}")
    Call<String> getL3(@Path("exam_id") int examId);

    @GET("api/v1/android/attempted")
    Call<String> getAttempted();

    @GET("api/v1/android/cart_item/{pack_id}")
    Call<String> getCartItem(@Path("pack_id") int packId);

    @POST("api/v1/android/apply_coupon")
    Call<String> ApplyCouponCode(@Body RequestBody body);

    @POST("payment/start")
    Call<String> StartPayment(@Body RequestBody body);

    @POST("api/v1/android/verify_phone")
    Call<String> sendPhoneToVerify(@Body RequestBody body);

    @Multipart
    @POST("payment/unlock")
    Call<String> unlockPackage(@Part("txnid") RequestBody txnid, @Part("amount") RequestBody amount, @Part("status") RequestBody status);
}
