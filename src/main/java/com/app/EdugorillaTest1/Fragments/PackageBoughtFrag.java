/*
 * Parses its "data" argument into BoughtModal items and shows them in a vertical list, or shows a
 * padded "no packages" text when nothing usable comes out. For each row, columns 1, 2 and 3 go to
 * the BoughtModal constructor in that order, and column 0 is never read.
 */
package com.app.EdugorillaTest1.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Adapter.BoughtAdapter;
import com.app.EdugorillaTest1.Modals.TestModals.BoughtModal;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** The bought packages: argument "data" holds their rows [id, title, price, days] as JSON text, or "0" for none. */
public class PackageBoughtFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "0" means no packages, and it is used both when there are no arguments and when the key
        // is absent.
        String data = getArguments() == null ? "0" : getArguments().getString("data", "0");
        ArrayList<BoughtModal> list = new ArrayList<>();
        try {
            JSONArray rows = new JSONArray();
            // Skipping the parse for "0" keeps it out of the catch, because new JSONArray("0")
            // throws: the text does not start with '['.
            if (!data.equals("0")) {
                rows = new JSONArray(data);
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                // getString and getInt coerce values, so a price stored as "499" still reads as
                // 499, but a missing column or a non-numeric value throws.
                list.add(new BoughtModal(row.getString(1), row.getInt(2), row.getInt(3)));
            }
        } catch (JSONException e) {
            // A bad row stops parsing at that point, and rows already added are kept and shown.
            e.printStackTrace();
        }
        // Reached with an empty list for "0", for an empty array, or when the first row fails to
        // parse.
        if (list.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.no_packages);
            // setPadding takes pixels, not dp, so the inset looks smaller on dense screens.
            empty.setPadding(32, 32, 32, 32);
            return empty;
        }
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new BoughtAdapter(list, getContext()));
        return recyclerView;
    }
}
