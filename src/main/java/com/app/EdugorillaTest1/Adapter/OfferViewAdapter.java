package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

/** The package description: one row per part (the names of its "descendents"), with what it holds. */
public class OfferViewAdapter extends RecyclerView.Adapter<OfferViewAdapter.Holder> {
    private final Context context;
    private final JSONArray names;
    private final JSONObject parts;

    public OfferViewAdapter(Context context, JSONArray names, JSONObject parts) {
        this.context = context;
        this.names = names == null ? new JSONArray() : names;
        this.parts = parts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String name = names.optString(position);
        holder.name.setText(name);
        holder.details.setText(parts.optString(name));
    }

    @Override
    public int getItemCount() {
        return names.length();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        Holder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            details = view.findViewById(android.R.id.text2);
        }
    }
}
