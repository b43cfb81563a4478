/*
 * Shows one item_card per L3 group with the group's name, and turns a tap into a local broadcast
 * so the adapter needs no reference to the screen that reacts. The broadcast carries only the
 * card's position under "card_position", so a receiver can identify the group only by indexing a
 * list kept in the same order as this one.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.L3Obj;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

/** One card per L3 group; a tap asks the dashboard ("data_for_swipe") to show that group's tests. */
public class L3TestProgrssAdapter extends RecyclerView.Adapter<TextHolder> {
    private final ArrayList<L3Obj> list;
    private final Context context;

    public L3TestProgrssAdapter(ArrayList<L3Obj> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        holder.text1.setText(list.get(position).getName());
        // The position is read when the tap happens rather than captured at bind time, so a card
        // that has moved still reports where it is now, and the value is NO_POSITION (-1) if its
        // item was removed in between.
        holder.itemView.setOnClickListener(v -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("data_for_swipe").putExtra("card_position", holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
