package com.app.EdugorillaTest1.Retrofit;

import com.app.EdugorillaTest1.Modals.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Makes the Retrofit clients that talk to the backend at R.string.BASE_URL (set by AppController).
 * Every call answers the raw JSON text; getResponseModal reads the backend's envelope from it.
 */
public class ApiClient {
    public static String BASE_URL = "";
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    /**
     * @param userData true for the signed-in user's own data; this backend keeps a single user, so
     *                 both clients are alike.
     */
    public Retrofit getClient(boolean userData) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    /** Reads the envelope; a missing or broken body gives status false with no data. */
    public static Response getResponseModal(String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            JsonElement data = json.getAsJsonObject("result").get("data");
            String text = null;
            if (data != null && data.isJsonPrimitive()) {
                text = data.getAsString();
            } else if (data != null && !data.isJsonNull()) {
                text = data.toString();
            }
            String msg = "";
            if (json.has("msg") && !json.get("msg").isJsonNull()) {
                msg = json.get("msg").getAsString();
            }
            return new Response(json.get("status").getAsBoolean(), msg, text);
        } catch (RuntimeException e) {
            return new Response(false, "", null);
        }
    }
}
