/*
 * Shows each BoughtModal as a two-line system list row, with the title on the first line and days,
 * the localized word for days, a separator and the rupee symbol before the price on the second.
 * The list is held by reference, so after the caller changes it a notify call on this adapter is
 * what redraws the rows.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.TestModals.BoughtModal;
import com.app.EdugorillaTest1.R;

import java.util.ArrayList;

/** Bought packages: the title, then validity and price paid. */
public class BoughtAdapter extends RecyclerView.Adapter<TextHolder> {
    private final ArrayList<BoughtModal> list;
    private final Context context;

    public BoughtAdapter(ArrayList<BoughtModal> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, and
        // simple_list_item_2 supplies both text1 and text2 for TextHolder.
        return new TextHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        BoughtModal pack = list.get(position);
        holder.text1.setText(pack.getTitle());
        // For 30 days at price 499 this reads "30 <days> · <rupee>499", where the bracketed parts
        // come from string resources.
        holder.text2.setText(pack.getDays() + " " + context.getString(R.string.days) + " · " + context.getString(R.string.rupee_symbol) + pack.getPrice());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
