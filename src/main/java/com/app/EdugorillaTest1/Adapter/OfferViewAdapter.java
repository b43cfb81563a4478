/*
 * Describes a package from two JSON values: an array of part names gives the rows and their order,
 * and an object maps each name to the text shown under it. A name missing from the object yields
 * an empty second line, because optString returns "" for an absent key.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/** The package description: one row per part (the names of its "descendents"), with what it holds. */
public class OfferViewAdapter extends RecyclerView.Adapter<TextHolder> {
    private final Context context;
    private final JSONArray names;
    private final JSONObject parts;

    public OfferViewAdapter(Context context, JSONArray names, JSONObject parts) {
        this.context = context;
        // Only the names get this default; the parts object must be non-null whenever names has
        // entries.
        this.names = names == null ? new JSONArray() : names;
        this.parts = parts;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        // optString returns "" rather than throwing for an index out of range, and a number in the
        // array comes back as its text.
        String name = names.optString(position);
        holder.text1.setText(name);
        holder.text2.setText(parts.optString(name));
    }

    @Override
    public int getItemCount() {
        return names.length();
    }
}
