/*
 * Shows each L4 test of the caller's list, held by reference, as an item_card holding only the
 * test's name. Whether the cards run horizontally or vertically is left to whoever sets the layout
 * manager, as MyTest_frag1 does.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.L4;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

/** The free tests, one card each; l3_id is kept for the callers. */
public class L4Adapterforfree extends RecyclerView.Adapter<TextHolder> {
    private final ArrayList<L4> list;
    private final Context context;

    public L4Adapterforfree(ArrayList<L4> list, Context context, int l3_id) {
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
        // item_card must contain a view with id android.R.id.text1, because TextHolder looks that
        // id up and this call needs it to be non-null.
        holder.text1.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
