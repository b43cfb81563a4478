package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

/** One card per L3 group; a tap asks the dashboard ("data_for_swipe") to show that group's tests. */
public class L3TestProgrssAdapter extends RecyclerView.Adapter<L3TestProgrssAdapter.Holder> {
    private final ArrayList<L3Obj> list;
    private final Context context;

    public L3TestProgrssAdapter(ArrayList<L3Obj> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(list.get(position).getName());
        holder.itemView.setOnClickListener(v -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("data_for_swipe").putExtra("card_position", holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.text);
        }
    }
}
