/*
 * Lists current affairs by title in single-line system rows, binding the title of the item at each
 * position. The list field is public and held by reference, so other code can swap or edit it, and
 * getItemCount reads its size on every call, so a notify call after such a change is enough to
 * redraw.
 */
package com.app.EdugorillaTest1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.EdugorillaTest1.Modals.CurrentaffairModals;

import java.util.ArrayList;

/** Current-affair titles, one row each. */
public class CurrentaffairAdapter extends RecyclerView.Adapter<TextHolder> {
    public ArrayList<CurrentaffairModals> list;
    private final Context context;

    public CurrentaffairAdapter(ArrayList<CurrentaffairModals> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_1 holds only text1, so TextHolder's text2 is null for these rows and
        // must not be touched.
        return new TextHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        holder.text1.setText(list.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
