package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.TestModals.BoughtModal;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

/** Bought packages: the title, then validity and price paid. */
public class BoughtAdapter extends RecyclerView.Adapter<BoughtAdapter.Holder> {
    private final ArrayList<BoughtModal> list;
    private final Context context;

    public BoughtAdapter(ArrayList<BoughtModal> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BoughtModal pack = list.get(position);
        holder.title.setText(pack.getTitle());
        holder.details.setText(pack.getDays() + " " + context.getString(R.string.days) + " · " + context.getString(R.string.rupee_symbol) + pack.getPrice());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView details;

        Holder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            details = view.findViewById(android.R.id.text2);
        }
    }
}
