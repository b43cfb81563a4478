/*
 * Wraps one private preferences file that stores pending Play purchases as a single Gson JSON
 * string. Each read parses the whole list, and addPurchaseData reads it, appends one parsed entry
 * and writes everything back.
 */
package com.app.EdugorillaTest1;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own store, kept across restarts: the Google Play purchases still waiting to be settled,
 * as a JSON list in Android's preferences.
 */
public class SharedPreferences {
    private static final String KEY_PURCHASE_DATA = "purchase_data";
    private final android.content.SharedPreferences preferences;

    private SharedPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_store", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; all wrappers open the same file through the application
     * context.
     */
    public static SharedPreferences getsharedPrefInstance(Context context) {
        return new SharedPreferences(context);
    }

    public List<PurchaseData> getPurchaseData() {
        List<PurchaseData> list = new Gson().fromJson(preferences.getString(KEY_PURCHASE_DATA, "[]"), new TypeToken<List<PurchaseData>>() {}.getType());
        // Gson gives null for a stored "null" text, so an empty list is returned instead.
        return list == null ? new ArrayList<>() : list;
    }

    public void addPurchaseData(String json) {
        List<PurchaseData> list = getPurchaseData();
        list.add(new Gson().fromJson(json, PurchaseData.class));
        setPurchaseData(list);
    }

    public void setPurchaseData(List<PurchaseData> list) {
        // commit writes synchronously, so this blocks until the file is written.
        preferences.edit().putString(KEY_PURCHASE_DATA, new Gson().toJson(list)).commit();
    }
}
